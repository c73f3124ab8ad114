/*
 * Holds one order's four values, set once by the constructor with no setters. toString joins them
 * as key=value pairs, for example cpOrderId=o1,goodsId=g1,goodsName=gem,amount=6.
 */
package com.belsano.helper;

/**
 * An order that the game asks the SDK to pay.
 */
public class NBPayInfo {
	/**
	 * The game's own order id, taken from PoolPayInfo's custom.
	 */
	private String cpOrderId;
	private String goodsId;
	private String goodsName;
	private String amount;

	public NBPayInfo(String cpOrderId, String goodsId, String goodsName, String amount) {
		this.cpOrderId = cpOrderId;
		this.goodsId = goodsId;
		this.goodsName = goodsName;
		this.amount = amount;
	}

	public String getCpOrderId() {
		return cpOrderId;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getAmount() {
		return amount;
	}

	@Override
	public String toString() {
		return "cpOrderId=" + cpOrderId + ",goodsId=" + goodsId + ",goodsName=" + goodsName + ",amount=" + amount;
	}
}
