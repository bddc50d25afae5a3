/*
 * Lists the referrals a client has made and lets them resend a referral message for rows the
 * server flags for a reminder. onCreate reads the "ref_link" and "name" extras and turns the
 * header's right-hand text into a "Note" info button. It then starts GetReferralsData, which sends
 * the stored "slc_id" and "client_id" preferences and rebuilds referObjList from the
 * "referral_details" array. ReferralAdapter draws one row per ReferObj, and its remind link calls
 * globalRef to share a text built from the two extras.
 */
package com.fenvarix.chrome.refer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.chrome.R;
import com.fenvarix.chrome.ServerMethod;
import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.header.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The <code>MyReferrals</code> class is an Activity subclass.
 * This class is used to display the list of referrals that 
 * has been done by the client.
 * 
 */
public class MyReferrals extends Activity{

	Context ctx;
	ListView referralList;
	ReferralAdapter adapter;
	List<ReferObj> referObjList;
	
	/**
	 * Both extras are used only in the message built by globalRef. A missing extra is null, and
	 * string concatenation writes it as the text "null".
	 */
	String refLink ="";
	String nameStr = "";
	/**
	 * getView reassigns name, date and redeem on every call, so they only ever hold the last row
	 * drawn.
	 */
	TextView name, date, redeem, noteText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myreferrals);
		ctx = this;
		refLink = getIntent().getStringExtra("ref_link");
		nameStr = getIntent().getStringExtra("name");
		Header header = (Header)findViewById(R.id.header);
		header.setActivityAndTitle(this, "Referrals");
		noteText = header.getRightTextView();
		noteText.setText("Note");
		referObjList = new ArrayList<ReferObj>();
		adapter = new ReferralAdapter(ctx);
		referralList = (ListView)findViewById(R.id.referralsList);
		referralList.setAdapter(adapter);
		new GetReferralsData().execute();
		
		noteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Globals.showAlert(ctx, "", "You will only see information on your referral once your friend has clicked on your link.");
			}
		});
	}
	class GetReferralsData extends AsyncTask<Void, String, String>{

		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ctx);
			pd.show();
		}
		@Override
		protected String doInBackground(Void... params) {
			return ServerMethod.getClientRefInfo(ctx, Globals.REFERRALS_SLC_USERS, Globals.loadPreferences(ctx, "slc_id"), Globals.loadPreferences(ctx, "client_id"));
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			referObjList.clear();
			try {
				JSONObject resObj = new JSONObject(result);
				boolean status = resObj.getBoolean("status");
				// When status is false nothing is added and no alert is shown, so the list stays
				// empty. The empty-list check below runs only inside this branch and shows the
				// server's "message".
				if( status ){
					JSONArray resArray = resObj.getJSONArray("referral_details");
					for( int i =0; i < resArray.length(); i++ ){
						JSONObject itemObj = resArray.getJSONObject(i);
						ReferObj rObj = new ReferObj();
						// An empty string is passed as the fifth argument. isRedeemed is read as a
						// string, not a boolean, and getView interprets it.
						rObj.ReferralsObj(itemObj.getBoolean("isRemindButton"), itemObj.getString("recepient_name"), 
								itemObj.getString("recepient_email"), itemObj.getString("dateAdded"), "", itemObj.getString("isRedeemed"));
						referObjList.add(rObj);
					}
				if( referObjList.size()==0 ){
					Globals.showAlertAndGoBack(ctx, "", resObj.getString("message"));
				}
				}
			} catch (JSONException e) {
				// Malformed JSON or a missing key shows a generic error and leaves the screen.
				e.printStackTrace();
				Globals.showAlertAndGoBack(ctx, "", "Some thing went wrong. Please try again later");
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	
	class ReferralAdapter extends BaseAdapter{
		LayoutInflater li;
		public ReferralAdapter(Context c) {
			li = LayoutInflater.from(c);
		} 
		@Override
		public int getCount() {
			return referObjList.size();
		}
		@Override
		public Object getItem(int arg0) {
			return arg0;
		}
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		TextView remindText;
		@Override
		public View getView(final int arg0, View arg1, ViewGroup arg2) {
			View view = li.inflate(R.layout.referrals_listitem, null);
			name = (TextView)view.findViewById(R.id.name);
			date = (TextView)view.findViewById(R.id.date);
			redeem = (TextView)view.findViewById(R.id.isredeemed);
			remindText = (TextView)view.findViewById(R.id.remind);
			name.setText(referObjList.get(arg0).getRecepient_name());
			date.setText(referObjList.get(arg0).getDateAdded());
			// Only "No" or "false" (trimmed, any case) count as not redeemed. Any other value,
			// including an empty string, is shown in blue as "Redeemed: Yes".
			if ( (referObjList.get(arg0).getIsRedeemed().trim().equalsIgnoreCase("No"))   ||
					(referObjList.get(arg0).getIsRedeemed().trim().equalsIgnoreCase("false")) ) {
				redeem.setTextColor(Color.RED);
				redeem.setText("Redeemed: No");
			}else{
				redeem.setTextColor(Color.BLUE);
				redeem.setText("Redeemed: Yes");
			}
			// This only turns the link on. Each row is freshly inflated, so a row without the flag
			// keeps the layout's own visibility. The click listener below is attached either way.
			if( referObjList.get(arg0).isRemindBtn() )
				remindText.setVisibility(View.VISIBLE);
			remindText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					globalRef();
				}
			});
			return view;
		}
		
	}
	
	/**
	 * Starts a plain-text ACTION_SEND intent with the referral link on the first line, followed by
	 * a reminder naming the salon and the referrer. The text is the same whichever row's link was
	 * tapped.
	 */
	void globalRef(){
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, Globals.SALON_NAME+" referral");
		sendIntent.putExtra(Intent.EXTRA_TEXT, refLink+"\n"+
				"This is a reminder that you are referred to "+Globals.SALON_NAME+" by "+
				nameStr+".\n"+"Fill your information and click Submit to get the referral code to your email.");
		sendIntent.setType("text/plain");
		startActivity(sendIntent);
	}
}
