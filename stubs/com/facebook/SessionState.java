// Stand-in for the Facebook SDK 3.x com.facebook.SessionState: the states of the stand-in Session.
package com.facebook;

public enum SessionState {
	CREATED, OPENED, CLOSED_LOGIN_FAILED, CLOSED
}
