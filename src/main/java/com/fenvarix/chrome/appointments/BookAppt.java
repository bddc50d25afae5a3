/*
 * Collects a name, phone number and email for one last-minute appointment and posts the booking to
 * the server. onCreate reads appt_id and pos from the intent and fills the fields from saved
 * preferences. Submit saves the entered values back to those preferences, validates them and, if
 * they pass, runs AddAppt. AddAppt posts in the background and reads the "msg" field of the JSON
 * reply. On "Data Inserted" it removes entry pos from AvailableApptList.availableApt and shows a
 * thank-you dialog; its Ok button closes this screen and the list screen.
 */
package com.fenvarix.chrome.appointments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvarix.chrome.R;
import com.fenvarix.chrome.ServerMethod;
import com.fenvarix.chrome.SpaHome;
import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.header.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class BookAppt extends Activity{

	EditText mName,mEmailAddress,mPhone;
	Button mSubmit;
	String name,email,phone,appt_id;
	Context ct;
	int pos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_available_appt);
		
		ct=this;
		
		Header hea = (Header) findViewById(R.id.header);
		hea.setActivityAndTitle(this, "BOOK APPT");
		
		appt_id=getIntent().getStringExtra("appt_id");
		// Defaults to 0 when the extra is missing. In that case a successful booking would remove
		// the first entry of the list.
		pos=getIntent().getIntExtra("pos", 0);
		
		mName=(EditText) findViewById(R.id.name);
		mPhone=(EditText) findViewById(R.id.phone);
		mEmailAddress=(EditText) findViewById(R.id.email);
		
		mSubmit=(Button) findViewById(R.id.Submit);
		
		// The values from the last submit, stored under reviewName, reviewEmail and reviewPhone,
		// fill in the form.
		mName.setText(Globals.loadPreferences(ct,"reviewName"));
		mEmailAddress.setText(Globals.loadPreferences(ct,"reviewEmail"));
		mPhone.setText(Globals.loadPreferences(ct,"reviewPhone"));
		
		mSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				name=mName.getText().toString();
				phone=mPhone.getText().toString();
				email=mEmailAddress.getText().toString();

				// The values are saved before validation, so even rejected input comes back on the
				// next visit.
				Globals.savePreferences(ct,"reviewEmail",email);
				Globals.savePreferences(ct,"reviewName",name);
				Globals.savePreferences(ct,"reviewPhone",phone);
				
				// Checks run in the order name, phone, email, and only the first failure is shown.
				// The request is sent only when all three pass.
				if(name.trim().length()==0)
				{
					Toast.makeText(ct, "Please enter name", Toast.LENGTH_SHORT).show();
				}
			
				else if(phone.trim().length()==0||!Globals.isValidMobile(phone))
				{
					Toast.makeText(ct, "Please enter valid phone number", Toast.LENGTH_SHORT).show();
				}
				
				else if(email.trim().length()==0||!Globals.emailValidate(email))
				{
					Toast.makeText(ct, "Please enter valid email address", Toast.LENGTH_SHORT).show();
				}
				else
				{
					new AddAppt().execute();
				}
				
			}
		});
	}
	
	class AddAppt extends AsyncTask<Void, Integer, String> 
	{
		ProgressDialog pd;
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			pd = new ProgressDialog(BookAppt.this);
			pd.setMessage("Please wait...");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) 
		{
			// msg stays null when the reply is not valid JSON or has no "msg" field, and
			// onPostExecute treats null as a failure.
			String response="",msg=null;
			// appt_id is appended straight to the endpoint constant. name, phone and email come
			// from the fields the click handler set before execute.
			response = ServerMethod.postAddAppt(Globals.ADD_LASTMIN_APT+appt_id, name, phone, email);

			try {
				JSONObject json = new JSONObject(response);
				msg=json.getString("msg");
				
			} catch (JSONException e) {
					e.printStackTrace();
			}
			
			return msg;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			pd.dismiss();
			// Any reply other than "Data Inserted" (e.g. the slot is taken) is shown as it is.
			if(result==null)
			{
				Globals.showAlertAndGoBack(ct,"Error","Please Try again later");
			}
			else if(result.equalsIgnoreCase("Data Inserted"))
			{
				// The entry is removed by index, which relies on the list keeping the order it had
				// when the row was tapped. The list screen's onResume then refreshes its rows.
				AvailableApptList.availableApt.remove(pos);
				SuccessBookApptDialog();
			}
			else Globals.showAlert(ct, Globals.SALON_NAME, result);
		}

	
	}
	
	
	public void SuccessBookApptDialog(){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(Globals.SALON_NAME);

		// A TextView is the dialog body so the HTML can render, and LinkMovementMethod makes its
		// tel: link tappable.
		final TextView input = new TextView(this);
		alert.setView(input);

		input.setTextSize(18);
		input.setTextColor(Color.BLACK);
		input.setMovementMethod(LinkMovementMethod.getInstance());
		Spanned bodyText = Html.fromHtml("Thank you for booking the appointment. We will contact you to confirm your appointment. If you have any questions please call us  <a href='tel:"
				+ SpaHome.phonenumber
				+ "'>" + SpaHome.phonenumber + "</a>.");

		input.setText(bodyText);

		alert.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Finishes this screen and, through the static reference, the list screen as well.
				finish();
				if(AvailableApptList.ct!=null)
					((Activity)AvailableApptList.ct).finish();
			}
		});
		alert.show();
	}
	
	
	
}
