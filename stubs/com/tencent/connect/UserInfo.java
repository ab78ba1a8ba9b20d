// Stand-in for the Tencent open SDK's user info call (com.tencent.connect.UserInfo): answers, on the
// main thread, the profile of the sign-in that gave the token (Tencent.signedIn), or ret 100016 for a
// token that no sign-in gave, that has expired or that belongs to another open id.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		JSONObject user = Tencent.signedIn.get(token.getAccessToken());
		final JSONObject response = new JSONObject();
		try {
			if (user != null && token.isSessionValid() && user.getString("openid").equals(token.getOpenId())) {
				response.put("ret", 0).put("nickname", user.get("nickname")).put("figureurl_qq_2", user.get("figureurl_qq_2"));
			} else {
				response.put("ret", 100016).put("msg", "access token check failed");
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response);
			}
		});
	}
}
