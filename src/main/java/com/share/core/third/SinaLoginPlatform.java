/*
 * Sina Weibo sign-in and profile lookup through the Sina SDK. bind starts authorisation with this
 * object as the listener. onComplete parses the returned bundle into a token and passes a
 * ThirdPartyAccount to the AccountListener stored in bind; exceptions and cancels become failure
 * messages. load rebuilds a token from a saved account and blocks on a latch until the users call
 * answers, then fills in the screen name and picture.
 */
package com.share.core.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.legacy.UsersAPI;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.CountDownLatch;

import talrinex.android.sdk.GxConstant;

/**
 * Sina Weibo sign-in through the Sina SDK's authorisation: the uid and access token become a
 * ThirdPartyAccount of this platform.
 */
public class SinaLoginPlatform implements ShareProvider, WeiboAuthListener {
	private final String appKey;
	private final int platform;
	private AccountListener listener;

	public SinaLoginPlatform(String appKey, int platform) {
		this.appKey = appKey;
		this.platform = platform;
	}

	@Override
	public void bind(Activity activity, AccountListener listener) {
		this.listener = listener;
		// The redirect address comes from GxConstant with scope "all". Results come back through
		// onComplete, onWeiboException or onCancel.
		new WeiboAuth(activity, appKey, GxConstant.THIRD_SINA_RETURL, "all").anthorize(this);
	}

	/**
	 * Reads the Weibo user's screen name and picture through the Sina SDK's user call, waiting for
	 * its answer (so call this off the main thread).
	 */
	@Override
	public void load(ThirdPartyAccount exists, Context context) throws InterruptedException, JSONException {
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setUid(exists.openId);
		token.setToken(exists.accessToken);
		token.setExpiresTime(exists.expiresAt);
		// The answer is held in a one-slot array so the anonymous listener can hand it back. Both
		// callbacks count down the latch, so await returns on success or exception.
		final String[] answer = new String[1];
		final CountDownLatch done = new CountDownLatch(1);
		// The stored openId is the Weibo uid and must parse as a long, or NumberFormatException is
		// thrown before any request.
		new UsersAPI(token).show(Long.parseLong(exists.openId), new RequestListener() {
			@Override
			public void onComplete(String response) {
				answer[0] = response;
				done.countDown();
			}

			@Override
			public void onWeiboException(WeiboException e) {
				done.countDown();
			}
		});
		done.await();
		// After an exception the slot is null, and the account's nickname and picture stay as they
		// were.
		if (answer[0] != null) {
			JSONObject json = new JSONObject(answer[0]);
			exists.nickname = json.getString("screen_name");
			exists.avatarUrl = json.getString("profile_image_url");
		}
	}

	@Override
	public void onResult(int loginMode, int resultCode, Intent data) {
	}

	@Override
	public void onComplete(Bundle values) {
		Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
		// An invalid session from the returned bundle is reported as a failure, and no account is
		// built.
		if (!token.isSessionValid()) {
			listener.onFailure("授权失败");
			return;
		}
		ThirdPartyAccount account = new ThirdPartyAccount();
		account.platform = platform;
		account.openId = token.getUid();
		account.accessToken = token.getToken();
		// The token's expiry time is stored as given. SinaSharePlatform compares this value
		// directly with System.currentTimeMillis().
		account.expiresAt = token.getExpiresTime();
		listener.onAccount(account);
	}

	@Override
	public void onWeiboException(WeiboException e) {
		listener.onFailure(e.getMessage());
	}

	@Override
	public void onCancel() {
		listener.onFailure("取消授权");
	}
}
