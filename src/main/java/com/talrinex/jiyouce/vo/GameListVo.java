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

	public String getGameLogo() {
		return gameLogo;
	}
}
