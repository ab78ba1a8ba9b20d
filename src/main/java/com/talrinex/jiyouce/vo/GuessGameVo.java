/*
 * Holds one game read from a JSON object's GID, GName and GLogo fields. The first field that is
 * missing or mistyped only prints its error and leaves itself and any later fields at their
 * defaults.
 */
package com.talrinex.jiyouce.vo;

import org.json.JSONObject;

public class GuessGameVo {
	private int gameID;
	private String gameName;
	private String gameLogo;

	public GuessGameVo(JSONObject json) {
		try {
			this.gameID = json.getInt("GID");
			this.gameName = json.getString("GName");
			this.gameLogo = json.getString("GLogo");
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

	private static String pickLogo(String logo) {
		if (logo == null) {
			return null;
		}
		String[] icon = logo.split(",");
		// More than three comma-separated entries return the fourth, otherwise the first:
		// "a,b,c,d" gives "d", "a,b" gives "a".
		return icon.length > 3 ? icon[3] : icon[0];
	}
}
