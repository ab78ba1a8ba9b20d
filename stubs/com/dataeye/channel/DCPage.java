// Stand-in for DataEye page tracking (com.dataeye.channel.DCPage). Nothing is reported; no-ops.
package com.dataeye.channel;

public class DCPage {

	public static void onEntry(String page) {
	}

	public static void onExit(String page) {
	}
}
