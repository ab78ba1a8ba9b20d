/*
 * Holds the message and image state shared by share targets, so subclasses only implement init,
 * share, getName and onIntent. It gives fixed answers: a 140-character limit, no image attachment
 * and no stored accounts.
 */
package com.share.core.third;

import android.graphics.Bitmap;
import android.text.TextUtils;

public abstract class ShareTargetBase implements ShareTarget {

	private String message;
	private String imagePath;
	private Bitmap image;

	@Override
	public final void reset() {
		// A recycled Bitmap can no longer be drawn, so no view may still show it after reset.
		if (image != null) {
			if (!image.isRecycled()) {
				image.recycle();
			}
			image = null;
		}
		// The message is kept; only image state is cleared.
		imagePath = null;
	}

	@Override
	public final void setImage(Bitmap image) {
		this.image = image;
	}

	@Override
	public final void setMessage(String message) {
		this.message = message;
	}

	@Override
	public final void setImagePath(String path) {
		this.imagePath = path;
	}

	@Override
	public final int getMaxLength() {
		return 140;
	}

	@Override
	public boolean canAttachImage() {
		return false;
	}

	@Override
	public final ThirdPartyAccount[] getAccounts() {
		return null;
	}

	protected final boolean hasMessage() {
		return !TextUtils.isEmpty(message);
	}

	protected final boolean hasImage() {
		// True for either a non-empty path or a set bitmap.
		return !TextUtils.isEmpty(imagePath) || image != null;
	}

	public final String getMessage() {
		return message;
	}

	public final String getImagePath() {
		return imagePath;
	}

	public final Bitmap getImage() {
		return image;
	}
}
