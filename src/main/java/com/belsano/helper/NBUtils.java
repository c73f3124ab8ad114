package com.belsano.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

public class NBUtils {

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}

	/**
	 * 渠道号: the BELSANO_EXTRA_CHID meta-data, "" when there is none.
	 */
	public static String getCHID(Context context) {
		return getMetaData(context, "BELSANO_EXTRA_CHID");
	}

	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// "" when the package cannot be found.
			return "";
		}
	}

	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/**
	 * A meta-data value as text, "" when it is missing. aapt stores a value of digits as a number.
	 */
	public static String getMetaData(Context context, String key) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			Object value = metaData == null ? null : metaData.get(key);
			// toString keeps numeric meta-data, e.g. a stored Integer 30001 gives "30001", where
			// Bundle.getString would give null.
			return value == null ? "" : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Posts params as a form to path on the NB platform server (the BELSANO_EXTRA_NB_SERVER
	 * meta-data) off the main thread, and hands its answer to result on the main thread: the
	 * server's code (0 when it agrees, -1 when it can't be reached) and the answer's data, with its
	 * "msg" when it has one.
	 */
	public static void post(Context context, final String path, final Map<String, String> params, final NBResult result) {
		// Read on the calling thread; the URL is server plus path, and paths have no leading
		// slash, so the meta-data must end with one.
		final String server = getMetaData(context, "BELSANO_EXTRA_NB_SERVER");
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject answer;
				try {
					StringBuilder body = new StringBuilder();
					for (Map.Entry<String, String> param : params.entrySet()) {
						// A null value is sent as the text "null"; the body keeps a trailing '&',
						// e.g. "a=1&b=2&".
						body.append(URLEncoder.encode(param.getKey(), "utf-8")).append('=')
								.append(URLEncoder.encode(String.valueOf(param.getValue()), "utf-8")).append('&');
					}
					HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(10000);
					// With output enabled, HttpURLConnection sends a POST.
					connection.setDoOutput(true);
					OutputStream out = connection.getOutputStream();
					out.write(body.toString().getBytes("utf-8"));
					out.close();
					// "\\A" reads the whole body as one token; an empty body throws and counts as
					// a failed connection.
					answer = new JSONObject(new Scanner(connection.getInputStream(), "utf-8").useDelimiter("\\A").next());
				} catch (Exception e) {
					log("NBUtils", "post " + path + " failed: " + e);
					// Any failure, an HTTP error status or a body that is not JSON included, gives
					// code -1 with this msg.
					answer = new JSONObject(Collections.singletonMap("msg", "网络连接失败"));
				}
				// An answer without code counts as -1, a refusal.
				final int code = answer.optInt("code", -1);
				final Map<String, String> values = new HashMap<String, String>();
				JSONObject data = answer.optJSONObject("data");
				Iterator<String> keys = data == null ? Collections.<String>emptyIterator() : data.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					values.put(key, data.optString(key));
				}
				if (answer.has("msg")) {
					// Put last, so the answer's msg replaces any msg key inside data.
					values.put("msg", answer.optString("msg"));
				}
				// Answers go to the main thread so receivers may touch views.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						result.onResult(code, values);
					}
				});
			}
		}).start();
	}
}
