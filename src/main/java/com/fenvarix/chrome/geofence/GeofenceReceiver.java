package com.fenvarix.chrome.geofence;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.NotificationCompat;

import com.fenvarix.chrome.R;
import com.fenvarix.chrome.SpaHome;
import com.fenvarix.chrome.constants.Globals;

/**
 * Woken by the repeating alarm that SpaHome.setGeofenceSettings schedules while the geo setting
 * is on. Each time it compares the phone's last known location with the salon's (SpaHome.lat/lon)
 * and, when the phone has just come within RADIUS metres, posts a welcome notification that opens
 * the home screen. It notifies again only after the phone has left the area.
 */
public class GeofenceReceiver extends BroadcastReceiver {

	static final float RADIUS = 200;
	static final int NOTIFICATION_ID = 2;
	Context ctx;

	public GeofenceReceiver() {
	}

	public GeofenceReceiver(Context context) {
		ctx = context;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Location here = lastLocation(context);
		if (here == null) {
			return;
		}
		float[] distance = new float[1];
		Location.distanceBetween(here.getLatitude(), here.getLongitude(),
				Double.parseDouble(SpaHome.lat), Double.parseDouble(SpaHome.lon), distance);
		boolean inside = distance[0] <= RADIUS;

		SharedPreferences sp = context.getSharedPreferences("geofence", Context.MODE_PRIVATE);
		if (inside && !sp.getBoolean("inside", false)) {
			notifyArrival(context);
		}
		sp.edit().putBoolean("inside", inside).commit();
	}

	private Location lastLocation(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
		} catch (SecurityException e) {
			// location permission not granted: nothing to compare
			e.printStackTrace();
		}
		return best;
	}

	private void notifyArrival(Context context) {
		Intent home = new Intent(context, SpaHome.class);
		home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pintent = PendingIntent.getActivity(context, NOTIFICATION_ID, home,
				PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText("Welcome to " + Globals.SALON_NAME + "!")
				.setDefaults(Notification.DEFAULT_ALL)
				.setAutoCancel(true)
				.setContentIntent(pintent);
		NotificationManager mNotifyMgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotifyMgr.notify(NOTIFICATION_ID, mBuilder.getNotification());
	}
}
