package com.talrinex.jiyouce.cc.login.weibo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Sina Weibo token storage, the twin of AccessTokenKeeperTX.
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

	/**
	 * 清空 SharedPreferences 中 Token信息。
	 */
	public static void clear(Context context) {
		if (null == context) {
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.clear();
		editor.commit();
	}
}
