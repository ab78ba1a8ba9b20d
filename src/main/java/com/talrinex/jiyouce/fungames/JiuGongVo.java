package com.talrinex.jiyouce.fungames;

import org.json.JSONObject;

/**
 * One card of the nine-grid (an entry of 1032's DataList). focus is face up.
 */
public class JiuGongVo {

	private int id;
	private String name;
	private String result;
	private String state;
	private String sex;
	private String icon;
	private boolean focus;

	public JiuGongVo(JSONObject obj) {
		// optString keeps a card whose entry lacks a field comparable with equals().
		id = obj.optInt("ExamSudokuId");
		name = obj.optString("Name");
		result = obj.optString("Result");
		state = obj.optString("State");
		sex = obj.optString("Sex");
		icon = obj.optString("Icon");
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getResult() {
		return result;
	}

	public String getState() {
		return state;
	}

	public String getSex() {
		return sex;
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
