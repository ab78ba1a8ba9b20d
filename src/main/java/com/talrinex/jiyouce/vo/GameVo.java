/*
 * Holds one game's listing and download data from JSON. Fields are read in the order shown, not
 * the order they are declared, and a missing key stops the reads after it. For example, a missing
 * Score leaves score at 0 and downloadUrl, packageName and introduce null.
 */
package com.talrinex.jiyouce.vo;

import org.json.JSONObject;

public class GameVo {
	private int gameID;
	private String gameName;
	private String gameLogo;
	private String introduce;
	private String downloadUrl;
	private String packageName;
	private String packSize;
	private float score;

	public GameVo(JSONObject json) {
		try {
			this.gameID = json.getInt("GID");
			this.gameName = json.getString("GName");
			this.gameLogo = json.getString("GLogo");
			this.packSize = json.getString("Packsize");
			// The score is read as a decimal number.
			this.score = (float) json.getDouble("Score");
			this.downloadUrl = json.getString("DownLoadUrl");
			this.packageName = json.getString("PackageName");
			this.introduce = json.getString("Content");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getGameID() {
		return gameID;
	}

	public String getGameName() {
		return gameName;
	}

	public String getGameLogo() {
		return pickLogo(gameLogo);
	}

	public String getIntroduce() {
		return introduce;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getPackSize() {
		return packSize;
	}

	public float getScore() {
		return score;
	}

	/**
	 * A comma list with four or more entries gives the fourth, and a shorter one gives the first;
	 * null stays null. Example: "a,b,c,d,e" gives "d".
	 */
	private static String pickLogo(String logo) {
		if (logo == null) {
			return null;
		}
		String[] icon = logo.split(",");
		return icon.length > 3 ? icon[3] : icon[0];
	}
}
