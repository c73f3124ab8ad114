/*
 * Receives extra channel results, such as bind-phone answers, as JSON text.
 */
package com.alvador.fengniao.sdk.framework;

/**
 * 扩展接口结果.
 */
public interface PoolExpansionListener {
	void onSuccess(String data);
}
