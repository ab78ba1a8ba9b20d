/*
 * Describes one game as Gson maps it from server JSON, and passes it between components as JSON in
 * a Bundle under the key "gxgame". Identity is the package name: equals, hashCode and compareTo
 * all go through it, so two records with the same packageName count as equal whatever their other
 * fields hold.
 */
package talrinex.android.sdk.model;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.mgson.Gson;
import com.google.mgson.annotations.SerializedName;

public final class GameInfo implements Comparable {
	
	/**
	 * rank and timestamp have no annotation, so Gson maps them by field name; copyOrderFrom copies
	 * the two together.
	 */
	public int rank;
	public long timestamp;

	@SerializedName("appname")
	private String appName;
	@SerializedName("gameid_jiyouce")
	private String gameId;
	@SerializedName("pic")
	private String picUrl;
	@SerializedName("packagename")
	private String packageName;
	@SerializedName("ad_pic")
	private String adPic;
	@SerializedName("downurl")
	private String downUrl;
	@SerializedName("note")
	private String note;
	
	public Intent launchIntent;

	public GameInfo() {
		super();
	}

	private GameInfo(String appName, String packageName, String url, String downUrl,
			String gameId) {
		super();
		this.appName = appName;
		this.packageName = packageName;
		this.picUrl = url;
		this.downUrl = downUrl;
		this.gameId = gameId;
	}

	private static GameInfo fromResolveInfo(ResolveInfo ri, PackageManager pm) {
		GameInfo gi = new GameInfo();
		gi.packageName = ri.activityInfo.packageName;
		// Takes the label from the package manager and looks up the launch intent for the package;
		// getLaunchIntentForPackage returns null when the package has no launcher activity.
		gi.appName = ri.loadLabel(pm).toString();
		gi.launchIntent = pm.getLaunchIntentForPackage(gi.packageName);
		return gi;
	}

	public static GameInfo fromBundle(Bundle b, boolean remove) {
		Gson gson = new Gson();
		String str = b.getString("gxgame");
		GameInfo result = null;
		// An empty or missing value returns null without calling Gson.
		if (!TextUtils.isEmpty(str))
			result = gson.fromJson(str, GameInfo.class);
		// With remove set, the key is dropped even when it held nothing, so a later call on the
		// same Bundle returns null.
		if (remove) {
			b.remove("gxgame");
		}
		return result;
	}

	private void copyOrderFrom(GameInfo another) {
		rank = another.rank;
		timestamp = another.timestamp;
	}

	private int compareByPackage(GameInfo another) {
		// A record without a package name sorts after one that has it.
		if(packageName == null) {
			return another == null ? 0 : 1;
			
		}
		if(another.packageName == null) {
			return -1;
		}
		return packageName.compareTo(another.packageName);
	}

	public String getAppName() {
		return appName;
	}

	public void saveToBundle(Bundle bundle) {
		Gson gson = new Gson();
		bundle.putString("gxgame", gson.toJson(this));
	}

	public String getGameId() {
		return gameId;
	}

	public String getDownUrl() {
		return downUrl;
	}

	@Override
	public int compareTo(Object another) {
		return compareByPackage((GameInfo) another);
	}

	public String getPackageName() {
		return packageName;
	}

	public boolean hasPackageName() {
		// Treats an empty name and the literal text "null", in any letter case, as absent, so a
		// server value of "null" does not count as a package.
		return !TextUtils.isEmpty(packageName) && !packageName.toLowerCase().equals("null");
	}

	@Override
	public boolean equals(Object o) {
		if(o instanceof GameInfo) {
			return compareByPackage((GameInfo) o) == 0;
		}else {
			return super.equals(o);
		}
	}

	@Override
	public int hashCode() {
		return packageName == null ? 0 : packageName.hashCode();
	}

	public String getNote() {
		return note == null ? "" : note;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getAdPic() {
		return adPic;
	}

	public boolean hasAdPic() {
		return !TextUtils.isEmpty(adPic);
	}
	
	
}
