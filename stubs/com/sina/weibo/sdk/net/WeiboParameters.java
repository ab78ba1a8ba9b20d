// Stand-in for the Sina Weibo SDK's request parameters (com.sina.weibo.sdk.net.WeiboParameters):
// named values in the order they were put; strings are sent URL-encoded, pictures as binary parts.
package com.sina.weibo.sdk.net;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class WeiboParameters {

	private final LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();

	public void put(String key, String value) {
		values.put(key, value);
	}

	public void put(String key, Bitmap value) {
		values.put(key, value);
	}

	public Object get(String key) {
		return values.get(key);
	}

	public void remove(String key) {
		values.remove(key);
	}

	public Set<String> keySet() {
		return values.keySet();
	}

	public boolean hasBinaryData() {
		for (Object value : values.values()) {
			if (value instanceof Bitmap || value instanceof ByteArrayOutputStream) {
				return true;
			}
		}
		return false;
	}

	/** The string values as key=value pairs joined by '&', both sides URL-encoded (UTF-8). */
	public String encodeUrl() {
		StringBuilder builder = new StringBuilder();
		try {
			for (Map.Entry<String, Object> entry : values.entrySet()) {
				if (!(entry.getValue() instanceof String)) {
					continue;
				}
				if (builder.length() > 0) {
					builder.append('&');
				}
				builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode((String) entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return builder.toString();
	}
}
