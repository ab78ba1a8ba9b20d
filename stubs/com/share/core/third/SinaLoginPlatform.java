// TEMPORARY placeholder (sdk branch, issue 12) for the missing Sina login provider the share issue (14) writes;
// DELETE this file then. Without the Sina SDK there is no authorisation: bind reports a failure to the listener.
package com.share.core.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class SinaLoginPlatform implements ShareProvider {
	private final String appKey;
	private final int platform;

	public SinaLoginPlatform(String appKey, int platform) {
		this.appKey = appKey;
		this.platform = platform;
	}

	@Override
	public void bind(Activity activity, AccountListener listener) {
		listener.onFailure("授权失败");
	}

	@Override
	public void load(ThirdPartyAccount exists, Context context) {
	}

	@Override
	public void onResult(int loginMode, int resultCode, Intent data) {
	}
}
