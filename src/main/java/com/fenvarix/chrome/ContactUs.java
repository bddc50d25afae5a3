/*
 * Fetches contact text from Globals.CONTACT_US on a background thread while a progress dialog
 * shows, then displays it in textView2. The JSON fields "config_contactus" and "config_emailid"
 * are joined into one string.
 */
package com.fenvarix.chrome;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.footer.Footer;
import com.fenvarix.chrome.header.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUs extends Activity {

	TextView tv;
	Context ctx;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact);

		ctx = this;

		tv = (TextView) findViewById(R.id.textView2);

		
		 Header header = (Header)findViewById(R.id.header);
		 header.setActivityAndTitle(this,"CONTACT US");

		 
		 Footer footer = (Footer) findViewById(R.id.footer);
		 footer.setActivity(this);
		 
		new DownloadFilesTask().execute();
	}

	private class DownloadFilesTask extends AsyncTask<Void, Integer, Boolean> {

		ProgressDialog pd;
		/**
		 * Written in doInBackground and read in onPostExecute. It stays null if parsing fails.
		 */
		String txt;

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			pd.cancel();

			tv.setText(txt);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd = new ProgressDialog(ContactUs.this);
			pd.setMessage("Loading..");
			pd.show();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {

			String txt1 = ServerMethod.getSourceCode(Globals.CONTACT_US);
			try {
				JSONObject jObject = new JSONObject(txt1);

				txt = jObject.getString("config_contactus") + "\nEmail:"
						+ jObject.getString("config_emailid");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// onPostExecute ignores this return value and reads txt instead.
			return null;
		}
	}
}
