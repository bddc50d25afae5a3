// Stand-in for the Facebook SDK 3.x com.facebook.widget.LoginButton: a button that signs in to
// Facebook. The user is the one that the System property "signin.facebook.id" names (the Facebook
// user id that the app posts). A click with that setting opens the active Session and then hands
// the user to the UserInfoChangedCallback; without it the sign-in is cancelled. Like the SDK's
// button it follows the session: once the session is closed it reports that there is no user (null).
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.List;

public class LoginButton extends Button {

	public interface UserInfoChangedCallback {
		void onUserInfoFetched(GraphUser user);
	}

	private UserInfoChangedCallback userInfoChangedCallback;
	private List<String> readPermissions;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				logIn();
			}
		});
	}

	public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
		userInfoChangedCallback = callback;
	}

	/**
	 * Stored only; the SDK's button requests these permissions.
	 */
	public void setReadPermissions(List<String> permissions) {
		readPermissions = permissions;
	}

	/**
	 * Always signs in; the SDK's button logs out an open session.
	 */
	void logIn() {
		Session session = Session.getActiveSession();
		final String id = System.getProperty("signin.facebook.id", "");
		if (id.length() == 0) {
			if (session != null) {
				session.changeState(SessionState.CLOSED_LOGIN_FAILED,
						new FacebookOperationCanceledException("Log in cancelled"));
			}
			return;
		}
		if (session != null) {
			session.addCallback(new Session.StatusCallback() {
				@Override
				public void call(Session closed, SessionState state, Exception exception) {
					if (!closed.isOpened() && userInfoChangedCallback != null) {
						closed.removeCallback(this);
						userInfoChangedCallback.onUserInfoFetched(null);
					}
				}
			});
			session.changeState(SessionState.OPENED, null);
		}
		if (userInfoChangedCallback != null) {
			userInfoChangedCallback.onUserInfoFetched(new GraphUser() {
				@Override
				public String getId() {
					return id;
				}
			});
		}
	}
}
