// Stand-in for the Tencent open SDK's token holder (com.tencent.connect.auth.QQToken): the app id,
// access token, its expiry and the user's open id.
package com.tencent.connect.auth;

public class QQToken {

	final String appId;
	String accessToken;
	long expiresAt;
	String openId;

	public QQToken(String appId) {
		this.appId = appId;
	}

	/** expiresAt is a time in milliseconds, as a decimal string; one that can't be read has passed. */
	public void setAccessToken(String accessToken, String expiresAt) {
		this.accessToken = accessToken;
		try {
			this.expiresAt = Long.parseLong(expiresAt);
		} catch (NumberFormatException e) {
			this.expiresAt = 0L;
		}
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	/** A token is usable when it has an access token and an open id and has not expired. */
	public boolean isSessionValid() {
		return accessToken != null && openId != null
				&& System.currentTimeMillis() < expiresAt;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getOpenId() {
		return openId;
	}
}
