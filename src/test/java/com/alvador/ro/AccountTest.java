/*
 * Robolectric tests that drive sign-in, logout, switch-user and role submission through proxy().
 * They check the answers against NB's session state, logged lines, toasts and dialogs. Server
 * replies arrive asynchronously, so any step that depends on one awaits a condition instead of
 * reading the result at once.
 */
package com.alvador.ro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.belsano.main.NB;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppCase {
	@Test
	public void loginSignsInANewPlayerAndAnswersTheNbSession() throws Exception {
		start();
		JSONObject result = login("account-new", "secret");
		// The answer must carry NB's uid as openId and NB's token as serverSign.
		assertEquals(NB.getInstance().getPFUid(), result.getString("openId"));
		assertTrue(result.getString("openId").startsWith("nbp"));
		assertEquals(NB.getInstance().getNBToken(), result.getString("serverSign"));
		assertEquals(PFID, result.getString("pfid"));
		assertEquals("0", result.getString("userType"));
		// timestamp is in seconds and stamped at callback time, so a 60-second window absorbs test
		// delay.
		assertTrue(Math.abs(System.currentTimeMillis() / 1000 - result.getLong("timestamp")) < 60);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("register cm true\n", logs("EventUtils"));
		// Drops the first two characters: openId "nbp42" gives channel uid "p42", which must be
		// logged as register, then login.
		String channelUid = result.getString("openId").substring(2);
		assertTrue(logs("TrackingIO").endsWith("register " + channelUid + "\nlogin " + channelUid + "\n"));
	}

	@Test
	public void loginAskedBeforeInitIsHeldAndReplayed() throws Exception {
		JSONObject[] result = new JSONObject[1];
		// Holding the server's lock keeps it from answering the init until Login was asked.
		synchronized (server()) {
			launch();
			// Asked while init is blocked; isInited still being false shows Login arrived before
			// init finished.
			proxy().Login(new JSONObject(), value -> result[0] = value);
			assertFalse(NB.getInstance().isInited());
		}
		// The held Login is replayed once init completes, so the sign-in dialog appears only after
		// the lock is released.
		await(() -> ShadowDialog.getLatestDialog() != null);
		signIn("account-held", "secret");
		await(() -> result[0] != null);
		assertEquals(NB.getInstance().getPFUid(), result[0].getString("openId"));
	}

	@Test
	public void signInRefusesAnEmptyNameAndAWrongPasswordAndTheDialogStays() throws Exception {
		start();
		login("account-known", "right");
		proxy().Logout(new JSONObject(), value -> { });
		JSONObject[] result = new JSONObject[1];
		proxy().Login(new JSONObject(), value -> result[0] = value);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// An empty name is refused locally with an immediate toast, so no await is needed.
		signIn("", "right");
		assertEquals("请输入帐号和密码", ShadowToast.getTextOfLatestToast());
		signIn("account-known", "wrong");
		// A wrong password is refused by the server, whose msg arrives later, hence the await.
		await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(dialog.isShowing());
		assertNull(result[0]);
		signIn("account-known", "right");
		await(() -> result[0] != null);
		assertFalse(dialog.isShowing());
		// (?s) lets . cross newlines, and \1 requires the second login line to name the same
		// p-number uid as the first.
		assertTrue(logs("TrackingIO").matches("(?s).*login (p\\d+)\n.*login \\1\n"));
	}

	@Test
	public void loggingInAgainToastsAndAnswersTheSameSession() throws Exception {
		start();
		JSONObject first = login("account-again", "secret");
		JSONObject[] again = new JSONObject[1];
		proxy().Login(new JSONObject(), value -> again[0] = value);
		assertEquals("帐号已登录", ShadowToast.getTextOfLatestToast());
		// again[0] is read without await, so the repeated Login must answer within the call.
		assertEquals(first.getString("openId"), again[0].getString("openId"));
		assertEquals(first.getString("serverSign"), again[0].getString("serverSign"));
	}

	@Test
	public void roleDataIsKeptAndSent() throws Exception {
		start();
		login("account-role", "secret");
		proxy().getUserInfo(new JSONObject("{serverId:'s1',serverName:'一服',roleId:'r9',roleName:'剑客',roleLevel:'12',roleCTime:'1700000000',callType:'2'}"));
		// The role listener prints at once, before the server answers, and echoes callType 2.
		assertTrue(printed().contains("提交角色数据成功  = 2"));
		// NB logs submitServerAndRole:0 when the server accepts, so this waits for the round trip.
		await(() -> logs("NB").contains("submitServerAndRole:0,"));
		String submitted = logs("BELSANO");
		// callType 2 maps to CREATE_ROLE in submitRoleData.
		assertTrue(submitted.contains("submitServerAndRole:CREATE_ROLE,"));
		for (String entry : new String[] {"serverId=s1", "serverName=一服", "roleId=r9", "roleName=剑客", "roleLevel=12", "roleCTime=1700000000"}) {
			assertTrue(entry, submitted.contains(entry));
		}
	}

	@Test
	public void roleDataWithAMissingKeySubmitsNothing() throws Exception {
		start();
		// roleCTime is left out, and the test expects neither the listener line nor a submission.
		proxy().getUserInfo(new JSONObject("{serverId:'s1',serverName:'一服',roleId:'r9',roleName:'剑客',roleLevel:'12',callType:'1'}"));
		assertFalse(printed().contains("提交角色数据成功"));
		assertFalse(logs("BELSANO").contains("submitServerAndRole"));
	}

	@Test
	public void logoutAnswersTheGameAndOpensANewSignIn() throws Exception {
		start();
		login("account-out", "secret");
		Dialog signIn = ShadowDialog.getLatestDialog();
		boolean[] loggedOut = new boolean[1];
		proxy().Logout(new JSONObject(), value -> loggedOut[0] = value == null);
		assertTrue(loggedOut[0]);
		assertFalse(NB.getInstance().isLogined());
		assertEquals("", NB.getInstance().getPFUid());
		// Logout opens a fresh sign-in dialog rather than showing the old one again.
		assertNotSame(signIn, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void switchUserAnswersNull() throws Exception {
		start();
		boolean[] answered = new boolean[1];
		proxy().SwitchUser(new JSONObject(), value -> answered[0] = value == null);
		assertTrue(answered[0]);
	}
}
