// Stand-in for the Tencent open SDK's HTTP helper (com.tencent.utils.HttpUtils): a plain Apache
// HttpClient with connect and read timeouts. Where it may connect is up to the caller's proxy and
// URL settings.
package com.tencent.utils;

import android.content.Context;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpUtils {

	public static HttpClient getHttpClient(Context context, String appId, String url) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 15000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		return new DefaultHttpClient(params);
	}
}
