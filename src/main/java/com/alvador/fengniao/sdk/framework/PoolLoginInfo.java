package com.alvador.fengniao.sdk.framework;

/**
 * 登录信息: openID is the channel's uid and serverSign its token, for the game's server to check.
 */
public class PoolLoginInfo {
	private String userType;
	/**
	 * Seconds since the epoch as text, taken on the device when the login result arrives, e.g.
	 * "1700000000".
	 */
	private String timestamp;
	private String serverSign;
	private String openID;

	/**
	 * openID and serverSign come from the NB server's uid and token.
	 */
	public PoolLoginInfo(String userType, String timestamp, String serverSign, String openID) {
		this.userType = userType;
		this.timestamp = timestamp;
		this.serverSign = serverSign;
		this.openID = openID;
	}

	public String getUserType() {
		return userType;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getServerSign() {
		return serverSign;
	}

	public String getOpenID() {
		return openID;
	}
}
