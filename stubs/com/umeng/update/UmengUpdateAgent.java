// Stand-in for Umeng's update checker (com.umeng.update.UmengUpdateAgent). No server is asked:
// the check answers "no update" (1) unless the system property umeng.update.status gives another
// status. The answer reaches the listener on the main thread, as the real agent's does.
package com.umeng.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static UmengUpdateListener listener;
	private static boolean onlyWifi = true;

	public static void setUpdateListener(UmengUpdateListener l) {
		listener = l;
	}

	public static void setUpdateOnlyWifi(boolean wifiOnly) {
		onlyWifi = wifiOnly;
	}

	/** There is never an update package to offer, so there is no dialog to pop up. */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void update(Context context) {
		int status = Integer.getInteger("umeng.update.status", 1);
		if (onlyWifi && !onWifi(context)) {
			status = 2;
		}
		final UmengUpdateListener l = listener;
		final int result = status;
		if (l != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					l.onUpdateReturned(result, null);
				}
			});
		}
	}

	/** Checks again, ignoring any version the user chose to skip (the stand-in keeps none). */
	public static void forceUpdate(Context context) {
		update(context);
	}

	private static boolean onWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
