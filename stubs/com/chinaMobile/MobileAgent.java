// Stand-in for the China Mobile statistics agent (com.chinaMobile.MobileAgent). Nothing is
// reported; no-op.
package com.chinaMobile;

import android.content.Context;

public class MobileAgent {

	public static void init(Context context, String appId, String channelId) {
	}
}
