// Stand-in for the Twitter sign-in helper com.fenvarix.chrome.twitter.TwitterApp (its OAuth dialog
// and Twitter's service can't be had here). authorize() signs in the Twitter user that the System
// property "signin.twitter.name" names and hands that user name to the listener's onComplete;
// without the setting the sign-in fails through onError.
package com.fenvarix.chrome.twitter;

import android.app.Activity;

public class TwitterApp {

	public interface TwDialogListener {
		void onComplete(String value);

		void onError(String value);
	}

	private TwDialogListener mListener;
	private String mUserName;

	public TwitterApp(Activity activity, String consumerKey, String secretKey) {
	}

	public void setListener(TwDialogListener listener) {
		mListener = listener;
	}

	public void authorize() {
		String name = System.getProperty("signin.twitter.name", "");
		if (name.length() == 0) {
			mListener.onError("Twitter sign-in not available");
		} else {
			mUserName = name;
			mListener.onComplete(name);
		}
	}

	public void resetAccessToken() {
		mUserName = null;
	}
}
