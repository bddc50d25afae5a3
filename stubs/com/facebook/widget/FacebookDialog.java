// Stand-in for the Facebook SDK 3.x com.facebook.widget.FacebookDialog: only the callback types
// that UiLifecycleHelper.onActivityResult takes.
package com.facebook.widget;

import android.os.Bundle;

public class FacebookDialog {

	public static class PendingCall {
	}

	public interface Callback {
		void onError(PendingCall pendingCall, Exception error, Bundle data);

		void onComplete(PendingCall pendingCall, Bundle data);
	}
}
