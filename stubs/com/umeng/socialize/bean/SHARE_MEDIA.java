// Stand-in for Umeng social's platform list (com.umeng.socialize.bean.SHARE_MEDIA); only the
// platform the code names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA
}
