/*
 * Tests the floating ball that appears after login. It sits in an overlay window beside a half
 * ball that replaces it after five idle seconds. Both are found through AppCase.window, which
 * searches the window manager's views for the id. Touch events are dispatched straight to the ball
 * view at given coordinates; a down and up without moves is a tap that toggles the menu. Dragging
 * snaps the ball to the nearer screen edge and decides which side the menu aligns to. Other tests
 * cover the menu's entries, red dots tied to the unread count from Unicorn, and opening the
 * service from a notification intent.
 */
package com.belsano.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.alvador.ro.AppCase;
import com.alvador.ro.MainActivity;
import com.belsano.helper.NBUtils;
import com.belsano.manifest.R;
import com.qiyukf.unicorn.api.Unicorn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class NBPopTest extends AppCase {
	private static void touch(View view, int action, float x, float y) {
		// Down time and event time are both now, and the metaState is 0.
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
	}

	private View ball() {
		// Looked up afresh on each call rather than kept.
		return window(R.id.nb_sdk_bar_btn).findViewById(R.id.nb_sdk_bar_btn);
	}

	private void tap(float x, float y) {
		// A down then an up at the same point, with no move between.
		touch(ball(), MotionEvent.ACTION_DOWN, x, y);
		touch(ball(), MotionEvent.ACTION_UP, x, y);
	}

	private View menu() {
		// The menu lives inside the ball's window.
		return window(R.id.nb_sdk_bar_btn).findViewById(R.id.nb_sdk_bar_menu_layout);
	}

	@Test
	public void theBallShowsAfterLoginTurnsHalfWhenIdleAndItsMenuWorks() throws Exception {
		start();
		// No ball before login.
		assertNull(window(R.id.nb_sdk_bar_btn));
		login("pop-player", "secret");
		View bar = window(R.id.nb_sdk_bar_btn);
		View halfBar = window(R.id.nb_sdk_half_bar_btn);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(View.INVISIBLE, halfBar.getVisibility());
		// An overlay window type, as opposed to a child of the activity's window.
		assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) bar.getLayoutParams()).type);

		// After five idle seconds the half ball replaces the full one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(View.INVISIBLE, bar.getVisibility());
		assertEquals(View.VISIBLE, halfBar.getVisibility());
		// Touching the half ball brings the full ball back.
		touch(halfBar.findViewById(R.id.nb_sdk_half_bar_btn), MotionEvent.ACTION_DOWN, 5, 100);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(View.INVISIBLE, halfBar.getVisibility());
		touch(ball(), MotionEvent.ACTION_DOWN, 20, 100);
		// While the ball is held down, five seconds pass without it turning into the half ball.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(View.VISIBLE, bar.getVisibility());
		// Releasing without a move opens the menu.
		touch(ball(), MotionEvent.ACTION_UP, 20, 100);
		assertEquals(View.VISIBLE, menu().getVisibility());
		// The service entry opens Unicorn and closes the menu. Its product string is the app name
		// and version, then the game id and the player's uid.
		bar.findViewById(R.id.kefuFlayout).performClick();
		assertEquals(View.GONE, menu().getVisibility());
		assertTrue(logs("Unicorn").contains("open 返回 uri= title= product=xjwyfzb1.0.0|game_id:1025|uid:" + NB.getInstance().getPFUid()));

		tap(20, 100);
		// The strategy entry starts StrategyActivity. The test builds it from the started intent
		// to read its WebView's URL.
		bar.findViewById(R.id.strategyFlayout).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(StrategyActivity.class.getName(), started.getComponent().getClassName());
		StrategyActivity strategy = Robolectric.buildActivity(StrategyActivity.class, started).setup().get();
		String url = shadowOf((WebView) strategy.findViewById(R.id.webView1)).getLastLoadedUrl();
		assertEquals(NBUtils.getMetaData(activity, "BELSANO_EXTRA_NB_SERVER") + "page/strategy", url);

		tap(20, 100);
		// Hide removes both windows.
		bar.findViewById(R.id.hideFlayout).performClick();
		assertNull(window(R.id.nb_sdk_bar_btn));
		assertNull(window(R.id.nb_sdk_half_bar_btn));
	}

	@Test
	public void aDraggedBallSnapsToTheNearestEdgeAndItsMenuOpensTowardTheCentre() throws Exception {
		start();
		login("pop-drag", "secret");
		View bar = window(R.id.nb_sdk_bar_btn);
		// The drop point, 20 px from the right edge, is nearer the right side.
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		touch(ball(), MotionEvent.ACTION_DOWN, 20, 100);
		// The drag passes a midpoint before reaching the edge.
		touch(ball(), MotionEvent.ACTION_MOVE, 120, 200);
		touch(ball(), MotionEvent.ACTION_MOVE, width - 20, 200);
		touch(ball(), MotionEvent.ACTION_UP, width - 20, 200);
		// Looked up again, so the check reads whichever window holds the ball after the drop.
		bar = window(R.id.nb_sdk_bar_btn);
		// Snapped to x = width, the right edge. The half ball's window follows to the same x.
		assertEquals(width, ((WindowManager.LayoutParams) bar.getLayoutParams()).x);
		assertEquals(width, ((WindowManager.LayoutParams) window(R.id.nb_sdk_half_bar_btn).getLayoutParams()).x);
		tap(width - 20, 200);
		RelativeLayout.LayoutParams menuParams = (RelativeLayout.LayoutParams) menu().getLayoutParams();
		// On the right edge the menu aligns to the parent's right, opening toward the centre, and
		// not to its left.
		assertNotEquals(0, menuParams.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
		assertEquals(0, menuParams.getRules()[RelativeLayout.ALIGN_PARENT_LEFT]);
		tap(width - 20, 200);
		assertEquals(View.GONE, menu().getVisibility());

		touch(ball(), MotionEvent.ACTION_DOWN, width - 20, 200);
		touch(ball(), MotionEvent.ACTION_MOVE, width - 120, 300);
		touch(ball(), MotionEvent.ACTION_MOVE, 40, 300);
		touch(ball(), MotionEvent.ACTION_UP, 40, 300);
		// Dropped at x = 40, nearer the left, it snaps to x = 0.
		assertEquals(0, ((WindowManager.LayoutParams) window(R.id.nb_sdk_bar_btn).getLayoutParams()).x);
		tap(40, 300);
		menuParams = (RelativeLayout.LayoutParams) menu().getLayoutParams();
		// On the left edge the alignment flips to the parent's left.
		assertNotEquals(0, menuParams.getRules()[RelativeLayout.ALIGN_PARENT_LEFT]);
		assertEquals(0, menuParams.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
		// A second tap closes the menu before the next drag.
		tap(40, 300);

		touch(ball(), MotionEvent.ACTION_DOWN, 40, 300);
		touch(ball(), MotionEvent.ACTION_MOVE, 140, 300);
		touch(ball(), MotionEvent.ACTION_MOVE, width - 20, 300);
		touch(ball(), MotionEvent.ACTION_UP, width - 20, 300);
		// Dragging back from the left edge snaps to the right again.
		assertEquals(width, ((WindowManager.LayoutParams) window(R.id.nb_sdk_bar_btn).getLayoutParams()).x);
	}

	@Test
	public void redDotsFollowTheUnreadCount() throws Exception {
		start();
		login("pop-red", "secret");
		View bar = window(R.id.nb_sdk_bar_btn);
		View halfBar = window(R.id.nb_sdk_half_bar_btn);
		// With 2 unread, all three dots show: on the ball, on the service entry and on the half
		// ball.
		Unicorn.setUnreadCount(2);
		assertEquals(View.VISIBLE, bar.findViewById(R.id.barRed).getVisibility());
		assertEquals(View.VISIBLE, bar.findViewById(R.id.kefuRed).getVisibility());
		assertEquals(View.VISIBLE, halfBar.findViewById(R.id.halfBarRed).getVisibility());
		Unicorn.setUnreadCount(-1);
		// A negative count still shows the dot. Only 0 hides all three.
		assertEquals(View.VISIBLE, bar.findViewById(R.id.barRed).getVisibility());
		Unicorn.setUnreadCount(0);
		assertEquals(View.GONE, bar.findViewById(R.id.barRed).getVisibility());
		assertEquals(View.GONE, bar.findViewById(R.id.kefuRed).getVisibility());
		assertEquals(View.GONE, halfBar.findViewById(R.id.halfBarRed).getVisibility());
	}

	@Test
	public void aServiceNotificationOpensTheServiceAtInitAndOnNewIntent() throws Exception {
		// The server is started, but the activity is built by hand so it can get the notification
		// intent.
		server();
		Intent notification = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT.UNICORN", "message");
		controller = Robolectric.buildActivity(MainActivity.class, notification).setup();
		activity = controller.get();
		// Init opens the service with a null uri.
		await(() -> logs("Unicorn").contains("open 返回 uri=null"));
		// The extra is removed from the activity's intent once handled.
		assertTrue(!activity.getIntent().hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT.UNICORN"));
		controller.newIntent(notification);
		// Delivering the same notification as a new intent opens the service a second time.
		assertEquals(2, logs("Unicorn").split("open 返回").length - 1);
	}
}
