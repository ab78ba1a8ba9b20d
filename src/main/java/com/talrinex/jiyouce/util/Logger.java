/*
 * Info logging through android.util.Log, gated by DEBUG; an empty or null tag becomes jiyouce.
 */
package com.talrinex.jiyouce.util;

import android.util.Log;

public class Logger {
	/** 调试开关 */
	public static boolean DEBUG = true;

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag == null || tag.length() == 0 ? "jiyouce" : tag, String.valueOf(msg));
		}
	}
}
