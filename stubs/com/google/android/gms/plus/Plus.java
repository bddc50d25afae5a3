// Stand-in for Google Play services com.google.android.gms.plus.Plus (Google+ sign-in): the Plus
// API and scope for GoogleApiClient.Builder, and the people/account calls, which report the
// account that the connected stand-in GoogleApiClient signed in with.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Plus {

	public static final Api API = new Api("plus");
	public static final Scope SCOPE_PLUS_LOGIN = new Scope("plus.login");

	public static final People PeopleApi = new People();
	public static final Account AccountApi = new Account();

	// the signed-in person
	public static class Person {
	}

	public static class People {
		public Person getCurrentPerson(GoogleApiClient client) {
			if (!client.isConnected() || client.getAccountName() == null) {
				return null;
			}
			// This person carries no name or profile data, unlike Plus.PeopleApi's.
			return new Person();
		}
	}

	public static class Account {
		public String getAccountName(GoogleApiClient client) {
			return client.getAccountName();
		}

		public void clearDefaultAccount(GoogleApiClient client) {
			client.clearAccountName();
		}
	}
}
