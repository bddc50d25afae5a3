// Stand-in for Google Play services com.google.android.gms.common.ConnectionResult: why the
// stand-in GoogleApiClient could not connect. SIGN_IN_REQUIRED (no Google account is set) has a
// resolution; the stand-in has no account picker to start, so starting it fails and the caller
// connects again, which picks up the account once the setting names one.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {

	public static final int SIGN_IN_REQUIRED = 4;

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public boolean hasResolution() {
		// Only SIGN_IN_REQUIRED has a resolution here.
		return errorCode == SIGN_IN_REQUIRED;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void startResolutionForResult(Activity activity, int requestCode)
			throws IntentSender.SendIntentException {
		throw new IntentSender.SendIntentException("no account picker in this stand-in");
	}
}
