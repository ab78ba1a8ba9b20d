/*
 * Holds a game's id, name and raw comma-separated logo list from JSON; a failed key read is
 * printed and leaves the later fields unset.
 */
package com.talrinex.jiyouce.vo;

import org.json.JSONObject;

public class GameListVo {
	private int gameId;
	private String gameName;
	private String gameLogo;

	public GameListVo(JSONObject json) {
		try {
			this.gameId = json.getInt("GID");
			this.gameName = json.getString("GName");
			this.gameLogo = json.getString("GLogo");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getGameId() {
		return gameId;
	}

	public String getGameName() {
		return gameName;
	}

	/** 多个图标时取第四个，否则取第一个（同 ClassifyDetailVo） */
	public String getGameLogo() {
		if (gameLogo == null) {
			return null;
		}
		// Example: "a,b,c,d" gives "d", while "a,b,c" gives "a".
		String[] icon = gameLogo.split(",");
		return icon.length > 3 ? icon[3] : icon[0];
	}
}
