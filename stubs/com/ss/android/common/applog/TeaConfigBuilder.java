package com.ss.android.common.applog;

import android.content.Context;

/**
 * Stand-in for the Toutiao analytics SDK's settings builder.
 */
public class TeaConfigBuilder {
	private String mAppName;
	private String mChannel;
	private int mAid;

	public static TeaConfigBuilder create(Context context) {
		return new TeaConfigBuilder();
	}

	public TeaConfigBuilder setAppName(String appName) {
		mAppName = appName;
		return this;
	}

	public TeaConfigBuilder setChannel(String channel) {
		mChannel = channel;
		return this;
	}

	public TeaConfigBuilder setAid(int aid) {
		mAid = aid;
		return this;
	}

	public TeaConfig createTeaConfig() {
		return new TeaConfig(mAppName, mChannel, mAid);
	}
}
