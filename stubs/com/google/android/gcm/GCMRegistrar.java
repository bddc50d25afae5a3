// Stand-in for GCM's client library (gcm.jar, com.google.android.gcm.GCMRegistrar), which can't be
// had here. It behaves as on a device with Google services: checkDevice passes, register obtains a
// registration id and delivers it, as the REGISTRATION broadcast, to the app's
// GCMBroadcastReceiver; the id is stored in the same preferences the real library uses.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {

	static final String PREFERENCES = "com.google.android.gcm";
	static final String PROPERTY_REG_ID = "regId";
	static final String PROPERTY_ON_SERVER = "onServer";
	static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String EXTRA_REGISTRATION_ID = "registration_id";

	private GCMRegistrar() {
	}

	/** GCM needs API level 8 (Froyo); the stand-in plays the part of the device's Google services. */
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of "
					+ Build.VERSION.SDK_INT + ")");
		}
	}

	/** Pushes only arrive if the manifest declares GCMBroadcastReceiver. */
	public static void checkManifest(Context context) {
		// Only the receiver's name is checked; gcm.jar also checks the manifest's permissions.
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_RECEIVERS);
			if (info.receivers != null) {
				for (ActivityInfo receiver : info.receivers) {
					if (receiver.name.equals(GCMBroadcastReceiver.class.getName())) {
						return;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		throw new IllegalStateException("No receiver for " + GCMBroadcastReceiver.class.getName()
				+ " in the manifest of " + context.getPackageName());
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	/**
	 * Asks for a registration id; the answer comes back as the REGISTRATION broadcast that the
	 * app's GCMBroadcastReceiver hands to GCMIntentService.onRegistered.
	 */
	public static void register(Context context, String... senderIds) {
		// Sender ids are ignored and a random id is made locally; gcm.jar asks Google's service
		// for one.
		Intent intent = new Intent(INTENT_REGISTRATION);
		intent.setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());
		intent.putExtra(EXTRA_REGISTRATION_ID, UUID.randomUUID().toString().replace("-", ""));
		context.sendBroadcast(intent);
	}

	/** The real library drops its retry receiver here; the stand-in holds none. */
	public static void onDestroy(Context context) {
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
