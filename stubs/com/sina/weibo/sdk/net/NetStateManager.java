// Stand-in for the Sina Weibo SDK's network state (com.sina.weibo.sdk.net.NetStateManager): the
// proxy requests go through, taken from the http.proxyHost / http.proxyPort settings (port 80 when
// none is given); null when there is none.
package com.sina.weibo.sdk.net;

import org.apache.http.HttpHost;

public class NetStateManager {

	public static HttpHost getAPN() {
		String host = System.getProperty("http.proxyHost");
		if (host == null || host.length() == 0) {
			return null;
		}
		return new HttpHost(host, Integer.getInteger("http.proxyPort", 80));
	}
}
