/*
 * Lets the user type or scan a referral voucher code, checks it with the server and stores
 * accepted codes on the device. The submit handler refuses codes shorter than five characters and
 * codes already in the list kept by ReferGlobals, then starts AddGiftcardVocuher. The scan icon
 * opens the ZBar scanner, and onActivityResult copies the scanned text into the code field. The
 * task shows a progress dialog and posts the code off the main thread. On reply it either shows
 * the server's error, reports an invalid code, or saves the code and closes the screen once the
 * user taps OK.
 */
package com.fenvarix.chrome.refer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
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
import org.json.JSONException;
import org.json.JSONObject;

public class ReferAdd extends Activity{
	ImageView scan;
	EditText card;
	Button submit;
	/**
	 * Request code passed to startActivityForResult when the scanner is opened.
	 */
	private static final int ZBAR_SCANNER_REQUEST = 0;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.refer_add);
		TextView tView=(TextView)findViewById(R.id.textView1);
		tView.setText("Add my referral");
		scan=(ImageView)findViewById(R.id.scan);
		card=(EditText)findViewById(R.id.editText1);
		submit=(Button)findViewById(R.id.button1);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String cardStr=card.getText().toString();
				// A code of four characters or fewer, including an empty field, is refused here
				// without contacting the server.
				if(cardStr.length() < 5)
					Globals.showAlert(ReferAdd.this,"Error", "Please enter a valid vocher code to continue");
				else
				{
					List<String> vouchers = ReferGlobals.getGiftcards(ReferAdd.this);
					// This is an exact string match against the stored list, so the same code with
					// different case or surrounding spaces counts as new.
					if(vouchers.contains(cardStr))
					{
						Globals.showAlert(ReferAdd.this,"Error","This voucher has already been added");
					}
					else
						new AddGiftcardVocuher().execute(cardStr);
				}
			}
		});
		scan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReferAdd.this, ZBarScannerActivity.class);
				startActivityForResult(intent, ZBAR_SCANNER_REQUEST);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled scan leaves the field unchanged. A successful scan replaces whatever was
		// typed, and the user still has to press submit.
		if(resultCode == RESULT_OK) {
			String result = data.getStringExtra("SCAN_RESULT");
			card.setText(result);
		}
		
	}
	/**
	 * Posts one voucher code, passed as params[0], and turns the JSON reply into an alert.
	 */
	private class AddGiftcardVocuher extends AsyncTask<String, Integer, String> {
		ProgressDialog pd;
		/**
		 * voucher is set in doInBackground and read in onPostExecute; AsyncTask makes the
		 * background write visible on the main thread.
		 */
		String responseStr = null, voucher;
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.cancel();
			// doInBackground returns null when any exception, such as a network failure, was
			// caught.
			if(result == null)
				Globals.showAlert(ReferAdd.this,"Error", "Error connecting to the server. Please try again later.");
			else
			{
				try
				{
					JSONObject json = new JSONObject(result);
					boolean status = json.getBoolean("status");
					if(!status)// error output
					{
						String message = json.getString("msg");
						Globals.showAlert(ReferAdd.this,"Error", message);
					}
					else
					{
						// When status is true the reply must carry an integer "success"; a missing
						// key throws JSONException and ends in the generic error alert below.
						int valid = json.getInt("success");
						if(valid == 0)
						{
							Globals.showAlert(ReferAdd.this,"Error", "This voucher code is invalid or has been redeemed");
						}
						else
						{
							// The stored list is read again here instead of relying on the earlier
							// check, so a code saved while the request ran returns 0 and shows the
							// "already added" message.
							int added = ReferGlobals.addGiftcard(ReferAdd.this, voucher);
							String message = "The voucher has been successfully added. It is available in My Rewards section";
							if(added == 0)
								message = "This voucher has already been added.";
							AlertDialog.Builder alert = new AlertDialog.Builder(ReferAdd.this);
							alert.setTitle(Globals.SALON_NAME);
							alert.setMessage(message);
							alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									// finish runs only from the OK button, so the screen stays
									// open until the user acknowledges the result.
									finish();
								}
							});alert.show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Globals.showAlert(ReferAdd.this,"Error", "Error occured. Please try again later.");
				}
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd=new ProgressDialog(ReferAdd.this);
			pd.setMessage("Validating..");
			pd.show();
		}
		@Override
		protected String doInBackground(String... params) {
			voucher = params[0];
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(Globals.URL_REFERAL_CHECK_VOUCHER);
			try {	// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("voucher_code", voucher));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				 // Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				// The body is returned whatever the HTTP status code; parsing and all error
				// reporting happen in onPostExecute.
				responseStr = EntityUtils.toString(response.getEntity());
				return responseStr;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;	
		}
	}
}
