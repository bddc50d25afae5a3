/*
 * Shows an appointment reminder passed in the intent and sends the user's yes or no answer to the
 * server. The "message" extra is shown with its tap prompt swapped for instructions. The "values"
 * extra supplies the appointment id and type used in the request path. Yes and No set confirm to
 * "1" or "0" and run Confirm_Appt, which posts to Confirm_APT followed by id/type/confirm/ and
 * reads the reply through generateString. The call area starts a phone call through Call.
 */
package com.fenvarix.chrome.appointments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvarix.chrome.Call;
import com.fenvarix.chrome.R;
import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.header.Header;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class ConfirmAppt extends Activity {

	String content,confirm,values;
	TextView message,no,yes;
	LinearLayout call;
	Context ctx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_appt);
		ctx=this;
		Header hea = (Header) findViewById(R.id.header);
		hea.setActivityAndTitle(this, "CONFIRM APPT");

		Intent intent = getIntent();
		content = intent.getStringExtra("message");
		// getStringExtra returns null when the extra is absent, so this line needs the "message"
		// extra to be present.
		content=content.replace("Tap here for more details", "Click Yes if you are coming, or No if you can't.");
		values = intent.getStringExtra("values");

		call=(LinearLayout) findViewById(R.id.capCall);
		no=(TextView) findViewById(R.id.capNo);
		yes=(TextView) findViewById(R.id.capYes);
		message = (TextView) findViewById(R.id.capText);

		message.setText(content);

		no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// doInBackground reads the confirm field, so it must be set before execute.
				confirm="0";
				new Confirm_Appt().execute();
			}
		});

		yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				confirm="1";
				new Confirm_Appt().execute();
			}
		});

		call.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				new Call().call(ctx);
			}
		});

	}

	class Confirm_Appt extends AsyncTask<Void, Void, Void> {

		ProgressDialog pd;
		String str;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ConfirmAppt.this);
			pd.setMessage("Loading..");
			pd.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			// values is "<ignored>,<appointment id>,<type>,..."
			String[] aapt=values.split(",");
			// For example, values "x,42,3" give id 42 and type 3, and the path ends in "42/3/1/"
			// for Yes. Fewer than three comma-separated parts throw before any request is sent.
			String aaptid=aapt[1];
			String type=aapt[2];
			
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(Globals.Confirm_APT+aaptid+"/"+type+"/"+confirm+"/");

			Log.d("Trying to send", "Trying to send data");
			try { 
				HttpResponse response=httpclient.execute(httppost);
				InputStream ins = response.getEntity().getContent();
				str = generateString(ins);
				Log.d("Server response", str);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pd.cancel();
			// The thank-you alert only when the server recorded the answer; otherwise the user may
			// try again.
			if (str == null || !str.contains("true")) {
				Globals.showAlert(ConfirmAppt.this,"Appointment Status","Error occured. Please try again.");
				return;
			}
			Globals.showAlertAndGoBack(ConfirmAppt.this,"Appointment Status","Thank you for your confirmation!");

		}

	}

	/**
	 * Reads the stream line by line and appends "\n" after each line, so any non-empty result ends
	 * with a newline. After a read error it returns what was read so far. The stream is closed
	 * here in both cases.
	 */
	public static String generateString(InputStream stream) {

		InputStreamReader reader = new InputStreamReader(stream);
		BufferedReader buffer = new BufferedReader(reader);
		StringBuilder sb = new StringBuilder();

		try {

			String cur;
			while ((cur = buffer.readLine()) != null) {
				sb.append(cur + "\n");
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			stream.close();
		} catch (IOException e) {

			e.printStackTrace();
		}

		return sb.toString();

	}
}
