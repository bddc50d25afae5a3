/*
 * Lists the user's referral reward vouchers. onCreate reads locally stored voucher codes and
 * leaves with an alert when there are none. Otherwise it sends the codes as one JSON array to the
 * server through ValidateRewards. The returned vouchers are appended to giftCardsList, which backs
 * MyAdapter. Tapping a row's moreInfo button hands that ReferObj to ReferMyDetails through its
 * static field and opens it.
 */
package com.fenvarix.chrome.refer;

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

public class ReferMy extends Activity 
{
	private MyAdapter adapter;
	private ListView listView;

	/**
	 * Backs the adapter and starts empty; it is filled only in ValidateRewards.onPostExecute.
	 */
	List<ReferObj> giftCardsList;
	private Context context;

	List<String> vouchersList;
	
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3)
		{
			

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.giftcard_my_list);
		context = this;
		vouchersList = ReferGlobals.getGiftcards(this);
		// The early return also protects the string building below, since trimming an empty string
		// would call substring with an end of -1.
		if (vouchersList.size() == 0)
		{
			Globals.showAlertAndGoBack(this, "Referral Rewards", "No rewards available");
			return;
		}
		
		
		
		giftCardsList = new ArrayList<ReferObj>();
		adapter = new MyAdapter(context, R.layout.refer_my_cell, giftCardsList);
		listView = (ListView) findViewById(R.id.lv_reviews);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listener);
		
		// builds a JSON array of the quoted voucher codes
		String vouchersCodes = "";
		for (int i = 0; i < vouchersList.size(); i++)
		{
			// Example: codes A1 and B2 give "A1","B2", with a trailing comma that the next step
			// removes, and end as ["A1","B2"].
			vouchersCodes += "\"" + vouchersList.get(i) + "\",";
		}
		vouchersCodes = vouchersCodes.substring(0, vouchersCodes.length() - 1);
		vouchersCodes = "[" + vouchersCodes+ "]";
		
		// The whole JSON text travels as the single voucher_codes form field.
		new ValidateRewards().execute(vouchersCodes);
	}

	public class MyAdapter extends ArrayAdapter<ReferObj>

	{

		private LayoutInflater inflater;
		private int layoutId;


		@SuppressWarnings("unchecked")
		public MyAdapter(Context context, int layoutId, List<ReferObj> objects)
		{
			// Passes 0 as the resource because getView inflates layoutId itself and never uses the
			// base class's default view.
			super(context, 0, objects);
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.layoutId = layoutId;

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)

		{
			final ViewHolder holder;
			

			// New rows are inflated once and get a holder and click listener; recycled rows reuse
			// both through the view tag.
			if (convertView == null)
			{
				convertView = inflater.inflate(layoutId, parent, false);
				holder = new ViewHolder();
				holder.value = (TextView) convertView.findViewById(R.id.value);
				holder.moreInfo = (Button) convertView.findViewById(R.id.moreInfo);
				holder.moreInfo.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						// Passes the row shown now (the tag set below) through a static field;
						// ReferMyDetails reads it in onCreate.
						ReferMyDetails.referObj = giftCardsList.get((Integer) v.getTag());
						Intent i = new Intent(context,ReferMyDetails.class);
						startActivity(i);
					}
				});
				convertView.setTag(holder);

			} else
			{
				holder = (ViewHolder) convertView.getTag();

			}

			
			// A recycled row keeps its listener, so the tag tells it the row it shows now.
			holder.moreInfo.setTag(position);
			// Only the title is shown in the row; the code and description appear on the details
			// screen.
			holder.value.setText(giftCardsList.get(position)
					.getTitle());
			
			return convertView;

		}
	}

	public class ViewHolder
	{
		public Button moreInfo;
		public TextView value;
		
	}
	
	/**
	 * Posts the voucher codes and turns the server's vouchers array into list rows.
	 */
	class ValidateRewards extends AsyncTask<String, String, String>
	{

		ProgressDialog pd;
		String responseStr = null;

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			pd.dismiss();

			if (result != null)
			{
				try
				{
					JSONObject obj = new JSONObject(result);
					// A false status shows an alert but keeps the screen open with an empty list.
					if(!obj.getBoolean("status"))
					{
						Globals.showAlert(context, "Error", "Error occured. Please try again later");
						return;
					}
					JSONArray vouchersArray = obj.getJSONArray("vouchers");
					if(vouchersArray.length() > 0)
					{
						for(int i=0;i < vouchersArray.length(); i++)
						{
							JSONObject jsonObj = vouchersArray.getJSONObject(i);
							// Each voucher needs voucher, title and desc keys; a missing key jumps
							// to the catch after earlier rows were already appended.
							ReferObj giftCardObj = new ReferObj(jsonObj.getString("voucher"), jsonObj.getString("title"), jsonObj.getString("desc"));
							giftCardsList.add(giftCardObj);
						}
						// The backing list was changed directly rather than through the adapter,
						// so setting the adapter again makes the ListView redraw with the new
						// rows.
						listView.setAdapter(adapter);
					}
					else
					{
						// A successful answer with no vouchers closes the screen, as the empty
						// local list does in onCreate.
						Globals.showAlertAndGoBack(context, "Referral Rewards", "No rewards available");
					}
					

				} catch (JSONException e)
				{
					e.printStackTrace();
					Globals.showAlert(context, "Referral Rewards", "Error occured. Please try again later.");
				}
			} else
			{
				// Null comes from the catch in doInBackground, so this covers connection and
				// request failures.
				Globals.showAlert(context, "Error",
						"Error connecting to the server. Please try again later.");
			}
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pd = new ProgressDialog(ReferMy.this);
			pd.setMessage("Loading..please wait...");
			pd.setCancelable(false);
			pd.show();

		}

		@Override
		protected String doInBackground(String... params)
		{

			HttpClient httpclient = new DefaultHttpClient();

			HttpPost httppost = new HttpPost(Globals.URL_REFERAL_CHECK_MULTIPLE_VOUCHERS);

			try
			{

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				nameValuePairs.add(new BasicNameValuePair("voucher_codes",
						params[0]));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);

				// The body is returned whatever the HTTP status; a non-JSON body fails later in
				// the parse in onPostExecute.
				responseStr = EntityUtils.toString(response.getEntity());
			} 
			
			catch (Exception e)
			{
				e.printStackTrace();
				responseStr = null;
			}
			
			return responseStr;
		}
	}
}
