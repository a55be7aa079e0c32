/*
 * A plain class here, whereas Facebook's CallbackManager is an interface and login callbacks are
 * registered through LoginManager.registerCallback.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

/**
 * Stand-in for Facebook's callback manager. It takes the result of the login screen that
 * LoginManager started (its own request code only) and calls the registered callback: an OK result
 * with an access token and user id is a success, a cancelled one a cancel, anything else an error.
 */
public class CallbackManager {
	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	private FacebookCallback<LoginResult> loginCallback;

	public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
		loginCallback = callback;
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != LoginManager.REQUEST_CODE || loginCallback == null)
			return false;
		String token = data == null ? null : data.getStringExtra(LoginManager.EXTRA_ACCESS_TOKEN);
		String userId = data == null ? null : data.getStringExtra(LoginManager.EXTRA_USER_ID);
		if (resultCode == Activity.RESULT_CANCELED)
			loginCallback.onCancel();
		else if (resultCode == Activity.RESULT_OK && token != null && userId != null)
			loginCallback.onSuccess(new LoginResult(new AccessToken(token, userId)));
		else
			loginCallback.onError(new FacebookException("Facebook login failed"));
		return true;
	}
}
