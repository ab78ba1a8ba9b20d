// Stand-in for the Sina Weibo SDK's web authorisation (com.sina.weibo.sdk.auth.WeiboAuth). There is
// no Sina here to sign in to: the answer is chosen by authResult and reaches the listener on the
// main thread, as the SDK's does when its authorisation page closes. An authorisation is kept
// (signedIn) for UsersAPI.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.exception.WeiboException;

import java.util.UUID;

public class WeiboAuth {
	/** How an authorisation ends: "complete", "error" or "cancel" (the default: the user closes the page). */
	public static String authResult = "cancel";
	/** The Weibo user who signs in here: screen name and picture, as the user call gives them. */
	public static String screenName = "微博玩家";
	public static String profileImageUrl = "http://tp1.sinaimg.cn/avatar/50";
	/** What each authorisation gave, by access token: the uid, screen name and picture. */
	public static final java.util.Map<String, String[]> signedIn = new java.util.HashMap<String, String[]>();
	private final String appKey;
	private final String redirectUrl;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
	}

	public void anthorize(final WeiboAuthListener listener) {
		final String result = TextUtils.isEmpty(redirectUrl) ? "error" : authResult;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if ("complete".equals(result)) {
					Bundle values = new Bundle();
					values.putString("uid", String.valueOf(Math.abs(UUID.nameUUIDFromBytes(String.valueOf(appKey).getBytes()).getMostSignificantBits() % 10000000000L)));
					values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
					values.putString("expires_in", "157679999");
					signedIn.put(values.getString("access_token"), new String[] { values.getString("uid"), screenName, profileImageUrl });
					listener.onComplete(values);
				} else if ("error".equals(result)) {
					listener.onWeiboException(new WeiboException("授权失败"));
				} else {
					listener.onCancel();
				}
			}
		});
	}
}
