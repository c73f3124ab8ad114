package com.qiyukf.unicorn.api;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Qiyu customer-service SDK (a customer-service system is not rebuilt). init keeps
 * the app key, and the service is available from then until clearCache. openServiceActivity logs
 * what it was asked to open under the tag "Unicorn". The unread-count listeners that it keeps hear
 * setUnreadCount, which stands in for the service's messages arriving or being read.
 */
public class Unicorn {
	private static final String TAG = "Unicorn";
	private static String sAppKey;
	private static final List<UnreadCountChangeListener> sListeners = new ArrayList<UnreadCountChangeListener>();

	public static boolean init(Context context, String appKey, YSFOptions options, UnicornImageLoader imageLoader) {
		sAppKey = appKey;
		Log.i(TAG, "init " + appKey);
		return true;
	}

	public static boolean isServiceAvailable() {
		return sAppKey != null;
	}

	public static void openServiceActivity(Context context, String title, ConsultSource source) {
		Log.i(TAG, "open " + title + " uri=" + source.uri + " title=" + source.title + " product=" + source.productDetail);
	}

	public static void addUnreadCountChangeListener(UnreadCountChangeListener listener, boolean add) {
		if (add) {
			sListeners.add(listener);
		} else {
			sListeners.remove(listener);
		}
	}

	public static void setUnreadCount(int count) {
		for (UnreadCountChangeListener listener : new ArrayList<UnreadCountChangeListener>(sListeners)) {
			listener.onUnreadCountChange(count);
		}
	}

	public static void clearCache() {
		sAppKey = null;
		sListeners.clear();
		Log.i(TAG, "clearCache");
	}
}
