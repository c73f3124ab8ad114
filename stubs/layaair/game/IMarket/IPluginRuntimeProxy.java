package layaair.game.IMarket;

import android.os.Bundle;
import android.webkit.ValueCallback;

import org.json.JSONObject;

/**
 * Stand-in for the LayaAir engine's runtime proxy interface: the calls that the game's scripts make
 * into the app, as RuntimeProxy implements them.
 */
public interface IPluginRuntimeProxy {
	boolean getHasCallLogin();

	boolean laya_set_value(String key, Object value);

	Object laya_get_value(String key);

	void laya_stop_game_engine();

	Object laya_invoke_Method(String method, Bundle param);

	void Init();

	void Login(JSONObject jsonObj, ValueCallback<JSONObject> callback);

	void getUserInfo(JSONObject jsonObj);

	void Logout(JSONObject jsonObj, ValueCallback<JSONObject> callback);

	void Pay(JSONObject jsonObj, ValueCallback<JSONObject> callback);

	void SwitchUser(JSONObject jsonObj, ValueCallback<JSONObject> callback);

	void PushIcon(JSONObject jsonObj, ValueCallback<JSONObject> callback);

	void Share(JSONObject jsonObj, ValueCallback<JSONObject> callback);

	void OpenBBS(JSONObject jsonObj, ValueCallback<JSONObject> callback);

	void GetFriendsList(JSONObject jsonObj, ValueCallback<JSONObject> callback);

	void SendMessageToPlatform(JSONObject jsonObj, ValueCallback<JSONObject> callback);
}
