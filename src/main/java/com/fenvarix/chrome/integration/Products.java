/*
 * Shows one prescription's date, service provider and note, and lists its products, each with
 * either a Pick button or a checked box depending on its is_ordered value. The prescription comes
 * from the static obj, which must be set before this activity starts, and the products live in the
 * static product_list that ProdPickup also rewrites. getPrescProducts loads the list on create and
 * on each refresh tap. Picking one product or all of them starts ProdPickup for a result, and a
 * RESULT_OK reply redraws the adapter from the rewritten list.
 */
package com.fenvarix.chrome.integration;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.chrome.R;
import com.fenvarix.chrome.ServerMethod;
import com.fenvarix.chrome.constants.Globals;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Products extends Activity 
{
	Context ctx;
	ListView mProducts;
	TextView mDate,mServiceProvider,mTitle;
	EditText mNotes;
	LinearLayout mBack;
	ImageView mRefersh, mProdHelp;
	Button mPickAllProds;
	/**
	 * Read in onCreate and by both pick handlers for its id and slc_id; nothing in this class
	 * assigns it.
	 */
	static PrescObj obj;
	/**
	 * Shared by this activity, its adapter and ProdPickup; the adapter reads it directly on every
	 * getCount and getView.
	 */
	static List<PrescObj> product_list = new ArrayList<PrescObj>();
	ProductsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prescription_products);
		ctx = this;

		mProducts = (ListView)findViewById(R.id.prods_listview);
		adapter = new ProductsAdapter(ctx);
		mProducts.setAdapter(adapter);

		mDate = (TextView)findViewById(R.id.date);
		mServiceProvider = (TextView)findViewById(R.id.service_provider);
		mNotes = (EditText)findViewById(R.id.presc_details);
		mProdHelp = (ImageView)findViewById(R.id.prod_help);
		mPickAllProds = (Button)findViewById(R.id.pick_all);

		mDate.setText("Date: "+obj.getCreated());
		mServiceProvider.setText("Service Provider: "+obj.getStylist());
		mNotes.setText(obj.getNote());

		mBack = (LinearLayout)findViewById(R.id.abt_back);
		mTitle = (TextView)findViewById(R.id.title);
		mRefersh = (ImageView)findViewById(R.id.refresh);
		mTitle.setText("Prescription Details");

		mBack.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		mRefersh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each refresh starts a new task; the current list stays on screen until that
				// task's post step replaces it.
				new getPrescProducts(obj.getId()).execute();
			}
		});
		mProdHelp.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				Globals.showAlert(ctx, "Help", "Please click the Pick up button if you would like to pickup the recommended products the next time you visit the Salon/Spa");
			}
		});
		mPickAllProds.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) 
			{
				// True when at least one product still has is_ordered
				// "0". Only then is the pick-all screen opened.
				boolean hasUnpickedProduct = false;
				for(int i=0;i<product_list.size();i++)
				{
					if(product_list.get(i).getIs_ordered().equals("0"))
					{
						hasUnpickedProduct = true;
						break;
					}
				}
				if(hasUnpickedProduct)
				{
					// The pick-all request uses only this product's prescription id; index 0
					// exists because the loop above found at least one entry.
					ProdPickup.prod_obj = product_list.get(0);
					Intent intent = new Intent(Products.this,ProdPickup.class);
					intent.putExtra("slc_id", obj.getSlc_id());
					intent.putExtra("is_allprod", true);
					// Request code 1 is shared with the per-row Pick button, so onActivityResult
					// treats both the same way.
					startActivityForResult(intent, 1);
				}
				else 
				{
					Globals.showAlert(ctx, "Products", "You're already Picked all products");
				}
			}
		});
		new getPrescProducts(obj.getId()).execute();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1)
		{
			if (resultCode == RESULT_OK) 
			{			
				// ProdPickup has already rewritten product_list, so only a redraw is needed; any
				// other result code leaves the view untouched.
				adapter.notifyDataSetChanged();
			}
		}
	}
	class getPrescProducts extends AsyncTask<Void, Integer, Integer>
	{
		String presc_id;
		ProgressDialog pd;
		/**
		 * Results are collected here first, so the displayed list is not changed from the
		 * background thread.
		 */
		List<PrescObj> loaded = new ArrayList<PrescObj>();
		public getPrescProducts(String id)
		{
			this.presc_id = id;
		}
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			pd = new ProgressDialog(Products.this);
			pd.setMessage("Loading..");
			pd.show();
		}
		@Override
		protected Integer doInBackground(Void... params) 
		{
			String txt1 = ServerMethod.getSourceCode(Globals.INTEGRATION_PRESC_PRODS+presc_id);
			Log.v("devtag", "presc prods res url:"+Globals.INTEGRATION_PRESC_PRODS+presc_id);
			try 
			{
				JSONObject obj = new JSONObject(txt1);
				boolean status = obj.getBoolean("status");
				// A false status returns before any product is read, leaving loaded empty.
				if(!status)
					return 1;
				JSONArray prods = obj.getJSONArray("products");
				for (int i = 0; i < prods.length(); i++) 
				{
					PrescObj pob = new PrescObj();
					JSONObject jobj = prods.getJSONObject(i);
					pob.setPresc_product_id(jobj.getString("prescription_product_id"));
					pob.setStaff_product_id(jobj.getString("staff_product_id"));
					pob.setPrescription_id(jobj.getString("prescription_id"));
					pob.setCreated_on(jobj.getString("created_on"));
					pob.setProduct_name(jobj.getString("product_name"));
					pob.setProduct_description(jobj.getString("product_description"));
					pob.setIs_ordered(jobj.getString("is_ordered"));
					pob.setIs_delivered(jobj.getString("is_delivered"));						
					loaded.add(pob);
				}
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
				return 1;
			}
			return 0;
		}
		@Override
		protected void onPostExecute(Integer result) 
		{
			super.onPostExecute(result);
			pd.cancel();
			// On error the alert is shown, but the list is still replaced below by loaded, which
			// then holds nothing or only the entries parsed before the failure.
			if (result == 1)
				Globals.showAlert(ctx, Globals.SALON_NAME, "Error occured. Please try again later");
			// onPostExecute already runs on the UI thread; this swaps in the loaded list with its refresh.
			runOnUiThread(new Runnable() {

				@Override
				public void run() 
				{
					product_list.clear();
					product_list.addAll(loaded);
					adapter.notifyDataSetChanged();
				}
			});
		}
	}
	/**
	 * Hides the pick-all button when there are no products; otherwise it is shown only if the
	 * first product's is_ordered is not "0".
	 */
	void setPickAll()
	{
		if(product_list.size()==0)
			mPickAllProds.setVisibility(View.INVISIBLE);
		// Only the first product decides the button's visibility
		int i=0;
		if(i<product_list.size())
		{
			if(product_list.get(i).getIs_ordered().equals("0"))
			{
				mPickAllProds.setVisibility(View.INVISIBLE);
			}
			else
			{
				mPickAllProds.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Builds one row per entry of product_list; getItem and getItemId both return the position
	 * itself.
	 */
	class ProductsAdapter extends BaseAdapter
	{
		Button mPick;
		CheckBox mPicked;
		LayoutInflater li;
		TextView mProd_name;
		Context c;
		public ProductsAdapter(Context context)
		{
			this.c = context;
		}
		@Override
		public int getCount() {
			return product_list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) 
		{
			li = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call, ignoring the recycled view, so the mPick,
			// mPicked and mProd_name fields always hold the last row built.
			View v = li.inflate(R.layout.presc_proditem, null);
			mProd_name = (TextView) v.findViewById(R.id.prod_name);
			mPick = (Button)v.findViewById(R.id.pick);
			mPicked = (CheckBox)v.findViewById(R.id.picked);
			mProd_name.setText(product_list.get(position).getProduct_name());
			// Exactly "0" means not yet ordered and shows the Pick button; any other value shows
			// the checked box instead.
			if(product_list.get(position).getIs_ordered().equals("0"))
			{
				mPicked.setVisibility(View.GONE);
				mPick.setVisibility(View.VISIBLE);
			}
			else
			{
				mPicked.setVisibility(View.VISIBLE);
				mPick.setVisibility(View.GONE);
			}
			mPick.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view) 
				{
					// The handler uses the captured position rather than the shared fields, so it
					// acts on this row's product, read from the list at click time.
					ProdPickup.prod_obj = product_list.get(position);
					Intent intent = new Intent(Products.this,ProdPickup.class);
					intent.putExtra("slc_id", obj.getSlc_id());
					intent.putExtra("is_allprod", false);
					startActivityForResult(intent, 1);
				}
			});
			return v;
		}

	}
}
