// Stand-in for the Sina Weibo SDK's user calls (com.sina.weibo.sdk.openapi.legacy.UsersAPI): show
// answers, on the main thread, the user whose authorisation gave the token (WeiboAuth.signedIn);
// a token that none gave, that has expired or that is another uid's fails.
package com.sina.weibo.sdk.openapi.legacy;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {
	private final Oauth2AccessToken token;

	public UsersAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	public void show(final long uid, final RequestListener listener) {
		final String[] user = WeiboAuth.signedIn.get(token.getToken());
		final boolean known = user != null && token.isSessionValid() && user[0].equals(String.valueOf(uid));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!known) {
					listener.onWeiboException(new WeiboException("invalid_access_token"));
					return;
				}
				try {
					listener.onComplete(new JSONObject().put("id", uid).put("screen_name", user[1])
							.put("profile_image_url", user[2]).toString());
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}
}
