/*
 * Parses an album's ID, title and logo from JSON. A missing key stops parsing, and that field and
 * the ones after it keep their defaults.
 */
package com.talrinex.jiyouce.vo;

import org.json.JSONObject;

public class AlbumVo {

	private int albumID;
	private String title;
	private String logo;

	public AlbumVo(JSONObject json) {
		try {
			this.albumID = json.getInt("AlbumID");
			this.title = json.getString("Title");
			this.logo = json.getString("Logo");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getAlbumID() {
		return albumID;
	}

	public String getTitle() {
		return title;
	}

	public String getLogo() {
		return logo;
	}
}
