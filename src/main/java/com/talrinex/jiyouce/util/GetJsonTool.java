/*
 * Fetches a URL over HTTP and parses the whole UTF-8 body as one JSON object.
 */
package com.talrinex.jiyouce.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class GetJsonTool {

	/**
	 * 请求url并把回复解析为JSON；param为空时用GET，否则把param作为表单POST。失败时抛出异常。
	 */
	public static JSONObject getContent(String param, String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// With a null or empty param no body is written, and the connection uses its default
			// GET.
			if (param != null && param.length() > 0) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(param.getBytes("UTF-8"));
				out.close();
			}
			// Any non-200 status throws, with the url in the message.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode() + " " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			in.close();
			// A body that is empty or a JSON array throws JSONException rather than returning
			// null; the connection is closed either way.
			return new JSONObject(bos.toString("UTF-8"));
		} finally {
			conn.disconnect();
		}
	}
}
