package layaair.game.browser;

import android.util.Log;

/**
 * Stand-in for the LayaAir engine's script bridge: there is no script engine, so the script is
 * logged under the tag "ConchJNI".
 */
public class ConchJNI {
	public static void RunJS(String script) {
		Log.i("ConchJNI", script);
	}
}
