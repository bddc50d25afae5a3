/*
 * Runs one scratch-off round. On creation it picks an identifier: the last Google account name
 * that looks like an email, otherwise the device ID, otherwise the Android ID. It saves today's
 * date and posts the identifier to the trail URL. Every reply, whether from the trail, check or
 * winner submission, returns through checkReceiver. The receiver chooses its branch by whether
 * randomCode is still empty: while it is empty the reply is a JSON status that may reveal a prize,
 * and once it is set the reply is read as the claim result. The first scratch may start a single
 * check call, and claim2 opens the claim dialog only after a prize is shown.
 */
package com.fenvarix.chrome.lottery;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvarix.chrome.R;
import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.constants.NetworkGlobals;
import com.fenvarix.chrome.header.Header;
import com.fenvarix.chrome.imagegallery.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ScratchOff extends Activity implements PaintView.FirstTouchListener {

	PaintView paintView;
	Context ctx; //context
	TextView label;
	String primaryEmailAddr;
	String getDeviceUniqueId;
	/**
	 * Built once in onCreate with the chosen identifier and reused unchanged by the check call in
	 * firstTouched.
	 */
	List<NameValuePair> nameValuePairs;
	/**
	 * Empty until a reply carries random_number, and its emptiness decides how checkReceiver reads
	 * each reply.
	 */
	String randomCode;
	Button claim, claim2; // claim buttons
	String labelStr; // label to hold the text
	boolean touch = false; // boolean to know user touched  the image for first time
	/**
	 * Set only when a reply has a true status, and it gates the check call in firstTouched.
	 */
	boolean	callWebService = false;
	EditText name,email;

	ImageView lotterypic;

	ImageLoader imageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scratch_off);
		Header header=(Header) findViewById(R.id.header);
		header.setActivityAndTitle(this, "SCRATCH OFF");
		paintView = (PaintView) findViewById(R.id.img1);
		paintView.setOnFirstTouchListener(this);
		ctx = this;
		try{
			Pattern emailPattern = Patterns.EMAIL_ADDRESS;
			Account[] accounts = AccountManager.get(ctx).getAccountsByType("com.google");
			for (Account account : accounts) {
				if (emailPattern.matcher(account.name).matches()) {
					primaryEmailAddr = account.name;
				}
			}
		}catch(Exception e){e.printStackTrace();primaryEmailAddr="";}
		try{
			TelephonyManager TM = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			String imeiNo = TM.getDeviceId();
			String androidId = android.provider.Settings.System.getString(ctx.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			// The IMEI is preferred, and the Android ID is used only when the IMEI is null or
			// empty. If both are missing, getDeviceUniqueId stays null.
			if(imeiNo==null||imeiNo.length()==0){
				if(androidId==null||androidId.length()==0){
				}else{
					getDeviceUniqueId =androidId;
				}
			}else{
				getDeviceUniqueId =imeiNo;
			}
		}catch(Exception e){e.printStackTrace();}

		imageLoader = new ImageLoader(ctx);
		label = (TextView) findViewById(R.id.label);
		claim = (Button) findViewById(R.id.claim);
		claim2 = (Button) findViewById(R.id.claim2);

		lotterypic = (ImageView) findViewById(R.id.lottery_pic);
		randomCode = "";
		labelStr = "";
		// A found email replaces whichever device ID was picked above.
		if(primaryEmailAddr!=null&&primaryEmailAddr.length()!=0)
			getDeviceUniqueId = primaryEmailAddr;
		// The date is stored as yyyy-MM-dd under "lotteryDate" before any request, even when there
		// is no connection.
		Globals.savePreferences(this,"lotteryDate",getStringFromDate());
		nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("unique_device_id", getDeviceUniqueId));
		if(Globals.haveInternet(ctx)){
			NetworkGlobals.PerformAsyncTaskProcess p=new NetworkGlobals.PerformAsyncTaskProcess(2,this,Globals.URL_LOTTERY_TRAIL,null,nameValuePairs,
					"scratchOff",checkReceiver,true);
			p.execute();
		}else{
			Globals.showAlertAndGoBack(ctx, "", "Please check your internet connection and try again later.",false);
		}
		claim2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The claim button becomes visible only in the prize branch of checkReceiver, so
				// claim2 does nothing until a prize has been won.
				if(claim.getVisibility() == View.VISIBLE){
					showPopup();
				}
			}
		});
	}
	void showPopup()	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		LayoutInflater layoutInflaterAndroid = getLayoutInflater();
		alert.setTitle("Claim your Gift");
		View loginView = layoutInflaterAndroid.inflate(R.layout.lottery_popup, null);
		alert.setView(loginView).setPositiveButton("Claim", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				AlertDialog aDialog = (AlertDialog) dialog;
				String nameStr = ((EditText) aDialog.findViewById(R.id.username)).getText().toString();
				String emailStr = ((EditText) aDialog.findViewById(R.id.emailAddr)).getText().toString();
				// Both fields only need to be non-empty. The email text is not checked against any
				// pattern.
				if(nameStr.length()!=0 && emailStr.length()!=0)
				{
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("name", nameStr));
					nameValuePairs.add(new BasicNameValuePair("email", emailStr));
					// Because randomCode is set by now, the reply to this request goes to the
					// claim-result branch of checkReceiver.
					nameValuePairs.add(new BasicNameValuePair("random_number", randomCode));
					NetworkGlobals.PerformAsyncTaskProcess p=new NetworkGlobals.PerformAsyncTaskProcess(2,ScratchOff.this,Globals.URL_LOTTERY_SUBMIT_WINNER,null,nameValuePairs,
							"scratchOff",checkReceiver,true);
					p.execute();
				}
				else 
				{
					Globals.showAlert(ScratchOff.this, "Scratchoff", "Please enter all the fields", false);
				}
			}
		});

		alert.show();
	}
	private BroadcastReceiver checkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Removes itself on every delivery so that each reply is handled once. Each new
			// request passes the receiver to its task again.
			LocalBroadcastManager.getInstance(ScratchOff.this).unregisterReceiver(
					checkReceiver);
			String message=intent.getStringExtra("message");
			Log.v("lottery", "message : " + message);
			// A blank reply is ignored with no message to the user.
			if (!(message.trim().length() == 0)) {
				try {
					if(randomCode.length() == 0)
					{
						JSONObject jObject = new JSONObject(message);
						boolean status = jObject.getBoolean("status");
						if(status)
						{
							callWebService = true;
							// The raw text is searched before getString, so a true status without
							// a prize only enables the later check call.
							if(message.contains("random_number"))
							{
								randomCode = jObject.getString("random_number");
								labelStr = "Congratulations!! You won \n" + jObject.getString("gift") + 
										"\nClick the Claim button below to claim your gift.";
								claim.setVisibility(View.VISIBLE);
								label.setText(labelStr);
							}
							
						}else
						{
							Log.v("lottery", "touch : " + touch);
							// touch is true only when this reply answers the check call made after
							// scratching, so the message is written into the label. A false status
							// on the trail reply instead shows an alert and leaves the screen.
							if(touch)
							{
								label.setText(jObject.getString("message"));
							}else
							{
								Globals.showAlertAndGoBack(ScratchOff.this, "", jObject.getString("message"), false);
							}
						}
					}
					else
					{
						// Success requires the trimmed body to be exactly "1". Any other body
						// shows an error, and the user can claim again.
						if(!(message.length() == 0) && message.trim().equals("1"))
						{
							Globals.showAlertAndGoBack(ScratchOff.this, "ScratchOff", "Congratulations. The voucher code has been emailed to you.", false);
						}else
						{
							Globals.showAlert(ScratchOff.this, "ScratchOff", "Error occured. Please try again later.", false);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.v("lottery", "issue : " + e.getMessage());
				}
			}
		}
	};

	/**
	 * gets the date from now to save the scratchoff date.
	 */
	private String getStringFromDate(){
		// Locale.US keeps the digits and format fixed whatever the device locale is.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		return sdf.format(new Date());
	}

	@Override
	public void firstTouched() {
		// The check runs only once, and only after the trail call has returned a true status
		// without a prize (a prize in the trail reply needs no check).
		if(!touch && callWebService && randomCode.length() == 0)
		{
			// Set before the request so that a false status in the reply is shown in the label
			// rather than ending the activity.
			touch = true;
			NetworkGlobals.PerformAsyncTaskProcess p=new NetworkGlobals.PerformAsyncTaskProcess(2,ScratchOff.this,Globals.URL_LOTTERY_CHECK,null,nameValuePairs,
					"scratchOff",checkReceiver,false);
			p.execute();
		}
	}
}
