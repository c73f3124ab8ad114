/*
 * Sends JSON messages through RuntimeProxy.SendMessageToPlatform and checks the answers, which the
 * callback appends in arrival order to a shared list. The bind-phone tests follow one dialog
 * through requesting a code and binding. They read the code the server issued for a number through
 * server().sentCode, and they check the code carried in the data of each answer. The other tests
 * cover the forum and user-centre pages, a message without diyType, and exit.
 */
package com.alvador.ro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.belsano.helper.NBUtils;
import com.belsano.main.BELSANO;
import com.belsano.main.NB;
import com.belsano.manifest.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class PlatformMessageTest extends AppCase {
	/**
	 * Answers in arrival order. Tests index into it by position, starting at 0 for the first
	 * message.
	 */
	private final List<JSONObject> answers = new ArrayList<JSONObject>();

	private void send(String message) throws Exception {
		proxy().SendMessageToPlatform(new JSONObject(message), value -> answers.add(value));
	}

	/**
	 * The code of the last bind-phone answer, once it is there.
	 */
	private String awaitCode(int count) throws Exception {
		// Waits for exactly count answers, so an extra answer makes this time out as well.
		await(() -> answers.size() == count);
		JSONObject answer = answers.get(count - 1);
		assertEquals("bindPhone", answer.getString("diyType"));
		// data holds JSON as a string, so it is parsed a second time.
		return new JSONObject(answer.getString("data")).getString("code");
	}

	/**
	 * Fills both fields of the latest dialog and returns it, so a caller can press its buttons.
	 */
	private AlertDialog bindDialog(String phone, String code) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.etPhoneNumber)).setText(phone);
		((EditText) dialog.findViewById(R.id.etAuthCode)).setText(code);
		return dialog;
	}

	@Test
	public void bindPhoneSendsACodeAndBindsTheNumber() throws Exception {
		start();
		login("bind-right", "secret");
		send("{diyType:'bindPhone'}");
		// Code sequence in this test: 601 when the dialog opens, 602 after asking for a code, 604
		// after binding, and 600 with the bound mobile on a later request.
		assertEquals("601", awaitCode(1));
		AlertDialog dialog = bindDialog("13800138000", "");
		dialog.findViewById(R.id.btGetCode).performClick();
		assertEquals("602", awaitCode(2));
		// The code the server issued for this number.
		bindDialog("13800138000", server().sentCode("13800138000")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("604", awaitCode(3));
		send("{diyType:'bindPhone',extData:'again'}");
		assertEquals("600", awaitCode(4));
		assertEquals("13800138000", new JSONObject(answers.get(3).getString("data")).getString("mobile"));
		// A later request after binding opens no new dialog.
		assertSame(dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void bindPhoneRefusesAnEmptyNumberAndAWrongCode() throws Exception {
		start();
		login("bind-wrong", "secret");
		send("{diyType:'bindPhone'}");
		awaitCode(1);
		bindDialog("", "").findViewById(R.id.btGetCode).performClick();
		// An empty number only toasts. No answer is added, which awaitCode(2) below confirms.
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		bindDialog("13900139000", "").findViewById(R.id.btGetCode).performClick();
		assertEquals("602", awaitCode(2));
		// Picks a six-digit code that differs from the one the server sent.
		String wrong = "000000".equals(server().sentCode("13900139000")) ? "111111" : "000000";
		bindDialog("13900139000", wrong).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("605", awaitCode(3));
		send("{diyType:'bindPhone'}");
		// After a failed bind, a new request answers 601 again, as before any binding.
		assertEquals("601", awaitCode(4));
	}

	@Test
	public void forumAndUserCentreOpenThePlatformsPages() throws Exception {
		start();
		login("forum", "secret");
		String server = NBUtils.getMetaData(activity, "BELSANO_EXTRA_NB_SERVER");
		send("{diyType:'openForum'}");
		Intent forum = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, forum.getAction());
		// Page addresses are the server meta-data value with the page path appended.
		assertEquals(server + "page/forum", forum.getDataString());
		send("{diyType:'openUserCenter'}");
		assertEquals(server + "page/usercenter?uid=" + NB.getInstance().getPFUid(), shadowOf(activity).getNextStartedActivity().getDataString());
		// answers.get(0) is the forum's answer. The user centre answers with empty data.
		assertEquals("openUserCenter", answers.get(1).getString("diyType"));
		assertEquals("", answers.get(1).getString("data"));
	}

	@Test
	public void aMessageWithoutDiyTypeSendsNothing() throws Exception {
		start();
		login("no-diytype", "secret");
		Dialog signIn = ShadowDialog.getLatestDialog();
		send("{extData:'bindPhone'}");
		// A condition that is already true still idles the main looper once, so queued work runs
		// before the checks.
		await(() -> true);
		assertTrue(answers.isEmpty());
		// The sign-in dialog is still the latest, so no bind dialog opened.
		assertSame(signIn, ShadowDialog.getLatestDialog());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void exitEndsTheSessionAndAnswers500() throws Exception {
		start();
		login("exit", "secret");
		assertTrue(window(R.id.nb_sdk_bar_btn) != null);
		// Exit logs the player out, tells TrackingIO, answers 500 with an empty object and removes
		// the floating bar.
		BELSANO.getInstance().exit();
		assertFalse(NB.getInstance().isLogined());
		assertTrue(logs("TrackingIO").endsWith("exitSdk\n"));
		assertTrue(logs("PoolSdkHelper").endsWith("onResult:500,{}\n"));
		assertNull(window(R.id.nb_sdk_bar_btn));
	}
}
