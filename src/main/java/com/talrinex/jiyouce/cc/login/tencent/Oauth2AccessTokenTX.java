package com.talrinex.jiyouce.cc.login.tencent;

/**
 * QQ sign-in token as AccessTokenKeeperTX stores it: open id, access token and lifetime.
 */
public class Oauth2AccessTokenTX {
	private String uid = "";
	private String token = "";
	private long expiresTime;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}
}
