// Stand-in for Google Play services com.google.android.gms.common.api.GoogleApiClient, as the
// Google+ sign-in uses it. The signed-in Google account is the one that the System property
// "signin.google.email" names: connect() then connects with that account and calls onConnected;
// without the setting it fails with ConnectionResult.SIGN_IN_REQUIRED through
// onConnectionFailed.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final GoogleApiClient client;

		public Builder(Context context) {
			client = new GoogleApiClient();
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			client.connectionCallbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			client.failedListeners.add(listener);
			return this;
		}

		public Builder addApi(Api api, Object options) {
			client.apis.add(api);
			return this;
		}

		public Builder addScope(Scope scope) {
			client.scopes.add(scope);
			return this;
		}

		public GoogleApiClient build() {
			return client;
		}
	}

	final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
	final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();
	final List<Api> apis = new ArrayList<Api>();
	final List<Scope> scopes = new ArrayList<Scope>();

	private boolean connected;
	private String accountName;

	/**
	 * Callbacks run before connect returns; Play services connects asynchronously.
	 */
	public void connect() {
		String email = System.getProperty("signin.google.email", "");
		if (email.length() > 0) {
			accountName = email;
			connected = true;
			for (ConnectionCallbacks callbacks : connectionCallbacks) {
				callbacks.onConnected(null);
			}
		} else {
			connected = false;
			for (OnConnectionFailedListener listener : failedListeners) {
				listener.onConnectionFailed(new ConnectionResult(
						ConnectionResult.SIGN_IN_REQUIRED));
			}
		}
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * Always false here; the real client reports true while a connect is pending.
	 */
	public boolean isConnecting() {
		return false;
	}

	// the account that Plus.AccountApi reports; null when there is none
	public String getAccountName() {
		return accountName;
	}

	public void clearAccountName() {
		accountName = null;
	}
}
