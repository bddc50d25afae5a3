package com.fenvarix.chrome.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import com.fenvarix.chrome.MyApplication;
import com.fenvarix.chrome.ServerMethod;
import com.fenvarix.chrome.constants.Globals;

/**
 * Woken by the repeating alarm that SpaHome.setGeofenceSettings schedules while the geo setting
 * is on. On a device with GPS (ServerMethod.isGpsAvailable) it measures, in metres as
 * ConfirmAppts.CalculationByDistance does (but the whole distance), from the phone's last known
 * location to the chosen salon's, which the home keeps in preferences (the alarm may wake a new
 * process); when the phone has just come within RADIUS metres it posts a welcome through
 * MyApplication.showNotification. It notifies again only after the phone has left the area.
 */
public class GeofenceReceiver extends BroadcastReceiver {

	/**
	 * In metres, the unit Location.distanceTo returns.
	 */
	static final float RADIUS = 200;
	Context ctx;

	/**
	 * The system creates a manifest-declared receiver through a public no-argument constructor.
	 */
	public GeofenceReceiver() {
	}

	public GeofenceReceiver(Context context) {
		ctx = context;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!ServerMethod.isGpsAvailable(context)) {
			return;
		}
		Location here = lastLocation(context);
		if (here == null) {
			return;
		}
		Location salon = new Location("salon");
		salon.setLatitude(Double.parseDouble(Globals.loadPreferences(context, "salon_latitude")));
		salon.setLongitude(Double.parseDouble(Globals.loadPreferences(context, "salon_longitude")));
		boolean inside = here.distanceTo(salon) <= RADIUS;

		// The last inside/outside state lives in its own preferences so it survives between alarms
		// and processes. The welcome fires only on a change from outside to inside.
		SharedPreferences sp = context.getSharedPreferences("geofence", Context.MODE_PRIVATE);
		if (inside && !sp.getBoolean("inside", false)) {
			String name = Globals.loadPreferences(context, "salon_name");
			((MyApplication) context.getApplicationContext()).showNotification(name, "Welcome to " + name + "!", "");
		}
		// Written on every run, so leaving the area resets the state. For example, readings of
		// 250, 150, 120, 300 and 180 metres notify at 150 and again at 180.
		sp.edit().putBoolean("inside", inside).commit();
	}

	/**
	 * Returns the newest fix by getTime among the enabled providers, or null when none has one or
	 * permission is missing.
	 */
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
}
