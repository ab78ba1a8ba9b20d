// Stand-in for the Sina Weibo SDK's HTTP error (com.sina.weibo.sdk.exception.WeiboHttpException):
// a reply other than 200, with its body as the message.
package com.sina.weibo.sdk.exception;

public class WeiboHttpException extends WeiboException {

	public WeiboHttpException(String body, int statusCode) {
		super(body);
	}
}
