package com.reyun.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the TrackingIO analytics SDK (an analytics service is not rebuilt): each call is
 * logged under the tag "TrackingIO".
 */
public class TrackingIO {
	private static final String TAG = "TrackingIO";

	public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
		Log.i(TAG, "init " + appKey + " " + channelId);
	}

	public static void setRegisterWithAccountID(String accountId) {
		Log.i(TAG, "register " + accountId);
	}

	public static void setLoginSuccessBusiness(String accountId) {
		Log.i(TAG, "login " + accountId);
	}

	public static void setPaymentStart(String transactionId, String paymentType, String currency, float amount) {
		Log.i(TAG, "paymentStart " + transactionId + " " + paymentType + " " + currency + " " + amount);
	}

	public static void setPayment(String transactionId, String paymentType, String currency, float amount) {
		Log.i(TAG, "payment " + transactionId + " " + paymentType + " " + currency + " " + amount);
	}

	public static void exitSdk() {
		Log.i(TAG, "exitSdk");
	}
}
