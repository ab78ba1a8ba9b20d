package talrinex.android.sdk;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What to share (title, text, link, image) and through which channels (GxConstant FLAG_SHARE_* bits).
 */
public class GxShareBuilder implements Parcelable {
	public static final Parcelable.Creator CREATOR = new GxShareBuilderCreator();
	ShareChannel channel = new ShareChannel((byte) 0);
	String title;
	String content;
	String linkUrl;
	String imageUrl;
	Bitmap image;

	public GxShareBuilder() {
	}

	public boolean hasShareMethod() {
		return !channel.isEmpty();
	}

	/**
	 * All channels.
	 */
	public static GxShareBuilder defaultShareMethod() {
		GxShareBuilder b = new GxShareBuilder();
		b.addShareMethod(GxConstant.FLAG_SHARE_QQ | GxConstant.FLAG_SHARE_SINA | GxConstant.FLAG_SHARE_WEIXIN
				| GxConstant.FLAG_SHARE_TX_WEIBO | GxConstant.FLAG_SHARE_SMS);
		return b;
	}

	public void copyShareInfo(GxShareBuilder from) {
		title = from.title;
		content = from.content;
		linkUrl = from.linkUrl;
		imageUrl = from.imageUrl;
		image = from.image;
	}

	public void addShareMethod(int flag) {
		channel.addFlag(flag);
	}

	public void removeShareMethod(int flag) {
		channel.removeFlag(flag);
	}

	public void resetShareInfo() {
		title = null;
		content = null;
		linkUrl = null;
		imageUrl = null;
		image = null;
	}

	public void addShareMessage(String text) {
		content = text;
	}

	public void addShareImage(Bitmap bitmap) {
		image = bitmap;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(channel.getFlags());
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(linkUrl);
		dest.writeString(imageUrl);
		if (image != null) {
			dest.writeInt(1);
			dest.writeParcelable(image, flags);
		} else {
			dest.writeInt(0);
		}
	}
}
