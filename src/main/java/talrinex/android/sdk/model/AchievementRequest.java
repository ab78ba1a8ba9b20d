/*
 * Request body for reporting an achievement: the constructor sets both ids and leaves userId and
 * reachParam1 at 0, and toString serializes the object to JSON with Gson under the annotated keys.
 */
package talrinex.android.sdk.model;

import com.google.mgson.Gson;
import com.google.mgson.annotations.SerializedName;

public final class AchievementRequest {
	
	@SerializedName("userid")
	public int userId;
	
	@SerializedName("achievementid")
	public String achievementId;
	@SerializedName("appid")
	public String appId;
	
	/**
	 * 达成参数
	 */
	@SerializedName("reachparam1")
	public int reachParam1;
		
	public AchievementRequest(String achievementId,String appId) {
		this.achievementId = achievementId;
		this.appId = appId;
		this.userId = 0;
	}

	@Override
	public String toString() {
		 Gson gson = new Gson();
		return gson.toJson(this);
	}

}
