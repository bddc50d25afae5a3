/*
 * Handles push messaging callbacks from the GCM base service. On registration it stores the
 * registration id in Globals and uploads it with the device id on a background task. Each incoming
 * message is passed to generateNotification, which posts a status-bar notification that reopens
 * SpaHome with the message, type and values extras. When the push carries a parsable salon id
 * other than -1, setIds first overwrites the shared Globals fields and the SpaHome coordinates,
 * then calls Globals.refreshStaticVariables, so later screens read the switched configuration.
 */
package com.fenvarix.chrome;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.fenvarix.chrome.constants.Globals;

public class GCMIntentService extends GCMBaseIntentService {

	public static final String EXTRA_MESSAGE = "message";
	public static final String DISPLAY_MESSAGE_ACTION = "com.fenvarix.salonapp.SpaHome";
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private static final String TAG = "Ravi";

	/**
	 * Holds the in-flight registration upload; onPostExecute sets it back to null once the post
	 * has run.
	 */
	AsyncTask<Void, Void, Void> mRegisterTask;
	public GCMIntentService() {
		// The base service receives SENDER_ID here and uses it when it registers the device.
		super(SENDER_ID);
		// Make sure AsyncTask is loaded before any task is created
		try {
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
		}
	}

	@Override
	protected void onRegistered(final Context context, final String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);
		// The id is stored before the upload starts, so other code can read it even if the post to
		// the server fails.
		Globals.RegistrationId = registrationId;
		mRegisterTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// The URL is Globals.PUSH_TOKEN followed by the id, then "2", then a slash. For a
				// registration id "abc" the appended path is "abc/2/".
				ServerMethod.postAndroidId(Globals.PUSH_TOKEN+registrationId+"/"+"2"+"/",Globals.getDeviceId(context));
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				mRegisterTask = null;

			}

		};
		// doInBackground ignores its parameters, so the three nulls carry nothing.
		mRegisterTask.execute(null, null, null);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");

	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		generateNotification(context, intent);
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {

	}

	@Override
	public void onError(Context context, String errorId) {
		
	}

	@Override
	protected boolean onRecoverableError(Context context, String error) {
		return super.onRecoverableError(context, error);
	}

	private static void generateNotification(Context context, Intent intent) {
		// getExtras() is dereferenced directly, and only "type" is checked for null below.
		String message = intent.getExtras().getString("message");
		String type = intent.getExtras().getString("type");
		String values = intent.getExtras().getString("values");
		// A push without a "type" extra produces no notification at all.
		if(type != null){
			try{
				String idStr = intent.getExtras().getString("salon_id");
				// parseInt throws NumberFormatException on a missing or non-numeric salon_id. The
				// catch below only logs it, so the notification is still shown and the current
				// salon is kept.
				int salonId = Integer.parseInt(idStr);
      	// A salon id of -1 means keep the current salon configuration.
      	if(salonId != -1){
      		setIds(salonId);
      	}
			}catch(Exception e){
				e.printStackTrace();
			}
			NotificationCompat.Builder mBuilder =
					new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.icon)
					.setContentTitle(context.getString(R.string.app_name))
					.setContentText(message)
					.setDefaults(Notification.DEFAULT_ALL)
					.setAutoCancel(true);
			Intent notificationIntent = new Intent(context, SpaHome.class);
			notificationIntent.putExtra("message", message);
			notificationIntent.putExtra("values", values);
			notificationIntent.putExtra("type", type);
			// If SpaHome is already in the task, the activities above it are cleared and that
			// instance receives the intent instead of a new one being created.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
			// extras, so a tap always delivers the newest message.
			PendingIntent pintent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);


			mBuilder.setContentIntent(pintent);
			NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// The fixed id 1 replaces any earlier notification, so only the latest push stays
			// visible.
			mNotifyMgr.notify(1, mBuilder.build());
		}
	}

	// Switches the global configuration to the given salon
	static void setIds(int salonid){
		// Only four salon ids are recognised. Any other value leaves every Globals field
		// unchanged.
		if(salonid==161){
			Globals.SALON_ID = 161;
			Globals.APPT_ID = 1492;
			Globals.SPECIALS_ID = 1491;
			Globals.MENU_ID =8906;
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
		}
		else if(salonid==648){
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
		}
		else if(salonid==584){
			Globals.SALON_ID = 584;
			Globals.APPT_ID = 6585;
			Globals.SPECIALS_ID = 6587;
			Globals.MENU_ID =6589;
			Globals.MENU_ID_2 = 6926;
			Globals.MENU_ID_3 = 6927;
			Globals.MENU_ID_4 = 6004;
			Globals.MENU_ID_5 = 4385;
			Globals.MENU_ID_6 = 4386;
			Globals.CONTACT_ID = 6275;
			Globals.GALLERY_ID_1 = 7038;
			Globals.GALLERY_ID_2 = 7072;
			Globals.GALLERY_ID_3 = 7;
			Globals.GALLERY_ID_4 = 2719;
			Globals.GALLERY_ID_5 = 2993;
			Globals.EVENTS_ID = 6588;
			Globals.STAFF_ID_2 = 6593;
			Globals.LASTMIN_APPT_ID = 6586;
			SpaHome.lat = "37.6771141";
			SpaHome.lon = "-121.8975269";
			Globals.SALON_NAME = "Glow Bar - Westfield";
		}
		else if(salonid==585){
			Globals.SALON_ID = 585;
			Globals.APPT_ID = 6595;
			Globals.SPECIALS_ID = 6597;
			Globals.MENU_ID =6599;
			Globals.MENU_ID_2 = 6926;
			Globals.MENU_ID_3 = 6927;
			Globals.MENU_ID_4 = 6004;
			Globals.MENU_ID_5 = 4385;
			Globals.MENU_ID_6 = 4386;
			Globals.CONTACT_ID = 6275;
			Globals.GALLERY_ID_1 = 7039;
			Globals.GALLERY_ID_2 = 7073;
			Globals.GALLERY_ID_3 = 7;
			Globals.GALLERY_ID_4 = 2719;
			Globals.GALLERY_ID_5 = 2993;
			Globals.EVENTS_ID = 6598;
			Globals.STAFF_ID_2 = 6603;
			Globals.LASTMIN_APPT_ID = 6596;
			SpaHome.lat = "37.9265476";
			SpaHome.lon = "-122.0549234";
			Globals.SALON_NAME = "Glow Bar - Lakeside";
		}
		// Runs for every id, matched or not, so static values derived from Globals are rebuilt
		// from whatever is currently set.
		Globals.refreshStaticVariables();
	}

}
