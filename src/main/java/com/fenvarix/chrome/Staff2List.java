/*
 * Lists staff members and either opens a profile or returns the chosen name, depending on the
 * "fromStaff" extra, which defaults to true. onCreate sets up an empty static staff2List and the
 * adapter, then getStaff2 fetches JSON in the background: with a non-empty "slc_id" extra it calls
 * the integration stylists endpoint and expects an object holding "stylists", otherwise it reads
 * the plain staff URL and expects a bare array. onPostExecute builds one Staff2Obj per element,
 * replaces staff2List and asks the adapter to redraw; an empty array or a top-level parse failure
 * shows an alert and leaves the screen. The adapter reads the static list directly, so the list
 * must be replaced before notifyDataSetChanged runs.
 */
package com.fenvarix.chrome;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.header.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Staff2List extends Activity {

	ListView staff2ListView;
	Staff2Adapter adapter;
	/**
	 * Static and shared with the adapter; replaced as a whole after each load rather than edited
	 * in place.
	 */
	public static List<Staff2Obj> staff2List;
	Context c;
	String _SLC_ID;
	boolean fromStaff;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.staff2list);
		
		c = this;
		
		Header header = (Header) findViewById(R.id.header);
		header.setActivityAndTitle(this, getIntent().getStringExtra("title"));
		
		_SLC_ID = getIntent().getStringExtra("slc_id");
		// True opens the profile on tap; false turns this screen into a picker that finishes with
		// the tapped name.
		fromStaff = getIntent().getBooleanExtra("fromStaff", true);
		staff2List = new ArrayList<Staff2Obj>();
		staff2ListView = (ListView) findViewById(R.id.listView1);
		
		adapter = new Staff2Adapter(c);
		staff2ListView.setAdapter(adapter);
		
		new getStaff2().execute();
				
	}
	
	
	/**
	 * Reads staff2List directly; getItem and getItemId return the position itself, not the staff
	 * object.
	 */
	class Staff2Adapter extends BaseAdapter {

		public ImageView staffimage;
		public TextView name;
		public TextView designation;
		public TextView description;
		LayoutInflater li;
		Context ctx;

		public Staff2Adapter(Context ct) {
			ctx = ct;
		}

		@Override
		public int getCount() {
			return staff2List.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View arg1, ViewGroup arg2) {
			// Each row is inflated fresh without reusing arg1, and the adapter's view fields are
			// reassigned on every call; the click listener finds its staff member through the
			// captured position.
			li = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = li.inflate(R.layout.stafflist_item, null);

			name = (TextView) view.findViewById(R.id.name);
			designation = (TextView) view.findViewById(R.id.designation);
			staffimage = (ImageView) view.findViewById(R.id.image);
			

			name.setText(staff2List.get(position).getName());
			designation.setText(staff2List.get(position).getDesignation());
			
			// Blank image URLs skip the Picasso load and leave the layout's image in place.
			if (staff2List.get(position).getImage().trim().length() > 0) 
				Picasso.with(ctx).load(staff2List.get(position).getImage())
					.placeholder(R.drawable.loading_icon).resize(200, 200).centerInside()
					.into(staffimage);

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (fromStaff) {
						
						Intent intent = new Intent(Staff2List.this, Staff2.class);
						intent.putExtra("staff2Obj", staff2List.get(position));
						startActivity(intent);
					}else {
						// opened as a picker: hand the chosen name back to the caller
						Intent returnIntent = new Intent();
						// The result carries only the staff name, under "name", with RESULT_OK.
						returnIntent.putExtra("name",  staff2List.get(position).getName());
						setResult(RESULT_OK,returnIntent); 
						
						finish();
					}
					

				}
			});

			return view;
		}
	}
	
	/**
	 * Fetches the staff JSON off the UI thread and parses it in onPostExecute on the UI thread;
	 * the dialog cannot be cancelled, so the screen stays blocked until the load ends.
	 */
	private class getStaff2 extends AsyncTask<Void, Integer, String>
	{
		ProgressDialog pd;
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.cancel();
			
			try{
				
				 JSONArray imagesArray = null;
				
				// Same test as in doInBackground, so the parse shape matches the endpoint that was
				// called.
				if (_SLC_ID != null  && _SLC_ID.length() != 0) {
					
					JSONObject resObj = new JSONObject(result);
					imagesArray = resObj.getJSONArray("stylists");
				}else {
					
					imagesArray = new JSONArray(result);
				}
				
				// Only a non-empty array replaces the list; an empty one shows "No Staff found."
				// and goes back.
				if (imagesArray.length() != 0 && imagesArray != null) {
					staff2List = new ArrayList<Staff2Obj>();
					
					
					
					for (int i = 0; i < imagesArray.length(); i++) {
						// A missing or mistyped field in one element throws here and skips just
						// that staff member; the others still load.
						try {
							JSONObject jObject = imagesArray.getJSONObject(i);
							
							String staff_id = jObject.getString("staff_id");
							String name = jObject.getString("name");
							String designation = jObject.getString("designation");
							String image = jObject.getString("image");
							String description = jObject.getString("description");
							String product1_name = jObject.getString("product1_name");
							String product1 = jObject.getString("product1");
							String product2_name = jObject.getString("product2_name");
							String product2 = jObject.getString("product2");
							
							String product3_name = jObject.getString("product3_name");
							String product3 = jObject.getString("product3");
							
							String product4_name = jObject.getString("product4_name");
							String product4 = jObject.getString("product4");
							String staff_order = jObject.getString("staff_order");
							String email = jObject.getString("email");
							String password = jObject.getString("password");
							String phone = jObject.getString("phone");
							String status = jObject.getString("status");
							
							String gallery_url = jObject.getString("gallery_url");
							String url = jObject.getString("url");
							String hours = jObject.getString("hours");
							
							// Joins the service array with commas and no spaces; e.g.
							// ["Cut","Color"] gives "Cut,Color" and an empty array gives "".
							JSONArray serviceArray = jObject.getJSONArray("service");
							String staff_services = "";
							for (int sa = 0; sa < serviceArray.length(); sa++) {
								
								if (sa == 0) {
									staff_services = serviceArray.getString(sa);
								}else {
									staff_services += ","+serviceArray.getString(sa);
								}
								
							}
							
							Staff2Obj so = new Staff2Obj();
							so.setStaff_id(staff_id);
							so.setName(name);
							so.setDesignation(designation);
							so.setImage(image);
							so.setDescription(description);
							so.setProduct1_name(product1_name);
							so.setProduct1(product1);
							so.setProduct2_name(product2_name);
							so.setProduct2(product2);
							so.setProduct3_name(product3_name);
							so.setProduct3(product3);
							so.setProduct4_name(product4_name);
							so.setProduct4(product4);
							so.setStaff_order(staff_order);
							so.setEmail(email);
							so.setPassword(password);
							so.setPhone(phone);
							so.setStatus(status);
							so.setGallery_url(gallery_url);
							so.setUrl(url);
							so.setHours(hours);
							so.setStaff_services(staff_services);
							
							staff2List.add(so);
							
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}

					// onPostExecute already runs on the UI thread, so the redraw runs straight
					// away and picks up the new list the adapter reads.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							adapter.notifyDataSetChanged();
						}
					});

				}else {
					Globals.showAlertAndGoBack(Staff2List.this, "Staff","No Staff found.");
				}
			
				
				
				
			}catch (Exception e) {
				// Reached for a null or non-JSON result or a missing "stylists" key; the alert
				// then leaves the screen.
				e.printStackTrace();
				Globals.showAlertAndGoBack(Staff2List.this, "Staff", "Error occured. Please try again later");
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(Staff2List.this);
			pd.setCancelable(false);
			pd.setMessage("Loading..");
			pd.show();
		}

		
		@Override
		protected String doInBackground(Void... arg0) 
		{
			String txt = "";
			
			// The integration endpoint takes the context and slc_id; otherwise the page source of
			// STAFF2_URL is returned as is.
			if (_SLC_ID != null && _SLC_ID.length() != 0) {
				txt = ServerMethod.getStylist(c, Globals.INTEGRATION_MYSTYLISTS, _SLC_ID);
			}else {
				txt = ServerMethod.getSourceCode(Globals.STAFF2_URL);
			}
			
			return txt;
		}
		
		
	}
	
}
