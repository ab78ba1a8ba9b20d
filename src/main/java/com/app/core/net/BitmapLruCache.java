/*
 * LRU memory cache of bitmaps whose capacity and entry sizes are counted in bytes, with each
 * entry's size taken from the bitmap's pixel rows.
 */
package com.app.core.net;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;

import talrinex.android.sdk.Config;

final class BitmapLruCache extends LruCache<String, Bitmap>{

	final ImageWorker owner;
	
	/**
	 * The value is a byte budget despite its name; ImageWorker passes memory class times 1048576
	 * divided by 4 or 8.
	 */
	BitmapLruCache(ImageWorker imageWorker, int megabyte) {
		super(megabyte);
		owner = imageWorker;
	}

	@Override
	protected final int sizeOf(String key, Bitmap value) {
		
		final Bitmap bitmap = value;
		
		if (Log.isLoggable(Config.getLogTag(), Log.DEBUG)) {
			Log.i(Config.getLogTag(), "ImageWorker sizeOf size ="+owner.memoryCache.size());
		}
		
		int size = 0;

		if (bitmap != null) {

			if (Log.isLoggable(Config.getLogTag(), Log.DEBUG)) {
				Log.i(Config.getLogTag(), "ImageWorker bitmap size = " + (bitmap.getRowBytes() * bitmap.getHeight()));
			}

			// For example, a 100 by 100 ARGB_8888 bitmap has 400 row bytes and counts 400 times
			// 100, or 40000 bytes.
			size = bitmap.getRowBytes() * bitmap.getHeight();

		}
		return size;
	}

	@Override
	protected final void entryRemoved(boolean evicted, String key, Bitmap oldValue,
			Bitmap newValue) {
		super.entryRemoved(evicted, key, oldValue, newValue);

		if (ImageWorker.DEBUG) {
			Log.i("ImageWorker2", "entryRemoved size = "+owner.memoryCache.size());
		}

		// A garbage collection is requested on every removal, including replacements by put and
		// evictAll, not only on evictions.
		java.lang.System.gc();
	}
}
