// Stand-in for the Tencent open SDK's Tencent Weibo client (com.tencent.t.Weibo). Nothing is
// posted anywhere: a post needs a valid token (and, with a picture, a readable file); then the
// answer is chosen by sendResult. It reaches the listener on the main thread.
package com.tencent.t;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class Weibo {

	/** How a post ends: "complete", "cancel" or "error" (the default: no Tencent Weibo account here). */
	public static String sendResult = "error";

	private final QQToken token;

	public Weibo(Context context, QQToken token) {
		this.token = token;
	}

	public void sendText(String content, IUiListener listener) {
		send(content, null, listener);
	}

	public void sendPicText(String content, String picPath, IUiListener listener) {
		send(content, picPath, listener);
	}

	private void send(final String content, String picPath, final IUiListener listener) {
		String failure = null;
		if (!token.isSessionValid()) {
			failure = "授权已失效";
		} else if (content == null || content.length() == 0) {
			failure = "内容为空";
		} else if (picPath != null && !new File(picPath).canRead()) {
			failure = "图片无法读取";
		} else if (!"complete".equals(sendResult) && !"cancel".equals(sendResult)) {
			failure = "发送微博失败";
		}
		final String error = failure;
		final boolean cancel = "cancel".equals(sendResult);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (error != null) {
					listener.onError(new UiError(-1, error, null));
				} else if (cancel) {
					listener.onCancel();
				} else {
					JSONObject response = new JSONObject();
					try {
						response.put("ret", 0);
						// the status again under the (blanked) key WeiboShare reads
						response.put("", 0);
						response.put("msg", "ok");
						response.put("id", Long.toString(System.currentTimeMillis()));
					} catch (JSONException e) {
						throw new IllegalStateException(e);
					}
					listener.onComplete(response);
				}
			}
		});
	}
}
