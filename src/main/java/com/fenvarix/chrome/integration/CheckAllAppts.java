/*
 * A menu screen that sends the user either to the pending appointment requests list or to the
 * BookLogin sign-in flow for confirmed appointments.
 */
package com.fenvarix.chrome.integration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fenvarix.chrome.R;
import com.fenvarix.chrome.appointments.AppointmentList;
import com.fenvarix.chrome.header.Header;

public class CheckAllAppts extends Activity implements View.OnClickListener{
	Button pendingRequest,confirmedappts;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integrationenabledornot);
		Header header = (Header) findViewById(R.id.header);
		header.setActivityAndTitle(this, "CHECK APPT");

	}

	@Override
	public void onClick(View v) {
		// Routes by the clicked view's id; other ids do nothing.
		switch (v.getId()) {
		case R.id.pendingrequest:
			checkAppt();
			break;
		case R.id.confirmedappts:
			millenniumAppt();
			break;
		default:
			break;
		}
	}
	void checkAppt(){
		// The flag is set before starting, so AppointmentList reads 1 when it opens.
		AppointmentList.shouldShowAlert = 1;
		Intent bookA = new Intent(CheckAllAppts.this,AppointmentList.class);
		startActivity(bookA);
	}
	void millenniumAppt(){
		Intent mill = new Intent(this,BookLogin.class);
		startActivity(mill);
	}


}
