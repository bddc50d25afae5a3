/*
 * Shows an appointment description passed in the "apptdesc" intent extra under an "APPT INFO"
 * header. The add-to-calendar button is hidden at start; its handler reads the static obj, which
 * must be assigned beforehand.
 */
package com.fenvarix.chrome.appointments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvarix.chrome.R;
import com.fenvarix.chrome.header.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AvailableApptDesc extends Activity {
	String desc;
	TextView tv;
	Button addToCal;
	public static AvailableApptObj obj;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apptdesc);

		Header header = (Header) findViewById(R.id.header);
		header.setActivityAndTitle(this, "APPT INFO");

		desc = getIntent().getStringExtra("apptdesc");
		tv = (TextView) findViewById(R.id.textView2);
		addToCal = (Button) findViewById(R.id.button1);
		tv.setText(desc);
		addToCal.setVisibility(View.GONE);
		
		addToCal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Date and time are joined with a space and parsed as "MM/dd/yyyy hh:mm a"; on
				// ParseException date stays null.
				String dateNtime = obj.getDate() + " " + obj.getTime();
				Date date = null;

				SimpleDateFormat formate = new SimpleDateFormat(
						"MM/dd/yyyy hh:mm a");

				try {
					date = formate.parse(dateNtime);
					System.out.println(date);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				Intent intent = new Intent(Intent.ACTION_EDIT);
				intent.setType("vnd.android.cursor.item/event");
				// Same one-hour window as ApptInfo: 30 minutes either side of the appointment,
				// with the service as the event description.
				intent.putExtra("beginTime", (date.getTime() - 1800000));

				intent.putExtra("allDay", false);

				intent.putExtra("endTime", (date.getTime() + 1800000));
				intent.putExtra("title", "Appointment of "
						+ getResources().getString(R.string.app_name));
				intent.putExtra("description", obj.getService());
				startActivity(intent);
			}
		});
	}
}
