/*
 * Bridges the game's Pool API to the BELSANO SDK. init must run first, because its handler is
 * where the stored login, pay, logout and expansion listeners get called. login, pay,
 * setLogoutCallback and expansionInterface only store a listener in a static field and forward the
 * call. The result code picks the listener: 100/101 init, 200/201 login, 300/301 pay, 400 logout,
 * and any other code the expansion listener.
 */
package com.alvador.fengniao.sdk.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.belsano.helper.NBPayInfo;
import com.belsano.helper.NBResult;
import com.belsano.helper.NBServerRoleSubmitTypes;
import com.belsano.helper.NBUtils;
import com.belsano.main.BELSANO;
import com.belsano.main.ConstNB;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's bridge to its channel. Every call is handed on to BELSANO, the app's only channel, and
 * BELSANO's result codes become the calls of the listeners that the game gave last.
 */
public class PoolSdkHelper {
	private static final String TAG = "PoolSdkHelper";
	private static PoolSDKCallBackListener sCallBackListener;
	/**
	 * Must be set by login before a 200 or 201 arrives.
	 */
	private static PoolLoginListener sLoginListener;
	private static PoolLogoutListener sLogoutListener;
	private static PoolPayListener sPayListener;
	/**
	 * Null until expansionInterface runs; until then, unlisted codes are dropped.
	 */
	private static PoolExpansionListener sExpansionListener;

	/**
	 * The platform's settings for the game's page: JSON {platform, gameId, chid}.
	 */
	public static String getPlatformInfo(Context context) {
		Map<String, String> info = new HashMap<String, String>();
		info.put("platform", "BELSANO");
		info.put("gameId", ConstNB.GAME_ID);
		// "" when the manifest lacks BELSANO_EXTRA_CHID meta-data.
		info.put("chid", NBUtils.getCHID(context));
		return new JSONObject(info).toString();
	}

	public static void init(Activity activity, PoolSDKCallBackListener listener) {
		sCallBackListener = listener;
		BELSANO.getInstance().init(activity, new NBResult() {
			@Override
			public void onResult(int nbResultCode, Map<String, String> result) {
				NBUtils.log(TAG, "onResult:" + nbResultCode + "," + result);
				// A result without msg, for example 201 with an empty map, yields "code 201".
				String msg = result.get("msg") != null ? result.get("msg") : "code " + nbResultCode;
				switch (nbResultCode) {
				case 100:
					sCallBackListener.poolSdkCallBack(11, result.get("pfid"));
					break;
				case 101:
					sCallBackListener.poolSdkCallBack(12, msg);
					break;
				case 200:
					// userType is always "0", and the timestamp is the device clock in seconds at
					// this callback: 1700000123456 ms gives "1700000123".
					sLoginListener.onLoginSuccess(new PoolLoginInfo("0", String.valueOf(System.currentTimeMillis() / 1000),
							result.get("pfToken"), result.get("pfUid")));
					break;
				case 201:
					sLoginListener.onLoginFailed(msg);
					break;
				case 300:
					// cpOrderId carries back the custom value given to pay, so the game can match
					// the answer to its order.
					sPayListener.onPaySuccess(result.get("cpOrderId"));
					break;
				case 301:
					sPayListener.onPayFailed(result.get("cpOrderId"), msg);
					break;
				case 400:
					sLogoutListener.onLogoutSuccess();
					break;
				default:
					// 绑定手机等扩展结果
					if (sExpansionListener != null) {
						// Copied so that adding code leaves the passed map untouched; 600 with an
						// empty map yields {"code":"600"}.
						Map<String, String> data = new HashMap<String, String>(result);
						data.put("code", String.valueOf(nbResultCode));
						sExpansionListener.onSuccess(new JSONObject(data).toString());
					}
					break;
				}
			}
		});
	}

	public static void setLogoutCallback(PoolLogoutListener listener) {
		sLogoutListener = listener;
	}

	public static void login(String paramCustom, PoolLoginListener listener) {
		sLoginListener = listener;
		BELSANO.getInstance().login();
	}

	public static void submitRoleData(PoolRoleInfo poolRoleInfo, PoolRoleListener listener) {
		Map<String, String> info = new HashMap<String, String>();
		info.put("serverId", poolRoleInfo.getServerID());
		info.put("serverName", poolRoleInfo.getServerName());
		info.put("roleId", poolRoleInfo.getRoleID());
		info.put("roleName", poolRoleInfo.getRoleName());
		info.put("roleLevel", poolRoleInfo.getRoleLevel());
		info.put("roleCTime", String.valueOf(poolRoleInfo.getRoleCTime()));
		String callType = poolRoleInfo.getCallType();
		// Calling equals on the literal keeps a null callType from throwing; null, "1" or any
		// other unmatched value means ENTER_GAME.
		NBServerRoleSubmitTypes type = "2".equals(callType) ? NBServerRoleSubmitTypes.CREATE_ROLE
				: "3".equals(callType) ? NBServerRoleSubmitTypes.ROLE_UPGRADE : NBServerRoleSubmitTypes.ENTER_GAME;
		BELSANO.getInstance().submitServerAndRole(type, info);
		// Called right after the hand-off, without waiting for any result, and echoes callType
		// rather than a server value.
		listener.onRoleDataSuccess(callType);
	}

	public static void switchAccount(Activity activity) {
		BELSANO.getInstance().switchAccount();
	}

	/**
	 * custom is the game's order id: it comes back in the pay listener's calls.
	 */
	public static void pay(PoolPayInfo poolPayInfo, PoolPayListener listener) {
		sPayListener = listener;
		BELSANO.getInstance().pay(new NBPayInfo(poolPayInfo.getCustom(), poolPayInfo.getProductID(),
				poolPayInfo.getProductName(), poolPayInfo.getAmount()));
	}

	/**
	 * "diyType|extData": the channel calls that the game has no other path to. Forum and user centre
	 * answer at once; bind-phone results come back as {code, ...} JSON.
	 */
	public static void expansionInterface(String param, PoolExpansionListener listener) {
		sExpansionListener = listener;
		// The pipe is escaped because split takes a regex. Without a pipe the whole param is the
		// type, and a type matching none of the three calls nothing, not even the listener.
		String diyType = param.split("\\|")[0];
		if ("bindPhone".equals(diyType)) {
			// Unlike the other two branches, this one does not call the listener; the answer is
			// expected later through the default branch of init's handler.
			BELSANO.getInstance().bindPhone();
		} else if ("openForum".equals(diyType)) {
			BELSANO.getInstance().openForum();
			listener.onSuccess("");
		} else if ("openUserCenter".equals(diyType)) {
			BELSANO.getInstance().openUserCenter();
			listener.onSuccess("");
		}
	}

	/**
	 * Each lifecycle method forwards to BELSANO and belongs in the Activity callback of the same
	 * name.
	 */
	public static void onStart() {
		BELSANO.getInstance().onStart();
	}

	public static void onRestart() {
		BELSANO.getInstance().onRestart();
	}

	public static void onPause() {
		BELSANO.getInstance().onPause();
	}

	public static void onResume() {
		BELSANO.getInstance().onResume();
	}

	public static void onStop() {
		BELSANO.getInstance().onStop();
	}

	public static void onDestroy() {
		BELSANO.getInstance().onDestory();
	}

	public static void onNewIntent(Intent intent) {
		BELSANO.getInstance().onNewIntent(intent);
	}

	public static void onConfigurationChanged(Configuration newConfig) {
		BELSANO.getInstance().onConfigurationChanged(newConfig);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		BELSANO.getInstance().onActivityResult(requestCode, resultCode, data);
	}
}
