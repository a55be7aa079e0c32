package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google+ in Google Play services. The client never connects here, so the people and
 * account calls have nothing to answer.
 */
public class Plus {
	public static final Object API = "Plus.API";
	public static final Object SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
	public static final People PeopleApi = new People();
	public static final Account AccountApi = new Account();

	public static class People {
		/**
		 * Always null here, whereas Google Play services gives the signed-in person once
		 * connected.
		 */
		public Object getCurrentPerson(GoogleApiClient client) {
			return null;
		}
	}

	public static class Account {
		public String getAccountName(GoogleApiClient client) {
			return null;
		}
	}
}
