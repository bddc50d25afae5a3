/*
 * Collects shipping details for checkout, prefilled from values stored through
 * Globals.loadPreferences. When Next is tapped, the field texts are copied into the String fields
 * and checked in order, and the first empty required field stops the tap with a toast naming it.
 * Once all pass, callStartActivity writes every value back under the same preference keys and
 * opens CartCheckout, so the next visit starts with the last accepted entries.
 */
package com.fenvarix.chrome.products;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvarix.chrome.R;
import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.header.Header;

public class GuestDetails extends Activity{
	Context ctx;
	EditText firstName, lastName,  emailAddr, phoneNumber, address, city, country, zip;
	Button mNext;
	/**
	 * countryStr starts as "USA" but is overwritten from the country field on every Next tap,
	 * before it is saved.
	 */
	String fnameStr, lnameStr, emailStr, phoneStr, addrStr, cityStr, countryStr="USA", zipStr, slcId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_checkout);
		
		ctx = this;
		// Keeps the soft keyboard hidden when the screen opens, even if a text field takes focus.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		Globals.savedActivities.add(this);
		Header header = (Header) findViewById(R.id.header);
		header.setActivityAndTitle(this, "Shipping Details");
		
		firstName = (EditText) findViewById(R.id.fname);
		lastName = (EditText) findViewById(R.id.lname);
		emailAddr = (EditText) findViewById(R.id.email);
		phoneNumber = (EditText) findViewById(R.id.phone);
		address = (EditText) findViewById(R.id.addr);
		city = (EditText) findViewById(R.id.city);
		country = (EditText) findViewById(R.id.country);
		zip = (EditText) findViewById(R.id.zip);
		
		// These keys match the ones written in callStartActivity, so values saved there reappear
		// here on the next visit.
		firstName.setText(Globals.loadPreferences(ctx, "fname"));
		lastName.setText(Globals.loadPreferences(ctx, "lname"));
		emailAddr.setText(Globals.loadPreferences(ctx, "email"));
		phoneNumber.setText(Globals.loadPreferences(ctx, "phone"));
		address.setText(Globals.loadPreferences(ctx, "address"));
		city.setText(Globals.loadPreferences(ctx, "city"));
		country.setText(Globals.loadPreferences(ctx, "country"));
		zip.setText(Globals.loadPreferences(ctx, "zip"));
		
		mNext = (Button) findViewById(R.id.next);
		mNext.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				fnameStr = firstName.getText().toString();
				lnameStr = lastName.getText().toString();
				emailStr = emailAddr.getText().toString();
				phoneStr = phoneNumber.getText().toString();
				addrStr = address.getText().toString();
				cityStr = city.getText().toString();
				countryStr = country.getText().toString();
				zipStr = zip.getText().toString();
				
				// Read on each tap rather than in onCreate, so a value stored after the screen
				// opened is seen.
				slcId = Globals.loadPreferences(ctx, "slc_id");
				
				// Checks run in field order and stop at the first empty one; for example, a filled
				// first name with a blank last name shows only the last-name toast. Country is not
				// checked, so it is saved as entered even when empty, and spaces alone count as
				// content.
				if(fnameStr.length() ==0){
					Toast.makeText(getApplicationContext(), "Please enter first name", Toast.LENGTH_SHORT).show();
				}else if(lnameStr.length() ==0){
					Toast.makeText(getApplicationContext(), "Please enter last name", Toast.LENGTH_SHORT).show();
				}else if(emailAddr.length() ==0){
					Toast.makeText(getApplicationContext(), "Please enter email", Toast.LENGTH_SHORT).show();
				}else if(phoneNumber.length() ==0){
					Toast.makeText(getApplicationContext(), "Please enter phone number", Toast.LENGTH_SHORT).show();
				}else if(addrStr.length() ==0){
					Toast.makeText(getApplicationContext(), "Please enter address", Toast.LENGTH_SHORT).show();
				}else if(cityStr.length() ==0){
					Toast.makeText(getApplicationContext(), "Please enter city", Toast.LENGTH_SHORT).show();
				}else if(zipStr.length() ==0){
					Toast.makeText(getApplicationContext(), "Please enter zip code", Toast.LENGTH_SHORT).show();
				}else if(slcId.length() > 0){
					callStartActivity();
				}else{
					callStartActivity();
				}
				
			}});
		
	}
	/**
	 * Must run only after onClick has copied the field texts, because it saves the String fields
	 * rather than reading the EditTexts.
	 */
	void callStartActivity(){

		Globals.savePreferences(ctx, "fname", fnameStr);
		Globals.savePreferences(ctx, "lname", lnameStr);
		Globals.savePreferences(ctx, "email", emailStr);
		Globals.savePreferences(ctx, "phone", phoneStr);
		Globals.savePreferences(ctx, "address", addrStr);
		Globals.savePreferences(ctx, "city", cityStr);
		Globals.savePreferences(ctx, "country", countryStr);
		Globals.savePreferences(ctx, "zip", zipStr);
		
		Intent intent = new Intent(this, CartCheckout.class);
		startActivity(intent);
	}
	
}
