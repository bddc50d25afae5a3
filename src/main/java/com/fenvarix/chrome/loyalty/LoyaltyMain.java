/*
 * Shows a loyalty punch card of up to twenty slots, laid out as four rows of five, and keeps it in
 * step with a server. On creation it reads the stored user id and runs Loyalty1, which fetches the
 * earned and required punch counts and the offer text. Loyalty1's onPostExecute reveals the slots
 * the card needs, marks the earned ones and leaves only the next empty slot clickable. Tapping
 * that slot starts LoyaltyAuth for a result, which ends either in the redemption dialog or in
 * another Loyalty1 fetch. Loyalty2 submits a code typed into alertDialog and then either shows the
 * redemption dialog or reloads the card through Loyalty1. Responses pass from the background
 * threads to the UI thread through the static fields below.
 */
package com.fenvarix.chrome.loyalty;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvarix.chrome.R;
import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.header.Header;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class LoyaltyMain extends Activity {

	TextView infoText;

	/**
	 * Set from the dialog's text field just before Loyalty2 starts; Loyalty2 reads it to build the
	 * request path.
	 */
	String auth_code;
	/**
	 * Starts at -1, and showRequiredPunchCards sets it to 1, 2 or 3 when the card needs a second,
	 * third or fourth row; a card of five or fewer slots leaves it unchanged.
	 */
	int check = -1;

	/**
	 * These are static, so values from the last response stay in place. If a request fails, the
	 * fields keep their previous contents, except the punch update's status and message, which
	 * then report the failure.
	 */
	static String status;
	static String msg;
	static String userid;
	static String punch;
	static String offer;
	static String punch_req;
	static String prize;
	static String punch_equal;
	static String punch_update_status;
	static String punch_update_msg;

	LinearLayout images1;
	LinearLayout images2;
	LinearLayout images3;
	LinearLayout images4;
	LinearLayout imagesmain;

	Button iv1, iv2, iv3, iv4, iv5, iv6, iv7, iv8, iv9, iv10, iv11, iv12, iv13,
			iv14, iv15, iv16, iv17, iv18, iv19, iv20;

	/**
	 * Holds the twenty slot buttons in the order i1 to i20; clickables walks this list to disable
	 * every slot.
	 */
	ArrayList<Button> ab = new ArrayList<Button>();

	TextView tv;
	/**
	 * Parsed from punch and punch_req after each Loyalty1 response; both start at 0 and keep their
	 * last parsed value when a response does not parse as a number.
	 */
	int pun, pun_req;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loyalty_main);

		Header h1 = (Header) findViewById(R.id.header);
		h1.setActivityAndTitle(LoyaltyMain.this, "Loyalty Program");
		infoText = h1.getRightTextView();
		infoText.setText("Info");

		imagesmain = (LinearLayout) findViewById(R.id.imageslayout);
		images1 = (LinearLayout) findViewById(R.id.images1);
		images2 = (LinearLayout) findViewById(R.id.images2);
		images3 = (LinearLayout) findViewById(R.id.images3);
		images4 = (LinearLayout) findViewById(R.id.images4);
		tv = (TextView) findViewById(R.id.offer);

		ab.add((Button) findViewById(R.id.i1));
		ab.add((Button) findViewById(R.id.i2));
		ab.add((Button) findViewById(R.id.i3));
		ab.add((Button) findViewById(R.id.i4));
		ab.add((Button) findViewById(R.id.i5));
		ab.add((Button) findViewById(R.id.i6));
		ab.add((Button) findViewById(R.id.i7));
		ab.add((Button) findViewById(R.id.i8));
		ab.add((Button) findViewById(R.id.i9));
		ab.add((Button) findViewById(R.id.i10));
		ab.add((Button) findViewById(R.id.i11));
		ab.add((Button) findViewById(R.id.i12));
		ab.add((Button) findViewById(R.id.i13));
		ab.add((Button) findViewById(R.id.i14));
		ab.add((Button) findViewById(R.id.i15));
		ab.add((Button) findViewById(R.id.i16));
		ab.add((Button) findViewById(R.id.i17));
		ab.add((Button) findViewById(R.id.i18));
		ab.add((Button) findViewById(R.id.i19));
		ab.add((Button) findViewById(R.id.i20));

		// Every slot has the same listener, which opens LoyaltyAuth with request code 1; which
		// slot can be tapped is decided only by clickability.
		for (int i = 0; i < ab.size(); i++) {
			ab.get(i).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(LoyaltyMain.this, LoyaltyAuth.class);
					startActivityForResult(i, 1);
				}
			});
		}

		infoText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Globals.showAlert(
						LoyaltyMain.this,
						"Loyalty",
						getResources().getString(R.string.loyalty_info));

			}
		});

		// Slots start disabled so nothing can be tapped before the first response decides which
		// slot is next.
		clickables();
		SharedPreferences sp = getSharedPreferences("loyalty", Context.MODE_PRIVATE);
		// Without a stored id the requests are sent for user "0".
		userid = sp.getString("user_id", "0");
		if (Globals.haveInternet(this)) {
			new Loyalty1().execute();
		} else {
			Globals.showAlertAndGoBack(this, "Loyalty",
					"Please check your internet connection and try again later.", false);
		}

	}

	private void clickables() {

		for (int i = 0; i < ab.size(); i++) {
			ab.get(i).setClickable(false);
		}
	}

	/**
	 * Reads the stream line by line and adds a newline after each line, so "a\r\nb" comes back as
	 * "a\nb\n". An IOException while reading keeps the lines read so far, and the stream is closed
	 * in both cases.
	 */
	public static String generateString(InputStream stream) {

		InputStreamReader reader = new InputStreamReader(stream);
		BufferedReader buffer = new BufferedReader(reader);
		StringBuilder sb = new StringBuilder();

		try {

			String cur;
			while ((cur = buffer.readLine()) != null) {
				sb.append(cur + "\n");
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}



	/**
	 * Asks for an authorization code. OK with non-blank text stores it, hides the keyboard and
	 * starts Loyalty2 when online, while blank text only shows a toast.
	 */
	private void alertDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Please enter the authorization code. The front desk can help you with the code.");

		// Set an EditText view to get user input
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		alert.setView(input);

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				auth_code = input.getText().toString();
				// The blank check uses the trimmed text, but the untrimmed text stays in auth_code
				// and is what Loyalty2 sends.
				if (auth_code.trim().length() > 0) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
					if (Globals.haveInternet(LoyaltyMain.this)) {
						new Loyalty2().execute();

					} else {
						Globals.showAlertAndGoBack(
								LoyaltyMain.this,
								"Loyalty",
								"Please check your internet connection and try again later.");
					}
				} else {
					Toast.makeText(
							getApplicationContext(),
							"Please enter the authorization code. The front desk can help you with the code.",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				});

		alert.show();
	}

	/**
	 * Chooses the visible rows of imagesmain by pun_req and, in the last row, makes visible only
	 * the slots up to pun_req; every branch then calls showEarnedPunches. A pun_req above 20
	 * matches no branch, so nothing is drawn.
	 */
	private void showRequiredPunchCards() {
		if (pun_req <= 5) {

			imagesmain.getChildAt(0).setVisibility(View.VISIBLE);
			imagesmain.getChildAt(1).setVisibility(View.GONE);
			imagesmain.getChildAt(2).setVisibility(View.GONE);
			imagesmain.getChildAt(3).setVisibility(View.GONE);

			for (int i = 0; i < pun_req; i++) {
				images1.getChildAt(i).setVisibility(View.VISIBLE);
			}
			

			showEarnedPunches();

		} else if (pun_req <= 10) {

			for (int i = 0; i < 5; i++) {
				images1.getChildAt(i).setVisibility(View.VISIBLE);
			}

			// Slot number i sits at child i-6 of the second row, e.g. pun_req 8 shows children 0
			// to 2 there, for eight slots in total.
			for (int i = 6; i <= pun_req; i++) {
				images2.getChildAt(i-6).setVisibility(View.VISIBLE);
				
			}
			

			check = 1;

			imagesmain.getChildAt(0).setVisibility(View.VISIBLE);
			imagesmain.getChildAt(1).setVisibility(View.VISIBLE);
			imagesmain.getChildAt(2).setVisibility(View.GONE);
			imagesmain.getChildAt(3).setVisibility(View.GONE);

			showEarnedPunches();

		} else if (pun_req <= 15) {

			for (int i = 0; i < 5; i++) {
				images1.getChildAt(i).setVisibility(View.VISIBLE);
				images2.getChildAt(i).setVisibility(View.VISIBLE);
			}

			// The break on i == pun_req ends the loop on the same pass the loop condition would;
			// pun_req 13 shows children 0 to 2 of the third row.
			for (int i = 11; i <= pun_req; i++) {
				images3.getChildAt(i-11).setVisibility(View.VISIBLE);
				
				if (i == pun_req) {
					break;
				}
				
				
			}
			
			check = 2;

			imagesmain.getChildAt(0).setVisibility(View.VISIBLE);
			imagesmain.getChildAt(1).setVisibility(View.VISIBLE);
			imagesmain.getChildAt(2).setVisibility(View.VISIBLE);
			imagesmain.getChildAt(3).setVisibility(View.GONE);

			showEarnedPunches();

		} else if (pun_req <= 20) {
			imagesmain.getChildAt(0).setVisibility(View.VISIBLE);
			imagesmain.getChildAt(1).setVisibility(View.VISIBLE);
			imagesmain.getChildAt(2).setVisibility(View.VISIBLE);
			imagesmain.getChildAt(3).setVisibility(View.VISIBLE);

			for (int i = 0; i < 5; i++) {
				
				images1.getChildAt(i).setVisibility(View.VISIBLE);
				images2.getChildAt(i).setVisibility(View.VISIBLE);
				images3.getChildAt(i).setVisibility(View.VISIBLE);

			}

			for (int i = 16; i <= pun_req; i++) {
				images4.getChildAt(i-16).setVisibility(View.VISIBLE);
				
				if (i == pun_req) {
					break;
				}
				
				
			}
			
			
			
			check = 3;

			showEarnedPunches();
		}
	}

	/**
	 * Reached from LoyaltyAuth's result "1" or from a Loyalty2 response with punch_equal "1";
	 * pressing OK closes this screen.
	 */
	public void redemDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setMessage("You will receive a redemption code to your email address.");
		// Only outside touches are blocked; the back key can still dismiss the dialog without
		// calling finish.
		alertDialog.setCanceledOnTouchOutside(false);

		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});

		alertDialog.show();
	}

	/**
	 * Gives each earned slot the card_icon background, then disables all slots and enables only
	 * the slot right after the last earned one. For example, pun 3 fills children 0 to 2 of the
	 * first row and enables child 3, the fourth slot.
	 */
	private void showEarnedPunches() {
		if (pun <= 5) {
			for (int i = 0; i < pun; i++) {
				images1.getChildAt(i).setVisibility(View.VISIBLE);
				images1.getChildAt(i).setBackgroundResource(R.drawable.card_icon);
			}

			// A full first row moves the next slot to the first child of the second row.
			if (pun == 5) {
				clickables();
				images2.getChildAt(0).setClickable(true);
			} else {
				clickables();
				images1.getChildAt(pun).setClickable(true);
			}
		}

		else if (pun <= 10) {

			for (int i = 0; i < 5; i++) {
				images1.getChildAt(i).setVisibility(View.VISIBLE);
				images1.getChildAt(i).setBackgroundResource(R.drawable.card_icon);
			}

			for (int i = 6; i <= pun; i++) {
				images2.getChildAt(i-6).setVisibility(View.VISIBLE);
				images2.getChildAt(i-6).setBackgroundResource(R.drawable.card_icon);
			}
			
			
			clickables();

			// For pun 6 to 9 the next slot is child pun-5, e.g. pun 7 enables child 2, the eighth
			// slot; pun 10 fills the row, so the first child of the third row is enabled.
			if (pun == 6) {
				images2.getChildAt(1).setClickable(true);
			} else if (pun == 10) {
				images3.getChildAt(0).setClickable(true);
			} else {
				images2.getChildAt(pun-5).setClickable(true);
			}

		} else if (pun <= 15) {

			for (int i = 0; i < 5; i++) {
				images1.getChildAt(i).setVisibility(View.VISIBLE);
				images1.getChildAt(i).setBackgroundResource(R.drawable.card_icon);
				
				images2.getChildAt(i).setVisibility(View.VISIBLE);
				images2.getChildAt(i).setBackgroundResource(R.drawable.card_icon);
				
			}

			for (int i = 11; i <= pun; i++) {
				images3.getChildAt(i-11).setVisibility(View.VISIBLE);
				images3.getChildAt(i-11).setBackgroundResource(R.drawable.card_icon);
			}

			clickables();

			// Same scheme for the third row: pun 12 enables images3 child 2, and pun 15 moves on
			// to the first child of the fourth row.
			if (pun == 11) {
				images3.getChildAt(1).setClickable(true);
			} else if (pun == 15) {
				images4.getChildAt(0).setClickable(true);
			} else {
				images3.getChildAt(pun-10).setClickable(true);
			}

		} else if (pun <= 20) {

			for (int i = 0; i < 5; i++) {
				images1.getChildAt(i).setVisibility(View.VISIBLE);
				images1.getChildAt(i).setBackgroundResource(R.drawable.card_icon);
				
				images2.getChildAt(i).setVisibility(View.VISIBLE);
				images2.getChildAt(i).setBackgroundResource(R.drawable.card_icon);
				
				images3.getChildAt(i).setVisibility(View.VISIBLE);
				images3.getChildAt(i).setBackgroundResource(R.drawable.card_icon);
			}

			for (int i = 16; i <= pun; i++) {
				images4.getChildAt(i-16).setVisibility(View.VISIBLE);
				images4.getChildAt(i-16).setBackgroundResource(R.drawable.card_icon);
			}

			clickables();

			// At twenty punches there is no further slot, so every slot stays disabled.
			if (pun != 20) {
				images4.getChildAt(pun-15).setClickable(true);
			}

		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {

				// Result "1" opens the redemption dialog and "2" refetches the card; any other
				// value, or a result other than RESULT_OK, leaves the screen as it is.
				String x = data.getStringExtra("result");

				if (x.equals("1")) {
					redemDialog();
				} else if(x.equals("2")){
					
					new Loyalty1().execute();
				}
			}
		}
	}

	/**
	 * doInBackground only writes the static fields; every view change waits for onPostExecute on
	 * the UI thread.
	 */
	class Loyalty1 extends AsyncTask<Void, Void, Void> {

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {

			pd = new ProgressDialog(LoyaltyMain.this);
			// Back cannot dismiss this dialog, so the screen stays blocked until the response is
			// handled.
			pd.setCancelable(false);
			pd.setMessage("Loading..");
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(Globals.LOYALTY_USER_PUNCH + userid
					+ "/");

			Log.d("Trying to send", "Trying to send data");
			HttpResponse response;
			try {
				response = httpclient.execute(httppost);
				InputStream inputStream = response.getEntity().getContent();
				String result = generateString(inputStream);

				Log.d("Server response", result);

				// Keys are read in order, so a missing key throws after the earlier fields were
				// already replaced, leaving a mix of new and previous values.
				JSONObject jobj = new JSONObject(result);
				status = jobj.getString("status");
				msg = jobj.getString("msg");
				punch = jobj.getString("punch");
				offer = jobj.getString("offer");
				punch_req = jobj.getString("punch_req");
				prize = jobj.getString("prize");

			} catch (Exception e) {
				e.printStackTrace();
			}  
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pd.cancel();
			tv.setText(offer);
			try {
				// Integer.parseInt throws NumberFormatException on null or non-numeric text; it is
				// caught, so pun and pun_req keep their previous values.
				pun = Integer.parseInt(punch);
				pun_req = Integer.parseInt(punch_req);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			
			// The offer text is set regardless, but slots are drawn only when status is "true" in
			// any letter case.
			if("true".equalsIgnoreCase(status)){
				showRequiredPunchCards();
			}
		}
	}

	/**
	 * Unlike Loyalty1, a failed request here is turned into a status and a message for the user.
	 */
	class Loyalty2 extends AsyncTask<Void, Void, Void> {

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {

			// This dialog stays cancelable, so back can dismiss it while the request keeps running
			// and onPostExecute still runs.
			pd = new ProgressDialog(LoyaltyMain.this);
			pd.setMessage("Loading..");
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			HttpClient httpclient = new DefaultHttpClient();
			// Uri.encode escapes the code so it stays a single path segment; a "/" in it becomes
			// %2F.
			HttpPost httppost = new HttpPost(Globals.LOYALTY_SET_USER_PUNCH + userid
					+ "/" + Uri.encode(auth_code) + "/");

			Log.d("Trying to send", "Trying to send data");
			HttpResponse response;
			try {
				response = httpclient.execute(httppost);
				InputStream inputStream = response.getEntity().getContent();
				String result = generateString(inputStream);

				Log.d("Server response", result);

				JSONObject jobj = new JSONObject(result);
				punch_equal = jobj.getString("punch_equal");
				punch_update_status = jobj.getString("status");
				punch_update_msg = jobj.getString("msg");

			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, whether a network error or a missing key, becomes status "false"
				// with a generic message, which onPostExecute shows as a toast.
				punch_update_status = "false";
				punch_update_msg = "Error occured. Please try again later.";
			} 
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pd.cancel();
			if("true".equalsIgnoreCase(punch_update_status)){
				// punch_equal "1" leads to the redemption dialog instead of a refresh; any other
				// value shows the approval toast and refetches the card.
				if("1".equalsIgnoreCase(punch_equal)){
					redemDialog();
				}else{
					Toast.makeText(getApplicationContext(), "The punch has been approved!", Toast.LENGTH_LONG).show();
					
					new Loyalty1().execute();
				}
			}else{
				Toast.makeText(getApplicationContext(), punch_update_msg, Toast.LENGTH_LONG).show();
			}
		}
	}

}
