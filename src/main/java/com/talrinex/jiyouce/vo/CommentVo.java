/*
 * Parses a comment's user name, creation time and text from JSON. The first missing key ends
 * parsing, leaving that field and later ones null, and the getters return what was stored.
 */
package com.talrinex.jiyouce.vo;

import org.json.JSONObject;

public class CommentVo {
	private String userName;
	private float commentScore;
	private String commentTime;
	private String commentContent;
	public CommentVo(JSONObject json) {
		try {
			this.userName = json.getString("UserName");
			this.commentTime = json.getString("CreateTime");
			this.commentContent = json.getString("Content");
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public String getUserName() {
		return userName;
	}
	public String getCommentTime() {
		return commentTime;
	}
	public float getCommentScore() {
		return commentScore;
	}
	public String getCommentContent() {
		return commentContent;
	}
}
