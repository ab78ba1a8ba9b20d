/*
 * Holds a game card's fields parsed from JSON, including a Percentage string that setPercentage
 * can later replace.
 */
package com.talrinex.jiyouce.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CardGameVo {
	private int GID;
	private String name;
	private String logo;
	private String packsize;
	private float score;
	private String downloadUrl;
	private String packageName;
	private String  content;
	
	public int state;

	private String percentage;

	public CardGameVo(JSONObject json) {
		// Keys are read in this order. The first one that is missing or of the wrong type ends
		// parsing, and the printed trace is the only sign of it, so later fields stay null or
		// zero.
		try {
			this.GID = json.getInt("GID");
			this.name = json.getString("GName");
			this.logo = json.getString("GLogo");
			this.packsize = json.getString("Packsize");
			// The score is read as a decimal number, so 4.5 is stored as 4.5.
			this.score = (float) json.getDouble("Score");
			this.downloadUrl = json.getString("DownLoadUrl");
			 this.packageName=json.getString("PackageName");
			 this.content=json.getString("Content");
			this.percentage=json.getString("Percentage");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public String getContent() {
		return content;
	}

	public String getPackageName() {
		return packageName;
	}
	
	public String getDownloadUrl() {
		return downloadUrl;
	}

	public int getGID() {
		return GID;
	}

	public String getName() {
		return name;
	}

	public String getLogo() {
		List<String> items = new ArrayList<String>();
		String[] icon = logo.split(",");
		for (String substr : icon) {
			items.add(substr);
		}
		// Picks the fourth comma-separated logo when there are more than three, otherwise the
		// first: "a,b,c,d,e" yields "d", and "a" yields "a".
		return items.size() > 3 ? items.get(3) : items.get(0);
	}

	public String getPacksize() {
		return packsize;
	}

	public float getScore() {
		return score;
	}
	public String getPercentage() {
		return percentage;
	}
	public void setPercentage(String percentage) {
		this.percentage = percentage;
	}

}
