/*
 * Links an account using an email and a ZIP code or phone number, prefilling both fields from
 * saved preferences. It sends them in a background Register task, together with the sign-in
 * details passed in the intent. The server's integer status picks the message shown. Only status 1
 * saves the entered pair and, after a non-cancelable success dialog, returns RESULT_OK with the
 * incoming type. Taps on terms and privacy open those pages in WebviewLoad.
 */
package com.fenvarix.chrome.integration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenvarix.chrome.R;
import com.fenvarix.chrome.ServerMethod;
import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.header.Header;
import com.fenvarix.chrome.webview.WebviewLoad;

import org.json.JSONException;
import org.json.JSONObject;

public class Registration extends Activity implements View.OnClickListener
{
	Context ctx;
	EditText mEmail_IRIS,mZip;
	Button mRegister;
	/**
	 * email_iris and zip hold the values read when Register is tapped; both the request and the
	 * saved preferences use them.
	 */
	String email_iris="",zip="",email="",password="",fbid="",gmail="",twitter="";
	int type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mill_link);
		ctx = this;
		Globals.savedActivities.add(this);
		((Header) findViewById(R.id.header)).setActivityAndTitle(this, "Link Your Account");
		
		mEmail_IRIS = (EditText)findViewById(R.id.email);
		mZip = (EditText)findViewById(R.id.password);
		mRegister = (Button)findViewById(R.id.register);
		type = getIntent().getIntExtra("type", 0);
		
		email = getIntent().getStringExtra("email");
		password = getIntent().getStringExtra("password");
		fbid = getIntent().getStringExtra("fbid");
		gmail = getIntent().getStringExtra("gmail");
		twitter = getIntent().getStringExtra("twitter");
		
		// A saved reviewEmail takes priority; the email extra is used only when nothing has been
		// saved yet.
		if(Globals.loadPreferences(ctx, "reviewEmail").length()==0)
			mEmail_IRIS.setText(email);
		else
			mEmail_IRIS.setText(Globals.loadPreferences(ctx, "reviewEmail"));
			
		// The zip field is the view with id password and is filled from reviewPassword, which
		// holds the last accepted zip.
		mZip.setText(Globals.loadPreferences(ctx, "reviewPassword"));

		// Type -2 changes only the button label; the same type is still sent to the server and
		// returned to the caller.
		if(type == -2)
		{
			mRegister.setText("Ok");
		}
		
	}
	public void showAlert(String msg)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(msg);
		dialog.setNeutralButton("OK", null);
		dialog.create().show();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register:
			mRegister.getText().toString();
			// The email is trimmed but the zip is sent as typed, so any surrounding spaces in it
			// are kept.
			email_iris=mEmail_IRIS.getText().toString().trim();
			zip=mZip.getText().toString();
			
			if(email_iris.length()==0)
				Globals.showAlert(ctx, "Email","Please enter your email");
			else if(zip.length()==0)
				Globals.showAlert(ctx, "Zip","Please enter your zip code/phone number");
			else
			{
				new Register().execute();
			}
			break;
		case R.id.terms:
			loadUrlInWebView("Terms & Conditions", Globals.INTEGRATION_REG_TERMS);
			break;
		case R.id.privacy:
			loadUrlInWebView("Privacy Policy", Globals.INTEGRATION_REG_PRIVACY);
			break;

		default:
			break;
		}
	}
	void loadUrlInWebView(String title,String url)
	{
		Intent i = new Intent(this,WebviewLoad.class);
		i.putExtra("title", title);
		i.putExtra("url", url);
		startActivity(i);
	}
	class Register extends AsyncTask<Void, Integer, String>
	{
		ProgressDialog pd;
		String txt="";
		
		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			pd.cancel();
			txt=result;
			// An empty result is treated as no connection; a non-empty reply without the text
			// status shows no message at all.
			if(txt.equals(""))
				showAlert("Cannot connect to the server. Please try again later.");
			else if(txt.contains("status"))
			{
				try 
				{
					JSONObject obj = new JSONObject(txt);
					int status = obj.getInt("status");
					// Statuses 3, 2 and 0 each get their own message, 1 is success, and any other
					// number gets the generic error.
					if(status == 3)
						showAlert("Sorry, the ZIP code/phone number doesn't match with your email ID. Please try again");
					else if(status == 2)
						showAlert("Sorry, your email doesn't exist in our database. Please update it at the salon");
					else if(status == 0)
						showAlert("Error occured, please try again later!");
					else if(status == 1)
					{
						// Only an accepted pair is saved, and these are the values prefilled on
						// the next visit.
						Globals.savePreferences(ctx, "reviewEmail", email_iris);
						Globals.savePreferences(ctx, "reviewPassword", zip);
						
						AlertDialog.Builder builder = new AlertDialog.Builder(Registration.this);
						builder.setTitle("Success");
						builder.setMessage("You're registered successfully. Please login to continue")
							.setCancelable(false)
							.setPositiveButton("OK", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id) 
								{
									Intent returnIntent = new Intent();
									returnIntent.putExtra("result",type);
									setResult(RESULT_OK,returnIntent);     
									finish();
								}
							});
						AlertDialog alert = builder.create();
						alert.show();
					}
					else
						showAlert("Error occured, please try again later!");
				} 
				catch (JSONException e) 
				{
					// A malformed reply is only logged, so the user sees no message.
					e.printStackTrace();
				}
			}
		}
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			pd = new ProgressDialog(Registration.this);
			pd.setMessage("Loading..");
			pd.show();
		}
		@Override
		protected String doInBackground(Void... params) 
		{
			ServerMethod sm=new ServerMethod();
			// Runs off the UI thread with the values read at tap time; its String result goes
			// unchanged to onPostExecute.
			return sm.IrisRegister(email_iris, zip,type,email,password,fbid,gmail,twitter);
		}
	}

}
