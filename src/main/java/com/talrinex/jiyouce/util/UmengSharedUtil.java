/*
 * Wraps one Umeng social service that opens its share panel with text and an image built from a
 * URL or a Bitmap. A url set on the instance is appended to the text after a space.
 */
package com.talrinex.jiyouce.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

/**
 * 友盟分享：打开分享面板，分享一段文字和一张图片（网络图片或截图），可带一个链接。
 */
public class UmengSharedUtil {
	private Context context;
	private String url;
	private UMSocialService mController;

	public UmengSharedUtil(Context context) {
		this(context, null);
	}

	public UmengSharedUtil(Context context, String url) {
		this.context = context;
		this.url = url;
		mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
	}

	public UMSocialService getUMS() {
		return mController;
	}

	/** 分享文字和网络图片 */
	public void openShared(String content, String imageUrl) {
		open(content, new UMImage(context, imageUrl));
	}

	/** 分享文字和截图 */
	public void openBitmapShared(String content, Bitmap bitmap) {
		open(content, new UMImage(context, bitmap));
	}

	public void openBitmapShared(String content, Bitmap bitmap, String url) {
		// The per-call url replaces the instance url only for this share and is restored
		// afterwards.
		String savedUrl = this.url;
		this.url = url;
		openBitmapShared(content, bitmap);
		this.url = savedUrl;
	}

	private void open(String content, UMImage image) {
		mController.setShareContent(url == null ? content : content + " " + url);
		mController.setShareMedia(image);
		// The context must be an Activity, or this cast fails.
		mController.openShare((Activity) context, false);
	}
}
