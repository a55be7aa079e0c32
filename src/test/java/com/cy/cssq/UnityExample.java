/*
 * Unlike the tests, it builds the activity from the package's launch intent rather than naming
 * MainActivity, asserts nothing and prints what each call returns. The server address goes into
 * dalmelia.server before launch, as in MainActivityHarness.
 */
package com.cy.cssq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dalmelia.server.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start (not a test): the account server stand-in on 127.0.0.1, then the app's launcher activity
 * started as Android's launcher would, then Unity's part: the calls the game's scripts make. Each
 * message Unity receives is printed by the UnityPlayer stand-in as "[Unity] ...".
 * Run: mvn -q test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

	@Test
	public void play() throws Exception {
		AccountServer server = new AccountServer();
		System.setProperty("dalmelia.server", server.start());
		System.out.println("account server stand-in: " + System.getProperty("dalmelia.server"));

		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The class comes from the launch intent, so the manifest's launcher entry is what gets
		// built; the cast below expects it to be MainActivity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
		MainActivity game = (MainActivity) controller.get();
		System.out.println("launched " + launch.getComponent().flattenToShortString());
		// Waits for the SDK's threads, as the harness does, before the first call.
		MainActivityHarness.settle();

		System.out.println("JD_GetChannel() = " + game.JD_GetChannel());
		System.out.println("getBatteryLevel() = " + game.getBatteryLevel());
		game.JD_Login();
		// Runs the work JD_Login posted to the main thread before the popup is read.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("JD_Login(): popup showing = "
				+ shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		game.JD_Logout();

		// Same teardown order as the harness: the activity first, then the server.
		controller.pause().stop().destroy();
		server.stop();
	}
}
