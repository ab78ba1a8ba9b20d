/*
 * Holds one game in a category listing, parsed from JSON: ID, name, logo list, package size,
 * score, download URL and package name.
 */
package com.talrinex.jiyouce.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ClassifyDetailVo {
	private int GID;
	private String name;
	private String logo;
	private String packsize;
	private float score;
	private String downloadUrl;
	private String packageName;
	public int state;

	public ClassifyDetailVo(JSONObject json) {
		// Parsing stops at the first missing or mistyped key, leaving that field and the rest at
		// their defaults; the exception is only printed.
		try {
			this.GID = json.getInt("GID");
			this.name = json.getString("GName");
			this.logo = json.getString("GLogo");
			this.packsize = json.getString("Packsize");
			// Read as a decimal number, so a score of 3.5 stays 3.5.
			this.score = (float) json.getDouble("Score");
			this.downloadUrl = json.getString("DownLoadUrl");
			 this.packageName=json.getString("PackageName");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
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
		// With "s,m,l,xl" this returns "xl"; three or fewer entries return the first.
		return items.size() > 3 ? items.get(3) : items.get(0);
	}

	public String getPacksize() {
		return packsize;
	}

	public float getScore() {
		return score;
	}

}
