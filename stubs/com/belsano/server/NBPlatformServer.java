package com.belsano.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the NB platform's server (game settings, sign-in, orders, phone binding), which
 * can't be had: a small HTTP server on this machine. NB and Passport post forms to it and it
 * answers JSON, {"code":0,"data":{...}} or {"code":1,"msg":...} for a refusal. Accounts, sessions,
 * orders and phone numbers are kept in memory. As a billing stand-in it leaves every order unpaid
 * unless markPaid (a test's own call) marks the game's order id paid, and in place of an SMS it
 * prints the verification code that it made. The pages under /page/ are plain placeholders.
 */
public class NBPlatformServer {
	private final HttpServer mServer;
	private final String mGameId;
	private final String mPfid;
	private final String mKefuAppkey;
	// name -> {password, uid}
	private final Map<String, String[]> mAccounts = new HashMap<String, String[]>();
	// Passport token -> Passport uid
	private final Map<String, String> mPassportTokens = new HashMap<String, String>();
	// NB token -> NB uid
	private final Map<String, String> mSessions = new HashMap<String, String>();
	// order id -> the game's order id
	private final Map<String, String> mOrders = new HashMap<String, String>();
	private final Set<String> mPaidOrders = new HashSet<String>();
	// mobile -> code sent
	private final Map<String, String> mCodes = new HashMap<String, String>();
	// NB uid -> bound mobile
	private final Map<String, String> mPhones = new HashMap<String, String>();
	private final SecureRandom mRandom = new SecureRandom();
	private int mNextId = 10001;

	public NBPlatformServer(int port, String gameId, String pfid, String kefuAppkey) throws IOException {
		mGameId = gameId;
		mPfid = pfid;
		mKefuAppkey = kefuAppkey;
		mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				respond(exchange);
			}
		});
	}

	public void start() {
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	public synchronized void markPaid(String cpOrderId) {
		mPaidOrders.add(cpOrderId);
	}

	public synchronized String sentCode(String mobile) {
		return mCodes.get(mobile);
	}

	private void respond(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body;
		if (path.startsWith("/page/")) {
			body = "<html><body><h1>" + path.substring(6) + "</h1><p>" + exchange.getRequestURI().getQuery() + "</p></body></html>";
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		} else {
			Map<String, String> params = new HashMap<String, String>();
			InputStream in = exchange.getRequestBody();
			Scanner scanner = new Scanner(in, "utf-8").useDelimiter("\\A");
			for (String pair : (scanner.hasNext() ? scanner.next() : "").split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv.length == 2) {
					params.put(URLDecoder.decode(kv[0], "utf-8"), URLDecoder.decode(kv[1], "utf-8"));
				}
			}
			JSONObject answer = new JSONObject();
			try {
				Map<String, String> data = answer(path, params, "http://" + exchange.getRequestHeaders().getFirst("Host"));
				answer.put("code", 0).put("data", new JSONObject(data));
			} catch (Exception e) {
				answer = new JSONObject(Map.of("code", 1, "msg", String.valueOf(e.getMessage())));
			}
			body = answer.toString();
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		}
		byte[] bytes = body.getBytes("utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private synchronized Map<String, String> answer(String path, Map<String, String> p, String base) {
		Map<String, String> data = new HashMap<String, String>();
		switch (path) {
		case "/nb/init":
			checkGame(p);
			data.put("pfid", mPfid);
			data.put("kefu_appkey", mKefuAppkey);
			data.put("strategy_url", base + "/page/strategy");
			data.put("forum_url", base + "/page/forum");
			data.put("usercenter_url", base + "/page/usercenter");
			break;
		case "/passport/init":
			checkGame(p);
			break;
		case "/passport/login": {
			String name = p.get("username");
			String password = p.get("password");
			refuseIf(name == null || name.isEmpty() || password == null || password.isEmpty(), "帐号和密码不能为空");
			String[] account = mAccounts.get(name);
			data.put("isReg", account == null ? "1" : "0");
			if (account == null) {
				account = new String[] { password, "p" + mNextId++ };
				mAccounts.put(name, account);
			}
			refuseIf(!account[0].equals(password), "密码错误");
			String token = UUID.randomUUID().toString();
			mPassportTokens.put(token, account[1]);
			data.put("uid", account[1]);
			data.put("token", token);
			break;
		}
		case "/passport/pay":
			refuseIf(!mPassportTokens.containsKey(p.get("token")), "未登录");
			refuseIf(!mOrders.containsKey(p.get("order_id")), "订单不存在");
			data.put("paid", mPaidOrders.contains(mOrders.get(p.get("order_id"))) ? "1" : "0");
			break;
		case "/nb/login": {
			checkGame(p);
			String openid = p.get("openid");
			refuseIf(openid == null || !openid.equals(mPassportTokens.get(p.get("token"))), "登录校验失败");
			String token = UUID.randomUUID().toString();
			mSessions.put(token, "nb" + openid);
			data.put("uid", "nb" + openid);
			data.put("token", token);
			break;
		}
		case "/nb/role":
			session(p);
			break;
		case "/nb/order": {
			session(p);
			String amount = String.valueOf(p.get("amount"));
			refuseIf(!amount.matches("[1-9][0-9]{0,8}"), "金额错误");
			String orderId = "NB" + mNextId++;
			mOrders.put(orderId, p.get("cp_order_id"));
			data.put("sdkOrderId", orderId);
			data.put("sdkGoodsId", p.get("goods_id"));
			data.put("sdkOrderAmount", amount);
			break;
		}
		case "/nb/bind/check": {
			String mobile = mPhones.get(session(p));
			data.put("bound", mobile == null ? "0" : "1");
			if (mobile != null) {
				data.put("mobile", mobile);
			}
			break;
		}
		case "/nb/bind/code": {
			session(p);
			String mobile = String.valueOf(p.get("mobile"));
			refuseIf(!mobile.matches("1[0-9]{10}"), "手机号格式错误");
			String code = String.format("%06d", mRandom.nextInt(1000000));
			mCodes.put(mobile, code);
			System.out.println("NB server: SMS to " + mobile + ": verification code " + code);
			break;
		}
		case "/nb/bind": {
			String uid = session(p);
			String mobile = p.get("mobile");
			refuseIf(mobile == null || !String.valueOf(p.get("code")).equals(mCodes.get(mobile)), "验证码错误");
			mCodes.remove(mobile);
			mPhones.put(uid, mobile);
			data.put("mobile", mobile);
			break;
		}
		default:
			refuseIf(true, "unknown request " + path);
		}
		return data;
	}

	private void checkGame(Map<String, String> p) {
		refuseIf(!mGameId.equals(p.get("game_id")), "游戏不存在");
	}

	private String session(Map<String, String> p) {
		String uid = mSessions.get(p.get("token"));
		refuseIf(uid == null || !uid.equals(p.get("uid")), "未登录");
		return uid;
	}

	private static void refuseIf(boolean refused, String message) {
		if (refused) {
			throw new IllegalArgumentException(message);
		}
	}
}
