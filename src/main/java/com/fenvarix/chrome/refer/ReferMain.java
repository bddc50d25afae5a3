/*
 * Referral home screen with four buttons: refer a friend, add a voucher, my rewards, and the list
 * of friends already referred. The first three simply start their activities. The last needs an
 * email address, taken from the "reviewEmail" preference or asked for in a dialog, then checked
 * and saved back to that preference. getReferedFriends posts the email and refills the static
 * ReferedFriendList.rObj from the reply. On the main thread it then shows an error or message, or
 * opens ReferedFriendList. A screen view is also sent to analytics when the screen is created.
 */
package com.fenvarix.chrome.refer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.fenvarix.chrome.R;
import com.fenvarix.chrome.ServerMethod;
import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.header.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferMain extends Activity
{
	Context ctx;
	/**
	 * Email for the referral-list request. The list button handler sets it, and getReferedFriends
	 * reads it in the background.
	 */
	String email;
	ImageButton friend,add,rewards,referedlist;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ctx=this;
			this.setContentView(R.layout.refer_main);
		Header header=(Header)findViewById(R.id.header);
		header.setActivityAndTitle(this, "REFERRAL");
		friend=(ImageButton)findViewById(R.id.refer_friend);
		add=(ImageButton)findViewById(R.id.refer_add);
		rewards=(ImageButton)findViewById(R.id.refer_rewards);
		referedlist=(ImageButton)findViewById(R.id.refer_friendlist);
		GoogleAnalytics googleAnalytics=GoogleAnalytics.getInstance(this);
		Tracker tracker=googleAnalytics.getTracker("UA-00000000-0");
		tracker.sendView("/ReferAFriend");
		
			friend.setOnClickListener(new View.OnClickListener()
			{
			@Override
			public void onClick(View v)
			{
				Intent i=new Intent(ReferMain.this,ReferFriend.class);
				startActivity(i);
				
			}
		});
		add.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
				{
					Intent i=new Intent(ReferMain.this,ReferAdd.class);
				startActivity(i);
			}
		});
		rewards.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
				{
				Intent i=new Intent(ReferMain.this,ReferMy.class);
					startActivity(i);
			}
		});
		referedlist.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				email = Globals.loadPreferences(ctx, "reviewEmail");
				// Only a blank or whitespace-only saved value leads to the prompt; a saved
				// non-blank address is used without being checked again.
				if(email.trim().length() > 0)
					new getReferedFriends().execute(); 
				else
				{
					AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
					alert.setTitle("Email Address");
					alert.setMessage("Please enter your email address to get your referrals");
					final EditText input = new EditText(ctx);
					alert.setView(input);
					alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int whichButton)
					    {
					    	// The dialog closes on OK even when the address is rejected, so the
					    	// user has to tap the list button again to retry.
					    	dialog.dismiss();
					    	email = input.getText().toString();
					    	// Only an address that passes Globals.emailValidate is saved, so later
					    	// taps skip the prompt.
					    	if(email.length() > 0 && Globals.emailValidate(email))
					    	{
					    		dialog.dismiss();
					    		Globals.savePreferences(ctx, "reviewEmail", email);
					    		new getReferedFriends().execute(); 
					    	}
					    	else
					    	{
					    		Toast.makeText(ctx, "Please enter valid email address.", Toast.LENGTH_SHORT).show();
					    	}
					    }
					});
					alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
					{
					   public void onClick(DialogInterface dialog, int whichButton) 
					  {
					   }
					});
					alert.show();
				}
			}
		});
	}
	
	class getReferedFriends extends AsyncTask<Void, Integer, String>
	{
		ProgressDialog pd;
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        pd=new ProgressDialog(ReferMain.this);
			pd.setMessage("Please wait...");
			pd.show();
	    }
	    @Override
	    protected String doInBackground(Void... params) {
		String res=ServerMethod.postReferedList(Globals.URL_REFERED_FRIEND_LIST,email);
		String message;
		try
			{
				// Cleared before parsing so that entries from an earlier request never mix with
				// this reply.
				ReferedFriendList.rObj.clear();
				JSONObject obj = new JSONObject(res);
			boolean status = obj.getBoolean("status");
			message=obj.getString("msg");
			// When status is false, or the array is empty, the server's "msg" is returned and rObj
			// has no entries.
			if(!status) 
				return message;
			else
			{
				JSONArray jArray=obj.getJSONArray("referred_persons");
				if(jArray.length()==0)
					return message;
				else
				{
					for(int i=0;i<jArray.length();i++)
					{
						ReferObj aptObj=new ReferObj();
						JSONObject jObj=jArray.getJSONObject(i);
						// Each entry must have all five keys, read as strings; one missing key
						// stops parsing of the whole reply.
						String referred_redeem=jObj.getString("redeemed");
						String referred_addedon=jObj.getString("added_on");
						String referred_email=jObj.getString("referred_email");
						String referred_name=jObj.getString("referred_name");
						String referred_source=jObj.getString("source");
						aptObj.setRedeem(referred_redeem);
						aptObj.setAddedon(referred_addedon);
						aptObj.setRefered_email(referred_email);
						aptObj.setRefered_name(referred_name);
						aptObj.setSource(referred_source);
					ReferedFriendList.rObj.add(aptObj);
				}
			}
		}
			// The raw reply is returned only to signal success; onPostExecute takes the entries
			// from rObj, not from this string.
			return res;
	}
		catch(JSONException e)
		{
		e.printStackTrace();
		}
		// After a JSON error (or a failed request, which returns "") null is returned, so the
		// retry alert is shown instead of the raw body or a partial list.
		return null;
}
	@Override
			protected void onPostExecute(String result)
			{
				super.onPostExecute(result);
				pd.dismiss();
				// A null result means the request failed or its reply could not be read. An empty
				// list with a message shows that message instead of opening the list screen.
				if(result==null)
						Globals.showAlert(ctx, "Error", "Please try again later");
					else if(ReferedFriendList.rObj.size()==0)
						Globals.showAlert(ctx, Globals.SALON_NAME, result);
					else
				{
					// Started with no extras; the parsed entries are passed only through the
					// static rObj list.
					startActivity(new Intent(ReferMain.this,ReferedFriendList.class));
				}
			}
		}
}
