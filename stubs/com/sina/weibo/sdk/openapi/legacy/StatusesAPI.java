// Stand-in for the Sina Weibo SDK's status calls (com.sina.weibo.sdk.openapi.legacy.StatusesAPI).
// Nothing is posted anywhere: a post needs a valid token and some text; then the answer is chosen
// by sendResult and reaches the listener on the main thread (the SDK answers on its own thread).
package com.sina.weibo.sdk.openapi.legacy;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusesAPI {
	/** How a post ends: "complete" or "error" (the default: no Sina Weibo account here). */
	public static String sendResult = "error";
	private final Oauth2AccessToken token;

	public StatusesAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	public void update(String content, String lat, String lon, RequestListener listener) {
		send(content, listener);
	}

	public void upload(String content, Bitmap bitmap, String lat, String lon, RequestListener listener) {
		send(bitmap == null || bitmap.isRecycled() ? null : content, listener);
	}

	private void send(String content, final RequestListener listener) {
		String failure = null;
		if (token == null || !token.isSessionValid()) {
			failure = "授权已失效";
		} else if (TextUtils.isEmpty(content)) {
			failure = "内容为空";
		} else if (!"complete".equals(sendResult)) {
			failure = "发送微博失败";
		}
		final String error = failure;
		final String text = content;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (error != null) {
					listener.onWeiboException(new WeiboException(error));
					return;
				}
				try {
					listener.onComplete(new JSONObject().put("id", System.currentTimeMillis()).put("text", text)
							.put("uid", token.getUid()).toString());
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}
}
