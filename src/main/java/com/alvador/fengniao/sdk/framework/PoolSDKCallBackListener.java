package com.alvador.fengniao.sdk.framework;

/**
 * 初始化结果: 11 when the SDK is inited, with the pfid.
 */
public interface PoolSDKCallBackListener {
	/**
	 * code 11 carries the pfid as msg; 12 carries a failure message.
	 */
	void poolSdkCallBack(int code, String msg);
}
