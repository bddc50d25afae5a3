/*
 * Lets the user type or scan an authorization code to record a loyalty punch. Submit hides the
 * keyboard and, when online, runs Loyalty2. Loyalty2 posts to a URL built from LoyaltyMain.userid
 * and the code, then stores the parsed reply in static fields of LoyaltyMain. onPostExecute reads
 * those fields back. On status "true" it finishes with result "1" or "2", and otherwise it shows
 * the server message and stays open. The scan icon opens the ZBar scanner, whose result fills the
 * code field.
 */
package com.fenvarix.chrome.loyalty;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.fenvarix.chrome.R;
import com.fenvarix.chrome.constants.Globals;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class LoyaltyAuth extends Activity {
	
	Button submit;
	/**
	 * Written from the text field on each submit before the task starts, and read by the task on
	 * its background thread.
	 */
	String auth_code="";
	EditText card;
	ImageView scan;
	
	private static final int ZBAR_SCANNER_REQUEST = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loyalty_auth);
		
		TextView header_title = (TextView)findViewById(R.id.textView1);
		header_title.setText("Loyalty Authorization");
		
		scan = (ImageView)findViewById(R.id.scan);
		card = (EditText)findViewById(R.id.editText1);
		
		submit = (Button)findViewById(R.id.button1);
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				auth_code = card.getText().toString();
				// A code of only whitespace is rejected, but an accepted code is sent untrimmed,
				// including any spaces around it.
				if(auth_code.trim().length()>0)
				{
					 InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				       imm.hideSoftInputFromWindow(card.getWindowToken(), 0);
				       
				       if(Globals.haveInternet(LoyaltyAuth.this))
				   		{
				   			new Loyalty2().execute();
				   		}
				   		else
				   		{
				   			Globals.showAlertAndGoBack(LoyaltyAuth.this, "Loyalty", "Please check your internet connection and try again later.");
				   		}
				}else
				{
					Toast.makeText(getApplicationContext(), "Please enter the authorization code. The front desk can help you with the code.", Toast.LENGTH_SHORT).show();
				}
				
			}
					
		});
		
		scan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(LoyaltyAuth.this, ZBarScannerActivity.class);
				
				// onActivityResult does not check the request code.
				startActivityForResult(intent, ZBAR_SCANNER_REQUEST);
					
			}
		});
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// The scanned text only fills the field, and the user still has to press submit.
			final String result = data.getStringExtra("SCAN_RESULT");
			card.setText(result);
		}
	}
	
	/**
	 * Reads the whole stream line by line with the default charset and appends "\n" after every
	 * line, e.g. "a\r\nb" becomes "a\nb\n". After a read error the text read so far is returned,
	 * and the stream is closed in both cases.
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
	
	/**
	 * Runs the punch request off the UI thread and passes its outcome to onPostExecute only
	 * through the static fields of LoyaltyMain.
	 */
	class Loyalty2 extends AsyncTask<Void, Void, Void>{
		
	ProgressDialog pd;

	@Override
	protected void onPreExecute() {
		pd = new ProgressDialog(LoyaltyAuth.this);
		pd.setMessage("Loading..");
		pd.show();
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		
		HttpClient httpclient = new DefaultHttpClient();
		// The code is embedded in the URL path, encoded as one path segment, e.g. "AB 12" becomes
		// "AB%2012".
		HttpPost httppost = new HttpPost(Globals.LOYALTY_SET_USER_PUNCH+LoyaltyMain.userid+"/"+Uri.encode(auth_code)+"/");
		
		
		try {
			
			HttpResponse response = httpclient.execute(httppost);
			InputStream stream = response.getEntity().getContent();
			String str = generateString(stream);
			Log.d("Server response", str);
			
			JSONObject jobj = new JSONObject(str);
			// All three keys are required. A missing key throws, and the catch below then replaces
			// the status and message.
			LoyaltyMain.punch_equal = jobj.getString("punch_equal");
			LoyaltyMain.punch_update_status = jobj.getString("status");
			LoyaltyMain.punch_update_msg = jobj.getString("msg");
			
			
		} catch (Exception e) {
			e.printStackTrace();
			// Gives onPostExecute a non-null status and message after any failure, whether
			// network, parsing or a missing key.
			LoyaltyMain.punch_update_status = "false";
			LoyaltyMain.punch_update_msg = "Error occured. Please try again later.";
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		
		super.onPostExecute(result);
		// The dialog is closed before the result is handled, so it is gone in every branch.
		pd.cancel();
		
		if(LoyaltyMain.punch_update_status.equalsIgnoreCase("true")){
			
			// A punch_equal of "1" returns result "1" with no toast. Any other value shows the
			// approval toast and returns "2".
			if(LoyaltyMain.punch_equal.equalsIgnoreCase("1")){
				Intent returnIntent = new Intent();
			    returnIntent.putExtra("result","1");
			    setResult(RESULT_OK,returnIntent);     
			    finish();
			}
				
			else
			{
				Toast.makeText(getApplicationContext(), "The punch has been approved!", Toast.LENGTH_LONG).show();
				Intent returnIntent = new Intent();
			    returnIntent.putExtra("result","2");
			    setResult(RESULT_OK,returnIntent);     
			    finish();
			}
			
		}
		else
		{
			// On a failed punch the activity stays open with the code still entered, so the user
			// can retry.
			Toast.makeText(getApplicationContext(), LoyaltyMain.punch_update_msg, Toast.LENGTH_LONG).show();
		}
		
	}
}

}
