/*
 * QQ sign-in and profile lookup through the Tencent open SDK. bind starts the login with this
 * object as the listener, and the SDK answers through onComplete, onError or onCancel, which turn
 * the result into a ThirdPartyAccount or a failure message for the AccountListener stored in bind.
 * load runs separately on an account saved earlier: it rebuilds a QQToken from the account's
 * fields and blocks on a latch until the user-info call answers.
 */
package com.share.core.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.CountDownLatch;

/**
 * QQ sign-in through the Tencent open SDK: the QQ user's open id and access token become a
 * ThirdPartyAccount of this platform.
 */
public class QQLoginPlatform implements ShareProvider, IUiListener {
	private final String appKey;
	private final int platform;
	private AccountListener listener;

	public QQLoginPlatform(String appKey, int platform) {
		this.appKey = appKey;
		this.platform = platform;
	}

	@Override
	public void bind(Activity activity, AccountListener listener) {
		this.listener = listener;
		// Scope "all" is passed, and this object is the listener, so the login result arrives in
		// onComplete, onError or onCancel below.
		Tencent.createInstance(appKey, activity.getApplicationContext()).login(activity, "all", this);
	}

	/**
	 * Reads the QQ user's nickname and picture through the Tencent SDK's user info call, waiting
	 * for its answer (which comes on the main thread, so call this on another one).
	 */
	@Override
	public void load(ThirdPartyAccount exists, Context context) throws InterruptedException, JSONException {
		QQToken token = new QQToken(appKey);
		token.setOpenId(exists.openId);
		// The expiry goes to the token as a decimal string of the stored millisecond value.
		token.setAccessToken(exists.accessToken, String.valueOf(exists.expiresAt));
		// A one-slot array and a latch let the anonymous listener hand its answer back to this
		// waiting method. Every callback counts down, so await returns on success, error or cancel
		// alike.
		final Object[] answer = new Object[1];
		final CountDownLatch done = new CountDownLatch(1);
		new UserInfo(context, token).getUserInfo(new IUiListener() {
			@Override
			public void onComplete(Object response) {
				answer[0] = response;
				done.countDown();
			}

			@Override
			public void onError(UiError e) {
				done.countDown();
			}

			@Override
			public void onCancel() {
				done.countDown();
			}
		});
		done.await();
		// After an error or cancel the slot is still null, and the account keeps its old nickname
		// and picture.
		if (answer[0] != null) {
			JSONObject json = (JSONObject) answer[0];
			exists.nickname = json.getString("nickname");
			exists.avatarUrl = json.getString("figureurl_qq_2");
		}
	}

	@Override
	public void onResult(int loginMode, int resultCode, Intent data) {
	}

	@Override
	public void onComplete(Object response) {
		JSONObject json = (JSONObject) response;
		// optInt defaults to -1, so a reply without "ret" counts as a failure, as does one with an
		// empty or absent openid. The failure text is the reply's "msg" when present.
		if (json.optInt("ret", -1) != 0 || json.optString("openid").length() == 0) {
			listener.onFailure(json.optString("msg", "授权失败"));
			return;
		}
		ThirdPartyAccount account = new ThirdPartyAccount();
		account.platform = platform;
		account.openId = json.optString("openid");
		account.accessToken = json.optString("access_token");
		// expires_in is multiplied by 1000 as a long and added to now, giving an absolute time in
		// milliseconds. For example, 3600 becomes now + 3,600,000.
		account.expiresAt = System.currentTimeMillis() + json.optLong("expires_in") * 1000L;
		listener.onAccount(account);
	}

	@Override
	public void onError(UiError e) {
		listener.onFailure(e.errorMessage);
	}

	@Override
	public void onCancel() {
		listener.onFailure("取消授权");
	}
}
