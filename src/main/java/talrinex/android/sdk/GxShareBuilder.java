/*
 * Collects what a game shares and which channels to offer, then carries it to the share screen.
 * writeTo puts the builder into an Intent with the platform key and secret of the picked target,
 * readFromIntent rebuilds it there, and buildUIShow and writeToShare hand its contents to the
 * screen and to a ShareTarget. The Parcel form holds only the channel flags and the contents, so
 * the picked target and keys travel as separate extras.
 */
package talrinex.android.sdk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.EditText;

import com.share.core.third.ShareTarget;
import com.z.core.AsyncImageView;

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
	/** The game's third-party keys (Config.thirdKeys), set when its share dialog opens. */
	SparseArray<String> thirdKeys;
	private int selected;
	private String thirdKey;
	private String thirdSecret;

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
		// Copies the contents only; channels, selection and keys stay, and the same Bitmap object
		// is shared.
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
		// The 1 or 0 marker tells the reader whether a bitmap follows; a reader must take the
		// fields in this written order.
		if (image != null) {
			dest.writeInt(1);
			dest.writeParcelable(image, flags);
		} else {
			dest.writeInt(0);
		}
	}
	public boolean has(int flag) {
		return channel.hasFlag(flag);
	}

	/**
	 * The share target (GxConstant FLAG_SHARE_*) the player picked.
	 */
	public void setSelecet(int mode) {
		selected = mode;
	}

	/**
	 * Puts this builder and the key and secret of the picked target's platform (QQ for Tencent
	 * Weibo, THIRD_WEIXIN for WeChat) into intent.
	 */
	public void writeTo(Intent intent) {
		// Any flag other than Tencent Weibo or WeChat, e.g. FLAG_SHARE_SINA, looks itself up
		// unchanged; without setSelecet the code is 0.
		int third = selected == GxConstant.FLAG_SHARE_TX_WEIBO ? GxConstant.THIRD_QQ
				: selected == GxConstant.FLAG_SHARE_WEIXIN ? GxConstant.THIRD_WEIXIN : selected;
		intent.putExtra("gx_share", this);
		if (thirdKeys != null) {
			intent.putExtra("gx_third_key", thirdKeys.get(third, ""));
			// The secret sits under the same code ORed with SECRET; a missing key or secret is
			// sent as empty text.
			intent.putExtra("gx_third_secret", thirdKeys.get(GxConstant.SECRET | third, ""));
		}
	}

	public static GxShareBuilder readFromIntent(Intent intent) {
		// The intent must carry gx_share, as writeTo puts it; otherwise builder is null and the
		// next line throws NullPointerException.
		GxShareBuilder builder = intent.getParcelableExtra("gx_share");
		builder.thirdKey = intent.getStringExtra("gx_third_key");
		builder.thirdSecret = intent.getStringExtra("gx_third_secret");
		return builder;
	}

	public String getThirdKey() {
		return thirdKey == null ? "" : thirdKey;
	}

	public String getThirdSecret() {
		return thirdSecret == null ? "" : thirdSecret;
	}

	public void writeToShare(ShareTarget target) {
		target.setMessage(content);
		target.setImage(image);
		target.setImagePath(imageUrl);
	}

	/**
	 * Shows the text to share (title, text and link) and the image in the share screen.
	 */
	public void buildUIShow(EditText message, AsyncImageView imageView) {
		StringBuilder text = new StringBuilder();
		// Non-empty parts are joined with single spaces: title "Win" and link "u" with no content
		// give "Win u".
		for (String part : new String[] { title, content, linkUrl }) {
			if (!TextUtils.isEmpty(part)) {
				text.append(text.length() > 0 ? " " : "").append(part);
			}
		}
		message.setText(text);
		// A bitmap wins over imageUrl; with neither, imageView is left as it was.
		if (image != null) {
			imageView.setBitmap(image);
		} else if (!TextUtils.isEmpty(imageUrl)) {
			imageView.setPicturePath(imageUrl);
		}
	}
}
