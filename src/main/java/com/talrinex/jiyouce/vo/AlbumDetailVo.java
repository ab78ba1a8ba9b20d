/*
 * Holds one game's album detail parsed from a JSON object, with getLogo choosing one entry from a
 * comma-separated logo list.
 */
package com.talrinex.jiyouce.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AlbumDetailVo {

	private int GID;
	private String name;
	private float score;
	private String logo;
	private String content;
	private String downloadUrl;
	private String packageName;
	private String packsize;

	public int state;

	public AlbumDetailVo(JSONObject json) {
		// Keys are read in this order and any failure is only printed, so a missing key leaves its
		// field and every later field at the default.
		try {
			this.GID = json.getInt("GID");
			this.name = json.getString("GName");
			this.logo = json.getString("GLogo");
			this.content = json.getString("Content");
			this.downloadUrl = json.getString("DownLoadUrl");
			this.packageName = json.getString("PackageName");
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
		// From "a,b,c,d" this returns "d"; from "a,b" it returns "a".
		return items.size() > 3 ? items.get(3) : items.get(0);
	}

	public String getPacksize() {
		return packsize;
	}
}
