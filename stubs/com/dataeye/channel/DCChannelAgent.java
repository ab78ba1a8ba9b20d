// Stand-in for the DataEye channel agent (com.dataeye.channel.DCChannelAgent). Nothing is
// reported; every call is a no-op.
package com.dataeye.channel;

import android.content.Context;

public class DCChannelAgent {

	public static void setDebugMode(boolean debug) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
