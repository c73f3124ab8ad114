/*
 * Checks what MainActivity hands the engine at launch: the logged engine options and the game URL,
 * whose query carries a JSON ro_params object, the app version and a channel id. It also checks
 * that the engine's view is the activity's content in a fullscreen window, and which values the
 * engine reads through RuntimeProxy.
 */
package com.alvador.ro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.belsano.helper.NBUtils;

import org.json.JSONObject;
import org.junit.Test;

import layaair.game.Market.GameEngine;

public class MainActivityTest extends AppCase {
	/**
	 * Takes the text between the first "option gameUrl=" and the end of that line. Without such a
	 * line the split fails with an index error.
	 */
	private Uri gameUrl() {
		return Uri.parse(logs("GameEngine").split("option gameUrl=")[1].split("\n")[0]);
	}

	@Test
	public void theEngineGetsTheGameUrlAndItsViewIsTheContent() throws Exception {
		launch();
		assertTrue(logs("GameEngine").startsWith("option localize=false\n"));
		Uri url = gameUrl();
		JSONObject platform = new JSONObject(url.getQueryParameter("ro_params"));
		assertEquals("1010001", platform.getString("chid"));
		assertEquals("1025", platform.getString("gameId"));
		assertEquals("1.0.0", url.getQueryParameter("appver"));
		// appver must match the installed package's version as NBUtils reads it, not just the
		// literal.
		assertEquals(NBUtils.getVersion(activity), url.getQueryParameter("appver"));
		assertEquals("cm101", url.getQueryParameter("channelId"));
		assertSame(GameEngine.getInstance().game_plugin_get_view(), ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}

	@Test
	public void anEmptyChannelIsCm01() throws Exception {
		// An empty channel meta-data value turns the default cm101 into cm01.
		setMetaData("BELSANO_EXTRA_CHID", "");
		launch();
		assertEquals("cm01", gameUrl().getQueryParameter("channelId"));
	}

	@Test
	public void engineValues() {
		launch();
		RuntimeProxy proxy = proxy();
		// cachedir is the parent of the cache directory with a trailing slash. The expansion paths
		// are empty and an unknown key gives null.
		assertEquals(activity.getCacheDir().getParent() + "/", proxy.laya_get_value("cachedir"));
		assertEquals("", proxy.laya_get_value("ExpansionMainPath"));
		assertEquals("", proxy.laya_get_value("ExpansionPatchPath"));
		assertNull(proxy.laya_get_value("Unknown"));
	}
}
