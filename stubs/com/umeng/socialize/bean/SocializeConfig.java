// Stand-in for Umeng social's configuration (com.umeng.socialize.bean.SocializeConfig).
// No single-sign-on handler is ever registered here, so getSsoHandler answers null and callers
// skip authorizeCallBack.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
