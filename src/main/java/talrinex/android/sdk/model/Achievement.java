/*
 * Holds one achievement record as Gson maps it from server JSON, and carries it between components
 * as a JSON string in a Bundle through saveToBundle and fromBundle. When appId is non-empty the
 * record stands for an app-level entry rather than a single achievement. In that case
 * getAchievementId and getAchievementName fall back to appId and appName, getConditions returns an
 * empty string, and getPoint switches from point to myPoint or score.
 */
package talrinex.android.sdk.model;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.mgson.Gson;
import com.google.mgson.annotations.SerializedName;

import talrinex.android.sdk.account.AccountUtils;

/**
 * 成就
 */
public class Achievement {

	@SerializedName("achievementname")
	private String achievementName;

	@SerializedName("achievementid")
	private String achievementId;

	@SerializedName("note")
	private String note;

	@SerializedName("appid")
	private String appId;

	@SerializedName("appname")
	private String appName;

	@SerializedName("pic")
	private String pic;

	@SerializedName("conditions")
	private String conditions;

	/**
	 * 用户达成时间
	 */
	@SerializedName("reachtime")
	private String reachTime;

	/**
	 * 积分
	 */
	@SerializedName("point")
	int point;
	/**
	 * 成就状态，1达成，0未达成
	 */
	@SerializedName("status")
	int status;

	/**
	 * 任务积分
	 */
	@SerializedName("score")
	public int score;

	@SerializedName("score_reachtime")
	private String scoreReachTime;

	/**
	 * 总积分
	 */
	@SerializedName("allpoint")
	public int allPoint;
	@SerializedName("mypoint")
	public int myPoint;

	/**
	 * Has no annotation, so Gson still reads and writes it under its field name; only setUnlocked
	 * changes it.
	 */
	private boolean unlocked;

	public Achievement() {
	}

	private Achievement(int scoreAchievement) {
		score = scoreAchievement;
	}

	private Achievement(String achievementName, String achievementId,
			String pic, String conditions, int point) {
		this.achievementName = achievementName;
		this.pic = pic;
		this.achievementId = achievementId;
		this.conditions = conditions;
		this.point = point;
	}

	private String getConditionsText() {
		return conditions == null ? "" : conditions;
	}

	private String getNoteText() {
		return note == null ? "" : note;
	}

	public final String getAchievementId() {
		// Falls back to appId when the server sent no achievement id, so an app-level entry still
		// yields an identifier; the result is null only when both are missing.
		return achievementId == null ? appId : achievementId;
	}

	private int compareByStatus(Achievement another) {
		int ret = 0;
		try {
			ret = status - another.status;
			if (ret == 0) {
				// Ties on status are broken by comparing the reach time strings; a null reachTime
				// makes this throw, and the catch then returns 0.
				ret = reachTime.compareTo(another.reachTime);
			}
		} catch (Exception e) {
		}
		return ret;
	}

	public final void saveToBundle(Bundle bundle) {
		Gson gson = new Gson();
		// Writes the whole object, private fields included, as JSON under the key "GxAchievement",
		// the same key fromBundle reads.
		bundle.putString("GxAchievement", gson.toJson(this));
	}

	public static Achievement fromBundle(Bundle b) {
		Gson gson = new Gson();
		String str = b.getString("GxAchievement");
		try {
			// Returns null for a missing key, and the catch also returns null for JSON that fails
			// to parse.
			return gson.fromJson(str, Achievement.class);
		} catch (Exception e) {
		}
		return null;
	}

	private boolean isUnlocked() {
		return unlocked;
	}

	private void setUnlocked(boolean unlocked) {
		this.unlocked = unlocked;
	}
	
	public final String getAchievementName() {
		return achievementName == null ? appName : achievementName;
	}

	public final String getPic() {
		return pic;
	}

	public final String getReachTime() {
		return AccountUtils.formatTime(reachTime);
	}
	
	public final String getScoreReachTime() {
		return scoreReachTime;
	}

	public final boolean isReached() {
		return status == 1;
	}

	public final String getConditions() {
		// App-level entries, those with a non-empty appId, show no conditions text.
		return hasAppId() ? "" : conditions;
	}

	public final int getPoint() {
		int pnt = point;
		// With an appId, allPoint 0 and score 30 the result is 30; with allPoint 100 and myPoint
		// 40 it is 40; without an appId the plain point is returned.
		if (hasAppId()) {
			pnt = myPoint;
			if(allPoint == 0) {
				pnt = score;
			}
		}
		return pnt;
	}

	public final boolean hasAppId() {
		return !TextUtils.isEmpty(appId);
	}
	
}
