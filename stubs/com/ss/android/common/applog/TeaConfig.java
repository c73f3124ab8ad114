package com.ss.android.common.applog;

/**
 * Stand-in for the Toutiao analytics SDK's settings, as TeaConfigBuilder makes them.
 */
public class TeaConfig {
	final String appName;
	final String channel;
	final int aid;

	TeaConfig(String appName, String channel, int aid) {
		this.appName = appName;
		this.channel = channel;
		this.aid = aid;
	}

	@Override
	public String toString() {
		return "aid=" + aid + " appName=" + appName + " channel=" + channel;
	}
}
