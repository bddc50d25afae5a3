/*
 * Shows the reward vouchers issued to the client and opens a detail screen for one of them.
 * onCreate sets up the list and starts GetRewardsData, which sends the stored "slc_id" and
 * "client_id" preferences and rebuilds referObjList from "reward_details". RewardAdapter shows
 * each voucher code with its expiry date, and a row's "more" link hands that ReferObj to
 * RewardInfo.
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
 * The <code>MyRewards</code> class is an Activity subclass.
 * This class is used to display the voucher details that have been 
 * issued to the client through the reward processing.
 * 
 */
public class MyRewards extends Activity{

	Context ctx;
	
	List<ReferObj> referObjList;
	ListView referralList;
	RewardAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the referrals layout, so the list is found under R.id.referralsList.
		setContentView(R.layout.myreferrals);
		ctx = this;
		
		Header header = (Header)findViewById(R.id.header);
		header.setActivityAndTitle(this, "My referral rewards");
		referObjList = new ArrayList<ReferObj>();
		adapter = new RewardAdapter(ctx);
		referralList = (ListView)findViewById(R.id.referralsList);
		referralList.setAdapter(adapter);
		
	
		new GetRewardsData().execute();
	}
	
	class GetRewardsData extends AsyncTask<Void, String, String>{
		
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ctx);
			pd.setMessage("Please wait...");
			pd.show();
		}
		@Override
		protected String doInBackground(Void... params) {
			return ServerMethod.getClientRefInfo(ctx, Globals.REFERRAL_REWARDS_SLC_USERS, 
					Globals.loadPreferences(ctx, "slc_id"), Globals.loadPreferences(ctx, "client_id"));
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			referObjList.clear();
			try {
				JSONObject resObj = new JSONObject(result);
				boolean status = resObj.getBoolean("status");
				if( status ){
					JSONArray resArray = resObj.getJSONArray("reward_details");
					for( int i =0; i < resArray.length(); i++ ){
						JSONObject itemObj = resArray.getJSONObject(i);
						ReferObj rObj = new ReferObj();
						// Six JSON fields are copied as strings, but getView later shows only the
						// voucher code and the expiry date.
						rObj.MyRewards(itemObj.getString("voucherCode"), itemObj.getString("RewardAmount"), 
								itemObj.getString("dateAdded"), itemObj.getString("reward_title"), 
								itemObj.getString("reward_description"), itemObj.getString("rewardExpiryDate"));
						referObjList.add(rObj);
					}
				}
				// This check sits outside the status test, so a false status also ends here: the
				// server's "message" is shown and the screen closes.
				if( referObjList.size() == 0 ){
					Globals.showAlertAndGoBack(ctx, "", resObj.getString("message"));
				}
			} catch (JSONException e) {
				// A parse error shows the raw response text through showAlert rather than
				// showAlertAndGoBack.
				e.printStackTrace();
				Globals.showAlert(ctx, "", result);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	class RewardAdapter extends BaseAdapter{
		
		LayoutInflater li;
		public RewardAdapter(Context c) {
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
		
		TextView moreText, voucher, expDate;
		
		/**
		 * arg0 is final so that the click listener captures this row's position and reads the
		 * matching entry when tapped.
		 */
		@Override
		public View getView(final int arg0, View arg1, ViewGroup arg2) {
			View view = li.inflate(R.layout.myrewards_cellitem, null);
			voucher = (TextView)view.findViewById(R.id.voucher);
			moreText= (TextView)view.findViewById(R.id.more);
			expDate = (TextView)view.findViewById(R.id.expdate);
			expDate.setText("Reward Expires on "+referObjList.get(arg0).getRewardexp());
			voucher.setText(referObjList.get(arg0).getVoucherCode());
			
			moreText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The chosen reward is passed through the static RewardInfo.obj rather than
					// intent extras, so it must be set before startActivity.
					RewardInfo.obj = referObjList.get(arg0);
					startActivity(new Intent(MyRewards.this, RewardInfo.class));
				}
			});
			
			return view;
		}
		
	}
	
}
