/*
 * Holds a game's detail fields parsed from JSON, with the introduction text read from the Content
 * key and one logo chosen from a comma-separated list.
 */
package com.talrinex.jiyouce.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FoundDetailVo {
	private int GID;
	private String name;
	private String logo;
	private String introduce;
	private String downloadUrl;
	private String packageName;
	private String packsize;

	public FoundDetailVo(JSONObject json) {
		try {
			// Content is read first, so if it is missing the exception skips every other key and
			// all fields keep their defaults.
			this.introduce = json.getString("Content");
			this.name = json.getString("GName");
			this.logo = json.getString("GLogo");
			this.packsize = json.getString("Packsize");
			this.GID = json.getInt("GID");
			this.downloadUrl = json.getString("DownLoadUrl");
			this.packageName = json.getString("PackageName");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getPackageName() {
		return packageName;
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
		// More than three entries return the fourth, otherwise the first: "a,b,c,d" gives "d".
		return items.size() > 3 ? items.get(3) : items.get(0);
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}
	public String getIntroduce() {
		return introduce;
	}

	public String getPacksize() {
		return packsize;
	}
}
