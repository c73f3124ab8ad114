package layaair.autoupdateversion;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;

/**
 * Stand-in for the LayaAir engine's APK updater and its update server, which can't be had: there is
 * never a newer APK, so it answers 1 (no update, go on into the game) on the main thread.
 */
public class AutoUpdateAPK {
	public AutoUpdateAPK(Context context, final ValueCallback<Integer> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onReceiveValue(1);
			}
		});
	}
}
