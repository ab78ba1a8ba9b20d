/*
 * Holds the single "PicUrls" string from server JSON.
 */
package talrinex.android.sdk.model;

import com.google.mgson.annotations.SerializedName;

/**
 * 图片结构
 */
public final class PicList {

	@SerializedName("PicUrls")
	public String picUrls;
}
