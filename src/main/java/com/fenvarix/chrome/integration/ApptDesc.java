/*
 * Shows the details of one appointment held in the static `obj`, filling a single text view with
 * its service, time and provider. It also wires a hidden button that would open a calendar edit
 * screen for a one-hour event around the appointment.
 */
package com.fenvarix.chrome.integration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvarix.chrome.R;
import com.fenvarix.chrome.header.Header;

public class ApptDesc extends Activity
{
	/**
	 * Must be assigned by the caller before this activity starts; onCreate reads its fields
	 * directly.
	 */
	static MillObj obj;
	TextView tv;
	Button addToCal;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apptdesc);
		
		((Header)findViewById(R.id.header)).setActivityAndTitle(this, "APPT INFO");
		
		tv = (TextView) findViewById(R.id.textView2);
		addToCal = (Button) findViewById(R.id.button1);
		tv.setText("Service : " + obj.apptService + "\n\nAppointment Time : " + obj.apptDate + "\n\nService Provider : " + obj.empName);		
		addToCal.setVisibility(View.GONE);
		addToCal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent calIntent = new Intent(Intent.ACTION_EDIT);
				calIntent.setType("vnd.android.cursor.item/event");
				// The event spans 30 minutes either side of obj.date: 30 * 60 * 1000 = 1,800,000
				// ms, so a 10:00 appointment becomes 9:30–10:30.
				calIntent.putExtra("beginTime", obj.date.getTime() - 30 * 60 * 1000);
				calIntent.putExtra("allDay", false);
				calIntent.putExtra("endTime", obj.date.getTime() + 30 * 60 * 1000);
				calIntent.putExtra("title", "Appointment of " + getResources().getString(R.string.app_name));
				calIntent.putExtra("description", obj.apptService);
				startActivity(calIntent);
			}
		});
		
	}
}
