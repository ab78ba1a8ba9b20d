package com.talrinex.jiyouce.vo;

import org.json.JSONObject;

public class GameListVo {
	private int gameId;
	private String name;

	public GameListVo(JSONObject json) {
		try {
			this.gameId = json.getInt("GID");
			this.name = json.getString("GName");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getGameId() {
		return gameId;
	}

	public String getName() {
		return name;
	}
}
