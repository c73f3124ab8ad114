/*
 * Called when the channel reports a logout, result code 400.
 */
package com.alvador.fengniao.sdk.framework;

/**
 * 注销结果.
 */
public interface PoolLogoutListener {
	void onLogoutSuccess();
}
