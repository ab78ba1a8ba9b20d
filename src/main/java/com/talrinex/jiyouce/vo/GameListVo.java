package com.talrinex.jiyouce.vo;

import org.json.JSONObject;

public class GameListVo {
	private int gameId;

	public GameListVo(JSONObject json) {
		try {
			this.gameId = json.getInt("GID");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getGameId() {
		return gameId;
	}
}
