/*
 * Runs an account sign-up form: onCreate prefills name, email and phone from saved preferences,
 * and wires a register button and a birthday field that opens a date picker. Each register tap
 * copies every input into the String fields, saves name, email and phone back to preferences,
 * validates, and only then starts DoRegister, which reads those same fields on a background
 * thread. The server reply decides the outcome: status 1 stores the returned ids, finishes every
 * activity in Globals.savedActivities (this one included, since onCreate adds it) and opens a next
 * screen chosen from Globals flags; status 2 shows the server message and goes back.
 */
package com.fenvarix.chrome.integration;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fenvarix.chrome.R;
import com.fenvarix.chrome.ServerMethod;
import com.fenvarix.chrome.bookonline.BookOnline;
import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.header.Header;
import com.fenvarix.chrome.products.GuestDetails;
import com.fenvarix.chrome.refer.ReferMain2;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MillRegister extends Activity{
	
	Context ctx;
	
	Button regisetrBtn;
	
	EditText firstName,lastName,email,mobile,home,birthday,
	password,confirm_password;
	/**
	 * Today's date, read once in onCreate and used as the picker's starting date; month is
	 * zero-based, as Calendar returns it.
	 */
	private int day;
	private int month;
	private int year;
	private Calendar cal;
	CheckBox callMe,textMe, emailMe,special;
	/**
	 * Snapshot of the form taken on each register tap; DoRegister sends these, so they must be set
	 * before it runs.
	 */
	String fnameStr,lnameStr,emailStr,mobileStr,homeStr,passwordStr,confirmStr,birthdayStr;
	/**
	 * The confirm fields hold "1" or "0" from getCheckBoxVal; genderStr is the checked radio
	 * button's label text.
	 */
	String genderStr,confirmCall,confirmEmail,confirmText,confirmSpecial;
	RadioGroup gender;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mill_register);
		// Registered here so that a successful sign-up finishes this screen along with the others
		// saved in the list.
		Globals.savedActivities.add(this);
		((Header)findViewById(R.id.header)).setActivityAndTitle(this,"Create Account");
		
		ctx=this;
		
		cal = Calendar.getInstance();
        day = cal.get(Calendar.DATE);
        month = cal.get(Calendar.MONTH);
        year = cal.get(Calendar.YEAR);
        
        firstName = (EditText)findViewById(R.id.first_name);
        lastName  = (EditText)findViewById(R.id.last_name);
        email  = (EditText)findViewById(R.id.email);
        password  = (EditText)findViewById(R.id.password);
        confirm_password  = (EditText)findViewById(R.id.confirm_password);
        mobile  = (EditText)findViewById(R.id.mobile);
        home   = (EditText)findViewById(R.id.home);
        birthday   = (EditText)findViewById(R.id.birthday);
        
       // reviewName is split on spaces into first and last name: "Ann Lee" fills both, while "Ann"
       // sets the first name and then throws on index 1. That throw is caught and the last name
       // stays empty. A null preference throws before anything is set, and words past the second
       // are dropped.
       String s = Globals.loadPreferences(ctx, "reviewName");
       try{
    	 String[] spiltNames = s.split(" ");
    	  firstName.setText(spiltNames[0]);
   		  lastName.setText(spiltNames[1]);
       }
       catch (Exception e){
    	   e.printStackTrace();
       }
        email.setText(Globals.loadPreferences(ctx, "reviewEmail"));
        mobile.setText(Globals.loadPreferences(ctx, "reviewPhone"));
        
        gender  = (RadioGroup)findViewById(R.id.gender);
       
        callMe = (CheckBox) findViewById(R.id.call_me);
        textMe = (CheckBox) findViewById(R.id.text_msg);
        emailMe = (CheckBox) findViewById(R.id.email_me);
        special = (CheckBox) findViewById(R.id.special);
       
        regisetrBtn = (Button) findViewById(R.id.register);
        regisetrBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				fnameStr = getText(firstName);
				lnameStr = getText(lastName);
				emailStr = getText(email);
				mobileStr = getText(mobile);
				homeStr = getText(home);
				passwordStr = getText(password);
				confirmStr = getText(confirm_password);
				birthdayStr = getText(birthday);
				// Reset on each tap so a cleared selection leaves it empty; an empty gender leads
				// to the generic "Please enter all fields" alert below, not the gender alert.
				genderStr = "";
				
				if(gender.getCheckedRadioButtonId() != -1)
				{
					RadioButton rb=(RadioButton) findViewById(gender.getCheckedRadioButtonId());
					genderStr=rb.getText().toString();
			    }
				
				/*Reminder preferences as "1" (checked) or "0"*/
				confirmCall = getCheckBoxVal(callMe);
				confirmEmail = getCheckBoxVal(emailMe);
				confirmText = getCheckBoxVal(textMe);
				confirmSpecial = getCheckBoxVal(special);
				
			    // Saved before validation, so the next visit prefills whatever was typed even if
			    // this attempt fails; the name is stored as first + " " + last to match the split
			    // in onCreate.
			    Globals.savePreferences(ctx, "reviewEmail", emailStr);
			    Globals.savePreferences(ctx, "reviewName", fnameStr+" "+lnameStr);
			    Globals.savePreferences(ctx, "reviewPhone", mobileStr);
				 
				// If any field is blank, exactly one alert is shown, chosen by the first blank
				// field in this order; an email or phone of the wrong format counts as blank.
				if(fnameStr.length()==0 || lnameStr.length()==0 || emailStr.length()==0 || !Globals.emailValidate(emailStr) || mobileStr.length()==0 || !Globals.isValidMobile(mobileStr) || passwordStr.length()==0 || confirmStr.length()==0 || birthdayStr.length()==0 || genderStr.length()==0)
				{
					// Only a blank confirm password or a blank gender reaches the final else,
					// since every other blank field has its own branch.
					if(fnameStr.length()==0)
						Globals.showAlert(ctx ,"", "Please enter first name");
				 else if(lnameStr.length()==0)
					Globals.showAlert(ctx ,"", "Please enter last name");
				 else if(emailStr.length()==0 || !Globals.emailValidate(emailStr))
					Globals.showAlert(ctx ,"", "Please enter valid email address");
				 else if(mobileStr.length()==0 || !Globals.isValidMobile(mobileStr))
					Globals.showAlert(ctx ,"", "Please enter valid phone number");
				 else if(passwordStr.length()==0)
						Globals.showAlert(ctx ,"", "Please enter password");
				 else if(birthdayStr.length()==0)
						Globals.showAlert(ctx ,"", "Please select birthday");
				 else 
						Globals.showAlert(ctx ,"", "Please enter all fields");
				}
				else if(genderStr != null && (genderStr.equalsIgnoreCase("male") || genderStr.equalsIgnoreCase("female")))
				{
					// Reached only when every field is filled and the radio label reads male or
					// female, ignoring case; any other label gets the gender alert in the last
					// else.
					if(!passwordStr.equals(confirmStr)) 
					{
						Globals.showAlert(ctx,"", "Passwords must match");
					}
					else if(confirmCall.equals("0") && confirmEmail.equals("0") && confirmText.equals("0") && confirmSpecial.equals("0"))
					{
						// At least one of the four checkboxes must be ticked before the request is
						// sent.
						Globals.showAlert(ctx,"","Please select atleast one reminder");
					}
					else
					{
						// Each tap that passes validation starts a new task.
						new DoRegister().execute();
					}
				}
				else
				{
					Globals.showAlert(ctx ,"", "Please select gender");
				}
			}
		});
        
        
		birthday.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				 // Managed dialog id 0 is built by onCreateDialog; the Activity keeps the dialog
				 // after the first call, so later taps reopen the same picker.
				 showDialog(0);
				
			}
		});
        
        
	}
	
	String getCheckBoxVal(CheckBox checkbox){
		
		return checkbox.isChecked()?"1":"0";
	}
	
	/**
	 * Returns trimmed text, so input of only spaces counts as blank in the length checks.
	 */
	String getText(EditText editText){
		return editText.getText().toString().trim();
	}
	 @Override
	 @Deprecated
	    protected Dialog onCreateDialog(int id) {
	        // Opens on today's date, since year, month and day were read in onCreate.
	        DatePickerDialog dialog = new DatePickerDialog(this, datePickerListener, 
	                            year, month,day);
	        // birthdays range from 1900 up to today
	        dialog.getDatePicker().setMaxDate(new Date().getTime());
	        // Only the year is changed, so the minimum is today's month, day and time in 1900, not
	        // January 1.
	        Calendar c = Calendar.getInstance();
	        c.set(Calendar.YEAR, 1900);
	        dialog.getDatePicker().setMinDate(c.getTimeInMillis());
	        return dialog;
	    }
	     
	    private DatePickerDialog.OnDateSetListener datePickerListener 
	                        = new DatePickerDialog.OnDateSetListener() {
	     
	    // when a date is set in the dialog, below method will be called.
	        public void onDateSet(DatePicker view, int selectedYear,
	                int selectedMonth, int selectedDay) {
	             
	            // Formats the date as zero-padded MM/DD/YYYY; DatePicker months are zero-based, so
	            // selectedMonth 2 and selectedDay 5 give "03/05/" followed by the year.
	            String monthStr = selectedMonth+1+"";
	            if(monthStr.length() == 1)
	               	monthStr = "0"+monthStr;
	            	
	           String dayStr = selectedDay+"";
	           if(dayStr.length() == 1)
	           	dayStr = "0"+dayStr;
	         
	          birthday.setText(new StringBuilder().append(monthStr).append("/")
	          .append(dayStr).append("/").append(selectedYear).toString());          
	        }
	    };
	    
	    /**
	     * Sends the registration on a background thread and handles the JSON reply on the UI
	     * thread, with a progress dialog shown during the call.
	     */
	    class DoRegister extends AsyncTask<Void, String, String>
		{

			ProgressDialog pd;
			protected void onPreExecute() {
					super.onPreExecute();
				pd = new ProgressDialog(ctx);
				pd.setMessage("Loading..");
					pd.show();
				
					}
				protected String doInBackground(Void... params) {
					 // Sends the fields captured by the last register tap; confirm password is not
					 // sent, only checked against password before the task starts.
					 return ServerMethod.doMillRegister(Globals.USER_REGISTER,fnameStr,lnameStr,genderStr,mobileStr,homeStr,emailStr,birthdayStr,passwordStr,confirmEmail,confirmText,confirmSpecial,confirmCall);
					
					}

				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					pd.dismiss();
					try {
						// Expects a JSON object with an int status; a reply that is not such an
						// object, or lacks status, lands in the catch and shows the retry alert.
						JSONObject resObj = new JSONObject(result);
						
						int status = resObj.getInt("status");
						if(status == 1)
						{
							try {
								for(Activity a: Globals.savedActivities)
									a.finish();
								} 
							   catch (Exception e) {
								e.printStackTrace();
							    }
							
							 // slc_id is searched for in the whole reply text and saved only when
							 // found; clientid must be present, or getString throws into the retry
							 // alert.
							 if(resObj.toString().contains("slc_id"))
								 Globals.savePreferences(ctx, "slc_id", resObj.getString("slc_id"));
							
							Globals.savePreferences(ctx, "client_id", resObj.getString("clientid"));
							try {
								for(Activity a: Globals.savedActivities)
									a.finish();
								} 
							   catch (Exception e) {
								e.printStackTrace();
							    }
							// Example: LOGIN_TYPE 2 with isAccorReferorBook 3 opens BookOnline,
							// while LOGIN_TYPE 2 with isAccorReferorBook 0 matches no branch and
							// opens ConfirmAppts.
							Intent i;
							// isAccorReferorBook picks the next screen; the shop's LOGIN_TYPE 4 and 5 both go to
							// GuestDetails and unknown values go to ConfirmAppts.
							if(Globals.LOGIN_TYPE < 4 && Globals.isAccorReferorBook == 1)
								i=new Intent(MillRegister.this,ConfirmAppts.class);
							else if(Globals.LOGIN_TYPE < 4 && Globals.isAccorReferorBook == 2)
								i=new Intent(MillRegister.this,ReferMain2.class);
							else if(Globals.LOGIN_TYPE < 4 && Globals.isAccorReferorBook == 3)
							{
								i=new Intent(MillRegister.this,BookOnline.class);
							}
							else if(Globals.LOGIN_TYPE == 4)
								i=new Intent(MillRegister.this,GuestDetails.class);
							else if(Globals.LOGIN_TYPE == 5)
								i=new Intent(MillRegister.this,GuestDetails.class);
							else
								i=new Intent(MillRegister.this,ConfirmAppts.class);
							startActivity(i);
							
							
						}
						else if(status == 2)
						{
							// Shows the server's msg text and leaves the screen through
							// Globals.showAlertAndGoBack.
							Globals.showAlertAndGoBack(ctx ,"", resObj.getString("msg"));
						}
						else
						{
							// Any other status value gets the generic retry alert.
							Globals.showAlert(ctx, "", "Please try again later");
						}
						
						
					} catch (JSONException e) {
						e.printStackTrace();
						Globals.showAlert(ctx, "", "Please try again later");
					}
					
					
				}
			
		}

}
