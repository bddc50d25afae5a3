/*
 * Shows a searchable list of salon appointments for the signed-in client. The list holds either
 * confirmed appointments fetched from the server or past appointments read from the static
 * pastJsonString. onCreate reads the is_past extra, then initAfterLoad builds the screen and
 * either starts DownloadAppointments or calls doParse directly; DownloadAppointments stores the
 * server's appointment array in jsonString and then calls doParse. doParse flattens each
 * location's appointments into dataList, which the adapter and the search watcher share, with
 * list_backup holding the unfiltered list. Row buttons open BookConfirm, run CancelAppt or open a
 * calendar event, and a successful cancel or a RESULT_OK from BookConfirm reloads the list.
 */
package com.fenvarix.chrome.integration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.chrome.R;
import com.fenvarix.chrome.ServerMethod;
import com.fenvarix.chrome.SpaHome;
import com.fenvarix.chrome.bookonline.BookConfirm;
import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.header.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MillList extends Activity {

	ListBaseAdapter adapter;
	ListView listView;
	EditText mSearch;
	List<MillObj> search_list;
	JSONObject obj;
	JSONArray array;
	Button lastReceipt;
	/**
	 * jsonString is written by DownloadAppointments and parsed by doParse for confirmed
	 * appointments; this class never assigns pastJsonString and only reads it when isPast is set.
	 */
	public static String jsonString = "";
	public static String pastJsonString = "";
	/**
	 * The list the adapter displays; the search watcher replaces this reference with a filtered
	 * list or with list_backup, so code must read the field each time rather than keep an old
	 * reference.
	 */
	List<MillObj> dataList;
	boolean isPast;
	Context ctx;
	ImageButton imageButtonOne, imageButtonTwo, imageButtonThree,
			imageButtonFour;
	/**
	 * One holder field shared by all rows; getView reassigns it on every call before binding.
	 */
	ViewHolder holder;
	String clientId;
	String loginStr;
	String passwordStr;
	TextView tvtitle, tvcontent;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataList = new ArrayList<MillObj>();
		listView = new ListView(this);
		// Defaults to false, so without the extra the screen downloads confirmed appointments from
		// the server.
		isPast = getIntent().getBooleanExtra("is_past", false);
		initAfterLoad();
	}

	/**
	 * Each array element needs locationName and appointments, and each appointment needs appt_id,
	 * service, emp, date, time and service_type; ap_id, apd_id, staff_id and service_id are
	 * optional and become empty strings when absent. Only appointments whose service_type is "S"
	 * in any case are kept. A JSONException stops parsing with the entries added so far, and skips
	 * the adapter refresh and the empty-list message.
	 */
	void doParse() {
		// Clearing first stops a reload after a cancel or reschedule from adding every appointment
		// a second time.
		dataList.clear();
		try {
			System.out
					.println("past response: " + MillList.pastJsonString + "");
			if (isPast) {
				array = new JSONArray(MillList.pastJsonString);
			} else {
				array = new JSONArray(MillList.jsonString);
			}

			for (int i = 0; i < array.length(); i++) {
				JSONObject itemObj = array.getJSONObject(i);
				String location = itemObj.getString("locationName");
				JSONArray apptArray = itemObj.getJSONArray("appointments");
				for (int j = 0; j < apptArray.length(); j++) {
					MillObj millObj = new MillObj();
					millObj.setLocation(location);
					obj = apptArray.getJSONObject(j);
					millObj.apptId = obj.getInt("appt_id");
					millObj.apptService = obj.getString("service");
					millObj.empName = obj.getString("emp");
					millObj.ap_id = obj.optString("ap_id");
					millObj.apd_id = obj.optString("apd_id");
					millObj.staff_id = obj.optString("staff_id");
					millObj.service_id = obj.optString("service_id");
					final String date = obj.getString("date");
					final String time = obj.getString("time");
					// The date and time fields are joined with a space to fit the "MM/dd/yyyy
					// HH:mm" pattern, then reformatted for display, so a time of 14:30 is shown as
					// 02:30 PM.
					millObj.date = changeDateFormat1(date + " " + time);
					final SimpleDateFormat sdf = new SimpleDateFormat();
					sdf.applyPattern("dd MMM, yyyy hh:mm a");
					millObj.apptDate = sdf.format(millObj.date);
					if (obj.getString("service_type").equalsIgnoreCase("S")) {
						dataList.add(millObj);
					}
				}
			}
			// list_backup now refers to the same list object as dataList, and the search filter
			// reads from it.
			list_backup = dataList;
			if (listView != null) {
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			// An empty result shows "No Appointments found" through Globals.showAlertAndGoBack;
			// the search box is revealed only when there is something to search.
			if (dataList.size() == 0)
				Globals.showAlertAndGoBack(ctx, "", "No Appointments found",
						false);
			else
				mSearch.setVisibility(View.VISIBLE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	String changeDateFormat(String oldDate) {
		String date = "";
		final SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		try {
			final Date d = sdf.parse(oldDate);
			sdf.applyPattern("dd MMM, yyyy hh:mm a");
			date = sdf.format(d);
		} catch (final ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Parses in the default locale and time zone; unparseable input falls back to the current
	 * time, so callers receive a Date rather than null.
	 */
	Date changeDateFormat1(String oldDate) {
		final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");
		Date date = null;
		try {
			date = sdf.parse(oldDate);
		} catch (final ParseException e) {
			e.printStackTrace();
			date = new Date();
		}
		return date;
	}

	/**
	 * setContentView must run before the findViewById calls below. The adapter is attached before
	 * any data is loaded so that doParse's notifyDataSetChanged refreshes the visible list.
	 */
	void initAfterLoad() {
		setContentView(R.layout.custom_list_view);
		ctx = MillList.this;
		clientId = Globals.loadPreferences(ctx, "client_id");
		// Keeps the keyboard closed on entry even though the screen has a text field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mSearch = (EditText) findViewById(R.id.millSearch);
		mSearch.addTextChangedListener(textWatcher);
		loginStr = Globals.loadPreferences(ctx, "reviewEmail");
		passwordStr = Globals.loadPreferences(ctx, "reviewPassword");
		lastReceipt = (Button) findViewById(R.id.lastreceipt);
		lastReceipt.setVisibility(View.GONE);

		final Header header = (Header) findViewById(R.id.header);
		if (isPast)
			header.setActivityAndTitle(MillList.this, "My Past Appointments");
		else
			header.setActivityAndTitle(MillList.this, "My Confirmed Appointments");

		// The adapter does not store the list passed here; getCount and getView read the
		// activity's dataList field directly.
		adapter = new ListBaseAdapter(getApplicationContext(), dataList);
		listView = (ListView) findViewById(R.id.androidlist);
		listView.setAdapter(adapter);

		// Confirmed appointments come from the network asynchronously; past ones are parsed at
		// once from pastJsonString.
		if (!isPast)
			new DownloadAppointments().execute();
		else
			doParse();
	}

	/**
	 * An exit value of 1 finishes the activity when OK is pressed; any other value only closes the
	 * dialog.
	 */
	void showAlertAndExit(String msg, final int exit) {
		final AlertDialog.Builder dialog = new AlertDialog.Builder(
				MillList.this);
		dialog.setMessage(msg);
		dialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (exit == 1)
					finish();
			}
		});
		dialog.create().show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void showAlert(String msg) {
		final AlertDialog.Builder dialog = new AlertDialog.Builder(
				MillList.this);
		dialog.setMessage(msg);
		dialog.setNeutralButton("OK", null);
		dialog.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 111 is the request code used when starting BookConfirm for a reschedule or rebook, so
		// the list reloads only after that screen reports RESULT_OK.
		if (requestCode == 111 && resultCode == RESULT_OK)
			new DownloadAppointments().execute();
	}

	/**
	 * Posts the given name/value pairs to URL_CANCEL_BIZ_APPT off the main thread behind a
	 * progress dialog. The reply must be JSON with status and msg: true shows msg in a
	 * non-cancelable dialog whose Ok reloads the list, false shows msg through Globals.showAlert.
	 * A reply that fails to parse only prints a stack trace once the dialog is dismissed.
	 */
	class CancelAppt extends AsyncTask<Void, String, String> {

		ProgressDialog pd;
		List<NameValuePair> postValues;

		public CancelAppt(List<NameValuePair> postValues) {
			this.postValues = postValues;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ctx);
			pd.setMessage("Loading...");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			return ServerMethod.cancelBizAppt(
					Globals.URL_CANCEL_BIZ_APPT, postValues);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			try {
				final JSONObject resObj = new JSONObject(result);
				final boolean status = resObj.getBoolean("status");
				if (status) {
					final AlertDialog.Builder builder1 = new AlertDialog.Builder(
							ctx);
					builder1.setMessage(resObj.getString("msg"));
					builder1.setCancelable(false);
					builder1.setNeutralButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog,
										final int id) {
									dialog.cancel();
									new DownloadAppointments().execute();
								}
							});
					final AlertDialog alert11 = builder1.create();
					alert11.show();
				} else {
					Globals.showAlert(ctx, "", resObj.getString("msg"));
				}
			} catch (final JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fetches appointments from URL_SLC_APPTS using the saved slc_id. An empty reply shows a
	 * connection message, and a reply without the text "status" is ignored. When status is true
	 * the appointments array is stored in jsonString and parsed; when false the server's message
	 * is shown.
	 */
	public class DownloadAppointments extends AsyncTask<Void, Integer, String> {

		String txt;
		ProgressDialog pd;

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.cancel();
			String txt = result;
			if (txt.equals("")) {
				Globals.showAlertAndGoBack(ctx, "",
						"Cannot connect to the server. Please try again later.", false);
			} else if(txt.contains("status")) {
				try {
					JSONObject obj = new JSONObject(txt);
					boolean status = obj.getBoolean("status");
					if (status) {
						JSONArray array = obj.getJSONArray("appointments");
						
						// The check runs on the raw text, so the key is read only when "appt_type"
						// appears somewhere in the reply; a value of mill or biz sets
						// ConfirmAppts.isMillorBiz.
						if(txt.contains("appt_type")){
							String appt_type = obj.getString("appt_type");
							if(appt_type.equalsIgnoreCase("mill") || appt_type.equalsIgnoreCase("biz"))	ConfirmAppts.isMillorBiz = true;
							else ConfirmAppts.isMillorBiz = false;
						}
						// ConfirmAppts.ApptisEmpty is set to false when the array has no entries
						// and to true otherwise.
						if(array.length() == 0)	ConfirmAppts.ApptisEmpty = false;
						else	ConfirmAppts.ApptisEmpty = true;
							
						MillList.jsonString = array.toString();
						doParse();
					} else {
						Globals.showAlertAndGoBack(ctx, "",
								obj.getString("message"), false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override  
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(MillList.this);
			// Not cancelable, so the user cannot dismiss it while loading; onPostExecute closes
			// it.
			pd.setCancelable(false);
			pd.setMessage("Loading..");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			final ServerMethod sm = new ServerMethod();
			String txt1 = sm.getSlcAppts(Globals.URL_SLC_APPTS,
					Globals.loadPreferences(ctx, "slc_id"));
			System.out.println("mill response: " + txt1 + "");
			return txt1;
		}

	}

	/**
	 * getItem returns the position itself, not the appointment, so rows and click handlers look
	 * entries up in dataList by position.
	 */
	public class ListBaseAdapter extends BaseAdapter {
		private List<MillObj> list;
		private LayoutInflater mInflater;

		public ListBaseAdapter(final Context context, final List<MillObj> items) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(final int position) {
			return position;
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {

			// Recycled rows carry their holder as a tag, set at the end of binding; a newly
			// inflated row gets a new holder. The child views are still looked up again on every
			// call.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.custom_row, null);
				holder = new ViewHolder();

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Any exception while binding is caught, and the row is returned filled as far as
			// binding got.
			try {
				final MillObj obj = dataList.get(position);

				holder.locationText = (TextView) convertView.findViewById(R.id.location);
				holder.locationText.setText(obj.location);
				holder.text = (TextView) convertView.findViewById(R.id.make);
				holder.text.setText(obj.apptService);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.date.setText(obj.apptDate);
				holder.desc = (TextView) convertView.findViewById(R.id.desc);
				holder.desc.setText("Stylist : " + obj.empName);
				holder.addAppt = (ImageView) convertView.findViewById(R.id.addappt);
				holder.status = (TextView) convertView.findViewById(R.id.status);
				holder.status.setText("");

				holder.cancelAppt = (TextView) convertView.findViewById(R.id.cancel_appt);
				// Past rows relabel the button to Rebook; confirmed rows keep the layout's own
				// text.
				if(isPast){
					holder.cancelAppt.setText("Rebook");
				}
				holder.cancelAppt
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(final View arg0) {
								 // Both Rebook and Reschedule pass the row's MillObj as an extra,
								 // so MillObj must be Serializable or Parcelable, and both use
								 // request code 111 so onActivityResult reloads on success.
								 if(isPast){
									 final Intent intent = new Intent(
													MillList.this,
													BookConfirm.class);
											intent.putExtra("is_rebook", true);
											intent.putExtra("millObj", dataList.get(position));
											startActivityForResult(intent, 111);
								 }else{
									 AlertDialog.Builder builder1 = new AlertDialog.Builder(MillList.this); 
									 builder1.setMessage("Do you want to reschedule this appointment, or cancel?");
									 builder1.setCancelable(true);				 
									 builder1.setPositiveButton("Reschedule",
										      new DialogInterface.OnClickListener() {
										          public void onClick(DialogInterface dialog, int id) {
										        	  dialog.cancel();
										        	  final Intent intent = new Intent(
																MillList.this,
																BookConfirm.class);
														intent.putExtra("is_reschedule", true);
														intent.putExtra("millObj", dataList.get(position));
														startActivityForResult(intent, 111);

										          }
										      });						 
									 builder1.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

										 @Override
										 public void onClick(DialogInterface dialog, int id) {
										        	    dialog.cancel();
														// Sends ClientId from preferences plus the row's
														// ap_id, apd_id and staff_id; the initial capacity
														// of 1 is only a size hint and the list grows to
														// four entries.
														final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
														nameValuePairs.add(new BasicNameValuePair("ClientId", clientId));
														nameValuePairs.add(new BasicNameValuePair("ap_id", obj.ap_id));
														nameValuePairs.add(new BasicNameValuePair("apd_id", obj.apd_id));
														nameValuePairs.add(new BasicNameValuePair("staff_id", obj.staff_id));
														new CancelAppt(nameValuePairs).execute();
						
										          }
										      });
									 
									 	AlertDialog alert11 = builder1.create();
									 	alert11.show();
								 }
							}
						});

				holder.addAppt.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View arg0) {
						final MillObj dtOj = dataList.get(position);

						// Opens a calendar event editor that starts at the appointment time and
						// ends 1800000 ms (30 minutes) later; the SpaHome coordinates are added as
						// location only on API 14 and above.
						final Intent intent = new Intent(Intent.ACTION_EDIT);
						intent.setType("vnd.android.cursor.item/event");
						intent.putExtra("beginTime", dtOj.date.getTime());
						intent.putExtra("allDay", false);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
							intent.putExtra("eventLocation", SpaHome.lat + ","
									+ SpaHome.lon);
						intent.putExtra("endTime", dtOj.date.getTime() + 1800000);
						intent.putExtra("title", "Appointment of "
								+ getResources().getString(R.string.app_name)
								+ " - " + dtOj.apptService);
						intent.putExtra("description", dtOj.apptService);
						startActivity(intent);
					}
				});
				convertView.setTag(holder);
			} catch (final Exception e) {

			}

			return convertView;
		}
	}

	/**
	 * Caches a row's child views, stored on the row through setTag.
	 */
	static class ViewHolder {
		TextView text, date, status, desc, locationText, cancelAppt;
		ImageView addAppt;
	}

	/**
	 * Starts empty, so typing before any parse yields an empty list.
	 */
	List<MillObj> list_backup = new ArrayList<MillObj>();
	/**
	 * Filters list_backup on every change by case-insensitive substring match on apptService, so
	 * "cut" matches "Haircut". The trimmed length decides whether to filter: text of only spaces
	 * restores the full list.
	 */
	private final TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(final CharSequence s, final int start,
				final int before, final int count) {
			search_list = new ArrayList<MillObj>();
			final String searchString = mSearch.getText().toString()
					.toLowerCase();
			final int textLength = searchString.trim().length();
			// filter the full list, not the result of the previous search
			for (int i = 0; i < list_backup.size(); i++) {
				final MillObj tempObj = list_backup.get(i);
				final String serviceName = tempObj.apptService.toLowerCase();
				// Services whose name is shorter than the trimmed query are skipped without
				// testing.
				if (textLength <= serviceName.length()) {
					// compare the String in EditText with Names in the
					// ArrayList
					if (serviceName.contains(searchString))
						search_list.add(list_backup.get(i));
				}
			}
			if (textLength != 0)
				dataList = search_list;
			else
				dataList = list_backup;
			adapter.notifyDataSetChanged();
		}

		// Only onTextChanged does work; the two other callbacks are required by the interface.
		@Override
		public void beforeTextChanged(final CharSequence s, final int start,
				final int count, final int after) {

		}

		@Override
		public void afterTextChanged(final Editable s) {

		}
	};
}
