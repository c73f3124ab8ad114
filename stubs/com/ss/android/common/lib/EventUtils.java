package com.ss.android.common.lib;

import android.util.Log;

/**
 * Stand-in for the Toutiao analytics SDK's events (an analytics service is not rebuilt): each event
 * is logged under the tag "EventUtils".
 */
public class EventUtils {
	private static final String TAG = "EventUtils";

	public static void setRegister(String method, boolean success) {
		Log.i(TAG, "register " + method + " " + success);
	}

	public static void setPurchase(String type, String name, String id, int num, String channel,
			String currency, boolean success, int amount) {
		Log.i(TAG, "purchase " + type + " " + name + " " + id + " " + num + " " + channel + " "
				+ currency + " " + success + " " + amount);
	}
}
