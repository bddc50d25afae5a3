/*
 * Lists last-minute appointments held in the shared static availableApt list and lets the user
 * open a booking screen for one of them. The adapter reads availableApt directly, so it draws
 * whatever that list holds after the next notifyDataSetChanged. onResume calls that method, so a
 * slot that BookAppt removed is gone when the user comes back. A row's Book button, and the Book
 * button of the detail dialog opened by tapping the row, both start BookAppt with the appointment
 * id and the row position. ct is set in onCreate and cleared in onDestroy only while it still
 * points to this instance.
 */
package com.fenvarix.chrome.appointments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.chrome.R;
import com.fenvarix.chrome.header.Header;

import java.util.ArrayList;

public class AvailableApptList extends Activity{


	ListView listView;
	/**
	 * Shared with BookAppt, which removes the booked entry by index. Nothing in this class adds
	 * entries, so the list must already hold data when this screen opens.
	 */
	public static ArrayList<AvailableApptObj> availableApt = new ArrayList<AvailableApptObj>();
	AvailableApptsAdapter aptAdapter;
	/**
	 * Static so BookAppt can finish this screen after a successful booking; it holds the last
	 * created instance until that is destroyed.
	 */
	static Context ct;
	EditText mName,mEmailAddress,mPhone;
	Button mSubmit;
	String name,email,phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.available_appts);
		// Set before the adapter is built, because the adapter gets its layout inflater through ct
		// and popUP builds its dialog on it.
		ct=this;
		Header hea = (Header) findViewById(R.id.header);
		hea.setActivityAndTitle(this, "LAST MINUTE APPTS");
		
		listView=(ListView) findViewById(R.id.availableapptsList);
		 aptAdapter=new AvailableApptsAdapter(ct);
		
		listView.setAdapter(aptAdapter);
	}


	class AvailableApptsAdapter extends BaseAdapter{

		Context context;
		LayoutInflater inflater;
		TextView  mApptName,service,mDate;
		Button mBook;
		LinearLayout mDesc;
		public AvailableApptsAdapter(Context context) {
			this.context=context;
		}

		@Override
		public int getCount() {

			return availableApt.size();
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A fresh row is inflated on every call and convertView is not used. The view fields
			// below are reassigned for each row and only matter within this call.
			inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View v=inflater.inflate(R.layout.available_appt_listitem, null);

			mApptName=(TextView) v.findViewById(R.id.appt_name);
			service=(TextView) v.findViewById(R.id.service);
			mDate=(TextView) v.findViewById(R.id.date_time);
			mBook=(Button) v.findViewById(R.id.bookBtn);
			mDesc=(LinearLayout) v.findViewById(R.id.desc);

			// The row title is the service, then " with ", then the provider. The second text view
			// shows the provider alone.
			mApptName.setText(availableApt.get(position).getService()+" with "+availableApt.get(position).getWith());
			
			service.setText(availableApt.get(position).getWith());
			mDate.setText(availableApt.get(position).getDate()+" "+availableApt.get(position).getTime());

			mBook.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// position is captured at bind time and BookAppt later removes that index from
					// availableApt. The list must therefore keep its order while the booking
					// screen is open.
					Intent intent=new Intent(AvailableApptList.this,BookAppt.class);
					intent.putExtra("appt_id", availableApt.get(position).getAppt_id());
					intent.putExtra("pos", position);
					startActivity(intent);
				}
			});
			
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The chosen object is stored in AvailableApptDesc.obj before the dialog
					// opens.
					AvailableApptDesc.obj=availableApt.get(position);
					// The dialog body has four labelled parts separated by blank lines: Service,
					// Time (date and time joined by a space), Service Provider and Notes.
					String desc="Service : "+availableApt.get(position).getService()
					+"\n\nTime : "+availableApt.get(position).getDate()+" "+availableApt.get(position).getTime()
					+"\n\nService Provider : "+availableApt.get(position).getWith()
					+"\n\nNotes : "+availableApt.get(position).getNotes();
					
					popUP(availableApt.get(position).getService()+" with "+availableApt.get(position).getWith(),desc,availableApt.get(position).getAppt_id(),position);
					
				}
			});

			return v;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the rows because BookAppt may have removed an entry from availableApt while
		// this screen was paused.
		aptAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		// If a newer instance has already replaced ct, its reference is kept, so BookAppt can
		// still finish that screen.
		if (ct == this) ct = null;
		super.onDestroy();
	}
	
	/**
	 * Shows the appointment details. The Book button starts BookAppt just as the row's Book button
	 * does, passing the same id and position.
	 */
	void popUP(String title,String message, final String apptId, final int pos)
	{
		AlertDialog.Builder builder1 = new AlertDialog.Builder(ct, android.R.style.Theme_Holo_Light_Dialog);
		builder1.setTitle(title);
		builder1.setMessage(message);
		builder1.setCancelable(true);
		builder1.setPositiveButton("Book", new DialogInterface.OnClickListener() {

			
			public void onClick(DialogInterface dialog, int id) {
				// The dialog is dismissed before the booking screen starts, so it is not left open
				// behind it.
				dialog.cancel();
				
				Intent intent=new Intent(AvailableApptList.this,BookAppt.class);
				intent.putExtra("appt_id", apptId);
				intent.putExtra("pos", pos);
				startActivity(intent);
				
			}
			
		});
		builder1.setNegativeButton("Close", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
			
		});
		AlertDialog alert11 = builder1.create();
		// A transparent background, so only the Holo dialog theme's own frame shows.
		alert11.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		alert11.show();
	}

}
