/*
 * Collects a pickup date and time through a custom date-time dialog. It then posts a pickup
 * request for one product or for every product of a prescription, and on success reloads the
 * product list that Products displays. The product to act on arrives through the static prod_obj,
 * while the intent extras carry slc_id and whether all products are picked. The chosen time lives
 * in the Calendar c and, formatted, as the date button's label, which is also the value sent to
 * the server. Sending runs PickProds, whose success chains into getPrescProducts, which ends the
 * activity with RESULT_OK.
 */
package com.fenvarix.chrome.integration;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.fenvarix.chrome.R;
import com.fenvarix.chrome.ServerMethod;
import com.fenvarix.chrome.SpaHome;
import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.header.Header;
import com.fenvarix.chrome.pickerwidget.DateTimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that asks for a pickup date and time, sends one product (or all products) of the
 * prescription in prod_obj for pickup, reloads the shared product list and returns RESULT_OK to
 * the caller once the server has accepted it.
 */
public class ProdPickup extends Activity 
{
	Context ctx;
	Button mSelectDate,mSend;
	String reqd,provid,infod,named,phoned,emaild,slc_id;
	/**
	 * Shared with Products, which assigns the tapped row's product (or, for pick-all, the first
	 * product) before starting this activity; its prescription id builds the server URL for both
	 * the pickup and the reload.
	 */
	static PrescObj prod_obj;
	boolean isAllProdPick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.presc_prod_pickup);
		((Header) findViewById(R.id.header)).setActivityAndTitle(this, "Pick up");
		SpaHome.datePicker = 1;
		ctx = this;

		// Passed unchanged to whichever pickup call runs.
		slc_id = getIntent().getStringExtra("slc_id");
		// Defaults to false, so an intent without the extra picks only prod_obj's single product.
		isAllProdPick = getIntent().getBooleanExtra("is_allprod", false);

		mSend = (Button)findViewById(R.id.send);
		mSelectDate = (Button)findViewById(R.id.selectdate);

		mSend.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				// Only the dialog's Set button replaces the label with a formatted date, so a
				// label still containing "Select" is taken to mean no date was chosen.
				if(mSelectDate.getText().toString().contains("Select"))
				{
					Globals.showAlert(ctx, "Date and Time", "Please select the date and time.");
				}
				else
					new PickProds().execute();
			}
		});
		mSelectDate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				showDateTimeDialog();				
			}
		});
		// Starts the selection at the current date and time; showDateTimeDialog seeds each new
		// picker from c, so a reopened dialog shows the last chosen value.
		c = Calendar.getInstance();
	}

	static final int TIME_DIALOG_ID = 0;
	static final int DATE_DIALOG_ID = 1;

	DateTimePicker mDateTimePicker;
	RelativeLayout mDateTimeDialogView;

	Calendar c;

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Re-seeds the picker with the last chosen calendar c.
		mDateTimePicker.updateDateTime(c);
	}

	/**
	 * Builds a new dialog and picker on every call, so the picker always starts from c rather than
	 * from an earlier dialog's state.
	 */
	private void showDateTimeDialog(){
		// Inflate the date time dialog layout
		Dialog mDateTimeDialog = new Dialog(this);
		mDateTimeDialogView = (RelativeLayout) getLayoutInflater().inflate(R.layout.date_time_dialog, null);
		mDateTimePicker = (DateTimePicker) mDateTimeDialogView.findViewById(R.id.DateTimePicker);
		mDateTimePicker.updateDateTime(c);

		Button btnSet = (Button) mDateTimeDialogView.findViewById(R.id.SetDateTime);
		btnSet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDateTimePicker.clearFocus();
				// c now refers to the picker's own calendar object; the label set next is what the
				// send step actually transmits.
				c = mDateTimePicker.mCalendar;
				mSelectDate.setText(getDateTimeStr(c));
				mDateTimeDialog.dismiss();
			}
		});

		Button btnCancel = (Button) mDateTimeDialogView.findViewById(R.id.CancelDialog);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDateTimeDialog.cancel();
			}
		});

		Button btnReset = (Button) mDateTimeDialogView.findViewById(R.id.ResetDateTime);
		btnReset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDateTimePicker.reset();
			}
		});

		mDateTimePicker.setIs24HourView(true);
		mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDateTimeDialog.setContentView(mDateTimeDialogView);
		mDateTimeDialog.show();
	}

	// Formats the calendar as "yyyy-MM-dd HH:mm"
	static String getDateTimeStr(Calendar c)
	{
		int mYear = c.get(Calendar.YEAR); 
		// Calendar months are zero-based, so a February value of 1 becomes 2 here and "02" after
		// padding.
		int mMonth = c.get(Calendar.MONTH)+1; 
		int mDay = c.get(Calendar.DAY_OF_MONTH); 
		int mHour = c.get(Calendar.HOUR_OF_DAY); 
		int mMinute = c.get(Calendar.MINUTE); 
		int am_pm = c.get(Calendar.AM_PM);
		// Turns the 24-hour value into a 12-hour one so it can be parsed with the hh:mm aa
		// pattern; hour 15 and minute 5 give "03:05 PM".
		if(mHour>12) mHour-=12;
		String m_Hour=String.valueOf(mHour);
		String m_Minute=String.valueOf(mMinute); 
		String m_Month=String.valueOf(mMonth); 
		String m_Day=String.valueOf(mDay);
		if(m_Month.length()==1) m_Month="0"+m_Month;
		if(m_Day.length()==1) m_Day="0"+m_Day;
		if(m_Hour.length()==1) m_Hour="0"+m_Hour;
		if(m_Minute.length()==1) m_Minute="0"+m_Minute;

		String dateStr=mYear+"-"+m_Month+"-"+m_Day;
		String timeStr=m_Hour+":"+m_Minute+" "+(am_pm==Calendar.AM?"AM":"PM");

		SimpleDateFormat _12HourSDF = 
				new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
		SimpleDateFormat _24HourSDF = 
				new SimpleDateFormat("HH:mm", Locale.ENGLISH);
		Date _12HourDt;
		String _24HourTime="";

		try {
			// Parsing the 12-hour string and formatting it with HH:mm turns "03:05 PM" back into
			// "15:05"; Locale.ENGLISH keeps the AM/PM markers parseable whatever the device
			// locale.
			_12HourDt = _12HourSDF.parse(timeStr);
			_24HourTime=_24HourSDF.format(_12HourDt);
		} catch (ParseException e) {
			e.printStackTrace();
			// If parsing fails, the padded 12-hour hour and minute are used without the marker.
			_24HourTime=m_Hour+":"+m_Minute;
		}
		return dateStr+" "+_24HourTime;
	}


	/**
	 * Sends the pickup request off the UI thread and yields true only when the reply's status is
	 * true.
	 */
	class PickProds extends AsyncTask<Void, Integer, Boolean>
	{
		ProgressDialog pd;

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			pd = new ProgressDialog(ProdPickup.this);
			pd.setMessage("Loading..");
			pd.show();
		}
		@Override
		protected Boolean doInBackground(Void... params) 
		{
			Log.v("devtag", "Date and Time:"+mSelectDate.getText().toString().trim());

			String res="";
			// Pick-all sends only the prescription id of whichever product Products put in
			// prod_obj; the single case also sends that product's id. Both send the trimmed button
			// label as the date and time.
			if(isAllProdPick)
			{
				Log.v("devtag", "is all pick true");
				res = ServerMethod.pickAllProds(Globals.INTEGRATION_PRESC_ALL_PRODS_ORDER+prod_obj.getPrescription_id(), slc_id, mSelectDate.getText().toString().trim());
			}
			else
			{
				Log.v("devtag", "is all pick false");
				res = ServerMethod.pickProd(Globals.INTEGRATION_PRESC_PROD_ORDER+prod_obj.getPrescription_id(), slc_id, prod_obj.getPresc_product_id(), mSelectDate.getText().toString().trim());
			}
			// Only a reply with a true status reloads the list; anything else shows the error.
			Log.v("devtag","pick prod res:"+res);
			try {
				// A reply that is not JSON, or whose status is missing or cannot be read as a
				// boolean, throws JSONException and counts as failure.
				return new JSONObject(res).getBoolean("status");
			} catch (JSONException e) {
				return false;
			}
		}
		@Override
		protected void onPostExecute(Boolean result) 
		{
			super.onPostExecute(result);
			pd.cancel();
			// On success the shared list is reloaded before the activity closes; otherwise the
			// error alert is shown and this path sets no result.
			if (result)
				new getPrescProducts().execute();
			else
				Globals.showAlertAndGoBack(ctx, "Error", "Error occured. Please try again later");
		}
	}

	/**
	 * Reloads the prescription's products straight into Products.product_list, which the Products
	 * adapter reads once it is notified.
	 */
	class getPrescProducts extends AsyncTask<Void, Integer, Integer>
	{
		ProgressDialog pd;
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			pd = new ProgressDialog(ProdPickup.this);
			pd.setMessage("Loading..");
			pd.show();
		}
		@Override
		protected Integer doInBackground(Void... params) 
		{
			String txt1 = ServerMethod.getSourceCode(Globals.INTEGRATION_PRESC_PRODS+prod_obj.getPrescription_id());
			Log.v("devtag", "presc prods res url:"+Globals.INTEGRATION_PRESC_PRODS+prod_obj.getPrescription_id());
			// Because the list is cleared before the reply is parsed, a false status or a parse
			// error leaves it empty or holding only the entries added before the error.
			Products.product_list.clear();
			try 
			{
				JSONObject obj = new JSONObject(txt1);
				boolean status = obj.getBoolean("status");
				if(!status)
					return 1;
				JSONArray prods = obj.getJSONArray("products");
				for (int i = 0; i < prods.length(); i++) 
				{
					PrescObj pob = new PrescObj();
					JSONObject jobj = prods.getJSONObject(i);
					pob.setPresc_product_id(jobj.getString("prescription_product_id"));
					pob.setStaff_product_id(jobj.getString("staff_product_id"));
					pob.setPrescription_id(jobj.getString("prescription_id"));
					pob.setCreated_on(jobj.getString("created_on"));
					pob.setProduct_name(jobj.getString("product_name"));
					pob.setProduct_description(jobj.getString("product_description"));
					pob.setIs_ordered(jobj.getString("is_ordered"));
					pob.setIs_delivered(jobj.getString("is_delivered"));						
					Products.product_list.add(pob);
				}
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
				return 1;
			}
			return 0;
		}
		@Override
		protected void onPostExecute(Integer result) 
		{
			super.onPostExecute(result);
			pd.cancel();
			// RESULT_OK is set whatever the reload returned, so Products redraws its adapter from
			// the shared list in every case.
			Intent returnIntent = new Intent();
			returnIntent.putExtra("result",true);
			setResult(RESULT_OK,returnIntent);    
			finish();
		}
	}
}
