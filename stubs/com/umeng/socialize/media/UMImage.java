// Stand-in for Umeng social's share image (com.umeng.socialize.media.UMImage): the picture of a
// share, given by its address or as a bitmap. The stand-in's share panel shares nowhere, so it
// keeps neither.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

	public UMImage(Context context, String url) {
	}

	public UMImage(Context context, Bitmap bitmap) {
	}
}
