/*
 * Collects a name, email, phone and zip code, checks them locally, and posts them to the loyalty
 * register endpoint along with the salon id and the app's GCM registration id. onCreate prefills
 * three fields from stored review preferences. It jumps to LoyaltyMain when a user_id is already
 * saved in the "loyalty" preferences. A valid click starts the Loyalty task, whose background step
 * writes user_id, msg and status into activity fields. onPostExecute then reads those fields to
 * open LoyaltyMain or to toast the server message. generateString turns the response stream into
 * text.
 */
package com.fenvarix.chrome.loyalty;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.fenvarix.chrome.R;
import com.fenvarix.chrome.constants.Globals;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoyaltyRegister extends Activity{ 
	EditText username,email,phone,zip;
	/**
	 * These hold the four inputs as read on each click; the background task reads these copies,
	 * not the views.
	 */
	String uname,mail,phnum,zipcode;
	Context ctx;	
	/**
	 * Holds the stored registration id, or the default "empty" when the loyalty preferences have
	 * none.
	 */
	String shuserid;
	String user_id;
	/**
	 * msg, status and user_id are set only by Loyalty.doInBackground. They stay unset if the
	 * response lacks "user_id" or the request throws.
	 */
	String msg;
	String status;
	Button register;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loyalty_register);
		ctx=this;
		username=(EditText)findViewById(R.id.username);
		email=(EditText)findViewById(R.id.email);
		phone=(EditText)findViewById(R.id.phone);
		zip=(EditText)findViewById(R.id.zip);
		
		// The register click writes these same keys every time, so values typed here reappear on
		// later visits.
		username.setText(Globals.loadPreferences(ctx, "reviewName"));
		email.setText(Globals.loadPreferences(ctx, "reviewEmail"));
		phone.setText(Globals.loadPreferences(ctx, "reviewPhone"));
			
		// Already registered: go straight to the loyalty screen
		SharedPreferences sp=getSharedPreferences("loyalty", Context.MODE_PRIVATE);
		shuserid=sp.getString("user_id", "empty");
		// Any stored value other than the sentinel "empty" (in any case) counts as already
		// registered.
		if(!shuserid.equalsIgnoreCase("empty")){
			Intent intnt=new Intent(this,LoyaltyMain.class);
			startActivity(intnt);
			finish();
		}
				
		LinearLayout title = (LinearLayout)findViewById(R.id.titleLayout);
		TextView titleText= (TextView)title.findViewById(R.id.textView1);
		titleText.setText("Register");
		
		register=(Button)findViewById(R.id.register);
		register.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				uname=username.getText().toString();
				mail=email.getText().toString();
				phnum=phone.getText().toString();
				zipcode=zip.getText().toString();
				
				// These are saved before validation, so even rejected input is kept for the next
				// visit.
				Globals.savePreferences(ctx, "reviewEmail", mail);
				Globals.savePreferences(ctx, "reviewName", uname);
				Globals.savePreferences(ctx, "reviewPhone", phnum);
								
				// The checks run in order and only the first failure is shown. A zip of "123 "
				// trims to length 3 and is rejected, while "1234" passes.
				if(uname.trim().length()==0){
					Toast.makeText(getApplicationContext(), "Please enter name", Toast.LENGTH_LONG).show();
				}else if(!(Globals.emailValidate(mail))){
					Toast.makeText(getApplicationContext(), "Please enter valid email address", Toast.LENGTH_LONG).show();
				}else if(!(Globals.isValidMobile(phnum))){
					Toast.makeText(getApplicationContext(), "Please enter valid phone number", Toast.LENGTH_LONG).show();
				}else if(zipcode.trim().length()<4){
					Toast.makeText(getApplicationContext(), "Please enter valid zip code", Toast.LENGTH_LONG).show();
				}else{
					// The task starts only after every check passes and a connection is present.
					if (Globals.haveInternet(LoyaltyRegister.this)) {
						new Loyalty().execute();
					} else {
						Globals.showAlertAndGoBack(LoyaltyRegister.this,
								"Loyalty",
								"Please check your internet connection and try again later.");
					}
				}
			}
		});
	}
	
	/**
	 * Runs the registration POST off the main thread. The non-cancelable dialog blocks further
	 * clicks until onPostExecute cancels it.
	 */
	class Loyalty extends AsyncTask<Void, Void, Void>{
		ProgressDialog pd;
		protected void onPreExecute() {
			pd=new ProgressDialog(LoyaltyRegister.this);
			pd.setCancelable(false);
			pd.setMessage("Loading..");
			pd.show();
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(Globals.LOYALTY_REGISTER);
			Log.d("Trying to send", "Trying to send data");
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
				// Add your data
				nameValuePairs.add(new BasicNameValuePair("salon_id", Globals.SALON_ID+""));
				nameValuePairs.add(new BasicNameValuePair("user_name", uname));
				nameValuePairs.add(new BasicNameValuePair("user_email", mail));
				nameValuePairs.add(new BasicNameValuePair("user_phone", phnum));				
				nameValuePairs.add(new BasicNameValuePair("user_zip", zipcode));
				// user_mac carries the GCM registration id for this app.
				nameValuePairs.add(new BasicNameValuePair("user_mac", GCMRegistrar.getRegistrationId(LoyaltyRegister.this)));				
				
				// Submit value
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				
				InputStream is = response.getEntity().getContent();
				String str=generateString(is);
				// The JSON is parsed only when the raw text contains user_id; otherwise status
				// stays unset and onPostExecute takes the toast branch.
				if(str.contains("user_id")){
					JSONObject jobj=new JSONObject(str);
					user_id=jobj.getString("user_id");
					msg=jobj.getString("msg");
					status=jobj.getString("status");
										
					SharedPreferences sp=getSharedPreferences("loyalty", Context.MODE_PRIVATE);
					SharedPreferences.Editor e=sp.edit();
					// user_id is saved only when status is "true" in any case, and that saved
					// value is what makes onCreate skip this screen next time. commit writes
					// synchronously on this background thread.
					if("true".equalsIgnoreCase(status)) e.putString("user_id", user_id);
					e.commit();
				}
								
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
			// Uses the status left by doInBackground: "true" opens LoyaltyMain and closes this
			// screen, and anything else shows msg.
			if("true".equalsIgnoreCase(status)){
				Intent intnt=new Intent(LoyaltyRegister.this,LoyaltyMain.class);
				startActivity(intnt);
				finish();
			}else{
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			}
		}
	}
	
    /**
     * Reads the stream line by line with the platform default charset and appends "\n" after every
     * line, so "a\r\nb" becomes "a\nb\n". On an IOException it returns what was read so far, and
     * it closes the stream in both cases.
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
