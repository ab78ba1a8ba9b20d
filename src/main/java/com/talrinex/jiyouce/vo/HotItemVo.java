/*
 * Holds one hot entry read from the JSON fields Type, KeyStr and KeyID. After the first missing or
 * mistyped field, the remaining fields stay null or 0.
 */
package com.talrinex.jiyouce.vo;

import org.json.JSONObject;

public class HotItemVo {
	private String type;
	private String keyStr;
	private int keyId;

	public HotItemVo(JSONObject json) {
		try {
			this.type = json.getString("Type");
			this.keyStr = json.getString("KeyStr");
			this.keyId = json.getInt("KeyID");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** query, game或tag */
	public String getType() {
		return type;
	}

	public String getKeyStr() {
		return keyStr;
	}

	public int getKeyId() {
		return keyId;
	}
}
