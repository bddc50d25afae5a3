/*
 * Shows one appointment taken from the static apptObj and lets the user act on it according to its
 * statusInt. onCreate fills the form, then per status locks fields and relabels or hides the Save
 * and Cancel buttons: 3 is shown read-only as cancelled, 4 turns Save into an add-to-calendar
 * button, 5 lists recommendations to tick and send back, and 6 shows the stored responses. The
 * Respond tap and the cancel confirmation both run DownloadFilesTask, which the shared tasktoDo
 * flag and checked list steer to either a delete post or a response post, then closes the screen
 * after an alert. Mic buttons fill a field through the speech recognizer.
 */
package com.fenvarix.chrome.appointments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvarix.chrome.R;
import com.fenvarix.chrome.ServerMethod;
import com.fenvarix.chrome.constants.Globals;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApptInfo extends Activity implements View.OnClickListener {

	EditText name, email, phone, req, info;
	EditText providers;
	Button date, time;
	Button dateTime;
	Button send;
	Button clear;
	String userid, status;
	/**
	 * Read in onCreate without a null check, so it must be assigned before this activity starts;
	 * DownloadFilesTask also reads its id and date.
	 */
	public static ApptObj apptObj;
	TextView headerTitle;
	Calendar mCal;
	Date date1;
	/**
	 * Copied from apptObj in onCreate; onCreate, the send handler and DownloadFilesTask all branch
	 * on it.
	 */
	int statusInt;
	TextView cancelled, selectedRecomDates, rectext;
	String[] items;
	ListView recomlist;
	boolean []checkedValues;
	TextView respondedDateText;
	EditText recNotes;

	static final int TIME_DIALOG_ID = 0;
	static final int DATE_DIALOG_ID = 1;
	/**
	 * Stays -1 unless the cancel dialog confirms; DownloadFilesTask checks it before building any
	 * request.
	 */
	int tasktoDo = -1;
	Context ctx;
	String emailadress;
	String dateTimeStr;
	String named, emaild, provid, reqd, infod, phoned, recomDatesStr;
	/**
	 * Built only for status 5, one row per recommendation; lstatus starts at "0", and the send
	 * handler collects only rows whose lstatus is "1".
	 */
	public static ArrayList<RecomBean> recomitemsList;
	/**
	 * Texts of the picked rows; rebuilt on each Respond tap and joined by DownloadFilesTask into
	 * the posted value.
	 */
	List<String> checked = new ArrayList<String>();
	TextView tv;
	/**
	 * Passed to startActivityForResult and matched again in onActivityResult.
	 */
	private final int REQ_CODE_SPEECH_INPUT = 100;
	EditText speak;
	public static RecommendAdapter adp1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reserv);
		ctx = this;

		name = (EditText) findViewById(R.id.name);
		email = (EditText) findViewById(R.id.email);
		phone = (EditText) findViewById(R.id.phone);
		req = (EditText) findViewById(R.id.request);
		info = (EditText) findViewById(R.id.info);
		providers = (EditText) findViewById(R.id.providers);
		send = (Button) findViewById(R.id.send);
		clear = (Button) findViewById(R.id.clear);
		cancelled = (TextView) findViewById(R.id.cancelled);
		selectedRecomDates = (TextView) findViewById(R.id.selected_recom_dates);
		respondedDateText = (TextView) findViewById(R.id.respond_date_text);

		dateTime = (Button) findViewById(R.id.dateTime);
		recNotes = (EditText) findViewById(R.id.recommendationNotes);
		recomlist = (ListView) findViewById(R.id.recomlist);
		rectext = (TextView) findViewById(R.id.rectext);
		clear.setText("Cancel");
		send.setText("Save");
		name.setText(apptObj.getName());
		email.setText(apptObj.getEmail());
		phone.setText(apptObj.getPhone());
		req.setText(apptObj.getService());
		String addlInfo = apptObj.getAddlInfo();
		// The extra-info box is hidden rather than shown empty.
		if (addlInfo.length() > 0) {
			info.setText(addlInfo);
			info.setVisibility(View.VISIBLE);
		} else {
			info.setVisibility(View.GONE);
		}

		userid = apptObj.getDeviceId();
		status = apptObj.getStatus();
		providers.setText(apptObj.getServiceProviders());
		statusInt = apptObj.getStatusInt();

		headerTitle = (TextView) findViewById(R.id.header_title);
		// Surrounding spaces in the status are trimmed, so " Open " becomes "Open Appt".
		headerTitle.setText(status.trim() + " " + "Appt");

		try {
			// Expects two-digit month and day, four-digit year, 12-hour time and an AM/PM marker;
			// on ParseException date1 stays null, and mCal and addApptToCalendar both read it
			// later.
			date1 = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.ENGLISH)
					.parse(apptObj.getApptDate());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Status 3: every field is disabled and both buttons are hidden, so nothing can be sent.
		if (statusInt == 3) {
			name.setEnabled(false);
			email.setEnabled(false);
			phone.setEnabled(false);
			req.setEnabled(false);
			info.setEnabled(false);
			providers.setEnabled(false);
			clear.setVisibility(View.GONE);
			send.setVisibility(View.GONE);
			dateTime.setText(apptObj.getApptDate());
			cancelled.setText("This appointment is cancelled.");
			cancelled.setVisibility(View.VISIBLE);
		} else if (statusInt == 4) {
			clear.setVisibility(View.GONE);
			send.setText("Add to your Calendar");
			name.setEnabled(false);
			email.setEnabled(false);
			phone.setEnabled(false);
			req.setEnabled(false);
			info.setEnabled(false);
			providers.setEnabled(false);
			dateTime.setText(apptObj.getApptDate());

		} else if (statusInt == 5) {
			selectedRecomDates.setVisibility(View.VISIBLE);
			selectedRecomDates.setTextColor(Color.BLACK);

			if (statusInt == 5) {
				rectext.setText("Select Recommendations");
				rectext.setVisibility(View.VISIBLE);

				dateTime.setVisibility(View.GONE);
			} else {
				rectext.setVisibility(View.GONE);
				dateTime.setVisibility(View.VISIBLE);
			}
			dateTime.setText("Select Recommendations");

			dateTime.setTypeface(null, Typeface.BOLD);
			recNotes.setVisibility(View.VISIBLE);

			// Recommendations arrive as one ";"-separated string; "A;B;C" gives three rows, all
			// unticked at first.
			items = apptObj.getRecommendations().split(";");
			recomitemsList = new ArrayList<RecomBean>();
			for (int i = 0; i < items.length; i++) {
				RecomBean bean = new RecomBean();
				bean.item = items[i];
				bean.lstatus = "0";
				recomitemsList.add(bean);
			}
			adp1 = new RecommendAdapter(ApptInfo.this, recomitemsList);
			recomlist.setAdapter(adp1);

			Log.d("VRV", "recom           "
					+ apptObj.getRecommendationNotes());
			Log.d("VRV", "add           " + apptObj.getAddlInfo());

			// Notes are shown read-only with a "Notes: " prefix and hidden when empty.
			if (apptObj.getRecommendationNotes().length() > 0) {
				recNotes.setVisibility(View.VISIBLE);
				recNotes.setText("Notes: " + apptObj.getRecommendationNotes());
				recNotes.setEnabled(false);

			} else {
				recNotes.setVisibility(View.GONE);
			}

			if (apptObj.getAddlInfo().length() > 0) {

				info.setText(apptObj.getAddlInfo());
				info.setVisibility(View.VISIBLE);
				info.setEnabled(false);

			} else {
				info.setVisibility(View.GONE);
			}

			clear.setVisibility(View.GONE);
			send.setText("Respond");
		} else if (statusInt == 6) {
			respondedDateText.setVisibility(View.VISIBLE);
			// Stored responses are also ";"-separated; "A;B" appears on the dateTime button as two
			// lines.
			String[] respondedDates = apptObj.getResponse().split(";");
			String showRespondedStr = "";
			for (String string : respondedDates) {
				if (showRespondedStr.length() == 0) {
					showRespondedStr = string;
				} else {
					showRespondedStr += "\n" + string;
				}
			}
			dateTime.setText(showRespondedStr);
			clear.setVisibility(View.GONE);
			send.setVisibility(View.GONE);
		}

		// For statuses 5 and 6 the fields are made non-focusable as well as disabled, so a tap
		// does not give them focus.
		if (statusInt == 5
				|| statusInt == 6) {
			disableTouchFocus(name);
			disableTouchFocus(email);
			disableTouchFocus(phone);
			disableTouchFocus(req);
			disableTouchFocus(info);
			disableTouchFocus(providers);
			disableTouchFocus(recNotes);
			disableTouchFocus(info);

		}

		mCal = Calendar.getInstance();
		// Seeds the calendar from the parsed appointment date.
		mCal.setTime(date1);
		dateTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// Keeps the soft keyboard closed when the screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emailadress = email.getText().toString();
				// Stored under "reviewEmail" on every tap, before any status check, even when the
				// selection check below then fails.
				Globals.savePreferences(ctx, "reviewEmail", emailadress);

				if (statusInt == 4) {
					// Add to calender
					addApptToCalendar();
				} else if (statusInt == 5) {// If
											// recommendations

					if (checked.size() > 0) {
						// Emptied first so repeated taps do not add the same rows twice.
						checked.clear();
					}

					for (int i = 0; i < recomitemsList.size(); i++) {
						if (recomitemsList.get(i).lstatus.equals("1")) {
							checked.add(recomitemsList.get(i).item);
						}
					}

					// At least one ticked row is required before anything is posted.
					if (checked.size() < 1) {
						Globals.showAlert(ApptInfo.this, "Error",
								"Please select atleast one recommendation");
					} else {

						// tasktoDo is still -1 on this path, so the task posts the response rather
						// than a delete.
						new DownloadFilesTask().execute();
					}
				}
			}
		});

		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ApptInfo.this);
				// Not cancelable, so only Yes or No closes the dialog.
				builder.setMessage("Are you sure you want to cancel the appointment?")
						.setTitle("Cancel")
						.setCancelable(false)
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// tasktoDo 0 makes DownloadFilesTask post the
										// cancellation instead of the response.
										tasktoDo = 0;
										new DownloadFilesTask().execute();
									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

	}

	/**
	 * Turns a field fully read-only: no focus by key or touch, and disabled.
	 */
	void disableTouchFocus(EditText editText) {
		editText.setFocusable(false);
		editText.setFocusableInTouchMode(false);
		editText.setEnabled(false);
	}

	/**
	 * Builds a recommendations dialog: a tickable list for status 5 or a plain list of responses
	 * for status 6; for any other status items keeps its previous value.
	 */
	void selectRecommendations() {

		if (statusInt == 5) {
			items = apptObj.getRecommendations().split(";");
		} else if (statusInt == 6) {
			items = apptObj.getResponse().split(";");
		}
		Toast.makeText(getApplicationContext(),
				"items    " + items.toString() + "   " + items.length,
				Toast.LENGTH_LONG).show();
		// Fresh all-false ticks, used only when no earlier choice is kept in checkedValues.
		final boolean checkdData[] = new boolean[items.length];
		for (int i = 0; i < checkdData.length; i++) {
			checkdData[i] = false;
		}

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Recommendations");
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// On OK the picks are joined with blank lines, so ["A","B"] shows as "A", a blank
				// line, then "B" under the heading.
				if (checked.size() >= 1) {
					recomDatesStr = "";
					for (String string : checked) {
						if (recomDatesStr.length() == 0) {
							recomDatesStr = string;
						} else {
							recomDatesStr += "\n\n" + string;
						}
					}
					selectedRecomDates
							.setText("SELECTED RECOMMENDED DATES:\n\n"
									+ recomDatesStr);
				} else {
					Globals.showAlert(ApptInfo.this, "Recommendations",
							"Please choose atleast 1 recommendation appointments");
				}
			}
		});
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel with nothing confirmed yet resets the ticks, so the next opening starts
				// empty.
				if (recomDatesStr == null || recomDatesStr.length() == 0) {
					checkedValues = new boolean[items.length];
				}
			}
		});
		if (statusInt == 6) {
			// Status 6 lists responses without checkboxes or a click handler.
			alert.setItems(items, null);
		} else {

			if (checkedValues == null) {
				// Keeps earlier ticks when the dialog is opened again.
				checkedValues = checkdData;
			}

			alert.setMultiChoiceItems(items, checkedValues,
					new DialogInterface.OnMultiChoiceClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which,
								boolean isChecked) {
							if (isChecked
									&& !checked.contains(items[which])) {
								checkdData[which] = true;
								checked.add(items[which]);
							} else {
								checked.add(items[which]);
								checked.remove(items[which]);
							}
							checkedValues = checkdData;
						}
					});
		}
		alert.create();
		alert.show();
	}

	@Override
	public void onBackPressed() {
		Intent returnIntent = new Intent();
		// Reports RESULT_OK with an empty intent even when the user just backs out.
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	void addApptToCalendar() {
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setType("vnd.android.cursor.item/event");
		// 1800000 ms is 30 minutes, so the event runs from half an hour before to half an hour
		// after; a 10:00 AM appointment gives 9:30 to 10:30.
		intent.putExtra("beginTime", (date1.getTime() - 1800000));
		intent.putExtra("allDay", false);
		intent.putExtra("endTime", (date1.getTime() + 1800000));
		intent.putExtra("title", "Appointment of "
				+ getResources().getString(R.string.app_name));
		startActivity(intent);
	}

	@SuppressWarnings("deprecation")
	private void promptSpeechInput(EditText et, String s) {
		// Remembered so onActivityResult knows which field receives the recognized text.
		speak = et;
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
				Locale.getDefault());
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, s);

		try {
			startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
		} catch (ActivityNotFoundException a) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.speech_not_supported),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQ_CODE_SPEECH_INPUT: {
			if (resultCode == RESULT_OK && null != data) {
				ArrayList<String> result = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				// The first recognition result replaces the field's whole text.
				speak.setText(result.get(0));
			}
			break;
		}
		}
	}

	@Override
	public void onClick(View v) {
		// Maps each clicked view id to its action; each mic id opens the recognizer for its own
		// field with a matching prompt.
		switch (v.getId()) {
		case R.id.close:
			finish();
			break;

		// Voice input
		case R.id.name_mic:
			promptSpeechInput(name, "Your Name");
			break;

		case R.id.phone_mic:
			promptSpeechInput(phone, "Phone Number");
			break;
		case R.id.email_mic:
			promptSpeechInput(email, "Email Address");
			break;
		case R.id.req_service_mic:
			promptSpeechInput(req, "Requested Service");
			break;
		case R.id.req_providers_mic:
			promptSpeechInput(providers, "Requested Service Provider(s)");
			break;
		case R.id.recommendation_mic:
			promptSpeechInput(recNotes, "Additional Information");
			break;
		case R.id.info_mic:
			promptSpeechInput(info, "Additional Information");
			break;
		}
	}

	// Posts the chosen recommendations as the appointment response, or the cancellation
	private class DownloadFilesTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Shown in onPreExecute and dismissed in onPostExecute on the UI thread.
		 */
		ProgressDialog pd;
		String title;

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			pd.cancel();

			AlertDialog.Builder builder = new AlertDialog.Builder(ApptInfo.this);

			title = "Edit Appointment";
			String msg = "Your response has been recorded.";
			// The default message is replaced for status 5, and a failed result overrides both.
			if (statusInt == 5) {
				msg = "Thank you. All recommended times and dates are not guaranteed unless we send you a confirmation.";
			}

			if (!result) {
				msg = "Error occured. Please try again.";
			}

			builder.setMessage(msg)
					.setTitle(title)
					.setCancelable(false)

					.setNegativeButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									// Dismissing the alert also closes the screen, whether the
									// request worked or not.
									finish();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ApptInfo.this);
			pd.setMessage("Loading..");
			pd.show();
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			ServerMethod sm = new ServerMethod();
			String url = "";

			String recommend = "";

			// Joins picks with ";", so ["A","B"] becomes "A;B;" and then "A;B" after the trim
			// below.
			for (int i = 0; i < checked.size(); i++) {
				recommend += checked.get(i) + ";";
			}

			// Only strips when something was joined; with no picks recommend stays "".
			if (recommend.endsWith(";")) {
				recommend = recommend.substring(0, recommend.length() - 1);
			}

			String result = "";
			if (tasktoDo == 0) {
				List<NameValuePair> cancelPairs = new ArrayList<NameValuePair>();
				cancelPairs.add(new BasicNameValuePair("action", "Delete"));
				cancelPairs.add(new BasicNameValuePair("appdate", apptObj.getApptDate()));
				cancelPairs.add(new BasicNameValuePair("appointment_id", apptObj.getApptId()));
				// As in Reservation: no reply, or one with "not", is a refusal.
				result = sm.cancelAppt(Globals.APPT_ADD, cancelPairs);
				return result.length() > 0 && !result.contains("not") && !result.contains("Not");
			}
			// The appointment id becomes a path segment with a trailing slash.
			url = Globals.APPT_RECOMMENDED_UPDATE + apptObj.getApptId() + "/";

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("response", recommend));
			result = sm.postData(url, nameValuePairs);

			// Any reply containing "true" counts as success.
			if (result.contains("true")) {
				return true;
			} else {
				return false;
			}

		}

	}

}
