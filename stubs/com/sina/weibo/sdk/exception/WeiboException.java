// Stand-in for the Sina Weibo SDK's error (com.sina.weibo.sdk.exception.WeiboException): an
// unchecked exception for a failed request.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

	public WeiboException(String message) {
		super(message);
	}

	public WeiboException(Throwable cause) {
		super(cause);
	}
}
