/*
 * Holds the order a game asks to pay, with every value kept as text and filled through setters.
 * PoolSdkHelper.pay builds an NBPayInfo from custom, productID, productName and amount, in that
 * order.
 */
package com.alvador.fengniao.sdk.framework;

/**
 * 支付信息, as the game asks for it. custom comes back with the result.
 */
public class PoolPayInfo {
	/**
	 * Passed on unchanged as text into NBPayInfo's amount; nothing here parses it as a number.
	 */
	private String amount;
	private String serverID;
	private String serverName;
	private String roleID;
	private String roleName;
	private String roleLevel;
	/**
	 * Sent on as NBPayInfo's goodsId.
	 */
	private String productID;
	private String productName;
	private String productDesc;
	private String exchange;
	/**
	 * Becomes NBPayInfo's cpOrderId, and PoolSdkHelper reads it back from a result's cpOrderId to
	 * hand to the pay listener.
	 */
	private String custom;
	private String otherInfo;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setServerID(String serverID) {
		this.serverID = serverID;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setRoleID(String roleID) {
		this.roleID = roleID;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public String getProductID() {
		return productID;
	}

	public void setProductID(String productID) {
		this.productID = productID;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public void setExchange(String exchange) {
		this.exchange = exchange;
	}

	public String getCustom() {
		return custom;
	}

	public void setCustom(String custom) {
		this.custom = custom;
	}

	public void setOtherInfo(String otherInfo) {
		this.otherInfo = otherInfo;
	}
}
