package com.belsano.main;

/**
 * The channel SDKs' settings. TrackingIO runs only when TKIO_APPKEY is set.
 */
public class ConstSDK {
	public static final String TKIO_APPKEY = "xjwyfzb";
}
