/*
 * Checks the activity's start and teardown against the SDK, a launch against a server that rejects
 * the client, and push registration.
 */
package com.cy.cssq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalmelia.sdk.DalmeliaSDK;
import com.dalmelia.sdk.LoginFinishedListener;
import com.dalmelia.server.AccountServer;
import com.tencent.android.tpush.XGPushManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;

/** The activity's lifecycle reaching the SDK, and the push registration. */
public class StartTest extends MainActivityHarness {

	@Test
	public void lifecycleInitsTheSdkAndDisposeClosesThePopup() {
		activity.JD_Login();
		assertTrue(shows("game_main_btnQuick"));
		controller.pause().stop().destroy();
		assertFalse(popup().isShowing());
	}

	@Test
	public void unknownClientFailsInitAndLaterLogin() throws Exception {
		// close stops the server and activity that the @Before launch made, so this test can
		// launch against a server with another client id and key; @After then closes the second
		// launch.
		close();
		launch(new AccountServer("other-client", "other-key"));
		final String[] failure = new String[1];
		activity.JD_Login();
		DalmeliaSDK.getInstance().Login(new LoginFinishedListener() {
			@Override
			public void OnLoginSuccess(String uid, String token) {
			}

			@Override
			public void OnLoginFail(String errorCode, String errorMessage) {
				failure[0] = errorCode;
			}
		});
		assertNull(popup());
		// That server answers every POST with code 1001. Here the SDK login reports -1 and no
		// popup opens.
		assertEquals("-1", failure[0]);
		assertTrue(UnityPlayer.received.isEmpty());
	}

	@Test
	public void pushRegistersTheAccount() {
		activity.XG_Init("2100250000", "A1B2C3D4E5F6", "player-1");
		assertEquals("player-1", XGPushManager.registeredAccount);
	}
}
