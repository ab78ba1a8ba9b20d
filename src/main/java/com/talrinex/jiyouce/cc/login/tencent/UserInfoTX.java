/*
 * Holds the QQ nickname, gender and picture address; LoginActivity fills the nickname and picture
 * and passes the object to AccessTokenKeeperTX.writeUserInfo. A field that is never set reads as
 * an empty string.
 */
package com.talrinex.jiyouce.cc.login.tencent;

/**
 * QQ user profile as AccessTokenKeeperTX stores it.
 */
public class UserInfoTX {
	private String nickname = "";
	private String gender = "";
	private String picUrl = "";

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
}
