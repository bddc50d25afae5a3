/*
 * Shows a menu of six icons, each passed to a static SpaHome navigation helper with this activity.
 * The account path checks for a stored "slc_id". With an id, DownloadAppointments fetches
 * appointments and opens ConfirmAppts. Without one, BookLogin opens. The shared slcidStr carries
 * the id from account() to the background task.
 */
package com.fenvarix.chrome;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.footer.HomeFooter;
import com.fenvarix.chrome.integration.BookLogin;
import com.fenvarix.chrome.integration.ConfirmAppts;

import org.json.JSONException;
import org.json.JSONObject;

public class CorporateOfficeActivity extends Activity implements
		View.OnClickListener {

	View headerBack;
	ImageView contactUsIcon, aboutUsIcon, giftCardsIcon, staffIcon,
			galleryIcon, reviewsIcon;
	HomeFooter homeFooter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_corporate);

		headerBack = findViewById(R.id.finish);

		contactUsIcon = (ImageView) findViewById(R.id.c_ic1);
		aboutUsIcon = (ImageView) findViewById(R.id.c_ic2);
		giftCardsIcon = (ImageView) findViewById(R.id.c_ic3);
		staffIcon = (ImageView) findViewById(R.id.c_ic4);
		galleryIcon = (ImageView) findViewById(R.id.c_ic5);
		reviewsIcon = (ImageView) findViewById(R.id.c_ic6);

		homeFooter = (HomeFooter) findViewById(R.id.layoutFooter);
		homeFooter.setActivity(this);

		contactUsIcon.setOnClickListener(this);
		aboutUsIcon.setOnClickListener(this);
		giftCardsIcon.setOnClickListener(this);
		staffIcon.setOnClickListener(this);
		galleryIcon.setOnClickListener(this);
		reviewsIcon.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Each id maps to one navigation call, and ids not listed here do nothing.
		int viewId = v.getId();

		switch (viewId) {
		case R.id.finish:
			onBackPressed();
			break;
		case R.id.specials:
			SpaHome.specials(this);
			break;
		case R.id.messages:
			SpaHome.messages(this);
			break;
		case R.id.myaccount:
			account();
			break;
		case R.id.c_ic1:
			SpaHome.contactUs(this);
			break;
		case R.id.c_ic2:
			SpaHome.aboutUs(this);
			break;
		case R.id.c_ic3:
			SpaHome.giftCards(this);
			break;
		case R.id.c_ic4:
			SpaHome.staff(this);
			break;
		case R.id.c_ic5:
			// The shared Globals.GALLERY_ID is set before SpaHome.gallery runs, so that call sees
			// the first gallery id.
			Globals.GALLERY_ID = Globals.GALLERY_ID_1;
			SpaHome.gallery("Gallery", this);
			
			break;
		case R.id.c_ic6:
			SpaHome.reviews(this);
			break;
		}

	}

	/**
	 * Set by account() before DownloadAppointments starts, and read by its doInBackground.
	 */
	private String slcidStr;



	
	/**
	 * Sets the Globals.isAccorReferorBook flag to 1. An "slc_id" that is empty or only whitespace
	 * counts as absent and leads to BookLogin.
	 */
	void account()
	{
	  Globals.isAccorReferorBook=1;  
	slcidStr = Globals.loadPreferences(this, "slc_id");
	
	if(slcidStr.trim().length()>0)
	{
		new DownloadAppointments().execute();
	}else
	{
		Appts();
	}
	
	
	}
	
	void Appts()
	{
		Intent i = new Intent(this,BookLogin.class);
		startActivity(i);
	}
	
	public class DownloadAppointments extends AsyncTask<Void, Integer, String> {
		ProgressDialog pd;

		String txt;

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			pd.cancel();

			// An empty reply shows the connection alert. A reply without the text "status" does
			// nothing at all.
			String txt = result;

			if (txt.equals("")) {
				Globals.showAlert(CorporateOfficeActivity.this, "",
						"Cannot connect to the server. Please try again later.");
			} else {
				// This is a plain substring test on the raw reply, so "status" anywhere in it
				// passes. The JSON is then parsed, and malformed JSON is only logged.
				if (txt.contains("status")) {

					try {
						JSONObject obj = new JSONObject(txt);

						// If "appt_type" is absent, ConfirmAppts.isMillorBiz keeps its earlier
						// value. For example, {"status":1,"appt_type":"Biz"} sets it to true,
						// because the comparison ignores case.
						if (txt.contains("appt_type")) {

							String appt_type = obj.getString("appt_type");

							if (appt_type.equalsIgnoreCase("mill")
									|| appt_type.equalsIgnoreCase("biz")) {

								ConfirmAppts.isMillorBiz = true;

							} else {
								ConfirmAppts.isMillorBiz = false;
							}
						}

						
							Intent i = new Intent(
									CorporateOfficeActivity.this,
									ConfirmAppts.class);									

							startActivity(i);
						

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd = new ProgressDialog(CorporateOfficeActivity.this);
			pd.setMessage("Loading..");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... arg0) {

			// Runs on the background thread and posts slcidStr to Globals.URL_SLC_APPTS.
			ServerMethod sm = new ServerMethod();
			return sm.getSlcAppts(Globals.URL_SLC_APPTS, slcidStr);
		}
	}	
	
}
