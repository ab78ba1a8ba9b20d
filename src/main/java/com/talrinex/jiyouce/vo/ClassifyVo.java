/*
 * Reads one category from JSON. If a key is missing, the exception is only printed, and that field
 * and the ones read after it stay 0 or null.
 */
package com.talrinex.jiyouce.vo;

import org.json.JSONObject;

public class ClassifyVo {
	private int id;
	private String name;
	private String parentID;

	public ClassifyVo(JSONObject json) {
		try {
			this.id = json.getInt("ClassID");
			this.name = json.getString("ClassName");
			this.parentID = json.getString("ParentID");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getParentID() {
		return parentID;
	}
}
