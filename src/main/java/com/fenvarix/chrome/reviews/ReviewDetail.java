/*
 * Collects a review (name, email, title, description and a one-to-five star rating) and posts it
 * as a form to the review endpoint. onCreate wires the five star images to rate1 through rate5,
 * which set the rating field and redraw the stars, and it prefills name and email from
 * preferences. Submit validates the fields, saves them to preferences and starts ReviewAsync.
 * ReviewAsync posts the form in the background, then parses the JSON reply on the UI thread. A
 * review id returned by the server is stored and sent back with later submissions.
 */
package com.fenvarix.chrome.reviews;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;

import com.fenvarix.chrome.R;
import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.header.Header;
import com.fenvarix.chrome.webview.WebviewLoad;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewDetail extends Activity implements OnRatingBarChangeListener {

	EditText name; // Declare Variables
	EditText email;
	EditText title;
	EditText desc;
	Context ctx;

	ImageView rate1;
	ImageView rate2;
	ImageView rate3;
	ImageView rate4;
	ImageView rate5;

	TextView submit, terms;
	/**
	 * Current star count from 1 to 5. ReviewAsync reads it when building the request, and it
	 * starts at 5 to match the rate5() call at the end of onCreate.
	 */
	int rating = 5;
	/**
	 * Needs a local part, an @, a domain and a dot followed by at least two letters; it is used
	 * with find(), so a match anywhere in the text is enough.
	 */
	String regEx = "\\b[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}\\b";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reviewus);
		ctx = this;
		Header headerbar = (Header) findViewById(R.id.header);
		headerbar.setActivityAndTitle(this, "REVIEW US");
		name = (EditText) findViewById(R.id.et_nickname);
		email = (EditText) findViewById(R.id.et_email_address);
		title = (EditText) findViewById(R.id.et_review_title);
		desc = (EditText) findViewById(R.id.et_review_desc);
		
		rate1 = (ImageView)findViewById(R.id.rate1);
		rate2 = (ImageView)findViewById(R.id.rate2);
		rate3 = (ImageView)findViewById(R.id.rate3);
		rate4 = (ImageView)findViewById(R.id.rate4);
		rate5 = (ImageView)findViewById(R.id.rate5);
		
		// Each star sets the rating to its own position and redraws all five stars.
		rate1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rate1();
				
			}
		});
		
		rate2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rate2();
				
			}
		});
		
		rate3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rate3();
				
			}
		});
		
		rate4.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rate4();
				
			}
		});
		
		rate5.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rate5();
				
			}
		});

		// Prefills the two fields with the values saved by an earlier submit.
		name.setText(Globals.loadPreferences(ctx, "reviewName"));
		email.setText(Globals.loadPreferences(ctx, "reviewEmail"));
		
		submit = (TextView)findViewById(R.id.txtSub);
		terms = (TextView)findViewById(R.id.txtTerms);
		terms.setText("Terms & Conditions");
		
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		submit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String nameStr = name.getText().toString().trim();
				String  emailStr= email.getText().toString().trim();
				String titleStr = title.getText().toString().trim();
				String descStr = desc.getText().toString().trim();
				
				Pattern p = Pattern.compile(regEx);

				Matcher m = p.matcher(email.getText().toString().trim());
				// Checks run in the order name, email, title, description; the first empty field
				// shows its alert and nothing is sent.
				if(nameStr.length() == 0){
					Globals.showAlert(ctx, "","Please enter your name");
				}else if(emailStr.length() == 0){
					Globals.showAlert(ctx, "","Please enter the email address");	
				}else if(titleStr.length() == 0){
					Globals.showAlert(ctx, "","Please enter the review title");	
				}else if(descStr.length() == 0){
					Globals.showAlert(ctx, "","Please enter the review description");	
				}else{
					// All five values are saved before the email format check, so an address that
					// fails the check is still stored and prefilled on the next visit.
					Globals.savePreferences(ctx, "reviewName", nameStr);
					Globals.savePreferences(ctx, "reviewEmail", emailStr);
					Globals.savePreferences(ctx, "reviewTitle", titleStr);
					Globals.savePreferences(ctx, "reviewDesc", descStr);
					Globals.savePreferences(ctx, "reviewRating", rating+"");

					if(m.find())
					new ReviewAsync().execute(Globals.URL_REVIEW_SAVE,titleStr,nameStr,emailStr,descStr);
				else
					Globals.showAlert(ctx, "","Please enter valid email address");
				}
			}
		});
		terms.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ReviewDetail.this, WebviewLoad.class);
				i.putExtra("title", "Terms and Conditions");
				i.putExtra("url", Globals.URL_REVIEWS_TNC);
				startActivity(i);
				
			}
		});
		
		// Draws five full stars so the display agrees with the initial rating of 5.
		rate5();
	}

	/**
	 * Each rateN method sets rating to N, fills stars 1 to N and empties the rest; for example,
	 * rate2 fills stars 1 and 2 and empties stars 3 to 5.
	 */
	protected void rate1() {
		rating = 1;
		rate1.setImageResource(R.drawable.starfull);
		rate2.setImageResource(R.drawable.starempty);
		rate3.setImageResource(R.drawable.starempty);
		rate4.setImageResource(R.drawable.starempty);
		rate5.setImageResource(R.drawable.starempty);
	}
	protected void rate2() {
		rating = 2;
		rate1.setImageResource(R.drawable.starfull);
		rate2.setImageResource(R.drawable.starfull);
		rate3.setImageResource(R.drawable.starempty);
		rate4.setImageResource(R.drawable.starempty);
		rate5.setImageResource(R.drawable.starempty);
	}
	protected void rate3() {
		rating = 3;
		rate1.setImageResource(R.drawable.starfull);
		rate2.setImageResource(R.drawable.starfull);
		rate3.setImageResource(R.drawable.starfull);
		rate4.setImageResource(R.drawable.starempty);
		rate5.setImageResource(R.drawable.starempty);
	}
	protected void rate4() {
		rating = 4;
		rate1.setImageResource(R.drawable.starfull);
		rate2.setImageResource(R.drawable.starfull);
		rate3.setImageResource(R.drawable.starfull);
		rate4.setImageResource(R.drawable.starfull);
		rate5.setImageResource(R.drawable.starempty);
	}
	protected void rate5() {
		rating = 5;
		rate1.setImageResource(R.drawable.starfull);
		rate2.setImageResource(R.drawable.starfull);
		rate3.setImageResource(R.drawable.starfull);
		rate4.setImageResource(R.drawable.starfull);
		rate5.setImageResource(R.drawable.starfull);
	}
	
	@Override
	public void onRatingChanged(RatingBar ratingbar, float rating,
			boolean fromUser) {
	}
	
	/**
	 * Sends the review. onPreExecute shows a blocking progress dialog, doInBackground posts the
	 * form and returns the raw reply or null, and onPostExecute dismisses the dialog and reports
	 * the outcome.
	 */
	class ReviewAsync extends AsyncTask<String, String, String>{
		ProgressDialog pd;
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			// A null result means the request threw or returned no body.
			if(result == null){
				Globals.showAlert(ReviewDetail.this, "Error", "Error connecting to the server. Please try again later.");
			}else{
				try {
					JSONObject json = new JSONObject(result);
					// Unparseable JSON or a missing or non-boolean status lands in the catch below
					// and shows the same error as a false status.
					boolean status = json.getBoolean("status");
					if(!status){
						Globals.showAlert(ReviewDetail.this, "Reviews", "Error occured. Please try again later.");
					}else{
						// Stores the returned id so that the next submit includes it as review_id.
						int reviewId = Integer.parseInt(json.getString("review_id"));
						Globals.savePreferences(ReviewDetail.this, "reviewId", reviewId+"");
						
						AlertDialog.Builder alert = new AlertDialog.Builder(ReviewDetail.this.ctx);
						alert.setTitle("Thank you!"); //Set Alert dialog title here
						alert.setMessage("Your review has been sent to the salon. Thank you for taking the time to review us."); //Message here
						alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The screen closes only after the user taps OK.
								ReviewDetail.this.finish();
							}
						});
												
						alert.show();					}
				} catch (JSONException e) {
					e.printStackTrace();
					Globals.showAlert(ReviewDetail.this, "Reviews", "Error occured. Please try again later.");
				}
			}


		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ReviewDetail.this);
			pd.setMessage("Loading..please wait...");
			// Not cancelable, so the user cannot dismiss it before the reply arrives.
			pd.setCancelable(false);
			pd.show();
		}
		@Override
		protected String doInBackground(String... params) {
			try{
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(params[0]);
				String responseStr = null;
				try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(8);
					// The keys are the form fields of the request. The rating comes from the
					// activity field at the time this runs, not from params.
					nameValuePairs.add(new BasicNameValuePair("salon_id",Globals.SALON_ID+""));
					nameValuePairs.add(new BasicNameValuePair("title",params[1]));
					nameValuePairs.add(new BasicNameValuePair("name", params[2]));
					nameValuePairs.add(new BasicNameValuePair("email", params[3]));
					nameValuePairs.add(new BasicNameValuePair("description", params[4]));
					nameValuePairs.add(new BasicNameValuePair("rating", rating+""));
					
					// review_id is added only when a stored id is non-empty, so the first
					// submission is sent without it.
					String reviewId = Globals.loadPreferences(ReviewDetail.this, "reviewId");
					if(reviewId.length() > 0)
						nameValuePairs.add(new BasicNameValuePair("review_id", reviewId));
					
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

					HttpResponse response = httpclient.execute(httppost);
					responseStr = EntityUtils.toString(response.getEntity());
					Log.v("devlog", "response string....:"+responseStr);
				}catch(ClientProtocolException e) {

				}catch (IOException e) {

				}
				// After a protocol or I/O error the empty catches leave responseStr null, which
				// onPostExecute reports as a connection error.
				return responseStr;
			}catch(Exception e){
				// Any other exception also ends in a null result.
				e.printStackTrace();
			}
			return null;

		}

	}


}
