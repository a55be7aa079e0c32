package com.tencent.gcloud.voice;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for Tencent's GCloud voice engine: init answers success (0) and no voice is recorded
 * or played.
 */
public class GCloudVoiceEngine {
	private static final GCloudVoiceEngine instance = new GCloudVoiceEngine();

	public static GCloudVoiceEngine getInstance() {
		return instance;
	}

	/**
	 * Always returns 0 and ignores its arguments, unlike the real engine, which reports failures
	 * with error codes.
	 */
	public int init(Context context, Activity activity) {
		return 0;
	}
}
