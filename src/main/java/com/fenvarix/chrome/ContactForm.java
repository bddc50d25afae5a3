/*
 * Collects a suggestion from five text fields and sends it to Globals.CONTACT_FORM through a
 * SendSuggestion task. The click handler copies the fields into the string members, and the
 * background task later reads those copies. Those values must therefore be set before execute() is
 * called. The email format is checked only after every field is non-empty.
 */
package com.fenvarix.chrome;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.header.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactForm extends Activity {

	EditText name;
	EditText email;
	EditText phone;
	EditText subject;
	EditText message;
	Button send;
	
	/**
	 * These snapshots are written on the UI thread in the click handler and read by
	 * doInBackground. Editing the fields after Send does not change what is posted.
	 */
	String nameStr ;
	String emailStr ;
	String  phoneStr ;
	String subjectStr;
	String  messageStr ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.contact_form);
				
				
				Header header = (Header)findViewById(R.id.header);
				header.setActivityAndTitle(this,"Suggestions");
				
				name = (EditText)findViewById(R.id.name);
				email = (EditText)findViewById(R.id.email);
				phone = (EditText)findViewById(R.id.phone);
				subject = (EditText)findViewById(R.id.subject);
				message = (EditText)findViewById(R.id.message);
				send = (Button)findViewById(R.id.send);
				
				send.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						
						nameStr = name.getText().toString();
						emailStr = email.getText().toString();
						 phoneStr = phone.getText().toString();
						subjectStr = subject.getText().toString();
						 messageStr = message.getText().toString();
												
						// For example, a blank phone field gives "Please enter all details" even
						// when the email is also invalid. The email check runs only once all five
						// fields are filled.
						if(nameStr.length()>0 && emailStr.length()>0 && phoneStr.length()>0 && subjectStr.length()>0 && messageStr.length()>0)
						{
							
							if(!Globals.emailValidate(emailStr))
							{
								Toast.makeText(ContactForm.this, "Please enter valid email address", Toast.LENGTH_SHORT).show();
							}
							else
							{
								new SendSuggestion().execute();
							}
							
						}else {
							Toast.makeText(ContactForm.this, "Please enter all details", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
	
	class SendSuggestion extends AsyncTask<Void, String, String>
	{

		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd  = new ProgressDialog(ContactForm.this);
			pd.setMessage("Sending..");
			pd.show();
		}
		
		@Override
		protected String doInBackground(Void... arg0) {
			// Runs off the UI thread and posts the five snapshot strings captured at the last Send
			// click.
			return ServerMethod.contactForm(Globals.CONTACT_FORM, nameStr, emailStr, phoneStr, subjectStr, messageStr);
		}
		
		@Override
		protected void onPostExecute(String result) {
			// The thank-you alert appears only when the server reports the message received;
			// no reply or a refusal shows the error alert and keeps the form.
			super.onPostExecute(result);
			
			pd.dismiss();
			
			try {
				// A reply with no boolean "status" throws JSONException, which is logged, and
				// control falls through to the error alert.
				if (new JSONObject(result).getBoolean("status")) {
					Globals.showAlertAndGoBack(ContactForm.this, "Thank you!", "Your message has been sent successfully.");	
					// Returning here keeps the error alert below from also showing after a
					// success.
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Globals.showAlert(ContactForm.this, "Error", "Error occured. Please try again later");
			
		}
	}
	

}
