/*
 * An Android activity first shows a splash layout, then a chooser in which each button loads one
 * salon's content IDs, name and map coordinates into static fields of Globals and SpaHome before
 * opening SpaHome. onCreate records a "/Home" analytics view and schedules a Timer task. The task
 * goes back to the UI thread through a Handler to swap layouts and wire the buttons. startSalon
 * has to write the shared static state before SpaHome is started. CheckVersion fetches version
 * JSON in the background and, back on the UI thread, offers a Play Store prompt when the server
 * reports a higher version.
 */
package com.fenvarix.chrome.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.fenvarix.chrome.R;
import com.fenvarix.chrome.ServerMethod;
import com.fenvarix.chrome.SpaHome;
import com.fenvarix.chrome.constants.Globals;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiSalonHome extends Activity {

	ImageButton firstSalonButton, secondSalonButton, thirdSalonButton;
	Handler handler;
	ImageButton location;
	/**
	 * Static reference to this activity, set in onCreate. The click listeners pass it to
	 * startSalon, and CheckVersion uses it as the context for the version check and the prompt.
	 */
	public static Context ctx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		ctx = this;

		GoogleAnalytics myInstance = GoogleAnalytics.getInstance(this);
		Tracker myTracker = myInstance.getTracker("UA-00000000-0"); 
		myTracker.sendView("/Home");

		Timer t=new Timer();
		// The Handler is created on the main thread, so runnables posted to it from the Timer's
		// background thread run where setContentView and view lookups are allowed.
		handler=new Handler();

		// Show the splash layout for two seconds, then switch to the salon chooser
		TimerTask runTask=new TimerTask()
		{
			@Override
			public void run() 
			{
				handler.post(new Runnable()
				{
					public void run() 
					{
						setContentView(R.layout.multisalon_home);
						// init has to come after the multisalon_home layout is set, because its
						// findViewById calls look for the buttons in that layout and would get
						// null before the swap.
						init();
					}
				}); 
			}
		};
		// Runs once on the Timer's own thread after 2000 ms; only the posted runnable touches
		// views.
		t.schedule(runTask, 2000);
	}

	void init() {
		// An optional "message" extra from the launching intent is shown once as an alert; a
		// missing or empty extra shows nothing.
		String msg = getIntent().getStringExtra("message");
		if(msg!=null && msg.length()>0) {
			Globals.showAlert(MultiSalonHome.this, "Alert", msg);
		}
		firstSalonButton = (ImageButton)findViewById(R.id.imageButton0);
		secondSalonButton = (ImageButton)findViewById(R.id.imageButton1);
		firstSalonButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startSalon(ctx, 0);
			}
		});

		secondSalonButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startSalon(ctx, 1);
			}
		});
	}

	/**
	 * The buttons pass 0 or 1, and a 2 preset also exists. Any other value assigns nothing, so
	 * SpaHome opens with whatever preset was loaded last.
	 */
	public static void startSalon(Context c, int which){ 
		if(which==0) {
			Globals.SALON_ID = 161;
			Globals.APPT_ID = 1492;
			Globals.SPECIALS_ID = 1491;
			Globals.MENU_ID = 8906;
			Globals.MENU_ID_2 = 1498;
			Globals.MENU_ID_3 = 6477;
			Globals.MENU_ID_4 = 6004;
			Globals.MENU_ID_5 = 4385;
			Globals.MENU_ID_6 = 4386;
			Globals.CONTACT_ID = 6275;
			Globals.GALLERY_ID_1 = 1493;
			Globals.GALLERY_ID_2 = 1494;
			Globals.GALLERY_ID_3 = 1495;
			Globals.GALLERY_ID_4 = 2551;
			Globals.GALLERY_ID_5 = 2944;
			Globals.EVENTS_ID = 1497;
			Globals.STAFF_ID_2 = 1496;
			Globals.LASTMIN_APPT_ID = 1631;
			SpaHome.lat = "39.934719";
			SpaHome.lon = "-75.390562";
			Globals.SALON_NAME = "Example Studio - North";
		} else if(which==1) {
			Globals.SALON_ID = 648;
			Globals.APPT_ID = 7346;
			Globals.SPECIALS_ID = 7347;
			Globals.MENU_ID = 8907;
			Globals.MENU_ID_2 = 7348;
			Globals.MENU_ID_3 = 5921;
			Globals.MENU_ID_4 = 6007;
			Globals.MENU_ID_5 = 4385;
			Globals.MENU_ID_6 = 4386;
			Globals.CONTACT_ID = 6281;
			Globals.GALLERY_ID_1 = 7350;
			Globals.GALLERY_ID_2 = 2950;
			Globals.GALLERY_ID_3 = 2949;
			Globals.GALLERY_ID_4 = 2953;
			Globals.GALLERY_ID_5 = 3491;
			Globals.EVENTS_ID = 7356;
			Globals.STAFF_ID_2 = 7353;
			Globals.LASTMIN_APPT_ID = 7355;
			SpaHome.lat = "39.872671";
			SpaHome.lon = "-75.589920";
			Globals.SALON_NAME = "Example Studio - South";
		} else if(which == 2) {
			Globals.SALON_ID = 533;
			Globals.APPT_ID = 5869;
			Globals.SPECIALS_ID = 5866;
			Globals.MENU_ID = 8907;
			Globals.MENU_ID_2 = 5916;
			Globals.MENU_ID_3 = 5917;
			Globals.MENU_ID_4 = 6010;
			Globals.MENU_ID_5 = 4407;
			Globals.MENU_ID_6 = 4408;
			Globals.CONTACT_ID = 6282;
			Globals.GALLERY_ID_1 = 2690;
			Globals.GALLERY_ID_2 = 2950;
			Globals.GALLERY_ID_3 = 2949;
			Globals.GALLERY_ID_4 = 2953;
			Globals.GALLERY_ID_5 = 3491;
			Globals.EVENTS_ID = 5945;
			Globals.STAFF_ID_2 = 5868;
			Globals.LASTMIN_APPT_ID = 6176;
			SpaHome.lat = "40.739239";
			SpaHome.lon = "-73.990901";
			Globals.SALON_NAME = "Sample Beauty - Downtown";
		}
		// Runs only after every field of the chosen preset is assigned, and before SpaHome is
		// started.
		Globals.refreshStaticVariables();
		c.startActivity(new Intent(c, SpaHome.class));
	}

	class CheckVersion extends AsyncTask<Void, String, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {

			// Returns the raw response text from the version URL, which onPostExecute parses on
			// the UI thread.
			return ServerMethod.getSourceCode(Globals.URL_CHECK_VERSION);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// Expects a boolean "status" and a string "current_version". Malformed JSON is
				// only logged, and a false status skips the check.
				JSONObject resObj = new JSONObject(result);
				boolean status = resObj.getBoolean("status");
				if(status) {
					String versionStr = resObj.getString("current_version");

					try {
						// For example, "2.1" parses to 2.1f, and if the installed version is 2.0
						// the store prompt appears. Non-numeric text is logged and ignored.
						float version = Float.parseFloat(versionStr);

						if(version>Globals.getVersionFloat(MultiSalonHome.ctx)) {
							Globals.goPlayStore(MultiSalonHome.ctx, 
									Globals.SALON_NAME,
									"Please download latest "+Globals.SALON_NAME+" app from google playstore. Do you want to continue to download app?");
						}

					} catch(NumberFormatException nfe) {nfe.printStackTrace();}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}


}
