package com.tencent.android.tpush;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for Tencent push's manager. registerPush registers the account when an access id and
 * key were configured, and answers through the callback with a device token; no push arrives.
 */
public class XGPushManager {
	public static String registeredAccount;

	public static void registerPush(Context context, String account, XGIOperateCallback callback) {
		if (XGPushConfig.accessId <= 0 || XGPushConfig.accessKey == null || XGPushConfig.accessKey.isEmpty()) {
			registeredAccount = null;
			callback.onFail(null, 10004, "access id or key missing");
			return;
		}
		registeredAccount = account;
		// The token is derived locally from the access id and account, so each pair gets the same
		// token every time, unlike the real service.
		String token = UUID.nameUUIDFromBytes((XGPushConfig.accessId + "/" + account).getBytes()).toString();
		if (XGPushConfig.debug)
			System.out.println("[XGPush] registered " + account + " token " + token);
		callback.onSuccess(token, 0);
	}
}
