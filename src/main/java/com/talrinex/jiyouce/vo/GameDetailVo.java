/*
 * Holds a game's detail fields, each read as a string from one JSON object. Keys are read in the
 * order of the assignments below; the first missing key stops the rest, which stay null, and the
 * exception is only printed.
 */
package com.talrinex.jiyouce.vo;

import org.json.JSONObject;

public class GameDetailVo {
	private String introduce;
	private String packversion;
	private String updatedesc;
	private String packsize;
	private String className;
	private String datetime;
	private String require;
	private String company;
	private String sources;

	public GameDetailVo(JSONObject json) {
		try {
			// introduce is read from the Content key, not from a key of its own name.
			this.introduce = json.getString("Content");
			this.packversion = json.getString("PackVersion");
			this.updatedesc = json.getString("UpdateDesc");
			// The key is Packsize, with a lower-case s.
			this.packsize = json.getString("Packsize");
			this.className = json.getString("ClassName");
			this.datetime = json.getString("DateTime");
			this.require = json.getString("Require");
			this.company = json.getString("Company");
			this.sources = json.getString("Sources");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getIntroduce() {
		return introduce;
	}

	public String getPackversion() {
		return packversion;
	}

	public String getUpdatedesc() {
		return updatedesc;
	}

	public String getPacksize() {
		return packsize;
	}

	public String getClassName() {
		return className;
	}

	public String getDatetime() {
		return datetime;
	}

	public String getRequire() {
		return require;
	}

	public String getCompany() {
		return company;
	}

	public String getSources() {
		return sources;
	}
}
