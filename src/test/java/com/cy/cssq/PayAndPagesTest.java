/*
 * Purchases go through BillingClient, whose paid flag decides whether they succeed, and are
 * checked against what Unity received and the server's orders list. Page tests take the intent the
 * activity started, build WebViewActivity with it and read the URL its WebView loaded.
 */
package com.cy.cssq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.dalmelia.sdk.WebViewActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Pay through the billing stand-in, and the pages WebViewActivity loads. */
public class PayAndPagesTest extends MainActivityHarness {

	/**
	 * The paid flag is static, so it is reset to keep one test's paid purchases out of the next.
	 */
	@After
	public void unpaid() {
		BillingClient.setPaidForTest(false);
	}

	private void pay() {
		activity.JD_Pay("gem_60", "60 gems", "a bag of gems", "0.99", "1", "1", "s1", "Server 1",
				"role-9", "Hero", "12", "", "Guild", "faction-3", "Union");
	}

	/** The page WebViewActivity loads for the intent the activity started. */
	private String page(String mode) {
		// getNextStartedActivity removes the intent from the queue, so each call reads the next
		// page opened.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(mode, intent.getStringExtra("mode"));
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		// The WebView is taken as the first child of the activity's content view.
		WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		return shadowOf(view).getLastLoadedUrl();
	}

	@Test
	public void unpaidPurchaseSendsNothing() throws Exception {
		quickLogin();
		pay();
		// quickLogin's unity call cleared earlier messages, so any message here would have come
		// from pay.
		assertTrue(UnityPlayer.received.isEmpty());
		assertTrue(server.orders.isEmpty());
	}

	@Test
	public void paidPurchaseWithoutSigninIsRefused() {
		BillingClient.setPaidForTest(true);
		pay();
		// With no sign-in there is no Unity message to wait on, so settle waits for the SDK
		// threads before the checks.
		settle();
		assertTrue(UnityPlayer.received.isEmpty());
		assertTrue(server.orders.isEmpty());
	}

	@Test
	public void paidPurchaseIsRecordedAndReported() throws Exception {
		String uid = quickLogin();
		BillingClient.setPaidForTest(true);
		pay();
		JSONObject result = unity("JD_ON_PAY_RESULT");
		assertEquals("gem_60", result.getString("productID"));
		assertEquals("60 gems", result.getString("productName"));
		String[] order = server.orders.get(0).split("\t");
		// The fields are uid, product, server, role and faction. The sixth, a random purchase
		// token, is left out.
		assertEquals(uid + " gem_60 s1 role-9 faction-3", String.join(" ", order[0], order[1], order[2], order[3], order[4]));
	}

	@Test
	public void customerServiceOpensThePageForServerAndRole() {
		activity.JD_OpenCustomerService("s1", "Hero");
		Uri page = Uri.parse(page("open"));
		assertEquals("support.example", page.getHost());
		assertEquals("s1", page.getQueryParameter("server_id"));
		assertEquals("Hero", page.getQueryParameter("role_name"));
	}

	@Test
	public void agreementAndCustomerButtonsOpenTheirPages() {
		activity.JD_Login();
		click("game_main_btnUserCheck");
		assertEquals(System.getProperty("dalmelia.server") + "/usercheck", page("usercheck"));
		click("game_main_btnLogin");
		click("game_login_btnCustomer");
		assertEquals("https://support.example/customer/", page("open"));
	}
}
