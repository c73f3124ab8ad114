/*
 * Groups setup through an NBResult, account and pay calls, page openers, bindPhone and forwards
 * for the Activity lifecycle.
 */
package com.belsano.helper;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.Map;

/**
 * What the game calls on the BELSANO SDK.
 */
public interface BELSANOInterface {
	void registerListener(Context context, NBResult gameNBResult);

	void init(Context context, NBResult gameNBResult);

	void login();

	/**
	 * submitType separates entering, creating and levelling up; PoolSdkHelper fills the map with
	 * keys such as serverId and roleCTime, all as text.
	 */
	void submitServerAndRole(NBServerRoleSubmitTypes submitType, Map<String, String> info);

	void pay(NBPayInfo payInfo);

	void logout();

	void switchAccount();

	void exit();

	void openForum();

	void openUserCenter();

	boolean isExitGame();

	void bindPhone();

	void onStart();

	void onRestart();

	void onPause();

	void onResume();

	void onStop();

	void onDestory();

	void finish();

	void onNewIntent(Intent intent);

	void onAttachedToWindow();

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onConfigurationChanged(Configuration newConfig);
}
