// Stand-in for Google Play services com.google.android.gms.common.GooglePlayServicesUtil: the
// dialog that tells of a connection error.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class GooglePlayServicesUtil {

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("Google sign-in is not available (error " + errorCode + ")")
				.setPositiveButton("OK", null).create();
	}
}
