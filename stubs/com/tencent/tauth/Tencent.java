// Stand-in for the Tencent open SDK's entry (com.tencent.tauth.Tencent). There is no QQ client to
// hand the share to: the answer is chosen by shareResult and reaches the listener on the main
// thread, as the real SDK's does once QQ returns. A sign-in is kept (signedIn) for UserInfo.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	/** How a share ends: "complete", "error" or "cancel" (the user backs out of QQ; the default). */
	public static String shareResult = "cancel";

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
		final String result = shareResult;
		final String title = params.getString("title");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if ("complete".equals(result)) {
					JSONObject response = new JSONObject();
					try {
						response.put("ret", 0);
						response.put("appid", appId);
						response.put("title", title);
					} catch (JSONException e) {
						throw new IllegalStateException(e);
					}
					listener.onComplete(response);
				} else if ("error".equals(result)) {
					listener.onError(new UiError(-1, "分享到QQ失败", null));
				} else {
					listener.onCancel();
				}
			}
		});
	}
	/**
	 * How a login ends: "complete" (the QQ user authorises the app), "error" or "cancel" (the
	 * default: the user backs out of QQ).
	 */
	public static String loginResult = "cancel";

	/** The QQ user who signs in here: nickname and picture, as user info gives them. */
	public static String nickname = "QQ玩家";
	public static String figureUrl = "http://qzapp.qlogo.cn/qzapp/avatar/100";

	/** What each sign-in gave, by access token: the open id and the user's profile. */
	public static final java.util.Map<String, JSONObject> signedIn = new java.util.HashMap<String, JSONObject>();

	/**
	 * Authorises the app for the QQ user; on "complete" the listener gets the open id, a fresh
	 * access token and its lifetime in seconds, as QQ hands them back.
	 */
	public int login(Activity activity, String scope, final IUiListener listener) {
		final String result = loginResult;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if ("complete".equals(result)) {
					JSONObject response = new JSONObject();
					try {
						response.put("ret", 0);
						response.put("openid", java.util.UUID.nameUUIDFromBytes(appId.getBytes()).toString().replace("-", "").toUpperCase());
						response.put("access_token", java.util.UUID.randomUUID().toString().replace("-", "").toUpperCase());
						response.put("expires_in", 7776000);
						signedIn.put(response.getString("access_token"), new JSONObject().put("openid", response.get("openid"))
								.put("nickname", nickname).put("figureurl_qq_2", figureUrl));
					} catch (JSONException e) {
						throw new IllegalStateException(e);
					}
					listener.onComplete(response);
				} else if ("error".equals(result)) {
					listener.onError(new UiError(-1, "授权失败", null));
				} else {
					listener.onCancel();
				}
			}
		});
		return 0;
	}
}
