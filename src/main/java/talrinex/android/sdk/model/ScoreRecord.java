/*
 * One task-score entry sent to the server. The constructor sets the app id and score, leaves
 * userId at 0, and stamps createTime with the device's current local time as "yyyy-MM-dd HH:mm".
 */
package talrinex.android.sdk.model;

import com.google.mgson.Gson;
import com.google.mgson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 任务积分流水
 */
public final class ScoreRecord {

	@SerializedName("userid")
	public int userId;
	
	@SerializedName("appid")
	public String appId;
	
	
	@SerializedName("score")
	public int score;
	
	public ScoreRecord(String appId, int score) {
		this.appId = appId;
		this.score = score;
		this.userId = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		this.createTime = sdf.format(new Date());
	}

	@SerializedName("createtime")
	public String createTime;

	@Override
	public String toString() {
		
		Gson gson = new Gson();
		// Wraps the JSON object in square brackets, giving a one-element array such as
		// [{"userid":0,...}].
		return String.format("[%s]", gson.toJson(this));
		
	}


}
