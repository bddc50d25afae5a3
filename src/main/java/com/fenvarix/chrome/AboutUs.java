/*
 * Shows the "about us" text and offers a newsletter sign-up and a link to the team list. The about
 * text comes from a NetworkGlobals.PerformAsyncTaskProcess request to Globals.ABOUT_US. Its reply
 * reaches mMessageReceiver, which fills tvcontent, so the text appears after onCreate has
 * returned. The sign-up path runs NewLetterDialog, which starts a NewsLetter task with the typed
 * email and shows an alert for the outcome. onClick sends the "ourteam" and "newsletter" ids to
 * these two paths.
 */
package com.fenvarix.chrome;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.constants.NetworkGlobals;
import com.fenvarix.chrome.footer.Footer;
import com.fenvarix.chrome.header.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUs extends Activity implements View.OnClickListener {

	TextView tvcontent;
	Context ctx;

	/**
	 * Reads the "message" extra. A blank message is ignored and the receiver stays registered. A
	 * non-blank one unregisters it before parsing, so a reply without "config_aboutus" still ends
	 * listening and leaves the text unchanged.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String message = intent.getStringExtra("message");

			if (message.trim().length() != 0) {

				LocalBroadcastManager.getInstance(AboutUs.this)
						.unregisterReceiver(mMessageReceiver);
				try {
					JSONObject jObject = new JSONObject(message);

					String txt = jObject.getString("config_aboutus");

					// The reply text is shown with one trailing newline appended.
					tvcontent.setText(txt + "\n");

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus);

		ctx = this;

		Header header = (Header) findViewById(R.id.header);
		header.setActivityAndTitle(this, "ABOUT US");

		Footer footer = (Footer) findViewById(R.id.footer);
		footer.setActivity(this);

		tvcontent = (TextView) findViewById(R.id.content);

		// The receiver is handed to the task rather than a result being returned, so tvcontent may
		// still be empty when the screen first shows.
		new NetworkGlobals.PerformAsyncTaskProcess(1, this,
				Globals.ABOUT_US, null, null, "aboutUs", mMessageReceiver, true)
				.execute();

		
	}

	/**
	 * Prompts for an email address. OK starts NewsLetter only when the input is non-empty and
	 * passes Globals.emailValidate; otherwise a toast asks again. Cancel only closes the dialog.
	 */
	private void NewLetterDialog() {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Email Address");
		alert.setMessage("Please enter your email address *By entering your email address, your email address is secure with us, and will not be shared to any third party");
		
		// Set an EditText view to get user input
		final EditText input = new EditText(this);
		alert.setView(input);

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				// The dialog closes before the check, so after an invalid entry the user must
				// reopen it.
				dialog.dismiss();

				String emailStr = input.getText().toString();

				if (emailStr.length() > 0 && Globals.emailValidate(emailStr)) {

					dialog.dismiss();

					new NewsLetter(emailStr).execute();

				} else {
					Toast.makeText(ctx, "Please enter valid email address.", Toast.LENGTH_SHORT).show();
				}
			}
		});

		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});

		alert.show();

	}

	/**
	 * Shows a progress dialog on the UI thread and posts mEmail through
	 * ServerMethod.postNewsLetter on a background thread. It then reads the integer "msg" from the
	 * reply.
	 */
	class NewsLetter extends AsyncTask<Void, Integer, String> {

		ProgressDialog pd;
		String mEmail;

		public NewsLetter(String email) {

			mEmail = email;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd = new ProgressDialog(AboutUs.this);
			pd.setMessage("Loading..");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {

			return ServerMethod.postNewsLetter(ctx,
					Globals.SALON_NEWSLETTER, mEmail);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			pd.dismiss();
			try {
				JSONObject jObject = new JSONObject(result);
				int status = jObject.getInt("msg");

				// For example, {"msg":1} shows the success alert, while {"msg":0} or any other
				// number shows the error alert.
				if (status == 1) {
					Globals.showAlert(ctx, "Success",
							"Your email address successfully added for Newsletter");
				} else {
					Globals.showAlert(ctx, "Error",
							"Error occured. Please try again later");
				}

			} catch (JSONException e) {

				// A reply that is not JSON, or has no "msg", shows the same error alert.
				e.printStackTrace();
				Globals.showAlert(ctx, "Error", "Error occured. Please try again later");
			}

		}
	}

	/**
	 * "ourteam" opens Staff2List titled "Team" with an empty slc_id. "newsletter" opens the email
	 * prompt. Any other id does nothing.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ourteam:

			Intent i = new Intent(ctx, Staff2List.class);
			i.putExtra("title", "Team");
			i.putExtra("slc_id", "");
			ctx.startActivity(i);

			break;
		case R.id.newsletter:

			NewLetterDialog();

			break;
		}

	}
}
