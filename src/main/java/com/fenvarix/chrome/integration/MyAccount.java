/*
 * Shows account details: onCreate loads the account rows from LastReceiptDB into the static
 * LastReceipt.details, and onClick reads row 0 to show the last receipt, gift card balance or
 * loyalty points. The prescriptions button runs getPrescriptions, which fetches the client's
 * prescriptions and fills the static Prescriptions.presc_list. On success it then opens
 * Prescriptions to display that list.
 */
package com.fenvarix.chrome.integration;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.fenvarix.chrome.R;
import com.fenvarix.chrome.ServerMethod;
import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.header.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAccount extends Activity implements View.OnClickListener{
	
	LastReceiptDB lrd;
	Context ct;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account);
		ct = this;
		
		((Header)findViewById(R.id.header)).setActivityAndTitle(this,"MY ACCOUNT");
		
		lrd = new LastReceiptDB(ct);
		
		// Stored statically so LastReceipt can read the same list; a placeholder row of "0" values
		// is seeded first, as ConfirmAppts does, so the buttons below always find get(0).
		if (lrd.getMyAccountData().size() == 0)
			lrd.InsertMyAccountData("0", "0", "0", "0", "0", "0");
		LastReceipt.details = lrd.getMyAccountData();
	}
	

	@Override
	public void onClick(View v) {
		
		switch(v.getId())
		{
			case R.id.mylast_receipt:
					
					try
					{
						// A tender above zero opens the receipt screen, and the seeded "0" row
						// shows the not-available alert; a non-numeric or null tender throws
						// NumberFormatException and shows the other message.
						if(Integer.parseInt(LastReceipt.details.get(0).getTender()) > 0)
				          startActivity(new Intent(this,LastReceipt.class));
				        else
				        	Globals.showAlert(ct,Globals.SALON_NAME,"Your last receipt not available");
					}
					catch(NumberFormatException e)
					{
						e.printStackTrace();
						Globals.showAlert(ct,Globals.SALON_NAME,"Your last receipt is not available at this time");
					}
				
				
			break;
			
			case R.id.gc_bal:
				
				String bal = LastReceipt.details.get(0).getGcbal();
				// A null value, the literal text "null" or a blank value displays as 0; loyalty
				// points below follow the same rule.
				if(bal==null || bal.equals("null") || bal.trim().equals(""))
					bal = "0";

				Globals.showAlert(ct,Globals.SALON_NAME,"Your Gift Card Balance : "+bal);
				
				break;
				
			case R.id.loyalty_pts:
				
				String loyalty = LastReceipt.details.get(0).getLoyaltyPts();
				if(loyalty==null || loyalty.equals("null") || loyalty.trim().equals(""))
					loyalty = "0";

				Globals.showAlert(ct,Globals.SALON_NAME,"Your Loyalty Points : "+loyalty);
				
				break;


			case R.id.prescriptions:
				
				new getPrescriptions().execute();
				
				break;
		}
		
	}
	/**
	 * Result codes for onPostExecute: 0 means prescriptions were loaded, 1 an empty list, 2 an
	 * unparsable reply or a missing field, and 3 a false status.
	 */
	class getPrescriptions extends AsyncTask<Void, Integer, Integer>{
		
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			pd = new ProgressDialog(MyAccount.this);
			pd.setMessage("Loading..");
			pd.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			
			// The URL is the base string with ConfirmAppts.clientId appended directly.
			String txt1 = ServerMethod.getSourceCode(Globals.INTEGRATION_CLIENT_PRESCRIPTIONS+ConfirmAppts.clientId);

			try {
				
				JSONObject obj = new JSONObject(txt1);
				
				boolean status = obj.getBoolean("status");

				if(!status)	
					return 3;
				
				JSONArray array = obj.getJSONArray("prescriptions");

				if(array.length()==0)
					return 1;
				
				else
				{
					// The list is cleared only once a non-empty array arrives, so codes 1 and 3
					// leave the previous list in place. A missing key in any entry returns 2, with
					// the entries before it already added.
					Prescriptions.presc_list.clear();
					
					for(int i=0;i<array.length();i++)
					{
						JSONObject jObj = array.getJSONObject(i);
						
						PrescObj po = new PrescObj();
						po.setId(jObj.getString("id"));
						po.setStaff_id(jObj.getString("staff_id"));
						po.setGuest(jObj.getString("guest"));
						po.setStylist(jObj.getString("stylist"));
						po.setNote(jObj.getString("note"));
						po.setStatus(jObj.getString("status"));
						po.setRead(jObj.getString("read"));
						po.setSlc_id(jObj.getString("slc_id"));
						po.setCreated(jObj.getString("created"));

						Prescriptions.presc_list.add(po);
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				return 2;
			}
			
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			pd.cancel();

			if (result == 1)
				Globals.showAlert(ct, Globals.SALON_NAME,
						"No prescriptions available");
			else if (result == 2)
				Globals.showAlert(ct, Globals.SALON_NAME,
						"Error occured. Please try again later");
			else if (result == 3)
				Globals.showAlert(ct, Globals.SALON_NAME,
						"No Prescriptions found");

			else
				startActivity(new Intent(MyAccount.this,Prescriptions.class));
		}
	}
		

}
