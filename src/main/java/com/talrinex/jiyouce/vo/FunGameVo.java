/*
 * Holds one item of a game list read from JSON, including a type code and a fragment string. A
 * failed key read is only printed and leaves that field and the later ones at 0 or null, so a
 * missing Type leaves type 0, which matches none of the codes listed on getType.
 */
package com.talrinex.jiyouce.vo;

import org.json.JSONObject;

public class FunGameVo {
	private int foundID;
	private String title;
	private String icon;
	private String logo;
	private int type;
	private String fragment;

	public FunGameVo(JSONObject json) {
		try {
			this.foundID = json.getInt("FoundID");
			this.title = json.getString("Title");
			this.icon = json.getString("Icon");
			this.logo = json.getString("Logo");
			this.type = json.getInt("Type");
			this.fragment = json.getString("Fragment");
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

	public String getIcon() {
		return icon;
	}

	public String getLogo() {
		return logo;
	}

	/** 1本地游戏界面，2通用界面，3不可点击 */
	public int getType() {
		return type;
	}

	public String getFragment() {
		return fragment;
	}
}
