/*
 * Holds one promoted game read from JSON: id, name, comma-separated logo list, score, download URL
 * and package name. The public state field is not touched by this class.
 */
package com.talrinex.jiyouce.vo;

import org.json.JSONObject;

public class PromoteGameListVo {
	private int GID;
	private String name;
	private String logo;
	private float score;
	private String downloadUrl;
	private String packageName;
	public int state;

	public PromoteGameListVo(JSONObject json) {
		try {
			this.GID = json.getInt("GID");
			this.name = json.getString("GName");
			this.logo = json.getString("GLogo");
			// Read with its fractional part kept.
			this.score = (float) json.getDouble("Score");
			this.downloadUrl = json.getString("DownLoadUrl");
			this.packageName = json.getString("PackageName");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getGID() {
		return GID;
	}

	public String getName() {
		return name;
	}

	public float getScore() {
		return score;
	}

	public String getLogo() {
		return pickLogo(logo);
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	private static String pickLogo(String logo) {
		if (logo == null) {
			return null;
		}
		String[] icon = logo.split(",");
		// Picks the fourth entry when there are more than three, else the first; a logo string
		// without commas comes back whole.
		return icon.length > 3 ? icon[3] : icon[0];
	}
}
