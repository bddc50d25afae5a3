// Stand-in for the Facebook SDK 3.x com.facebook.Session (the Facebook SDK can't be had here).
// One active session; LoginButton opens it with the user that a setting names, the app closes it.
// Every change of state is reported to the status callbacks registered with it (LoginButton's).
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;

	private SessionState state = SessionState.CREATED;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	public static Session getActiveSession() {
		return activeSession;
	}

	static void setActiveSession(Session session) {
		activeSession = session;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	/**
	 * Only sets CLOSED and notifies; unlike the SDK, no token cache is cleared.
	 */
	public void closeAndClearTokenInformation() {
		changeState(SessionState.CLOSED, null);
	}

	boolean isClosed() {
		return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
	}

	public void addCallback(StatusCallback callback) {
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	// used by the stand-in's LoginButton to open the session or report a cancelled sign-in
	public void changeState(SessionState newState, Exception exception) {
		state = newState;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, newState, exception);
		}
	}
}
