package com.alvador.ro;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.belsano.helper.NBUtils;
import com.belsano.main.ConstNB;
import com.belsano.main.NB;
import com.belsano.manifest.R;
import com.belsano.server.NBPlatformServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import layaair.game.Market.GameEngine;

/**
 * Starts the app as Android does (Robolectric creates BELSANOApplication from the manifest and
 * launches MainActivity) against the stand-in NB platform server at the manifest's address, and
 * drives it as the engine and the player would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	protected static final String PFID = "30001";
	protected static final String KEFU_APPKEY = "kefu-" + ConstNB.GAME_ID;
	/**
	 * Started on first use and kept for the rest of the run. Every test class in the JVM shares
	 * it, and nothing here stops it.
	 */
	static NBPlatformServer server;
	/**
	 * Taken at class load, before any test replaces System.out, so the tee below still reaches the
	 * console and destroy() can put it back.
	 */
	private static final PrintStream STDOUT = System.out;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	/**
	 * What the app prints is shown and kept for printed().
	 */
	@Before
	public void capturePrinted() throws Exception {
		// Every byte goes both to the buffer and to the real console. Autoflush is on so each
		// println shows at once.
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				printed.write(b);
				STDOUT.write(b);
			}
		}, true, "UTF-8"));
	}

	protected String printed() {
		// Decoded as UTF-8 because the stream above encodes that way. Another charset would garble
		// the Chinese messages the app prints.
		return printed.toString(StandardCharsets.UTF_8);
	}

	protected static NBPlatformServer server() throws Exception {
		if (server == null) {
			// Only the port is taken from the manifest address, so the server listens where the
			// app will connect.
			URI address = URI.create(NBUtils.getMetaData(RuntimeEnvironment.getApplication(), "BELSANO_EXTRA_NB_SERVER"));
			server = new NBPlatformServer(address.getPort(), ConstNB.GAME_ID, PFID, KEFU_APPKEY);
			server.start();
		}
		return server;
	}

	/**
	 * Changes a meta-data value of the installed app, as another build of it would have.
	 */
	protected static void setMetaData(String key, Object value) throws Exception {
		Bundle metaData = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData;
		// Integers are stored as int. Every other value is cast to String, so any other type
		// throws ClassCastException.
		metaData.remove(key);
		if (value instanceof Integer) {
			metaData.putInt(key, (Integer) value);
		} else {
			metaData.putString(key, (String) value);
		}
	}

	protected MainActivity launch() {
		// setup() takes the activity through create, start, postCreate, resume and visible.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		return activity;
	}

	/**
	 * Launches the app with the server up and waits until the SDK is inited.
	 */
	protected RuntimeProxy start() throws Exception {
		server();
		launch();
		// The server answers on other threads, so this waits by running the main looper rather
		// than sleeping once.
		await(() -> NB.getInstance().isInited());
		return proxy();
	}

	protected RuntimeProxy proxy() {
		return (RuntimeProxy) GameEngine.getInstance().getRuntimeProxy();
	}

	/**
	 * Logs in through RuntimeProxy as the engine does, signing in on the dialog.
	 */
	protected JSONObject login(String name, String password) {
		// A one-element array lets the lambda hand its value back.
		JSONObject[] result = new JSONObject[1];
		proxy().Login(new JSONObject(), value -> result[0] = value);
		// This must come after Login, because Login opens the dialog that signIn fills.
		signIn(name, password);
		await(() -> result[0] != null);
		return result[0];
	}

	protected void signIn(String name, String password) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.username)).setText(name);
		((EditText) dialog.findViewById(R.id.password)).setText(password);
		dialog.findViewById(R.id.loginBtn).performClick();
	}

	/**
	 * The floating window that holds the view with this id.
	 */
	protected static View window(int id) {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (view.findViewById(id) != null) {
				return view;
			}
		}
		// Null when no floating window holds the id, for example before login or after the ball is
		// hidden.
		return null;
	}

	/**
	 * Runs the main looper until the condition holds: the server answers on other threads.
	 */
	protected static void await(BooleanSupplier condition) {
		// Gives up after 10 seconds, which is about 1000 rounds of 10 ms.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Posted callbacks run before each check, so an answer already delivered is seen
			// without sleeping.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}

	/**
	 * What was logged under the tag, one message a line.
	 */
	protected static String logs(String tag) {
		StringBuilder text = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			text.append(item.msg).append('\n');
		}
		return text.toString();
	}

	@After
	public void destroy() {
		System.setOut(STDOUT);
		// A test that never launched leaves controller null. An activity that is already destroyed
		// must not be taken down twice.
		if (controller != null && !activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}
}
