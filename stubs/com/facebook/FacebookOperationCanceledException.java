// Stand-in for the Facebook SDK 3.x com.facebook.FacebookOperationCanceledException: a sign-in that
// was cancelled (the stand-in's LoginButton reports it when no Facebook user is set).
package com.facebook;

public class FacebookOperationCanceledException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
