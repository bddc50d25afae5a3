/*
 * Shows the gift cards whose codes are stored on the device, after fetching their details from the
 * server. onCreate reads the stored codes, binds an adapter to an empty list, packs the codes into
 * a JSON array string and starts ValidateGiftcards. That task posts the codes, turns each entry of
 * the reply's "vouchers" array into a GiftcardObj in the same list, and rebinds the adapter. Each
 * row shows a value and a button that opens GiftcardMyDetails for that card. With no stored codes,
 * or a false or empty reply, an alert is shown through Globals.showAlertAndGoBack.
 */
package com.fenvarix.chrome.giftcards;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.chrome.R;
import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.reviews.ReviewObj;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftcardMy extends Activity {
	private Context context;
	private ListView listView;
	private MyAdapter adapter;
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) { 
        }
    };
	List<GiftcardObj> giftCardsList;
	List<ReviewObj> reviewsList;
	List<String> vouchersList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.giftcard_my_list);
		context = this;
		
		vouchersList = GiftcardGlobals.getGiftcards(this);
		// This check also protects the substring call below, which would throw on an empty string
		// if there were no codes.
		if (vouchersList.size() != 0) {
			// The adapter wraps this exact list instance, and ValidateGiftcards appends to it
			// later, so it must not be replaced by a new list.
			giftCardsList = new ArrayList<GiftcardObj>();
			
			adapter = new MyAdapter(context, R.layout.giftcard_my_cell, giftCardsList);        
			
			listView = (ListView) findViewById(R.id.lv_reviews);        
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(listener);
			
			reviewsList = new ArrayList<ReviewObj>();
			
			// Builds a JSON array of quoted voucher codes
			String vouchersCodes = "";
			for (int i=0; i<vouchersList.size(); i++) {
				vouchersCodes += "\"" + vouchersList.get(i) + "\",";
			}
			// Drops the trailing comma. For example, codes A1 and B2 build "A1","B2", (each
			// quoted), which becomes "A1","B2" and then ["A1","B2"] below.
			vouchersCodes = vouchersCodes.substring(0, vouchersCodes.length() - 1);
			vouchersCodes = "[" + vouchersCodes + "]";
			// The JSON string becomes params[0] of doInBackground and is sent as the voucher_codes
			// form field.
			new ValidateGiftcards().execute(vouchersCodes);
		}
		else {	// No vouchers
			Globals.showAlertAndGoBack(this, "Gift Cards", "No giftcards available");
		}
	}

	public class ViewHolder {
        public Button moreInfo;
        public TextView value;
    }

	public class MyAdapter extends ArrayAdapter<GiftcardObj> {
	    private LayoutInflater inflater;
	    private int layoutId;

	    public MyAdapter(Context context, int layoutId, List<GiftcardObj> objects) {
	        // Resource id 0 is harmless because getView is overridden and inflates layoutId
	        // itself.
	        super(context, 0, objects);  
	        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        
	        this.layoutId = layoutId;
	    }

	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	        ViewHolder holder;
	        if (convertView == null) {
	            convertView = inflater.inflate(layoutId, parent, false);                

	            holder = new ViewHolder();
	            holder.value = (TextView) convertView.findViewById(R.id.value);
	            
	            holder.moreInfo = (Button) convertView.findViewById(R.id.moreInfo);
	            holder.moreInfo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The row position is stored on the button since views are recycled
						GiftcardMyDetails.giftcardObj = giftCardsList.get((Integer) v.getTag());
						Intent i = new Intent(context, GiftcardMyDetails.class);
						i.putExtra("giftcard", GiftcardMyDetails.giftcardObj);
						startActivity(i);
					}
	            });
	            
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        
	        // Set on every bind, including recycled rows, so the click handler attached only at
	        // inflation reads the index of the row currently shown.
	        holder.moreInfo.setTag(position);
	        // Prefixes the server's voucher_value string unchanged; no number formatting is
	        // applied.
	        holder.value.setText("$" + giftCardsList.get(position).getVoucherValue());
	        
	        return convertView;        
	    }
	}
	
	class ValidateGiftcards extends AsyncTask<String, String, String> {
		ProgressDialog pd;
		String responseStr = null;
	    @Override
	    protected void onPostExecute(String result) {
	        super.onPostExecute(result);
	        // The dialog is dismissed before any branch, so it closes on every outcome, including
	        // a JSON error.
	        pd.dismiss();
	        
	        if(result == null) {
	        	Globals.showAlert(GiftcardMy.this, "Error", "Error connecting to the server. Please try again later.");
	        }
	        else {
		        try {
					JSONObject obj = new JSONObject(result);
					boolean status = obj.getBoolean("status");
					
					// The raw-text check skips replies without a vouchers key. If the key is
					// present but not an array, getJSONArray throws and the catch below reports a
					// generic error.
					if (status && result.contains("vouchers")) {
						JSONArray vouchersArray  = obj.getJSONArray("vouchers");
						if (vouchersArray.length() > 0) {							
							for ( int i = 0; i < vouchersArray.length(); i++)
					        {
					            JSONObject jsonObj = vouchersArray.getJSONObject(i);
					            
					            // A missing field in any entry throws JSONException, which
					            // abandons the loop. Entries already added stay in the list but
					            // are not rebound.
					            GiftcardObj giftCardObj = new GiftcardObj(jsonObj.getString("voucherCode"),
					            		jsonObj.getString("voucher_value"),
					            		jsonObj.getString("customer_name"),
					            		jsonObj.getString("customer_email"),
					            		"", "", jsonObj.getString("message"));
					            giftCardsList.add(giftCardObj);
					        }
							// Setting the same adapter again makes the ListView re-read the list
							// filled above, because items were added directly to the backing list.
							listView.setAdapter(adapter);
						}
						else {
							Globals.showAlertAndGoBack(GiftcardMy.this, "Giftcards", "No giftcards available");
						}
					}
					else {
						Globals.showAlertAndGoBack(GiftcardMy.this, "Giftcards", "No giftcards available");
					}					
					
				} catch (JSONException e) {
					e.printStackTrace();
					Globals.showAlert(GiftcardMy.this, "Giftcards", "Error occured. Please try again later.");
				}
	        }
	    }

	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        pd = new ProgressDialog(GiftcardMy.this);
	        pd.setMessage("Loading..please wait...");
	        // Not cancelable, so the user cannot interact with the screen until onPostExecute
	        // dismisses the dialog.
	        pd.setCancelable(false);
	        pd.show();
	    }
	    @Override
	    protected String doInBackground(String... params) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Globals.URL_GIFTCARD_DETAILS);            
            try {                
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // The form entity URL-encodes the JSON text, so its quotes and brackets reach the
                // server intact.
                nameValuePairs.add(new BasicNameValuePair("voucher_codes", params[0]));
                
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                
                HttpResponse response = httpclient.execute(httppost);
                responseStr = EntityUtils.toString(response.getEntity());
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            // Stays null on any exception, including a failed connection; onPostExecute treats
            // null as a connection error.
            return responseStr;
        }
	}
}
