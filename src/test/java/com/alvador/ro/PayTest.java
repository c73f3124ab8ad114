/*
 * Drives payment through RuntimeProxy.Pay against the NB platform server after a login, with a
 * distinct user per test. Outcomes are read from printed output keyed by the order's custom field,
 * from the latest toast and from NB.isPaying, which is set while an order is in flight.
 */
package com.alvador.ro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belsano.main.NB;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends AppCase {
	/**
	 * Builds the order with unquoted keys and single quotes, which org.json accepts. amount and
	 * custom are spliced in unescaped, so they must not contain a quote. The callback is ignored;
	 * results come from printed().
	 */
	private void pay(String amount, String custom) throws Exception {
		proxy().Pay(new JSONObject("{postAmount:'" + amount + "',serverId:'s1',serverName:'一服',playerId:'r9',playerName:'剑客',"
				+ "playerLevel:'12',productId:'gem60',productName:'60钻石',productDesc:'钻石',exchange:'10',custom:'" + custom
				+ "',moneyType:'CNY'}"), value -> { });
	}

	@Test
	public void anOrderIsCreatedAndAnsweredUnpaid() throws Exception {
		start();
		login("pay-unpaid", "secret");
		pay("600", "cp-unpaid");
		// isPaying is set at once, before the server answers, and cleared when the answer arrives.
		assertTrue(NB.getInstance().isPaying());
		await(() -> printed().contains("支付失败  = cp-unpaid; errorMsg = 未支付"));
		assertFalse(NB.getInstance().isPaying());
	}

	@Test
	public void anOrderThatThePlayerPaidAnswersPaid() throws Exception {
		start();
		login("pay-paid", "secret");
		// Marking the custom id paid before ordering makes the server's answer report it as paid.
		server().markPaid("cp-paid");
		pay("600", "cp-paid");
		await(() -> printed().contains("支付成功  = cp-paid"));
	}

	@Test
	public void payRefusesWithoutLoginAndWhileAnOrderIsInFlight() throws Exception {
		start();
		pay("600", "cp-nologin");
		// Without a login, Pay only toasts and never sets isPaying.
		assertEquals("请先登录帐号", ShadowToast.getTextOfLatestToast());
		assertFalse(NB.getInstance().isPaying());
		login("pay-twice", "secret");
		pay("600", "cp-first");
		// The second order, sent while the first is in flight, is refused with a toast.
		pay("600", "cp-second");
		assertEquals("支付正在进行", ShadowToast.getTextOfLatestToast());
		await(() -> printed().contains("cp-first; errorMsg"));
		// Checked only after the first answer arrived, so a second order that had gone out would
		// have had time to print.
		assertFalse(printed().contains("cp-second"));
	}

	@Test
	public void anOrderThatTheServerRefusesToastsAndFails() throws Exception {
		start();
		login("pay-refused", "secret");
		// A zero amount is the order the server refuses here. The refusal both toasts and prints a
		// failure.
		pay("0", "cp-refused");
		await(() -> printed().contains("支付失败  = cp-refused"));
		assertEquals("订单创建失败，请稍候再试.", ShadowToast.getTextOfLatestToast());
		assertFalse(NB.getInstance().isPaying());
	}
}
