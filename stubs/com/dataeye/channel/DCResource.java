// Stand-in for DataEye resource tracking (com.dataeye.channel.DCResource). Nothing is reported;
// no-op.
package com.dataeye.channel;

public class DCResource {

	public static void onDownloadFromResourceLocation(String resourceId, String location) {
	}
}
