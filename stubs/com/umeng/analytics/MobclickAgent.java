// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent): records nothing, sends nothing.
// Temporary copy holding only the member Constants.umengGameCount calls.
package com.umeng.analytics;

import java.util.Map;

import android.content.Context;

public class MobclickAgent {

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
	}
}
