/*
 * Shows a login screen whose email and password boxes are prefilled from saved preferences. Sign
 * In validates the input and runs a background server login. Register checks the input and opens
 * the registration screen for a result, and a successful result triggers the same login. On a true
 * status the background task stores the client ids in static fields and preferences, picks the
 * next screen from a global mode value, starts it and finishes every activity in the shared saved
 * list. loginStr, passwordStr and type are fields the task reads, so they must be set before
 * execute().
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvarix.chrome.R;
import com.fenvarix.chrome.ServerMethod;
import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.refer.ReferMain2;
import com.fenvarix.chrome.webview.WebviewLoad;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomLogin extends Activity {

	Context ctx;
	EditText email, password;
	LinearLayout mLoginLayout, mRegisterLayout, mBack;
	TextView mLoginRegTxt, Mhelp;
	String loginStr = "", passwordStr = "";
	Button facebook,login_selected,register_selected,signup,google;
	TextView mTitle,mLoginRegTxtSocial;
	int type = 1;
	String loignPref = "", passwordPref = "";
	boolean isLogin = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login);

		ctx = this;
		// Registered in the shared list so a successful login can finish this screen together with
		// the earlier ones.
		Globals.savedActivities.add(this);
		
		mBack = (LinearLayout) findViewById(R.id.abt_back);
		mRegisterLayout = (LinearLayout) findViewById(R.id.register_layout);
		mLoginLayout = (LinearLayout) findViewById(R.id.login_layout);
		mLoginRegTxt = (TextView) findViewById(R.id.login_reg_text);
		email = (EditText) findViewById(R.id.email);
		password = (EditText) findViewById(R.id.password);
		login_selected = (Button) findViewById(R.id.signin);
		register_selected = (Button) findViewById(R.id.register);
		mTitle = (TextView) findViewById(R.id.title);
		Mhelp = (TextView) findViewById(R.id.help);

		// This file writes integrationMail back on each login attempt but never writes
		// integrationPwd, so the password box only shows what some other code saved.
		email.setText(Globals.loadPreferences(ctx, "integrationMail"));
		password.setText(Globals.loadPreferences(ctx, "integrationPwd"));
		loignPref = Globals.loadPreferences(ctx, "reviewEmail");
		passwordPref = Globals.loadPreferences(ctx, "reviewPassword");

		mTitle.setText("Login");
		mLoginRegTxt
				.setText("Please login/register with your email and password. If you don't have an account, click Register");
		mBack.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		Mhelp.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(CustomLogin.this, WebviewLoad.class);
				i.putExtra("title", "Help");
				i.putExtra("url", Globals.INTEGRATION_LOGINHELP);
				startActivity(i);

			}
		});
		login_selected.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loignPref = Globals.loadPreferences(ctx, "reviewEmail");
				passwordPref = Globals.loadPreferences(ctx, "reviewPassword");

				isLogin = true;
				loginStr = email.getText().toString().trim();
				passwordStr = password.getText().toString().trim();

				// Login requires a non-empty email that also passes Globals.emailValidate, while
				// Register below only checks that it is non-empty.
				if (loginStr.equals("")
						|| Globals.emailValidate(loginStr) == false)
					Toast.makeText(CustomLogin.this,
							"Please enter your valid email address",
							Toast.LENGTH_SHORT).show();
				else if (passwordStr.equals(""))
					Toast.makeText(CustomLogin.this, "Please enter password",
							Toast.LENGTH_SHORT).show();
				else {
					
					// The email is saved before the server answers, so it is kept even when the
					// login then fails.
					Globals.savePreferences(ctx, "integrationMail", loginStr);
					// The task takes no arguments and reads loginStr, passwordStr and type from
					// this activity, which were just set above.
					new DownloadAppointments().execute();
				}
			}
		});

		register_selected.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isLogin = false;
				loginStr = email.getText().toString().trim();
				passwordStr = password.getText().toString().trim();

				if (loginStr.equals(""))
					Toast.makeText(CustomLogin.this,
							"Please enter your email address",
							Toast.LENGTH_SHORT).show();
				else if (passwordStr.equals(""))
					Toast.makeText(CustomLogin.this, "Please enter password",
							Toast.LENGTH_SHORT).show();
				else
					registration();

			}
		});

	}

	/**
	 * Empty social ids mark an email/password registration; request code 1 is the value
	 * onActivityResult checks for.
	 */
	void registration() {
		Intent intent = new Intent(CustomLogin.this, Registration.class);
		intent.putExtra("email", loginStr);
		intent.putExtra("password", passwordStr);
		intent.putExtra("fbid", "");
		intent.putExtra("gmail", "");
		intent.putExtra("twitter", "");
		intent.putExtra("type", type);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	public void showAlert(String msg) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(msg);
		dialog.setNeutralButton("OK", null);
		AlertDialog alert = dialog.create();
		alert.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from the registration request logs in; the returned intent is ignored
		// and the credentials are re-read from the text boxes.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			loignPref = Globals.loadPreferences(ctx, "reviewEmail");
			passwordPref = Globals.loadPreferences(ctx, "reviewPassword");

			loginStr = email.getText().toString().trim();
			passwordStr = password.getText().toString().trim();
			Globals.savePreferences(ctx, "integrationMail", loginStr);
			new DownloadAppointments().execute();
		}
	}

	/**
	 * Runs one login round trip: onPreExecute shows a progress dialog on the UI thread,
	 * doInBackground calls the server off it, and onPostExecute closes the dialog and acts on the
	 * reply.
	 */
	public class DownloadAppointments extends AsyncTask<Void, Integer, String> {
		String txt;
		ProgressDialog pd;

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.cancel();
			String txt = result;
			// An empty reply counts as a connection failure; a non-empty reply that lacks the text
			// "status" only closes the dialog and shows nothing.
			if (txt.equals(""))
				showAlert("Cannot connect to the server. Please try again later.");
			else if (txt.contains("status")) {
				JSONObject obj;
				try {
					obj = new JSONObject(txt);
					boolean status = obj.getBoolean("status");
					if (status) {
						// The static ConfirmAppts fields hand the ids to the next screen, and the
						// preference copies are stored as strings.
						ConfirmAppts.clientId = obj.getInt("clientid");
						ConfirmAppts.client_slcid = obj.getString("slc_id");
						Globals.savePreferences(ctx, "slc_id",
								obj.getString("slc_id"));
						Globals.savePreferences(ctx, "client_id",
								obj.getString("clientid"));
						String appt_type = obj.getString("appt_type");
						// The match ignores case, so "MILL" or "Biz" set the flag true and any
						// other value, such as "spa", sets it false.
						if (appt_type.equalsIgnoreCase("mill")
								|| appt_type.equalsIgnoreCase("biz"))
							ConfirmAppts.isMillorBiz = true;
						else
							ConfirmAppts.isMillorBiz = false;
						
						Intent i ;
						
						// A mode of 1 opens ConfirmAppts, 3 opens BookOnline, and any other value,
						// for example 0 or 2, opens ReferMain2.
						if (Globals.isAccorReferorBook==1) {
							i = new Intent(CustomLogin.this, ConfirmAppts.class);
						} else if (Globals.isAccorReferorBook==3) {
							i = new Intent(CustomLogin.this, com.fenvarix.chrome.bookonline.BookOnline.class);
						} else {
							i = new Intent(CustomLogin.this, ReferMain2.class);
						}
						
						// The next screen starts before the saved activities, this one included,
						// are finished, so the user lands on it and not on an empty stack.
						startActivity(i);
						try {

							for (Activity activity : Globals.savedActivities) {
								activity.finish();
							}

						} catch (Exception e) {

							e.printStackTrace();

						}
					} else {
						// Status false means the server rejected the credentials; the dialog
						// cannot be cancelled and must be closed with OK.
						AlertDialog.Builder builder = new AlertDialog.Builder(CustomLogin.this);
						builder.setMessage("Please check your credentials or register.")
								.setCancelable(false)
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int id) {
												dialog.dismiss();
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showAlert("Cannot connect to the server. Please try again later.");
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(CustomLogin.this);
			pd.setMessage("Loading..");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			ServerMethod sm = new ServerMethod();
			// type starts at 1 and is not changed in this file; the three empty strings are the
			// unused social-login ids.
			return sm.IrisLogin(type, loginStr, passwordStr, "", "", "");
		}
	}
}
