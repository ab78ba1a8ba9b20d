/*
 * Parses a card's key ID, name, data type and image from JSON, with the image taken from the
 * CardUrl key.
 */
package com.talrinex.jiyouce.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CardsVo {
	private int keyID;
	private String logo;
	private String dataType;
	private String name;

	public CardsVo(JSONObject json) {
		try {
			this.keyID = json.getInt("KeyID");
			this.logo = json.getString("CardUrl");
			this.dataType = json.getString("DataType");
			this.name=json.getString("CardName");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public String getName() {
		return name;
	}

	public int getKeyID() {
		return keyID;
	}

	public String getDataType() {
		return dataType;
	}

	public String getLogo() {
		List<String> items = new ArrayList<String>();
		String[] icon = logo.split(",");
		for (String substr : icon) {
			items.add(substr);
		}
		// Four or more comma-separated entries return the fourth; fewer return the first, so "x,y"
		// gives "x".
		return items.size() > 3 ? items.get(3) : items.get(0);
	}

}
