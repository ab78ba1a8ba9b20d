/*
 * Holds one score, name and verdict text, built either from preset values or from a JSON object.
 */
package com.talrinex.jiyouce.fungames;

import org.json.JSONObject;

public class YuePaoVo {

	private int score;
	private String name;
	private String result;
		
	/**
	 * The score is read from the NameID key. A missing key stops the reads at that point and
	 * leaves the remaining fields at 0 or null.
	 */
	public YuePaoVo(JSONObject obj){
		try{
			score = obj.getInt("NameID");
			name = obj.getString("name");
			result = obj.getString("result");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public YuePaoVo(int score, String name, String result){
		this.score = score;
		this.name = name;
		this.result = result;
	}
	
	public int getScore() {
		return score;
	}

	public String getName() {
		return name;
	}

	public String getResult() {
		return result;
	}

	
}
