package com.alvador.fengniao.sdk.framework;

/**
 * 支付结果, with the custom value that the pay call gave.
 */
public interface PoolPayListener {
	/**
	 * Both calls go to the listener of the latest pay call, not necessarily this order's caller.
	 */
	void onPaySuccess(String paramCustom);

	void onPayFailed(String paramCustom, String errorMsg);
}
