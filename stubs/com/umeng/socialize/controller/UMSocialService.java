// Stand-in for Umeng social's service (com.umeng.socialize.controller.UMSocialService). Nothing
// talks to Umeng or to a platform: no platform authorization is ever held, so revoking one
// succeeds at once (status 200) without any request.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class UMSocialService {

	private final SocializeConfig config = new SocializeConfig();
	private final SocializeEntity entity = new SocializeEntity();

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
}
