/*
 * Builds a personal referral link for the user and either shares it through another app or copies
 * it to the clipboard. The name and email fields start from the "reviewName" and "reviewEmail"
 * preferences. The share and copy buttons both go through getReferralLink, which checks the fields
 * and starts GetRefLink with type 1 or 2. The task posts the name and email to the server, takes
 * the returned referral id, and builds the link from the salon id and that id before acting on the
 * type. A separate button opens the referral program page in WebviewLoad.
 */
package com.fenvarix.chrome.refer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenvarix.chrome.R;
import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.webview.WebviewLoad;

import java.net.URLEncoder;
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
import org.json.JSONException;
import org.json.JSONObject;

public class ReferFriend extends Activity {
	Context ctx;
	EditText name,email;
	Button currentProgram,share,copy;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.refer_a_friend);
		ctx  = this;
		name = (EditText)findViewById(R.id.et_nickname);
		email = (EditText)findViewById(R.id.et_email_address);
		name.setText(Globals.loadPreferences(ctx, "reviewName"));
		email.setText(Globals.loadPreferences(ctx, "reviewEmail"));
		currentProgram = (Button)findViewById(R.id.currentProgram);
		share = (Button)findViewById(R.id.share);
		copy = (Button)findViewById(R.id.copyLink);
		currentProgram.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent webViewLoad = new Intent(ReferFriend.this, WebviewLoad.class);
				webViewLoad.putExtra("title", "Referral Credits");
				webViewLoad.putExtra("url", Globals.URL_REFERRAL_INFO);
				startActivity(webViewLoad);				
			}
		});
		
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getReferralLink(1);
			}
		});
		copy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getReferralLink(2);
			}
		});
	}
	/**
	 * Type 1 shares the link and any other value copies it. The trimmed name needs at least two
	 * characters and the email at least five; only length is checked here, not email format.
	 */
	void getReferralLink(int type)
	{
		String nameStr = name.getText().toString().trim();
		String emailStr = email.getText().toString().trim();
		
		if(nameStr.length() < 2)
			Globals.showAlert(ctx, "Error", "Please enter your name");
		else if(emailStr.length() < 5)
			Globals.showAlert(ctx, "Error", "Please enter your email address");
		else
			new GetRefLink(nameStr, emailStr, type).execute();
	}
	/**
	 * Holds its own copies of name, email and type. Inside this class, name and email are these
	 * strings, not the activity's EditText fields of the same names.
	 */
	private class GetRefLink extends AsyncTask<String, Integer, String> {
		ProgressDialog pd;
		String responseStr = null;
		String name, email;
		int type;
		public GetRefLink(String name, String email, int type)
		{
			this.name = name;
			this.email = email;
			this.type = type;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.cancel();
			if(result == null)
				Globals.showAlert(ReferFriend.this, "Error", "Error connecting to the server. Please try again later.");
			else
			{
				try
				{
					JSONObject json = new JSONObject(result);
					boolean status = json.getBoolean("status");
					if(!status)// error output
					{
						String message = json.getString("msg");
						Globals.showAlert(ReferFriend.this,"Error", message);
					}
					else
					{
						// A missing or non-integer "id" throws JSONException and ends in the
						// generic error alert.
						int refId = json.getInt("id");
						// For example, a SALON_ID of 12 and an id of 345 give "12-345" before
						// encoding.
						String param = Globals.SALON_ID + "-" + refId;
						String base64Str = Globals.base64Encode(param);
						// The string goes through Globals.base64Encode three times in all, then is
						// URL-encoded so it can be appended directly to the link base.
						base64Str = URLEncoder.encode(Globals.base64Encode(Globals.base64Encode(base64Str)));
						String refLink = Globals.URL_REFERAL_LINK + base64Str;
						if(type == 1)
						{
							Intent sendIntent = new Intent();
							   sendIntent.setAction(Intent.ACTION_SEND);
							   sendIntent.putExtra(Intent.EXTRA_SUBJECT, name + " referred you to " + Globals.SALON_NAME);
							   sendIntent.putExtra(Intent.EXTRA_TEXT, "Hi,\n\nYou are referred to " + Globals.SALON_NAME + " by " + name + ".\n\nClick the link below to get an exciting voucher. Fill your information and click Submit to get the referral code to your email.\n\n"+refLink);
							   // The plain-text type lets any app that handles ACTION_SEND for
							   // text take the subject and message, which carry the user's name,
							   // the salon name and the link.
							   sendIntent.setType("text/plain");
							   startActivity(sendIntent);
						}
						else
						{
							// Before API 11 only android.text.ClipboardManager exists. Later
							// versions use android.content.ClipboardManager with a ClipData
							// labelled "Referral Link".
							if(Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
							{
								ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
								clipboard.setText(refLink);
							}
							else
							{
								android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
								ClipData clip = ClipData.newPlainText("Referral Link", refLink); 
								clipboard.setPrimaryClip(clip);
							}
							// Shown after either clipboard path, so the confirmation is the same
							// on every API level.
							Globals.showAlert(ReferFriend.this,"Referral Link", "The link has been copied to the clipboard.");
						}
					}
					

				} catch (JSONException e) {
					e.printStackTrace();
					Globals.showAlert(ReferFriend.this,"Error", "Error occured. Please try again later.");
				}
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd=new ProgressDialog(ReferFriend.this);
			pd.setMessage("Validating..");
			pd.show();
		}
		@Override
		protected String doInBackground(String... params) {
			// Runs off the main thread. Any exception while building or sending the request gives
			// null, which onPostExecute reports as a connection error.
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(Globals.URL_REFERAL_GET_REFID);
			Log.v("ReferFriend", "referal post link: "+Globals.URL_REFERAL_GET_REFID );
			try {	// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("name", name));
				nameValuePairs.add(new BasicNameValuePair("email", email));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				Log.v("ReferFriend", "referal params: "+nameValuePairs.toString() );
				 // Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				responseStr = EntityUtils.toString(response.getEntity());
				return responseStr;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;	
		}
	}
}
