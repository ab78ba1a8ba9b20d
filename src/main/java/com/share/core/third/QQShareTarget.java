/*
 * Shares the message, and a local image if one is set, to QQ friends through the Tencent SDK's
 * shareToQQ. init creates the Tencent instance for an app id and keeps the Activity. share builds
 * the request Bundle and registers this object as the IUiListener. Each SDK onComplete, onCancel
 * or onError call becomes one onShareComplete call on the listener stored by share.
 */
package com.share.core.third;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QQShareTarget extends ShareTargetBase implements IUiListener {

	private Activity activity;
	/**
	 * Set by share; callbacks that arrive before any share call are ignored.
	 */
	private ShareListener listener;
	/**
	 * Echoed back as the mode argument of onShareComplete.
	 */
	private int shareType;
	private static final String TAG = "GXQQSHARE";
	private String appId;
	private Tencent tencent;

	@Override
	public final void onIntent(Intent intent) {
	}

	@Override
	public final void init(String key, String secret, int mode, Activity context) {
		String app = "YOUR_QQ_APP_ID";
		// A null or empty key falls back to the built-in app id.
		appId = TextUtils.isEmpty(key) ? app : key;
		activity = context;
		// Must run before share, which uses both tencent and activity.
		tencent = Tencent.createInstance(appId, activity);
	}

	@Override
	public final boolean share(ShareListener listener, int shareType) {
		this.shareType = shareType;
		this.listener = listener;
		Bundle bundle = new Bundle();
		bundle.putInt("req_type", 1);
		bundle.putString("title", getMessage());
		// imageLocalUrl is set only when an image path exists. A Bitmap given through setImage is
		// not sent.
		if (!TextUtils.isEmpty(getImagePath())) {
			bundle.putString("imageLocalUrl", getImagePath());
		}
		bundle.putString("targetUrl", "http://www.portal.example/");
		bundle.putInt("cflag", 0);
		PackageManager pm;
		String appName = null;
		try {
			pm = activity.getPackageManager();
			ApplicationInfo applicationInfo = pm.getApplicationInfo(
					activity.getPackageName(), 0);
			appName = pm.getApplicationLabel(
					applicationInfo).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Falls back to a fixed name when the package lookup throws.
		if (appName == null) {
			appName = "示例应用";
		}
		bundle.putString("appName", appName);
		tencent.shareToQQ(activity, bundle, this);
		// Always false; the outcome arrives later through the IUiListener methods below.
		return false;
	}

	@Override
	public final String getName() {
		return "QQ好友";
	}

	@Override
	public void onCancel() {
		if (ShareConstants.enabled) {
			Log.d("TAG", "onCancel");
		}
		if (listener != null) {
			listener.onShareComplete(shareType, false, "用户取消分享");
		}
	}

	@Override
	public void onComplete(Object response) {
		if (ShareConstants.enabled) {
			Log.d("TAG", "onComplete");
		}
		if (listener != null) {
			listener.onShareComplete(shareType, true, "分享成功");
		}
	}

	@Override
	public void onError(UiError e) {
		if (ShareConstants.enabled) {
			Log.d("TAG", "onError");
		}
		if (listener != null) {
			// The SDK's error text becomes the tag, which GxShareActivity shows in a toast.
			listener.onShareComplete(shareType, false, e.errorMessage);
		}
	}
}
