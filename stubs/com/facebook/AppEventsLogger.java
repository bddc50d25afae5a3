// Stand-in for the Facebook SDK 3.x com.facebook.AppEventsLogger: app-activation analytics, which
// have nowhere to go here.
package com.facebook;

import android.content.Context;

public class AppEventsLogger {

	public static void deactivateApp(Context context) {
		// nothing is reported
	}
}
