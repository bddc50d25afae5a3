/*
 * Shows three yes/no radio pairs for email, text reminder and geofence preferences, seeded from
 * the "settings" SharedPreferences, and saves them through a form POST. onCreate reads the stored
 * booleans, checks the matching buttons through setSavePreferencesValues, and wires the save
 * button, which starts a save only when a stored "reviewEmail" is non-blank. SaveSettingsAsync
 * first snapshots the buttons on the UI thread with checkingRadioButtonsStatus, posts the email
 * and two option flags off the UI thread, and writes the three booleans back to preferences only
 * when the JSON reply has "status" true. Stored choices therefore change only after the server
 * accepts the save.
 */
package com.fenvarix.chrome;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.header.Header;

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

public class Settings extends Activity{
	
	RadioButton emailYes, emailNo, reminderYes, reminderNo, geoOn, geoOff;
	TextView mVersion;
	RadioGroup rd;
	Button save;
	RadioButton  email_check, rem_check, geo_check;
	String email_str;
	Context ctx;
	String version = "";
	/**
	 * Snapshot of the radio state taken by checkingRadioButtonsStatus: these booleans are stored
	 * locally after a successful save, while the "1"/"0" strings below are what gets posted.
	 */
	boolean email_checkedornot, reminder_checkedornot, geo_checkedornot;
	boolean email, reminder, geo;
	String email_value, rem_value, geo_value;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		
		ctx=this;
		
		// The version name is optional: if the lookup fails, version stays empty and the version
		// label is left as the layout has it.
		try
		 {
		  PackageManager manager = ctx.getPackageManager();
		  PackageInfo info = manager.getPackageInfo(
		    ctx.getPackageName(), 0);
		   version = info.versionName;
		 }catch (PackageManager.NameNotFoundException e)
		 {
		 
		  e.printStackTrace();
		 }
		
		Header header = (Header) findViewById(R.id.header);
		header.setActivityAndTitle(Settings.this, "Settings");
		
		emailYes = (RadioButton) findViewById(R.id.emailYes);
		emailNo= (RadioButton) findViewById(R.id.emailNo);
		reminderYes= (RadioButton) findViewById(R.id.txtYes);
		reminderNo= (RadioButton) findViewById(R.id.txtNo);
		geoOn= (RadioButton) findViewById(R.id.geoOn);
		geoOff= (RadioButton) findViewById(R.id.geoOff);
		
		save = (Button) findViewById(R.id.settings_save);
		rd = (RadioGroup) findViewById(R.id.emailradio);
		mVersion=(TextView) findViewById(R.id.version_name);
		
		// Defaults apply when nothing was saved yet: email off, reminders on, geofence on.
		email  = getSharedPreferences("settings", MODE_PRIVATE).getBoolean("email_value", false);
		reminder = getSharedPreferences("settings", MODE_PRIVATE).getBoolean("rem_value", true);
		geo = getSharedPreferences("settings", MODE_PRIVATE).getBoolean("geo_value", true);
		
		
		setSavePreferencesValues();
		
		if (version.length() != 0) {
			mVersion.setText("Version : "+version);
		}
		
		save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Read at click time rather than in onCreate, so an email stored after this screen
				// opened is still used; the same string is posted as the "email" field.
				email_str = Globals.loadPreferences(ctx, "reviewEmail");
				
				if (email_str.trim().length() > 0) {
					new SaveSettingsAsync().execute();
				}else if (Globals.IS_INTEGRATION_ENABLED == 1) {
					Globals.showAlert(ctx, "Email", "Please login using Check Appt button in the home page, to save your preferences");
				}else {
					Globals.showAlert(ctx, "Email", "Please request an Appt and then save your preferences.");
				}

			}
		});
		
}
	
	/**
	 * Each pair is set both ways, so exactly one button per pair is checked whatever the layout
	 * default is.
	 */
	private void setSavePreferencesValues()
	{ 
		if (email) {
			emailYes.setChecked(true);
			emailNo.setChecked(false);
		}else {
			emailYes.setChecked(false);
			emailNo.setChecked(true);
		}
		
		if (reminder) {
			reminderYes.setChecked(true);
			reminderNo.setChecked(false);
		}else {
			reminderYes.setChecked(false);
			reminderNo.setChecked(true);
		}
		
		if (geo) {
			geoOn.setChecked(true);
			geoOff.setChecked(false);
		}else {
			geoOn.setChecked(false);
			geoOff.setChecked(true);
		}
	}

	/**
	 * Turns the radio state into both forms the save needs; e.g. emailYes, reminderNo and geoOn
	 * checked give email_value "1", rem_value "0", geo_value "1" and booleans true, false, true.
	 */
	public void checkingRadioButtonsStatus(){
	 
	  if (emailYes.isChecked()) {
	   email_checkedornot = true;
	   email_value = "1";
	  } else {
	   email_checkedornot = false;
	   email_value = "0";
	  }
	  
	 if (reminderYes.isChecked()) {
		  reminder_checkedornot = true;
		  rem_value = "1";
		 } else {
		  reminder_checkedornot = false;
		  rem_value = "0";
		 }
	 
	 if (geoOn.isChecked()) {
		 geo_checkedornot = true;
		 geo_value = "1";
		} else {
		 geo_checkedornot = false;
		 geo_value = "0";
		}
	 }
	
	/**
	 * Order matters: onPreExecute reads the views on the UI thread, doInBackground uses only the
	 * captured strings, and onPostExecute decides from responseStr whether to persist.
	 */
	class  SaveSettingsAsync extends AsyncTask<Void, Void, Void>{

		ProgressDialog pd;
		String responseStr = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Must run before doInBackground, because the background thread reads email_value and
			// rem_value and cannot touch the views itself.
			checkingRadioButtonsStatus();
			
			pd = new ProgressDialog(Settings.this);
			pd.setMessage("Saving your preferences..");
			pd.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(Globals.SAVE_SETTINGS);

			try {

				// Add your data

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				// The form sends only email, email_option and text_option; the geofence choice is
				// kept only in local preferences.
				nameValuePairs.add(new BasicNameValuePair("email", email_str));
				nameValuePairs.add(new BasicNameValuePair("email_option", email_value));
				nameValuePairs.add(new BasicNameValuePair("text_option",rem_value));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request

				HttpResponse response = httpclient.execute(httppost);

				// Any exception from building, sending or reading the request is caught below and
				// leaves responseStr null, which onPostExecute treats as failure.
				responseStr = EntityUtils.toString(response.getEntity());

				Log.v("appdebug", "---res:" + responseStr);
				Log.v("appdebug", "---get uri----" + httppost.getURI());

			} catch (Exception e) {

				e.printStackTrace();

			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pd.cancel();
			
			// request failed, nothing to parse
			if (responseStr == null) {
				Globals.showAlert(ctx, "Error", "Error occured. Please try again later");
				return;
			}
			
			try {
				
				JSONObject resObj = new JSONObject(responseStr);
				// getBoolean throws JSONException when "status" is missing or not a boolean; that
				// case falls through to the error alert, the same as a false status.
				boolean success = resObj.getBoolean("status");
				
				if (success) {
					
					SharedPreferences sp = getSharedPreferences("settings",
							MODE_PRIVATE);
					SharedPreferences.Editor e = sp.edit();
					
					e.putBoolean("email_value", email_checkedornot);
					e.putBoolean("rem_value", reminder_checkedornot);
					e.putBoolean("geo_value", geo_checkedornot);

					// Preferences are written only on this path, so a failed or refused save keeps
					// the previously stored choices for the next visit.
					e.commit();
					
					// Called after the commit, through SpaHome's static context rather than this
					// activity.
					SpaHome.setGeofenceSettings(SpaHome.ctx);
					Globals.showAlertAndGoBack(ctx, "Preferences", "Your preferences have been saved.");
					return;
				}
				
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			// a refusal or a reply that is not JSON
			Globals.showAlert(ctx, "Error", "Error occured. Please try again later");
			
			
			
		}
		
		
		
	}
}
