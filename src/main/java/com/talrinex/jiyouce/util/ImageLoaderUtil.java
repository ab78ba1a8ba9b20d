/*
 * Wraps the shared Universal Image Loader singleton with five fixed display styles that differ in
 * shape and placeholder colours. The constructor initialises the singleton on first use and builds
 * the style sets. Each display method hands the url and view to the library, which loads in the
 * background and caches both in memory and on disk. getBitmap reads that memory cache directly.
 */
package com.talrinex.jiyouce.util;

import java.util.List;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

/**
 * Universal Image Loader的封装，第一次使用时初始化ImageLoader。占位图是纯色图。
 */
public class ImageLoaderUtil {
	private static final int COLOR_LOADING = 0xFFE0E0E0;
	private static final int COLOR_FAIL = 0xFFBDBDBD;
	private static final int COLOR_MORE = 0xFF4FC3F7;
	private static final int COLOR_USER = 0xFF90A4AE;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private DisplayImageOptions roundedOptions;
	private DisplayImageOptions circleOptions;
	private DisplayImageOptions interestOptions;
	private DisplayImageOptions userPicOptions;

	public ImageLoaderUtil(Context context) {
		imageLoader = ImageLoader.getInstance();
		// The check and the init run under one class lock, so only the first instance configures
		// the shared loader (three threads, one cached size per image); later instances reuse that
		// setup.
		synchronized (ImageLoaderUtil.class) {
			if (!imageLoader.isInited()) {
				imageLoader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
						.threadPoolSize(3).denyCacheImageMultipleSizesInMemory().build());
			}
		}
		options = builder(COLOR_LOADING, COLOR_FAIL).build();
		// 12 is the corner radius in pixels.
		roundedOptions = builder(COLOR_LOADING, COLOR_FAIL).displayer(new RoundedBitmapDisplayer(12)).build();
		circleOptions = builder(COLOR_LOADING, COLOR_FAIL).displayer(new CircleBitmapDisplayer()).build();
		// Same as the circle style, except that an empty url shows the COLOR_MORE tile instead of
		// the failure grey.
		interestOptions = builder(COLOR_LOADING, COLOR_FAIL).showImageForEmptyUri(new ColorDrawable(COLOR_MORE))
				.displayer(new CircleBitmapDisplayer()).build();
		// Loading, empty and failed avatars all show the same flat colour.
		userPicOptions = builder(COLOR_USER, COLOR_USER).displayer(new CircleBitmapDisplayer()).build();
	}

	private static DisplayImageOptions.Builder builder(int loading, int fail) {
		return new DisplayImageOptions.Builder().showImageOnLoading(new ColorDrawable(loading))
				.showImageForEmptyUri(new ColorDrawable(fail)).showImageOnFail(new ColorDrawable(fail))
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true);
	}

	public void displayImage(String url, ImageView imageView) {
		imageLoader.displayImage(url, imageView, options);
	}

	public void displayRoundedImage(String url, ImageView imageView) {
		imageLoader.displayImage(url, imageView, roundedOptions);
	}

	public void displayCircleImage(String url, ImageView imageView) {
		imageLoader.displayImage(url, imageView, circleOptions);
	}

	/** 空地址显示“更多”的占位图 */
	public void displayCircleInterest(String url, ImageView imageView) {
		imageLoader.displayImage(url, imageView, interestOptions);
	}

	/** 头像；空的或无效的地址显示默认头像 */
	public void displayCircleUserPic(String url, ImageView imageView) {
		if (url == null || !url.trim().startsWith("http")) {
			url = null;
		}
		imageLoader.displayImage(url, imageView, userPicOptions);
	}

	public void loadImage(String url, ImageLoadingListener listener) {
		imageLoader.loadImage(url, options, listener);
	}

	public void loadImage(String url, ImageView imageView, ImageLoadingListener listener) {
		imageLoader.displayImage(url, imageView, options, listener);
	}

	/** 内存缓存中的图片，没有时返回null并在后台加载 */
	public Bitmap getBitmap(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		// The first cached bitmap for this url, at whatever size, is returned as is.
		List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(url, imageLoader.getMemoryCache());
		if (!cached.isEmpty()) {
			return cached.get(0);
		}
		// A null listener only warms the cache, so a later call can return the bitmap.
		imageLoader.loadImage(url, options, null);
		return null;
	}

	/** 调整亮度，0为原样 */
	public void changeLight(ImageView imageView, int brightness) {
		ColorMatrix cMatrix = new ColorMatrix();
		// Adds brightness to red, green and blue alike and leaves alpha alone; for example, 40
		// lifts a channel of 200 to 240, and results clamp to 0..255.
		cMatrix.set(new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0, brightness, 0, 0, 1, 0, brightness, 0, 0,
				0, 1, 0 });
		imageView.setColorFilter(new ColorMatrixColorFilter(cMatrix));
	}
}
