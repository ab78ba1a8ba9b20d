/*
 * Reports the active connection type as a small code.
 */
package com.talrinex.jiyouce.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckNetState {

	/**
	 * 当前网络类型：-1没有网络，1 WIFI，2 cmwap等手机网络，3 cmnet
	 */
	public static int getAPNType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		// Any non-WiFi connection whose extra info equals cmnet, ignoring case, is 3; a null extra
		// info or any other name gives 2.
		return "cmnet".equalsIgnoreCase(info.getExtraInfo()) ? 3 : 2;
	}
}
