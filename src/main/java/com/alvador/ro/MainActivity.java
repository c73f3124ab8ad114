/*
 * Runs the game engine full screen and forwards the activity lifecycle to it and to PoolSdkHelper.
 * onCreate starts the brightness state and initializes a RuntimeProxy. initEngine then hands that
 * proxy to a new GameEngine, points it at the game page and installs its view, after which isLoad
 * lets lifecycle calls reach the engine. A separate network and update check runs from
 * onActivityResult and can end in initEngine again or in finish. Touches restart a three-minute
 * timer that dims the window.
 */
package com.alvador.ro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;

import com.alvador.fengniao.sdk.framework.PoolSdkHelper;
import com.belsano.helper.NBUtils;
import com.belsano.main.BELSANO;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import layaair.autoupdateversion.AutoUpdateAPK;
import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;
import layaair.game.Market.GameEngine;
import layaair.game.browser.ConchJNI;
import layaair.game.config.config;

public class MainActivity extends Activity {
	/**
	 * Serves both as the request code for the settings screen and as the update result that means
	 * start the engine; the two uses meet in onActivityResult and checkApkUpdate.
	 */
	public static final int AR_CHECK_UPDATE = 1;
	private IPlugin mPlugin = null;
	private IPluginRuntimeProxy mProxy = null;
	/**
	 * Set only at the end of initEngine; lifecycle forwards to mPlugin check it, so a pause or
	 * destroy before the engine exists skips the engine.
	 */
	boolean isLoad = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// maxLight is the window's brightness override at creation; with no override it is
		// negative, so re-applying it keeps the system brightness.
		lightHandler = new Handler(Looper.getMainLooper());
		maxLight = getLightness();

		mProxy = new RuntimeProxy(this);
		// Initialized before initEngine because the engine is handed this proxy; logins requested
		// before the SDK is ready are queued inside it.
		mProxy.Init();
		
		initEngine();
	}
	
	
	public void initEngine() {	
		// 对平台信息进行URL编码
		String roParams = "";
		try {
			roParams = URLEncoder.encode(PoolSdkHelper.getPlatformInfo(this), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		mPlugin = new GameEngine(this);
		mPlugin.game_plugin_set_runtime_proxy(mProxy);// 设置游戏引擎内部支持的相关接口
		mPlugin.game_plugin_set_option("localize", "false");				
		// channelId is the literal cm followed by getCid, e.g. a channel id of 12345 gives cm123.
		mPlugin.game_plugin_set_option("gameUrl", "https://cdn.portal.example/channel/cm/index.html?native=1&versionType=2&ro_params="+ roParams+"&appver="+NBUtils.getVersion(this)+"&channelId=cm"+getCid(this));
		mPlugin.game_plugin_init(3);//初始化并启动游戏
		View gameView = mPlugin.game_plugin_get_view();//获取游戏VIEW
		setContentView(gameView);
		isLoad = true;
	}



	private String getCid(Context context) {
		String cid = NBUtils.getCHID(context);
		// An empty id maps to 01, otherwise the first three characters are kept; an id shorter
		// than three makes substring throw, so it is returned whole, e.g. 12 stays 12.
		if (!cid.equals("")) {
			try {
				cid = cid.substring(0, 3);
			} catch (Exception e) {
			}
		} else {
			cid = "01";
		}
		return cid;
	}

	boolean isExit = false;
	boolean hasPause = false;//判断游戏在后台

	public boolean isOpenNetwork(Context context) {
		if (config.GetInstance().m_bCheckNetwork) {
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connManager.getActiveNetworkInfo() == null || !connManager.getActiveNetworkInfo().isAvailable() || !connManager.getActiveNetworkInfo().isConnected()) {
				return false;
			} else {
				return true;
			}
		}

		return true;
	}

	public void settingNetwork(final Context context, final int p_nType) {
		AlertDialog.Builder pBuilder = new AlertDialog.Builder(context);
		pBuilder.setTitle("连接失败，请检查网络或与开发商联系").setMessage("是否对网络进行设置?");
		pBuilder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface p_pDialog, int which)
			{
				Intent intent;
				// p_nType becomes the request code, so returning from settings with
				// AR_CHECK_UPDATE reruns the update check in onActivityResult.
				try {
					String sdkVersion = Build.VERSION.SDK;
					// The SDK string is parsed as an integer; above level 10 the generic wireless
					// settings action is used, older platforms get an explicit settings component.
					if (Integer.valueOf(sdkVersion).intValue() > 10) {
						intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
					} else {
						intent = new Intent();
						ComponentName comp = new ComponentName("com.android.settings",
								"com.android.settings.WirelessSettings");
						intent.setComponent(comp);
						intent.setAction("android.intent.action.VIEW");
					}
					((Activity) context).startActivityForResult(intent, p_nType);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Declining closes the activity, and the finish override also calls BELSANO.finish.
		pBuilder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				((Activity) context).finish();
			}
		});
		AlertDialog alertdlg = pBuilder.create();
		alertdlg.setCanceledOnTouchOutside(false);
		alertdlg.show();
	}

	public void checkApkUpdate(final Context context, final ValueCallback<Integer> callback) {
		//检查网络
		if (isOpenNetwork(context)) {
			// A missing IsHandleUpdateAPK property counts as 0; any other value hands the check to
			// AutoUpdateAPK, which forwards its result to the caller.
			if (!"0".equals(config.GetInstance().getProperty("IsHandleUpdateAPK", "0"))) {
				//java内自动下载更新
				Log.e("0", "==============Java流程 checkApkUpdate");
				new AutoUpdateAPK(context, new ValueCallback<Integer>() {

					@Override
					public void onReceiveValue(Integer integer) {
						Log.e("", ">>>>>>>>>>>>>>>>>>");
						callback.onReceiveValue(integer);
					}
				});
			} else {
				Log.e("0", "==============Java流程 checkApkUpdate 不许要自己管理update");
				callback.onReceiveValue(AR_CHECK_UPDATE);// 默认不许要更新
			}
		} else {
			// With no network the callback is not called here; the flow resumes only when the
			// settings screen returns a result.
			settingNetwork(context, MainActivity.AR_CHECK_UPDATE);//跳转到wifi设置
		}
	}


	public void checkApkUpdate(final Context context) {
		// The config is loaded from the packaged config.ini first because isOpenNetwork and the
		// update property both read it.
		InputStream inputstream = this.getClass().getResourceAsStream("/assets/config.ini");
		config.GetInstance().init(inputstream);
		checkApkUpdate(context, new ValueCallback<Integer>() {

			@Override
			public void onReceiveValue(Integer integer) {
				// A result of 1 starts the engine again; any other value closes the activity.
				if (integer == AR_CHECK_UPDATE) {
					initEngine();
				} else {
					finish();
				}
			}
		});
	}

	private Handler lightHandler;
	private float currentLight;
	private float maxLight;
	/**
	 * 180000 ms without touches before the window dims.
	 */
	private long delayTime = 3 * 60 * 1000;//3分钟后变黑

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When dimmed, the touch only restores brightness and restarts the timer; returning false
		// keeps it from reaching the game view.
		if (currentLight == 1) {
			startSleepTask();
			return false;
		}

		startSleepTask();
		return super.dispatchTouchEvent(ev);
	}

	private float getLightness() {
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		return layoutParams.screenBrightness;
	}

	private void setLightness(int light) {
		currentLight = light;
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		// Levels are on a 0 to 255 scale, so the sleep level 1 gives about 0.004, the dimmest
		// non-zero brightness.
		layoutParams.screenBrightness = light / 255f;
		getWindow().setAttributes(layoutParams);
	}

	Runnable sleepWindowTask = new Runnable() {
		public void run() {
			setLightness(1);
		}
	};

	private void startSleepTask() {
		setLightness((int) maxLight);
		// The pending dim is removed before posting, so only one is queued and each touch pushes
		// the dim back by the full delay.
		stopSleepTask();
		lightHandler.postDelayed(sleepWindowTask, delayTime);
	}

	private void stopSleepTask() {
		lightHandler.removeCallbacks(sleepWindowTask);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == AR_CHECK_UPDATE) {
			checkApkUpdate(this);
		}
		PoolSdkHelper.onActivityResult(requestCode, resultCode, intent);
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		PoolSdkHelper.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		PoolSdkHelper.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		PoolSdkHelper.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isLoad) {
			mPlugin.game_plugin_onPause();
		}
		PoolSdkHelper.onPause();
		// JS pause is sent only after the game has asked to log in, and hasPause records it so
		// onResume sends the matching resume once.
		if (GameEngine.getInstance().getRuntimeProxy().getHasCallLogin()) {
			hasPause = true;
			ConchJNI.RunJS("Hummingbird.WindowMgr.getInstance().onPause();");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isLoad) {
			mPlugin.game_plugin_onResume();
		}
		PoolSdkHelper.onResume();
		if (hasPause) {
			ConchJNI.RunJS("Hummingbird.WindowMgr.getInstance().onResume();");
			hasPause = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isLoad) {
			mPlugin.game_plugin_onDestory();
		}
		stopSleepTask();
		PoolSdkHelper.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		PoolSdkHelper.onNewIntent(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		PoolSdkHelper.onConfigurationChanged(newConfig);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		BELSANO.getInstance().onAttachedToWindow();
	}

	@Override
	public void finish() {
		super.finish();
		BELSANO.getInstance().finish();
	}
}
