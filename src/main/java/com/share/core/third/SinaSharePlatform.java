/*
 * Posting to Sina Weibo. share looks up the saved account for this platform. If there is none or
 * it has expired, it starts SinaLoginPlatform with itself as the AccountListener and returns
 * false. onAccount saves the new account and calls share again, which then posts. Post results and
 * sign-in failures all end in one ShareListener call carrying the shareCode that share was given.
 */
package com.share.core.third;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.legacy.StatusesAPI;

/**
 * Posts the message (and picture) to Sina Weibo with the saved Sina account; without one the
 * player signs in through SinaLoginPlatform first.
 */
public class SinaSharePlatform extends ShareTargetBase implements AccountListener, RequestListener {
	private Activity activity;
	private String appKey;
	private int platform;
	private ShareListener listener;
	/**
	 * Kept so the asynchronous callbacks can report against the share that started them.
	 */
	private int shareCode;

	@Override
	public final void init(String key, String secret, int mode, Activity activity) {
		this.appKey = key;
		this.platform = mode;
		this.activity = activity;
	}

	@Override
	public final boolean share(ShareListener listener, int shareCode) {
		this.listener = listener;
		this.shareCode = shareCode;
		ThirdPartyAccount account = ThirdPartyAccount.findByPlatform(activity, platform);
		// An account expires when its absolute expiry time in milliseconds is earlier than now.
		// Returning false tells the caller nothing was posted yet and the result will arrive
		// through the listener.
		if (account == null || account.expiresAt < System.currentTimeMillis()) {
			new SinaLoginPlatform(appKey, platform).bind(activity, this);
			return false;
		}
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setUid(account.openId);
		token.setToken(account.accessToken);
		token.setExpiresTime(account.expiresAt);
		StatusesAPI api = new StatusesAPI(token);
		// With an image, upload sends it with the message; otherwise update posts the text alone.
		if (hasImage()) {
			api.upload(getMessage(), getImage(), null, null, this);
		} else {
			api.update(getMessage(), null, null, this);
		}
		return true;
	}

	@Override
	public final String getName() {
		return "新浪微博";
	}

	@Override
	public final void onIntent(Intent intent) {
	}

	@Override
	public final void onAccount(ThirdPartyAccount account) {
		// The account is saved first, so the repeated share finds it through findByPlatform.
		account.save(activity);
		share(listener, shareCode);
	}

	@Override
	public final void onFailure(String message) {
		// A failed or cancelled sign-in is reported as a failed share with the sign-in message.
		listener.onShareComplete(shareCode, false, message);
	}

	@Override
	public final void onComplete(String response) {
		listener.onShareComplete(shareCode, true, "分享成功");
	}

	@Override
	public final void onWeiboException(WeiboException e) {
		listener.onShareComplete(shareCode, false, e.getMessage());
	}
}
