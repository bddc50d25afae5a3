/*
 * Shows the salon's hours. onCreate wires the shared header and footer, makes the newsletter
 * button visible and starts DownloadFilesTask. That task fetches Globals.HOURS in the background
 * and puts the "config_hours" field into the content TextView. onClick opens the team list or a
 * dialog asking for an email address. A valid address starts NewsLetter, which posts it and shows
 * an alert based on the response's "msg" value.
 */
package com.fenvarix.chrome;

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
import android.widget.TextView;
import android.widget.Toast;

import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.footer.Footer;
import com.fenvarix.chrome.header.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class Hours extends Activity implements View.OnClickListener {

	/**
	 * The same object as this, kept so listeners and inner tasks can reach the activity as a
	 * Context.
	 */
	Context ctx;
	Button mNewsLetter;
	TextView tvcontent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus);

		ctx = this;
		Header head = (Header) findViewById(R.id.header);
		head.setActivityAndTitle(this, "HOURS");
		Footer foot = (Footer) findViewById(R.id.footer);
		foot.setActivity(this);

		mNewsLetter = (Button)findViewById(R.id.newsletter);
		mNewsLetter.setVisibility(View.VISIBLE);

		tvcontent = (TextView) findViewById(R.id.content);
		new DownloadFilesTask().execute();
	}



	private void NewLetterDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Email Address");
		alert.setMessage("Please enter your email address *By entering your email address, your email address is secure with us, and will not be shared to any third party");
		final EditText input = new EditText(this);
		alert.setView(input);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String emailStr = input.getText().toString();
				// The length check runs before emailValidate, so an empty entry goes straight to
				// the toast.
				if(emailStr.length() > 0 && Globals.emailValidate(emailStr)){
					dialog.dismiss();
					new NewsLetter(emailStr).execute();
				}else{
					Toast.makeText(ctx, "Please enter valid email address.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		alert.show();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ourteam:
			Intent staff = new Intent(ctx, Staff2List.class);
			staff.putExtra("title", "Team");
			// Passes an empty slc_id to the staff list.
			staff.putExtra("slc_id", "");
			ctx.startActivity(staff);
			break;
		case R.id.newsletter :
			NewLetterDialog();
			break;
		}
	}

	private class DownloadFilesTask extends AsyncTask<Void, Integer, Boolean> {
		ProgressDialog pd;
		/**
		 * Stays null when the fetch or the JSON parse fails, so the content view is then given
		 * null.
		 */
		String txt;
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The dialog is closed before the text is shown, whether or not the fetch succeeded.
			pd.cancel();
			tvcontent.setText(txt);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(Hours.this);
			pd.setMessage("Loading..");
			pd.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			String txt1 = ServerMethod.getSourceCode(Globals.HOURS);
			try {
				JSONObject jObj = new JSONObject(txt1);
				txt = jObj.getString("config_hours");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The Boolean result is never read; onPostExecute works only from txt.
			return null;
		}
	}

	class NewsLetter extends AsyncTask<Void, Integer, String> {
		ProgressDialog pd;
		String mEmail;
		public NewsLetter(String email){
			mEmail = email;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(Hours.this);
			pd.setMessage("Loading..");
			pd.show();
		}
		@Override
		protected String doInBackground(Void... params) {
			// Returns the raw server response, which onPostExecute parses as JSON.
			return ServerMethod.postNewsLetter(Hours.this.ctx,Globals.SALON_NEWSLETTER,mEmail);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			try {
				JSONObject jObj = new JSONObject(result);
				// "msg" is read as an int. Only 1 counts as success, and any other value shows the
				// error alert. A response that is not valid JSON is only logged and shows no
				// alert.
				int status = jObj.getInt("msg");
				if(status==1){
					Globals.showAlert(Hours.this.ctx, "Success", "Your email address successfully added for Newsletter");
				}else{
					Globals.showAlert(Hours.this.ctx, "Error", "Error occured. Please try again later");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
}
