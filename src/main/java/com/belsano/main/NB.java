package com.belsano.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import com.belsano.helper.NBPayInfo;
import com.belsano.helper.NBResult;
import com.belsano.helper.NBServerRoleSubmitTypes;
import com.belsano.helper.NBUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The NB platform SDK: holds the game's settings from the NB platform server and the player's NB
 * session, and asks the server through NBUtils.post, so each answer reaches its NBResult on the
 * main thread. Bind-phone results: 600 bound, 601 not bound, 602 code sent, 603 code not sent, 604
 * phone bound now, 605 refused.
 */
public class NB {
	private static final String TAG = "NB";
	/**
	 * onDestory drops this, and getInstance then builds a fresh NB with inited false and empty
	 * settings.
	 */
	private static NB sInstance;
	private Activity mActivity;
	private boolean inited = false;
	private boolean logined = false;
	private boolean paying = false;
	/**
	 * These stay "" until init or login succeeds; a key the server leaves out sets them to null.
	 */
	private String pfid = "";
	private String kefuAppkey = "";
	private String strategyUrl = "";
	private String forumUrl = "";
	private String userCenterUrl = "";
	private String pfUid = "";
	private String nbToken = "";

	private NB() {
	}

	public static synchronized NB getInstance() {
		if (sInstance == null) {
			sInstance = new NB();
		}
		return sInstance;
	}

	/**
	 * 初始化前: asks the server for the game's settings. 102 once they are in, 101 when the server
	 * refuses the game or can't be reached.
	 */
	public void initBefore(Activity activity, final NBResult result) {
		// The activity is kept for every later post and for opening pages, so this must run first.
		mActivity = activity;
		Map<String, String> params = new HashMap<String, String>();
		params.put("game_id", ConstNB.GAME_ID);
		params.put("chid", NBUtils.getCHID(activity));
		NBUtils.post(mActivity, "nb/init", params, new NBResult() {
			@Override
			public void onResult(int code, Map<String, String> data) {
				if (code != 0) {
					result.onResult(101, data);
					return;
				}
				pfid = data.get("pfid");
				kefuAppkey = data.get("kefu_appkey");
				strategyUrl = data.get("strategy_url");
				forumUrl = data.get("forum_url");
				userCenterUrl = data.get("usercenter_url");
				// 102, not 100: inited is set only by initAfter, once the channel SDK is ready
				// too.
				result.onResult(102, data);
			}
		});
	}

	/**
	 * 初始化后: the channel SDK is ready too, so the SDK is inited.
	 */
	public void initAfter(NBResult result) {
		inited = true;
		result.onResult(100, NBResult.DEFAULT_RESULT);
	}

	public boolean isInited() {
		return inited;
	}

	public String getPFid() {
		return pfid;
	}

	public String getKefuAppkey() {
		return kefuAppkey;
	}

	public String getStrategyUrl() {
		return strategyUrl;
	}

	/**
	 * 登录前: 202 when the channel login may start, 201 before init.
	 */
	public void loginBefore(NBResult result) {
		// 201 here carries the empty DEFAULT_RESULT, so no msg.
		result.onResult(inited ? 202 : 201, NBResult.DEFAULT_RESULT);
	}

	/**
	 * 登录后: the server turns the channel's openid and token into the NB uid and token. 200 {uid,
	 * token}, or 201 when it refuses.
	 */
	public void loginAfter(Map<String, String> pf_params, final NBResult result) {
		// Copied so the caller's map is never changed; game_id replaces any game_id in pf_params.
		Map<String, String> params = new HashMap<String, String>(pf_params);
		params.put("game_id", ConstNB.GAME_ID);
		NBUtils.post(mActivity, "nb/login", params, new NBResult() {
			@Override
			public void onResult(int code, Map<String, String> data) {
				if (code != 0) {
					result.onResult(201, data);
					return;
				}
				// pfUid holds the server's uid, not the channel's openid.
				pfUid = data.get("uid");
				nbToken = data.get("token");
				logined = true;
				result.onResult(200, data);
			}
		});
	}

	public boolean isLogined() {
		return logined;
	}

	public String getPFUid() {
		return pfUid;
	}

	public String getNBToken() {
		return nbToken;
	}

	/**
	 * A fresh map each call, so callers may add to it freely.
	 */
	private Map<String, String> session() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", pfUid);
		params.put("token", nbToken);
		return params;
	}

	/**
	 * Sends the game server and role to the NB platform server.
	 */
	public void submitServerAndRole(NBServerRoleSubmitTypes submitType, Map<String, String> info) {
		Map<String, String> params = session();
		// Keys in info override the session's uid and token; type is set last and always wins.
		params.putAll(info);
		params.put("type", submitType.name());
		NBUtils.post(mActivity, "nb/role", params, new NBResult() {
			@Override
			public void onResult(int code, Map<String, String> data) {
				// The server's answer is only logged; no result reaches the game.
				NBUtils.log(TAG, "submitServerAndRole:" + code + "," + data);
			}
		});
	}

	public boolean isPaying() {
		return paying;
	}

	/**
	 * 下单: 302 {sdkOrderId, sdkGoodsId, sdkOrderAmount} when the server created the order, 303 when
	 * it refused it. The order is in flight until payFinish.
	 */
	public void pay(NBPayInfo payInfo, final NBResult result) {
		// Set before the request; cleared on 303, by payFinish or by logout. On 302 it stays set.
		paying = true;
		Map<String, String> params = session();
		params.put("cp_order_id", payInfo.getCpOrderId());
		params.put("goods_id", payInfo.getGoodsId());
		params.put("goods_name", payInfo.getGoodsName());
		params.put("amount", payInfo.getAmount());
		NBUtils.post(mActivity, "nb/order", params, new NBResult() {
			@Override
			public void onResult(int code, Map<String, String> data) {
				if (code != 0) {
					paying = false;
					result.onResult(303, data);
					return;
				}
				result.onResult(302, data);
			}
		});
	}

	/**
	 * The channel's answer for the order in flight is in.
	 */
	public void payFinish() {
		paying = false;
	}

	public void logout() {
		// inited is kept, so a new login needs no new init.
		logined = false;
		paying = false;
		pfUid = "";
		nbToken = "";
	}

	public void exit() {
		logout();
	}

	public void openForum() {
		open(forumUrl);
	}

	public void openUserCenter() {
		// Appends the uid as a query, e.g. uid "p7" gives "<userCenterUrl>?uid=p7"; the URL is
		// expected to have no query already.
		open(userCenterUrl + "?uid=" + pfUid);
	}

	private void open(String url) {
		NBUtils.log(TAG, "open " + url);
		mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Uses the given uid and token rather than the session.
	 */
	public void bindMobileCheck(String uid, String token, final NBResult result) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("token", token);
		NBUtils.post(mActivity, "nb/bind/check", params, new NBResult() {
			@Override
			public void onResult(int code, Map<String, String> data) {
				// 605 on any refusal or failure; 600 only when bound is "1"; otherwise 601, a
				// missing bound too.
				result.onResult(code != 0 ? 605 : "1".equals(data.get("bound")) ? 600 : 601, data);
			}
		});
	}

	public void getAuthCode(String mobile, String uid, final NBResult result) {
		Map<String, String> params = session();
		// The given uid replaces the session's uid; the session token is kept.
		params.put("uid", uid);
		params.put("mobile", mobile);
		NBUtils.post(mActivity, "nb/bind/code", params, new NBResult() {
			@Override
			public void onResult(int code, Map<String, String> data) {
				result.onResult(code == 0 ? 602 : 603, data);
			}
		});
	}

	public void bindMobile(String mobile, String uid, String authCode, final NBResult result) {
		Map<String, String> params = session();
		params.put("uid", uid);
		params.put("mobile", mobile);
		params.put("code", authCode);
		NBUtils.post(mActivity, "nb/bind", params, new NBResult() {
			@Override
			public void onResult(int code, Map<String, String> data) {
				result.onResult(code == 0 ? 604 : 605, data);
			}
		});
	}

	/**
	 * 生命周期
	 */
	public void onStart() {
		NBUtils.log(TAG, "onStart");
	}

	public void onRestart() {
		NBUtils.log(TAG, "onRestart");
	}

	public void onPause() {
		NBUtils.log(TAG, "onPause");
	}

	public void onResume() {
		NBUtils.log(TAG, "onResume");
	}

	public void onStop() {
		NBUtils.log(TAG, "onStop");
	}

	/**
	 * The activity that the SDK was inited with is gone: the next activity inits it anew.
	 */
	public void onDestory() {
		NBUtils.log(TAG, "onDestory");
		// The next getInstance builds a fresh instance, so state such as inited and the session is
		// lost.
		sInstance = null;
	}

	public void finish() {
		NBUtils.log(TAG, "finish");
	}

	public void onNewIntent(Intent intent) {
		NBUtils.log(TAG, "onNewIntent:" + intent);
	}

	public void onAttachedToWindow() {
		NBUtils.log(TAG, "onAttachedToWindow");
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		NBUtils.log(TAG, "onActivityResult:" + requestCode + "," + resultCode);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		NBUtils.log(TAG, "onConfigurationChanged:" + newConfig);
	}
}
