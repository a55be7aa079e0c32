/*
 * Base for the activity tests: launch points the dalmelia.server property at a fresh account
 * server and builds MainActivity, and close tears both down. Tests drive the login popup by view
 * name and read what Unity got through unity, which waits for messages and then consumes them.
 * Each step that can post work runs the main looper.
 */
package com.cy.cssq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.dalmelia.sdk.RHelper;
import com.dalmelia.server.AccountServer;
import com.unity3d.player.UnityPlayer;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** MainActivity launched by Robolectric, with the account server stand-in behind dalmelia.server. */
@RunWith(RobolectricTestRunner.class)
public abstract class MainActivityHarness {
	protected AccountServer server;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void launch() throws Exception {
		launch(new AccountServer());
	}

	protected void launch(AccountServer accountServer) throws Exception {
		server = accountServer;
		// Set before the activity is built, so the address is in place from onCreate on.
		System.setProperty("dalmelia.server", server.start());
		// UnityPlayer.received is static and outlives a test, so messages an earlier test left
		// would otherwise satisfy unity or the isEmpty checks.
		UnityPlayer.received.clear();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		settle();
	}

	/** Waits until no SDK call is left on the SDK's threads. */
	protected static void settle() {
		// Done once no thread named DalmeliaSDK is alive; the final idle runs what those threads
		// posted.
		waitFor("the SDK", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("DalmeliaSDK")));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void close() {
		// Some tests destroy the activity themselves, and this check keeps it from being destroyed
		// twice.
		if (!activity.isDestroyed())
			controller.pause().stop().destroy();
		server.stop();
	}

	/** Runs the main looper until the condition holds: the SDK answers from its own threads. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// Ten-second deadline. The looper is idled before each check so that callbacks posted to
		// the main thread have run.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	protected View view(String id) {
		// Ids are looked up by name at run time, and a view not on the popup's current screen
		// gives null.
		return popup().getContentView().findViewById(RHelper.getIdByName(activity, "id", id));
	}

	/** Whether the popup shows the screen that holds this view. */
	protected boolean shows(String id) {
		// popup is checked first because view would throw when there is no popup.
		return popup() != null && popup().isShowing() && view(id) != null;
	}

	protected void click(String id) {
		// performClick is true only when a click listener ran; idling afterwards runs the work the
		// click posted.
		assertTrue("no " + id + " on this screen", view(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void type(String id, String text) {
		((EditText) view(id)).setText(text);
	}

	/**
	 * setChecked(true) leaves an already checked box checked instead of toggling it.
	 */
	protected void check(String id) {
		((CheckBox) view(id)).setChecked(true);
	}

	/** The last message Unity received under this key, waiting for it. */
	protected JSONObject unity(String key) throws Exception {
		String prefix = "Main.ReceiveSDKJson: " + key + "|";
		// The message "Main.ReceiveSDKJson: JD_ON_PAY_RESULT|{"productID":"gem_60"}" gives an
		// object whose productID is gem_60.
		waitFor(key, () -> UnityPlayer.received.stream().anyMatch(m -> m.startsWith(prefix)));
		String last = null;
		for (String message : UnityPlayer.received)
			if (message.startsWith(prefix))
				last = message;
		// Clears every key's messages, so the next call waits for a new one.
		UnityPlayer.received.clear();
		return new JSONObject(last.substring(prefix.length()));
	}

	protected static void waitForToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** JD_Login, then the quick login with the agreement checked; returns the uid Unity got. */
	protected String quickLogin() throws Exception {
		activity.JD_Login();
		check("game_main_user_check");
		click("game_main_btnQuick");
		// The bind-info screen may follow the quick login, and its Next button is pressed when it
		// shows.
		if (shows("game_bindinfo_btnNext"))
			click("game_bindinfo_btnNext");
		return unity("JD_ON_AUTH_RESULT").getString("userID");
	}

	/** From the main screen to the register screen, then registers; returns the uid Unity got. */
	protected String register(String email, String password) throws Exception {
		activity.JD_Login();
		if (shows("game_main_btnLogin"))
			click("game_main_btnLogin");
		click("game_login_btnGoRegister");
		type("game_register_txtEmail", email);
		type("game_register_txtPassword1", password);
		type("game_register_txtPassword2", password);
		check("game_register_user_check");
		click("game_register_btnRegister");
		return unity("JD_ON_AUTH_RESULT").getString("userID");
	}

	/** On the login screen: signs in; returns the uid Unity got. */
	protected String signin(String email, String password) throws Exception {
		type("game_login_txtEmail", email);
		type("game_login_txtPassword", password);
		click("game_login_btnLogin");
		return unity("JD_ON_AUTH_RESULT").getString("userID");
	}

	protected static void assertToast(String text) {
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}
}
