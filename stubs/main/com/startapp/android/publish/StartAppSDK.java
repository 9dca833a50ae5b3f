/*
 * Stand-in for the StartApp SDK's entry point (an ad service, not rebuilt): records the ids it
 * was started with.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {
	public static String developerId;
	public static String appId;

	/**
	 * The context and returnAds are ignored, and nothing is started.
	 */
	public static void init(Context context, String developerId, String appId, boolean returnAds) {
		StartAppSDK.developerId = developerId;
		StartAppSDK.appId = appId;
	}
}
