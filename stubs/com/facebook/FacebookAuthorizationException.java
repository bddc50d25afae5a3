// Stand-in for the Facebook SDK 3.x com.facebook.FacebookAuthorizationException: a sign-in that
// failed.
package com.facebook;

public class FacebookAuthorizationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookAuthorizationException(String message) {
		super(message);
	}
}
