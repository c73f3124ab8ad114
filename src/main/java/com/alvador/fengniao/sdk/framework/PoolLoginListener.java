/*
 * Reports how a channel login ended: session info, or the failure message.
 */
package com.alvador.fengniao.sdk.framework;

/**
 * 登录结果.
 */
public interface PoolLoginListener {
	void onLoginSuccess(PoolLoginInfo poolLoginInfo);

	void onLoginFailed(String errorMsg);
}
