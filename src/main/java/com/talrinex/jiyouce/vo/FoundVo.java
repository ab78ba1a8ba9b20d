/*
 * Holds one entry built from a JSON object. Keys are read in field order, and a missing or
 * wrong-typed key is only printed, which leaves that field and every later one at 0 or null.
 */
package com.talrinex.jiyouce.vo;

import org.json.JSONObject;

public class FoundVo {
	private int foundID;
	private String title;
	private String content;
	private int gameCount;
	private String logo;

	public FoundVo(JSONObject json) {
		try {
			this.foundID = json.getInt("FoundID");
			this.title = json.getString("Title");
			this.content = json.getString("Content");
			this.gameCount = json.getInt("GameCount");
			this.logo = json.getString("Logo");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getFoundID() {
		return foundID;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public int getGameCount() {
		return gameCount;
	}

	public String getLogo() {
		return logo;
	}
}
