/*
 * Purchases answer at once, without the Google Play purchase screen real billing shows.
 */
package com.android.billingclient.api;

import android.app.Activity;

import java.util.UUID;

/**
 * Stand-in for Google Play billing. Every purchase answers unpaid (USER_CANCELED); only a test's
 * own call to setPaidForTest makes purchases answer paid, with a purchase token. No money moves.
 */
public class BillingClient {
	public static final int USER_CANCELED = 1;

	public interface PurchaseListener {
		void onPurchased(String productId, String purchaseToken);

		void onFailed(int responseCode, String message);
	}

	private static boolean paid = false;

	/** For tests only. */
	public static void setPaidForTest(boolean paid) {
		BillingClient.paid = paid;
	}

	public static void purchase(Activity activity, String productId, PurchaseListener listener) {
		if (paid)
			listener.onPurchased(productId, UUID.randomUUID().toString());
		else
			listener.onFailed(USER_CANCELED, "purchase not paid");
	}
}
