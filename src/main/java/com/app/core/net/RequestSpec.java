/*
 * Describes one HTTP request for the net package: target URL, body, timeout, flags and headers,
 * plus a result slot, a callback and start and finish hooks.
 */
package com.app.core.net;

import com.z.core.ByteSource;

import java.net.URL;
import java.util.HashMap;

public interface RequestSpec {

	/**
	 * Twenty seconds. HttpTask uses it as both connect and read timeout.
	 */
	static final int DEFAULT_TIMEOUT_MS = 20000;

	/**
	 * 请求连接
	 */
	URL getUrl();

	/**
	 * 用于PUT或者post的内容部分
	 */
	byte[] getBody();

	/**
	 * 用于设置超时时间（单位毫秒）
	 */
	int getTimeout();

	/**
	 * 用于设置请求标记
	 */
	int getFlags();

	/**
	 * 用于自己设置的请求头
	 */
	HashMap<String, String> getHeaders();

	ByteSource getCallback();

	Object getResult();
	/**
	 * 任务开始时回调
	 */
	void onStart();

	/**
	 * 任务结束时回调
	 */
	void onFinish();
}
