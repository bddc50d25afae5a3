// Stand-in for the Facebook SDK 3.x com.facebook.UiLifecycleHelper: ties an activity to the active
// stand-in Session (a new one when there is none or it was closed). As with the SDK, the activity's
// status callback hears of the session's changes only between the helper's onResume and onPause;
// the app forwards no onResume, so its sign-in goes through LoginButton's user callback alone.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {

	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		Session session = Session.getActiveSession();
		if (session == null || session.isClosed()) {
			session = new Session();
			Session.setActiveSession(session);
		}
	}

	// a paused activity no longer hears of the session's changes
	public void onPause() {
		Session session = Session.getActiveSession();
		if (session != null && callback != null) {
			session.removeCallback(callback);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data,
			FacebookDialog.Callback dialogCallback) {
		// the stand-in's sign-in opens no screen, so no result ever belongs to it
	}
}
