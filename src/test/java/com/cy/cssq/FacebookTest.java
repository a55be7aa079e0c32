/*
 * Each test opens the login popup with JD_Login. facebookAnswers then clicks the Facebook button
 * and answers the login screen the activity started with a chosen result, so no login screen ever
 * runs.
 */
package com.cy.cssq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Facebook's login result coming back through MainActivity.onActivityResult. */
public class FacebookTest extends MainActivityHarness {

	private void facebookAnswers(int resultCode, Intent data) {
		click("game_main_btnFacebook");
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LoginManager.ACTION_LOGIN, started.intent.getAction());
		// receiveResult looks up the request code the activity used for this intent and delivers
		// the result with it.
		shadowOf(activity).receiveResult(started.intent, resultCode, data);
	}

	@Test
	public void facebookLoginSignsInTheSameAccountForTheSameId() throws Exception {
		activity.JD_Login();
		click("game_main_btnFacebook");
		// No step has checked the agreement box yet, and this first click answers with an alert;
		// facebookAnswers below clicks again.
		assertEquals("請同意用戶協議", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Intent result = new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token")
				.putExtra(LoginManager.EXTRA_USER_ID, "fb-42");
		facebookAnswers(Activity.RESULT_OK, result);
		String uid = unity("JD_ON_AUTH_RESULT").getString("userID");
		activity.JD_Login();
		assertTrue(shows("game_main_btnFacebook"));
		// The same extras are sent again, so the second sign-in must give the uid of the first.
		facebookAnswers(Activity.RESULT_OK, result);
		assertEquals(uid, unity("JD_ON_AUTH_RESULT").getString("userID"));
	}

	@Test
	public void cancelledFacebookLoginShowsItsToast() {
		activity.JD_Login();
		check("game_main_user_check");
		facebookAnswers(Activity.RESULT_CANCELED, null);
		waitForToast("Facebook登入已取消");
	}
}
