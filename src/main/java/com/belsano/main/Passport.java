package com.belsano.main;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.belsano.helper.NBResult;
import com.belsano.helper.NBUtils;
import com.belsano.manifest.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The channel's account and payment SDK. Sign-in and payment go to the NB platform server, and
 * every result reaches the NBResult given to sdkInit: 100/101 init, 200 {uid, token, isReg} signed
 * in, 300/301 {cpOrderId} paid or not.
 */
public class Passport {
	private static Passport sInstance;
	private Activity mActivity;
	/**
	 * Receives every result: init, sign-in and payment.
	 */
	private NBResult mResult;
	private String mUid;
	private String mToken;

	private Passport() {
	}

	public static synchronized Passport getInstance() {
		if (sInstance == null) {
			sInstance = new Passport();
		}
		return sInstance;
	}

	/**
	 * 100 once the server's account system knows the game, else 101.
	 */
	public void sdkInit(Activity activity, NBResult result) {
		mActivity = activity;
		// Kept before the request, so the init answer and all later ones reach this result.
		mResult = result;
		Map<String, String> params = new HashMap<String, String>();
		params.put("game_id", ConstNB.GAME_ID);
		NBUtils.post(mActivity, "passport/init", params, new NBResult() {
			@Override
			public void onResult(int code, Map<String, String> data) {
				mResult.onResult(code == 0 ? 100 : 101, data);
			}
		});
	}

	/**
	 * Shows the sign-in dialog. A new name is registered, a known one must give its password; the
	 * dialog stays until the server accepts.
	 */
	public void login() {
		final Dialog dialog = new Dialog(mActivity);
		dialog.setTitle("帐号登录");
		dialog.setContentView(R.layout.passport_login);
		// Not cancelable, so the back key cannot close it; only the server's acceptance dismisses
		// it.
		dialog.setCancelable(false);
		final EditText username = dialog.findViewById(R.id.username);
		final EditText password = dialog.findViewById(R.id.password);
		dialog.findViewById(R.id.loginBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("username", username.getText().toString().trim());
				// The name is trimmed, the password is not: " a" signs in as "a", but spaces in a
				// password count.
				params.put("password", password.getText().toString());
				if (params.get("username").isEmpty() || params.get("password").isEmpty()) {
					Toast.makeText(mActivity, "请输入帐号和密码", Toast.LENGTH_SHORT).show();
					return;
				}
				NBUtils.post(mActivity, "passport/login", params, new NBResult() {
					@Override
					public void onResult(int code, Map<String, String> data) {
						if (code != 0) {
							// Shows the server's msg, or NBUtils' network message when it could
							// not be reached.
							Toast.makeText(mActivity, data.get("msg"), Toast.LENGTH_SHORT).show();
							return;
						}
						// Kept for pay, which sends them with the order.
						mUid = data.get("uid");
						mToken = data.get("token");
						dialog.dismiss();
						mResult.onResult(200, data);
					}
				});
			}
		});
		dialog.show();
	}

	/**
	 * Pays the NB order: 300 when the server has it paid, else 301. Either way the order is no
	 * longer in flight.
	 */
	public void pay(String sdkOrderId, final String cpOrderId, String sdkGoodsId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_id", sdkOrderId);
		params.put("goods_id", sdkGoodsId);
		params.put("uid", mUid);
		params.put("token", mToken);
		NBUtils.post(mActivity, "passport/pay", params, new NBResult() {
			@Override
			public void onResult(int code, Map<String, String> data) {
				// Cleared before the game hears, so NB is no longer paying when the result
				// arrives.
				NB.getInstance().payFinish();
				// Paid only when the request succeeded and paid is "1"; success with any other
				// value gives 301 with a not-paid msg.
				boolean paid = code == 0 && "1".equals(data.get("paid"));
				Map<String, String> result = new HashMap<String, String>();
				result.put("cpOrderId", cpOrderId);
				// On 301 after a failure the msg is the server's, or NBUtils' network message.
				result.put("msg", paid ? "" : code == 0 ? "未支付" : data.get("msg"));
				mResult.onResult(paid ? 300 : 301, result);
			}
		});
	}

	public void logout() {
		// A pay after this sends uid and token as the text "null".
		mUid = null;
		mToken = null;
	}
}
