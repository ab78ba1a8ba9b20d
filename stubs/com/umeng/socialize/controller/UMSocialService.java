// Stand-in for Umeng social's service (com.umeng.socialize.controller.UMSocialService). Nothing
// talks to Umeng or to a platform: no platform authorization is ever held, so revoking one
// succeeds at once (status 200) without any request. The share panel is a plain dialog that
// shows what would be shared and shares it nowhere.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {

	private final SocializeConfig config = new SocializeConfig();
	private final SocializeEntity entity = new SocializeEntity();
	private String shareContent;
	private UMImage shareMedia;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void deleteOauth(Context context, SHARE_MEDIA media,
			SocializeListeners.SocializeClientListener listener) {
		if (listener != null) {
			listener.onStart();
			listener.onComplete(200, entity);
		}
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareMedia(UMImage media) {
		shareMedia = media;
	}

	public void openShare(Activity activity, boolean forceLogin) {
		new AlertDialog.Builder(activity).setTitle(shareMedia == null ? "分享" : "分享图文")
				.setMessage(shareContent).setNegativeButton("取消", null).show();
	}
}
