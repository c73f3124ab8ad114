package layaair.game.Market;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;

/**
 * Stand-in for the LayaAir game engine (the engine and its scenes are not rebuilt). It keeps the
 * options and the runtime proxy it is given, logs them under the tag "GameEngine", and hands back a
 * plain view in place of the game's.
 */
public class GameEngine implements IPlugin {
	private static final String TAG = "GameEngine";
	private static GameEngine sInstance;
	private final Map<String, String> mOptions = new HashMap<String, String>();
	private final View mView;
	private IPluginRuntimeProxy mProxy;

	public GameEngine(Context context) {
		mView = new FrameLayout(context);
		sInstance = this;
	}

	public static GameEngine getInstance() {
		return sInstance;
	}

	public IPluginRuntimeProxy getRuntimeProxy() {
		return mProxy;
	}

	@Override
	public void game_plugin_set_runtime_proxy(IPluginRuntimeProxy proxy) {
		mProxy = proxy;
	}

	@Override
	public void game_plugin_set_option(String key, String value) {
		mOptions.put(key, value);
		Log.i(TAG, "option " + key + "=" + value);
	}

	@Override
	public void game_plugin_init(int threadMode) {
		Log.i(TAG, "init " + threadMode + ": loading " + mOptions.get("gameUrl"));
	}

	@Override
	public View game_plugin_get_view() {
		return mView;
	}

	@Override
	public void game_plugin_onPause() {
		Log.i(TAG, "pause");
	}

	@Override
	public void game_plugin_onResume() {
		Log.i(TAG, "resume");
	}

	@Override
	public void game_plugin_onDestory() {
		Log.i(TAG, "destroy");
	}
}
