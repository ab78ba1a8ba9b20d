/*
 * One share destination. GxShareActivity calls init first, fills the message and image, then calls
 * share, and forwards new intents through onIntent. reset drops the image.
 */
package com.share.core.third;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

public interface ShareTarget {

	void init(String key, String secret, int mode, Activity activity);

	void reset();

	boolean canAttachImage();

	int getMaxLength();

	boolean share(ShareListener listener, int sic);

	void setMessage(String message);

	void setImage(Bitmap image);

	void setImagePath(String path);

	String getName();

	ThirdPartyAccount[] getAccounts();

	void onIntent(Intent intent);

}
