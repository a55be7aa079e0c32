/*
 * Unlike Facebook's AccessToken, keeps no application id, permissions or expiry.
 */
package com.facebook;

/** Stand-in for Facebook's access token: the token string and the user id it was given for. */
public class AccessToken {
	private final String token;
	private final String userId;

	public AccessToken(String token, String userId) {
		this.token = token;
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}
}
