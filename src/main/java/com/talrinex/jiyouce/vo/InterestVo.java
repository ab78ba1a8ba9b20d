/*
 * Holds one interest, built either from JSON fields or from values passed in. Only the focus flag
 * can change after construction.
 */
package com.talrinex.jiyouce.vo;

import org.json.JSONObject;

public class InterestVo {
	private int intereID;
	private String intere;
	private String icon;
	private boolean focus;

	public InterestVo(JSONObject json) {
		try {
			this.intereID = json.getInt("IntereID");
			this.intere = json.getString("Intere");
			this.icon = json.getString("Icon");
			// This read comes last, so a missing IsFocus leaves focus false while the other three
			// fields are already set.
			this.focus = json.getBoolean("IsFocus");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public InterestVo(int intereID, String intere, String icon, boolean focus) {
		this.intereID = intereID;
		this.intere = intere;
		this.icon = icon;
		this.focus = focus;
	}

	public int getIntereID() {
		return intereID;
	}

	public String getIntere() {
		return intere;
	}

	public String getIcon() {
		return icon;
	}

	public boolean isFocus() {
		return focus;
	}

	public void setFocus(boolean focus) {
		this.focus = focus;
	}
}
