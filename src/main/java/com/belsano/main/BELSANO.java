/*
 * Forwards a game's SDK calls through NB and the channel's Passport, and reports every outcome to
 * the one NBResult callback the game registers, as numeric codes. Init runs in three steps:
 * NB.initBefore, then Passport.sdkInit, then NB.initAfter. Login also runs in three steps:
 * loginBefore, the channel login, then loginAfter, and the channel's login result comes back
 * through the callback given at sdkInit. The activity, game callback, floating bar and TrackingIO
 * flag are static and shared by every call, so init (or registerListener) must run before any
 * other method. Lifecycle methods forward to NB and show, hide or drop the bar, and the bar's
 * service button opens the Unicorn customer-service screen.
 */
package com.belsano.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.belsano.helper.NBPayInfo;
import com.belsano.helper.NBResult;
import com.belsano.helper.BELSANOInterface;
import com.belsano.helper.NBServerRoleSubmitTypes;
import com.belsano.helper.NBUtils;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.ProductDetail;
import com.qiyukf.unicorn.api.StatusBarNotificationConfig;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.UnicornImageLoader;
import com.qiyukf.unicorn.api.UnreadCountChangeListener;
import com.qiyukf.unicorn.api.YSFOptions;
import com.reyun.sdk.TrackingIO;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.lib.EventUtils;

import java.util.HashMap;
import java.util.Map;

public class BELSANO implements BELSANOInterface {
	private static final String TAG = "BELSANO";
	// 单例
	private static BELSANO sInstance;
	/**
	 * Set by registerListener, which casts the passed Context to Activity; Toasts, runOnUiThread,
	 * intent handling and the SDK inits all use it.
	 */
	private static Activity sContext;// mainactivity
	/**
	 * The single game callback that every result code in this class is sent to; a later
	 * registerListener replaces it.
	 */
	private static NBResult sGameNBResult;
	/**
	 * Floating bar, created only when a kefu appkey exists and set back to null by clearPop, so
	 * every bar call checks for null first.
	 */
	private static NBPop pop = null;
	/**
	 * Becomes true only when a TrackingIO key is configured, and gates every later TrackingIO
	 * call.
	 */
	private static Boolean isTrackingIO = false;
    
	private BELSANO() {
	}

	/**
	 * Returns the one shared instance, created on the first call.
	 */
	public static synchronized BELSANO getInstance() {
		if (sInstance == null) {
			synchronized (BELSANO.class) {
				if (sInstance == null) {
					sInstance = new BELSANO();
				}
			}
		}
		return sInstance;
	}

	// 注册回调监听
	@Override
	public void registerListener(Context context, NBResult gameNBResult) {
		// The context must be an Activity, or this cast throws ClassCastException.
		sContext = (Activity) context;
		sGameNBResult = gameNBResult;
	}

	/**
	 * 初始化
	 */
	@Override
	public void init(Context context, NBResult gameNBResult) {
		NBUtils.log(TAG, "初始化");
		// 重复初始化
		if (NB.getInstance().isInited()) {
			NBUtils.log(TAG, "!!!重复初始化!!!");
			Map<String, String> result = new HashMap<String, String>();
			result.put("pfid", NB.getInstance().getPFid());
			gameNBResult.onResult(100, result);
			return;
		}
		// 注册
		registerListener(context, gameNBResult);
		// nb sdk 初始化
			NB.getInstance().initBefore(sContext, new NBResult() {
				@Override
				public void onResult(int nbResultCode, Map<String, String> result) {
					// Code 102 lets init continue to the channel SDK; any other code is reported
					// to the game as 101 (init failed), with NB's own result map.
					switch (nbResultCode) {
					
					case 102:
						//初始化渠道SDK
						initPFSDK();
						break;
					

					default:
						sGameNBResult.onResult(101, result);
						break;
					}
				}
			});

	}

	//初始化渠道SDK
	private void initPFSDK() {
		// tkio初始化
		if (!ConstSDK.TKIO_APPKEY.isEmpty()) {
			isTrackingIO = true;
			TrackingIO.initWithKeyAndChannelId(sContext, ConstSDK.TKIO_APPKEY, NBUtils.getCHID(sContext));
		}
		// 初始化渠道SDK
		Passport.getInstance().sdkInit(sContext, new NBResult() {
			@Override
			public void onResult(int nbResultCode, Map<String, String> result) {

				// This callback stays registered after init, so later channel events also arrive
				// here: 200 carries a login, and 300/301 are passed on unchanged, matching the
				// success and failure codes pay() reports.
				switch (nbResultCode) {
				case 100:// 初始化成功
					// The whole SDK counts as initialised only after initAfter; the bar and
					// customer service are set up only when NB returns a non-empty kefu appkey.
					initFinish();
					// 初始化悬浮窗
					if (!NB.getInstance().getKefuAppkey().equals("")) {
						initPop(false);
						initKefu(sContext);
					}
					break;
				case 101:// 初始化失败
					sGameNBResult.onResult(101, result);
					break;
				case 200:// 登录成功

					// The channel uid is sent to loginAfter as "openid", together with the channel
					// token.
					String uid = result.get("uid");
					Map<String, String> pf_params = new HashMap<String, String>();
					pf_params.put("openid", uid);
					pf_params.put("token", result.get("token"));
					loginFinish(pf_params);
					
					//内部统计
			        try {
			        	// Errors are swallowed, so a failing statistics call cannot stop the login
			        	// path.
			        	EventUtils.setRegister("cm", true);
					} catch (Exception e) {
					}		        
			        //tkio统计
			        if(isTrackingIO){			        
				        // Expects an "isReg" entry in the channel's login result; "1" also records
				        // a new-user registration before the login event.
				        if(result.get("isReg").equals("1")){
				        	TrackingIO.setRegisterWithAccountID(uid);  //新注册的账号统计为新增用户
				        }
				        TrackingIO.setLoginSuccessBusiness(uid);//账号登录成功
			        }

					break;
				
				case 300:
					sGameNBResult.onResult(300, result);
					break;
				case 301:
					sGameNBResult.onResult(301, result);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * 初始化完成 在这里表示整个sdk初始化完成
	 */
	private void initFinish() {
		NB.getInstance().initAfter(new NBResult() {
			@Override
			public void onResult(int nbResultCode, Map<String, String> result) {
				// Only code 100 gives the game 100 with the pfid; any other code becomes 101 with
				// the default result.
				switch (nbResultCode) {
				case 100:
					Map<String, String> initResult = new HashMap<String, String>();
					initResult.put("pfid", NB.getInstance().getPFid());
					sGameNBResult.onResult(100, initResult);
					break;
				default:
					sGameNBResult.onResult(101,
							NBResult.DEFAULT_RESULT);
					break;
				}
			}
		});

	}

	/**
	 * 登录
	 */
	@Override
	public void login() {
		NBUtils.log(TAG, "登录");
		// 重复登录
		if (NB.getInstance().isLogined()) {
			Toast.makeText(sContext, "帐号已登录", Toast.LENGTH_SHORT).show();
			Map<String, String> loginResult = new HashMap<String, String>();
			loginResult.put("pfUid", NB.getInstance().getPFUid());
			loginResult.put("pfToken", NB.getInstance().getNBToken());
			sGameNBResult.onResult(200, loginResult);
			return;
		}
		NB.getInstance().loginBefore(new NBResult() {
			@Override
			public void onResult(int nbResultCode, Map<String, String> result) {
				// Only 202 goes on to the channel login; any other code reports 201 (login
				// failed).
				switch (nbResultCode) {
				case 202:
					loginPF();
					break;
				default:
					sGameNBResult.onResult(201,
							NBResult.DEFAULT_RESULT);
					break;
				}
			}
		});
	}

	/**
	 * 登录渠道SDK
	 */
	private void loginPF() {
		// The outcome does not return here; it arrives as code 200 in the callback passed to
		// sdkInit.
		Passport.getInstance().login();
	}

	/**
	 * 渠道SDK登录成功，回调给游戏
	 */
	private void loginFinish(Map<String, String> pf_params) {
		NB.getInstance().loginAfter(pf_params, new NBResult() {
			@Override
			public void onResult(int nbResultCode, Map<String, String> result) {
				// On 200, NB's uid and token are renamed pfUid and pfToken for the game, and the
				// bar is created if it exists.
				switch (nbResultCode) {
				case 200:
					Map<String, String> loginResult = new HashMap<String, String>();
					loginResult.put("pfUid", result.get("uid"));
					loginResult.put("pfToken", result.get("token"));
					sGameNBResult
							.onResult(200, loginResult);
					if (pop!=null) {
						pop.createBar();
					}
					break;
				default:
					sGameNBResult.onResult(201,
							NBResult.DEFAULT_RESULT);
					break;
				}
			}
		});
	}

	@Override
	public void submitServerAndRole(NBServerRoleSubmitTypes submitType, Map<String, String> info) {
		NBUtils.log(TAG, "submitServerAndRole:" + submitType + "," + info.toString());
		NB.getInstance().submitServerAndRole(submitType, info);
	}

	/**
	 * 支付
	 */
	@Override
	public void pay(final NBPayInfo payInfo) {
		NBUtils.log(TAG, "支付:" + payInfo.toString());
		
		// Both guards show a Toast and return without a callback, so the game gets no 300/301 for
		// a refused pay call.
		if (!NB.getInstance().isLogined()) {
			Toast.makeText(sContext, "请先登录帐号", Toast.LENGTH_SHORT).show();
			NBUtils.log(TAG, "!!!支付:请先登录帐号!!!");
			return;
		}
		if (NB.getInstance().isPaying()) {
			Toast.makeText(sContext, "支付正在进行", Toast.LENGTH_SHORT).show();
			NBUtils.log(TAG, "!!!支付:支付正在进行!!!");
			return;
		}

		NB.getInstance().pay(payInfo, new NBResult() {
			@Override
			public void onResult(int nbResultCode, Map<String, String> result) {
				// 支付中间id
				String sdkOrderId = result.get("sdkOrderId");
				// 商品id
				String sdkGoodsId = result.get("sdkGoodsId");
				// 支付金额
				String sdkOrderAmount = result.get("sdkOrderAmount");

				Map<String, String> gamePayResult = new HashMap<String, String>();
				gamePayResult.put("cpOrderId", payInfo.getCpOrderId());

				// 302 means NB created the order and the channel payment starts; 303 means
				// creation failed; 304 is success; 305 and 306 only show the half bar; any other
				// code reports failure and shows the half bar.
				switch (nbResultCode) {
				case 302:
					Passport.getInstance().pay(sdkOrderId,payInfo.getCpOrderId(), sdkGoodsId);
					break;
				case 303:
					Toast.makeText(sContext, "订单创建失败，请稍候再试.",Toast.LENGTH_SHORT).show();
					sGameNBResult.onResult(301,gamePayResult);
					break;	
				case 304:
					// Only a paid order reads its amount, which must then be an integer.
					int price = Integer.parseInt(sdkOrderAmount);
					NBUtils.log(TAG, "支付成功:" + gamePayResult.get("cpOrderId"));
					sGameNBResult.onResult(300, gamePayResult);
					//支付成功回调统计
					EventUtils.setPurchase("cm", payInfo.getGoodsName(), payInfo.getGoodsId(), 1, "cm", "RMB", true, price);
					//tkio支付统计
					if(isTrackingIO){
						// The amount is divided by 100, so an sdkOrderAmount of "600" is sent as
						// 6.0, while the purchase event above gets the undivided 600.
						float amount = price/100.0F;
						//setPaymentStart()和setPayment()的payMethod、currency、amount保持一致
						TrackingIO.setPaymentStart(sdkOrderId, "NBPay", "CNY", amount);
						TrackingIO.setPayment(sdkOrderId, "NBPay", "CNY", amount);
					}
					break;
				case 305:
					showHalfBar();
					break;
				case 306:
					showHalfBar();
        			break;
				default:
					sGameNBResult.onResult(301,gamePayResult);
					showHalfBar();
					break;
				}
			}
		});

	}
	
	

	/**
	 * 注销帐号
	 */
	@Override
	public void logout() {
		NBUtils.log(TAG, "注销帐号");
		
		// The uid and token are read before NB.logout() runs, so the 400 result carries the values
		// of the session being ended.
		Map<String, String> logoutResult = new HashMap<String, String>();
		logoutResult.put("pfUid", NB.getInstance().getPFUid());
		logoutResult.put("pfToken", NB.getInstance().getNBToken());
		NB.getInstance().logout();
		clearPop();
		Passport.getInstance().logout();
		sGameNBResult.onResult(400, logoutResult);
	}

	/**
	 * 切换帐号
	 */
	@Override
	public void switchAccount() {
		NBUtils.log(TAG, "切换帐号");
		//注销
		clearPop();		
		logout();
		//登录新号
		login();
	}

	/**
	 * 退出游戏
	 */
	@Override
	public void exit() {
		NBUtils.log(TAG, "退出游戏");
		// Sends 500 after NB exit, TrackingIO exit and bar removal.
		NB.getInstance().exit();

		if(isTrackingIO){
			TrackingIO.exitSdk();
		}
		
		clearPop();
		
		sGameNBResult.onResult(500, NBResult.DEFAULT_RESULT);
	}

	/**
	 * 打开论坛
	 */
	@Override
	public void openForum() {
		NBUtils.log(TAG, "打开论坛");
		NB.getInstance().openForum();
	}

	/**
	 * 进入用户中心
	 */
	@Override
	public void openUserCenter() {
		NBUtils.log(TAG, "进入用户中心");
		NB.getInstance().openUserCenter();
	}

	@Override
	public boolean isExitGame() {
		// Always false.
		return false;
	}

	@Override
	public void bindPhone() {
		// Returns without any callback when no account is logged in.
		if(!NB.getInstance().isLogined())
			return;
		// The phone-binding tool is built and started on the UI thread because it is created with
		// the activity.
		sContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				NBBindPhone tool = new NBBindPhone(sContext);
				tool.start(NB.getInstance().getPFUid(),
						NB.getInstance().getNBToken(), sGameNBResult);
			}
		});
	}

	/**
	 * 绑定手机号 发送验证码
	 */
	public void getAuthCode(String mobile, String uid) {
		// The three phone-binding calls pass the registered game callback to NB, so their results
		// reach the game through it.
		NB.getInstance().getAuthCode(mobile, uid, sGameNBResult);
	}

	/**
	 * 绑定手机号 提交验证码
	 */
	public void bindMobile(String mobile, String uid, String code) {
		NB.getInstance().bindMobile(mobile, uid, code, sGameNBResult);
	}
	
	/**
	 * 绑定手机号检查
	 */
	public void bindMobileCheck(String uid,String token){
		NB.getInstance().bindMobileCheck(uid,token, sGameNBResult);
	}

	/**
	 * 生命周期
	 */
	@Override
	public void onStart() {
		NB.getInstance().onStart();
	}

	@Override
	public void onRestart() {
		NB.getInstance().onRestart();
	}

	@Override
	public void onPause() {
		NB.getInstance().onPause();
		// Both bars are hidden on pause, but onResume shows only the full bar again.
		hideBar();
		hideHalfBar();
		TeaAgent.onPause(sContext);
	}

	@Override
	public void onResume() {
		NB.getInstance().onResume();
		showBar();
		TeaAgent.onResume(sContext);
	}

	@Override
	public void onStop() {
		NB.getInstance().onStop();
	}

	@Override
	public void onDestory() {
		NB.getInstance().onDestory();
		// The bar is dropped and Unicorn's cache cleared when the activity is destroyed.
		clearPop();
		
		// 释放客服资源
	    Unicorn.clearCache();
	}

	@Override
	public void finish() {
		NB.getInstance().finish();
		clearPop();
	}

	@Override
	public void onNewIntent(Intent intent) {
		NB.getInstance().onNewIntent(intent);
		// The new intent is stored on the activity first, so parseIntent reads it rather than the
		// launch intent.
		sContext.setIntent(intent);
		parseIntent();
	}

	@Override
	public void onAttachedToWindow() {
		NB.getInstance().onAttachedToWindow();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		NB.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		NB.getInstance().onConfigurationChanged(newConfig);
	}

	/**
	 * Creates the bar only once while pop is null; its service button opens the customer-service
	 * screen.
	 */
	private void initPop(Boolean isDebug) {
		if (pop == null) {
			pop = new NBPop(sContext,isDebug);
			pop.setListener(new NBPop.onPopLister() {
				@Override
				public void kefuCallback() {
					QiYuonClick();
				}

				@Override
				public void hideCallback() {
				}
			});
		}
	}

	protected void showBar() {
		if (pop != null) {
			pop.showBar();
		}
	}

	protected void showHalfBar() {
		if (pop != null) {
			pop.showHalfBar();
		}
	}

	protected void hideBar() {
		if (pop != null) {
			pop.hideBar();
		}
	}

	protected void hideHalfBar() {
		if (pop != null) {
			pop.hideHalfBar();
		}
	}
    
	/**
	 * Removing the bar and nulling pop makes later show and hide calls no-ops until a new bar is
	 * created.
	 */
	private void clearPop(){
		if (pop != null) {
			pop.removeBar();		
			pop=null;
		}
	}
	
	// -------------------------------七鱼客服Conn------------------------------
	private void addUnreadCountChangeListener(boolean register) {
		// A positive unread count shows the service red dot and zero clears all red dots; the
		// register flag is passed through to Unicorn.
		Unicorn.addUnreadCountChangeListener(new UnreadCountChangeListener() {
			@Override
			public void onUnreadCountChange(int count) {
				if (pop != null) {
					if (count > 0) {
						pop.showKefuRed();
					}
					if (count == 0) {
						pop.hideAllRed();
					}
				}
			}
		}, register);
	}

	// 初始化七鱼
	private void initKefu(Context context) {
		String appkey = NB.getInstance().getKefuAppkey();
		if(!appkey.equals("")&&appkey!=null){
			// The image loader returns null and loads nothing.
			Unicorn.init(context, appkey, options(),
					new UnicornImageLoader() {
						@Override
						public Bitmap loadImageSync(String uri, int width, int height) {
							return null;
						}
						@Override
						public void loadImage(String uri, int width, int height, ImageLoaderListener listener) {
						}
					});
			// Checks at once whether the activity was started from a customer-service
			// notification, then starts tracking unread counts.
			parseIntent();
			addUnreadCountChangeListener(true);
		}	
	}

	// 如果已经打开了客服聊天界面，对于新的消息，均在此处进行捕获，并进行相关处理,解析跳转参数
	private void parseIntent()
	{
		// When the intent carries the Unicorn notification extra, the service screen opens and the
		// intent is replaced with an empty one, so a later check does not open it again.
		if (sContext.getIntent().hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT.UNICORN"))
		{
			consultService(sContext, null, null, null);
			sContext.setIntent(new Intent());	
		}
	}
	private static void consultService(Context context, String uri, String title, ProductDetail detail)
	{
		ConsultSource source = new ConsultSource(uri, title, null);
		source.productDetail = detail;
		Unicorn.openServiceActivity(context, "返回", source);
	}
	/**
	 * Options hold only a default status-bar notification config.
	 */
	private YSFOptions options() {
		YSFOptions options = new YSFOptions();
		options.statusBarNotificationConfig = new StatusBarNotificationConfig();
		return options;
	}

	// 跳转七鱼
	protected void QiYuonClick() {
		// The product detail sent with the session carries the app name and version, the game id
		// and the current uid.
		ConsultSource source = new ConsultSource("", "", "");
		source.title = "";
		source.uri = "";
		
		ProductDetail.Builder builder = new ProductDetail.Builder();
		builder.setTitle(NBUtils.getAppName(sContext)+NBUtils.getVersion(sContext));
		builder.setDesc("game_id:"+ConstNB.GAME_ID);
		builder.setNote("uid:"+NB.getInstance().getPFUid());
		source.productDetail = builder.build();

		// 检测客服系统是否可用
		if (Unicorn.isServiceAvailable()) {
			// The screen opens only when Unicorn reports the service as available; otherwise the
			// click does nothing.
			Unicorn.openServiceActivity(sContext, "返回", source);
		}
	}
}
