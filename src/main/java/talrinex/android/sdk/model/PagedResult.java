/*
 * A paged server reply built on BaseResult, so code and msg come from the same JSON. Gson also
 * fills a total record count, a main list and a "hot" list, a rate string and a time value, and
 * toString writes the object back to JSON through Gson. items and loaded have no annotation and
 * are mapped by their field names.
 */
package talrinex.android.sdk.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.google.mgson.Gson;
import com.google.mgson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.List;

public final class PagedResult<T> extends BaseResult {

	public static final int DEFAULT_SIZE = 1;
	public static final int DEFAULT_PAGE = 1;
	/**
	 * 2 on Gingerbread (API 9) and later, otherwise 1.
	 */
	public static final int SDK_MODE = 
			Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ? 2 : 1;
	
	/** 总记录数 */
	@SerializedName("recordcount")
	public int recordCount;

	@SerializedName("result")
	public List<T> result;
	
	@SerializedName("hot")
	public List<T> hot;

	@SerializedName("reachrate")
	public String reachRate;
	
	@SerializedName("time")
	public long time;
	
	public List<T> items;
	
	public boolean loaded;

	private int countResults() {
		return result == null ? 0 : result.size();
	}

	private PagedResult<T> parseJson(String s) {
        Gson gson = new Gson();
        Type type = new PagedResultTypeToken(this).getType();
        return (PagedResult<T>) gson.fromJson(s, type);
	}
	
	private static boolean installApk(Context c, Uri data) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
    	// Asks the system to open the given APK uri as a package archive; FLAG_ACTIVITY_NEW_TASK
    	// lets a non-Activity context start it. The method returns true whenever startActivity
    	// does not throw.
    	intent.setDataAndType(data, "application/vnd.android.package-archive");
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	c.startActivity(intent);
		return true;
	}

	public boolean isEmpty() {
		// Empty only when result and hot are both null or empty; items is not checked.
		return (result == null || result.isEmpty())
				&& (hot == null || hot.isEmpty());
	}
	
	@Override
	public String toString() {
        Gson gson = new Gson();
        Type type = new PagedResultStringToken(this).getType();
        return gson.toJson(this, type);
	}
	
}
