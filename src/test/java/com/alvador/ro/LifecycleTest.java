/*
 * Checks that activity lifecycle calls reach the SDK, the engine and the game's script hooks, that
 * three idle minutes dim the window, and how the update check behaves online and offline. Each
 * test launches MainActivity through AppCase and drives it with the Robolectric controller or with
 * direct calls. It then reads the log lines kept under each tag (ConchJNI, GameEngine, TeaAgent,
 * NB, Unicorn) to see which hooks ran and in what order. The dimming test moves the main looper's
 * clock forward instead of waiting.
 */
package com.alvador.ro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.belsano.main.NB;
import com.belsano.manifest.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import layaair.game.Market.GameEngine;

public class LifecycleTest extends AppCase {
	@Test
	public void lifecycleReachesTheSdkTheEngineAndTheGamesHooks() throws Exception {
		start();
		controller.pause();
		// A pause before any login leaves the ConchJNI log empty, so the game's onPause hook is
		// expected only once a player is logged in.
		assertEquals("", logs("ConchJNI"));
		controller.resume();
		login("lifecycle", "secret");
		// Kept from before the pause so its visibility can be read after it.
		View bar = window(R.id.nb_sdk_bar_btn);
		controller.pause();
		// Exact equality proves that the earlier pause logged nothing here and this one logged a
		// single line.
		assertEquals("Hummingbird.WindowMgr.getInstance().onPause();\n", logs("ConchJNI"));
		assertEquals(View.INVISIBLE, bar.getVisibility());
		assertEquals(View.INVISIBLE, window(R.id.nb_sdk_half_bar_btn).getVisibility());
		// Runs onStop, onRestart, onStart and onResume in that order.
		controller.stop().restart().resume();
		assertTrue(logs("ConchJNI").endsWith("onPause();\nHummingbird.WindowMgr.getInstance().onResume();\n"));
		assertEquals(View.VISIBLE, bar.getVisibility());
		// Both pauses reach the engine, including the one before login that the ConchJNI hook did
		// not see.
		assertTrue(logs("GameEngine").endsWith("pause\nresume\npause\nresume\n"));
		// TeaAgent lines carry the activity's string form, so the activity itself is concatenated
		// into the expected text.
		assertTrue(logs("TeaAgent").endsWith("onPause " + activity + "\nonResume " + activity + "\n"));
		controller.newIntent(new Intent(activity, MainActivity.class));
		controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
		activity.onActivityResult(7, Activity.RESULT_OK, null);
		activity.onAttachedToWindow();
		// (?s) lets .* span newlines. The pattern fixes the order of the NB lines and skips the
		// text after onNewIntent: and onConfigurationChanged:. The -1 is Activity.RESULT_OK.
		assertTrue(logs("NB").matches("(?s).*onPause\n.*onStop\nonRestart\nonStart\nonResume\nonNewIntent:.*"
				+ "onConfigurationChanged:.*onActivityResult:7,-1\nonAttachedToWindow\n"));
		activity.finish();
		assertTrue(logs("NB").endsWith("finish\n"));
		// Finishing removes the floating bar window.
		assertNull(window(R.id.nb_sdk_bar_btn));
		// After this the activity is destroyed, so AppCase.destroy skips its own teardown.
		controller.pause().stop().destroy();
		assertTrue(logs("GameEngine").endsWith("destroy\n"));
		assertTrue(logs("Unicorn").endsWith("clearCache\n"));
		// Destroying the activity leaves the SDK no longer inited.
		assertFalse(NB.getInstance().isInited());
	}

	/**
	 * Sends one ACTION_DOWN at (10, 10) through the activity and returns whether the dispatch
	 * consumed it.
	 */
	private boolean touch() {
		return activity.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	@Test
	public void threeMinutesWithoutATouchDimTheWindowAndTheNextTouchIsSwallowed() throws Exception {
		launch();
		float start = activity.getWindow().getAttributes().screenBrightness;
		int[] reached = new int[1];
		// Counts each ACTION_DOWN that reaches the engine's view. After the increment the count is
		// above zero, so the listener consumes every event.
		GameEngine.getInstance().game_plugin_get_view().setOnTouchListener((view, event) -> event.getAction() != MotionEvent.ACTION_DOWN || ++reached[0] > 0);
		touch();
		assertEquals(1, reached[0]);
		// Timeline: a touch at 0, another at 2 minutes, then 4 minutes elapsed but only 2 since
		// the last touch, so nothing is dimmed yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		touch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		// The expected brightness is the starting value truncated to an int and divided by 255.
		// The delta of 0 demands exact equality.
		assertEquals((int) start / 255f, activity.getWindow().getAttributes().screenBrightness, 0f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		// Three minutes have now passed since the last touch, so the window is dimmed to 1/255.
		assertEquals(1 / 255f, activity.getWindow().getAttributes().screenBrightness, 0f);
		// The first touch while dimmed is not consumed and never reaches the engine: the count
		// stays at 2.
		assertFalse(touch());
		assertEquals(2, reached[0]);
		// That swallowed touch restores the earlier brightness.
		assertEquals((int) start / 255f, activity.getWindow().getAttributes().screenBrightness, 0f);
		// Later touches reach the engine again.
		touch();
		assertEquals(3, reached[0]);
	}

	@Test
	public void theUpdateCheckStartsTheEngineWhenOnline() throws Exception {
		launch();
		GameEngine engine = GameEngine.getInstance();
		activity.onActivityResult(MainActivity.AR_CHECK_UPDATE, Activity.RESULT_OK, null);
		// While online, the update result replaces the engine instance.
		assertTrue(engine != GameEngine.getInstance());
		// Splitting on the marker and subtracting one counts its occurrences: one gameUrl line
		// from launch and one from the restart.
		assertEquals(2, logs("GameEngine").split("option gameUrl=").length - 1);
	}

	@Test
	public void offlineTheUpdateCheckOffersTheNetworkSettingsOrCloses() throws Exception {
		launch();
		// With no active network the update check sees the device as offline.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		activity.onActivityResult(MainActivity.AR_CHECK_UPDATE, Activity.RESULT_OK, null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("连接失败，请检查网络或与开发商联系", shadowOf(dialog).getTitle().toString());
		// The positive button opens the wireless settings for a result under the same request
		// code, so coming back re-runs the check.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs anything the click posted to the main looper before the started activity is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.intent.getAction());
		assertEquals(MainActivity.AR_CHECK_UPDATE, settings.requestCode);

		// A cancelled result while still offline shows the dialog again. Its negative button
		// finishes the activity.
		activity.onActivityResult(MainActivity.AR_CHECK_UPDATE, Activity.RESULT_CANCELED, null);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
