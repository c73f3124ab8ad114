/*
 * Bridges calls from the game engine to PoolSdkHelper: the account, role, pay and message methods
 * read a JSONObject from the game, copy its fields into SDK info objects, and turn SDK results
 * back into JSONObjects for the game's ValueCallback. Init must run first, as it registers the
 * init and logout listeners. A Login that arrives before the init callback reports success is
 * stored and replayed from that callback, and the init message is kept as pfid for every login
 * result. Several engine hooks here return fixed values or do nothing.
 */
package com.alvador.ro;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.ValueCallback;

import com.alvador.fengniao.sdk.framework.PoolExpansionListener;
import com.alvador.fengniao.sdk.framework.PoolLoginInfo;
import com.alvador.fengniao.sdk.framework.PoolLoginListener;
import com.alvador.fengniao.sdk.framework.PoolLogoutListener;
import com.alvador.fengniao.sdk.framework.PoolPayInfo;
import com.alvador.fengniao.sdk.framework.PoolPayListener;
import com.alvador.fengniao.sdk.framework.PoolRoleInfo;
import com.alvador.fengniao.sdk.framework.PoolRoleListener;
import com.alvador.fengniao.sdk.framework.PoolSDKCallBackListener;
import com.alvador.fengniao.sdk.framework.PoolSdkHelper;
import com.belsano.main.BELSANO;

import layaair.game.IMarket.IPluginRuntimeProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class RuntimeProxy  implements IPluginRuntimeProxy {
	private Activity mActivity = null;
	private boolean isInitSuc = false;
	/**
	 * Set by the first Login call and never cleared; getHasCallLogin exposes it.
	 */
	private boolean hasCallLogin = false;
	/**
	 * Hold only the latest Login made before init success; a second early call overwrites them.
	 */
	private JSONObject loginParam = null;
	private ValueCallback<JSONObject> loginCallback = null;
	private ValueCallback<JSONObject> logoutCallback = null;
	/**
	 * The message from the init success callback, added to every login result; null until then.
	 */
	private String pfid = null;
	
	public RuntimeProxy(Activity mainActivity) {
		mActivity = mainActivity;
	}

	@Override
	public boolean getHasCallLogin(){
		return hasCallLogin;
	}
	
	@Override
	public boolean laya_set_value(String key, Object value) {
		return false;
	}

	public String getCacheDir() {
		//返回上一级Cache目录，用于Data
		String[] vString = mActivity.getCacheDir().toString().split("/");
		String sNewCache = "";
		for (int i = 0; i < vString.length - 1; i++) {
			sNewCache += vString[i];
			sNewCache += "/";
		}

		return sNewCache;
	}
	
	public String getExpansionMainPath(){
		return "";
	}
	
	public String getExpansionPatchPath(){
		return "";
	}
	@Override
	public Object laya_get_value(String key) {
		Object value = null;
		// Keys match without case; an unrecognized key yields null.
		if (key.equalsIgnoreCase("CacheDir")) {
			value = getCacheDir();
		}else if(key.equalsIgnoreCase("ExpansionMainPath")){
			value = getExpansionMainPath();
		}else if(key.equalsIgnoreCase("ExpansionPatchPath")){
			value = getExpansionPatchPath();
		}
		return value;
	}

	@Override
	public void laya_stop_game_engine() {

	}

	@Override
	public Object laya_invoke_Method(String method, Bundle param) {
		return null;
	}

	@Override
	public void Init() {
		PoolSdkHelper.init(mActivity, new PoolSDKCallBackListener() { //初始化调用，监听初始化结果
            @Override
            public void poolSdkCallBack(int code, String msg) {
            	System.out.println("Login callback: code:"+code+" | msg:"+msg);
                // Only code 11 marks init success; other codes are printed and ignored, so a
                // deferred login stays queued.
                switch (code) {
                    case 11: // 初始化成功
                    	isInitSuc = true;
                    	pfid = msg;
                    	if(hasCallLogin){
                    		// Replays the login the game requested before the SDK was ready.
                    		Login(loginParam,loginCallback);
                    	}
                        break;
                    default:
                        break;
                }
            }
        });
		PoolSdkHelper.setLogoutCallback(new PoolLogoutListener() {
            @Override
            public void onLogoutSuccess() {
            	// logoutCallback is assigned only in Logout, so this listener expects Logout to
            	// have run first; the game receives null as the logout signal.
            	logoutCallback.onReceiveValue(null);
            }
        });
	}

	@Override
	public void Login(JSONObject jsonObj, ValueCallback<JSONObject> callback) {
		hasCallLogin = true;
		// Before init success the call is stored for the init callback to replay instead of going
		// to the SDK.
		if(!isInitSuc){
			loginParam = jsonObj;
			loginCallback = callback;
		}else{
			PoolSdkHelper.login(jsonObj.toString(), new PoolLoginListener() {
		        @Override
		        public void onLoginSuccess(PoolLoginInfo poolLoginInfo) {
		        	String userType =  poolLoginInfo.getUserType();
                	String timestamp =  poolLoginInfo.getTimestamp();
                	String serverSign = poolLoginInfo.getServerSign();
                	String openId = poolLoginInfo.getOpenID();
                	System.out.println("登录成功"+"  userType = " + userType +"; timestamp = " +timestamp +"; openId = "+openId+"; pfid = " + pfid);
            		try {
                		JSONObject result = new JSONObject();
						// The result carries the SDK's login fields plus pfid from init.
						result.put("userType", userType);
						result.put("timestamp", timestamp);
						result.put("serverSign", serverSign);
						result.put("openId", openId);
						result.put("pfid", pfid);
                		callback.onReceiveValue(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
		        }
		        @Override
		        public void onLoginFailed(String errorMsg) {
                	// Failure is only printed; the game's callback is not invoked on this path.
                	System.out.println("登录失败"+"  = "+errorMsg);
		        }
		    });
		}
		
	}

	@Override
	public void getUserInfo(JSONObject jsonObj) {
		PoolRoleInfo poolRoleInfo = new PoolRoleInfo();
        try {
			// All seven keys are required: a missing one throws JSONException and no role data is
			// submitted.
			poolRoleInfo.setServerID(jsonObj.getString("serverId"));
			poolRoleInfo.setServerName(jsonObj.getString("serverName"));
			poolRoleInfo.setRoleID(jsonObj.getString("roleId"));
			poolRoleInfo.setRoleName(jsonObj.getString("roleName"));
			poolRoleInfo.setRoleLevel(jsonObj.getString("roleLevel"));
			// roleCTime arrives as a string and must parse as a decimal long.
			poolRoleInfo.setRoleCTime(Long.valueOf(jsonObj.getString("roleCTime")));
			poolRoleInfo.setCallType(jsonObj.getString("callType"));
			
			PoolSdkHelper.submitRoleData(poolRoleInfo, new PoolRoleListener() {
	            @Override
	            public void onRoleDataSuccess(String paramCustom) {
	                System.out.println("提交角色数据成功"+"  = "+paramCustom);
	            }
	        });
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void Logout(JSONObject jsonObj,ValueCallback<JSONObject> callback) {
		logoutCallback = callback;
		// The game's callback is not called here; it runs later from the logout listener set in
		// Init.
		PoolSdkHelper.switchAccount(mActivity);
		
	}

	@Override
	public void Pay(JSONObject jsonObj, ValueCallback<JSONObject> callback) {
		PoolPayInfo poolPayInfo = new PoolPayInfo();
		 try {
			// Game keys map onto SDK fields, with postAmount as the amount, the player fields as
			// the role and moneyType as the other info; all twelve must be present or pay is not
			// called.
			poolPayInfo.setAmount(jsonObj.getString("postAmount"));
			poolPayInfo.setServerID(jsonObj.getString("serverId"));
			poolPayInfo.setServerName(jsonObj.getString("serverName"));
			poolPayInfo.setRoleID(jsonObj.getString("playerId"));
			poolPayInfo.setRoleName(jsonObj.getString("playerName"));
			poolPayInfo.setRoleLevel(jsonObj.getString("playerLevel"));
			poolPayInfo.setProductID(jsonObj.getString("productId"));
			poolPayInfo.setProductName(jsonObj.getString("productName"));
			poolPayInfo.setProductDesc(jsonObj.getString("productDesc"));
			poolPayInfo.setExchange(jsonObj.getString("exchange"));
			poolPayInfo.setCustom(jsonObj.getString("custom"));
			poolPayInfo.setOtherInfo(jsonObj.getString("moneyType"));
			// The callback is not invoked; success and failure are only printed.
			PoolSdkHelper.pay(poolPayInfo, new PoolPayListener() {
	            @Override
	            public void onPaySuccess(String paramCustom) {
	                System.out.println("支付成功"+"  = "+paramCustom);
	            }
	            @Override
	            public void onPayFailed(String paramCustom,String errorMsg) {
                	System.out.println("支付失败"+"  = "+paramCustom+"; errorMsg = "+errorMsg);
	            }
	        });
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * If BELSANO reports an exit, the game exits. Otherwise the callback receives null.
	 */
	@Override
	public void SwitchUser(JSONObject jsonObj, ValueCallback<JSONObject> callback) {
		//切换用户
		if (BELSANO.getInstance().isExitGame())
			BELSANO.getInstance().exit();
		else
			callback.onReceiveValue(null);
	}

	@Override
	public void PushIcon(JSONObject jsonObj, ValueCallback<JSONObject> callback) {

	}

	@Override
	public void Share(JSONObject jsonObj, ValueCallback<JSONObject> callback) {
		
	}

	@Override
	public void OpenBBS(JSONObject jsonObj, ValueCallback<JSONObject> callback) {
		
	}

	@Override
	public void GetFriendsList(JSONObject jsonObj, ValueCallback<JSONObject> callback) {
		
	}

	@Override
	public void SendMessageToPlatform(JSONObject jsonObj, ValueCallback<JSONObject> callback) {
		try {
			// A missing diyType throws JSONException and nothing is sent.
			final String diyType = jsonObj.getString("diyType");
			// extData is optional and defaults to placeholder.
			String extData = "placeholder";
			
			if (jsonObj.has("extData")) {
				extData = jsonObj.getString("extData");
			}
			
			// The SDK gets one string joined by a bar, e.g. diyType share with no extData sends
			// share|placeholder; on success the game gets diyType back with the SDK's data.
			PoolSdkHelper.expansionInterface(diyType+"|" + extData, new PoolExpansionListener() {
				@Override
				public void onSuccess(String data) {
					JSONObject result = new JSONObject();
					try {
						result.put("diyType", diyType);
						result.put("data", data);
						callback.onReceiveValue(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
