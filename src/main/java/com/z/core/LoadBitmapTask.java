/*
 * Background-thread loader for one AsyncImageView. For an http path with a cache directory, it
 * decodes the cached file, downloading it first when that file is missing or cannot be decoded and
 * external storage is mounted. Otherwise, or if that fails, it decodes the path directly. The
 * result is posted to the main thread only if the view still has the same path and is still
 * attached.
 */
package com.z.core;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.app.core.net.HttpUtils2;

import java.io.File;

final class LoadBitmapTask implements Runnable {
	final AsyncImageView view;

	private final int reqWidth;
	private final int reqHeight;

	LoadBitmapTask(AsyncImageView asyncImagView, int w, int h) {
		this.view = asyncImagView;
		this.reqWidth = w;
		this.reqHeight = h;
		
	}
	private static AsyncImageView getView(LoadBitmapTask task) {
		return task.view;
	}
	@Override
	public final void run() {
		// The path is read when the task runs, not when it is built, so a path set after posting
		// is the one loaded. picturePath must be non-null at this point.
		final String srcPath = view.picturePath;
		final int reqWidth = this.reqWidth;
		final int reqHeight = this.reqHeight;
		final String workCachePath = view.cachePath;
		final boolean forceCache = true;

		Bitmap result = null;
		// Any path starting with "http", including "https", takes the cache route, but only when a
		// cache path has been set.
		if (srcPath.startsWith("http") && workCachePath != null) {
			File targetPicture = null;
			targetPicture = CoreUtils.getCacheFile(srcPath, workCachePath);

			if (targetPicture.exists() && targetPicture.isFile()) {
				result = BitmapScaler.decodeScaled(
						targetPicture.getAbsolutePath(), reqWidth, reqHeight);
			}
			if (result == null && forceCache
					&& ("mounted".equals(Environment.getExternalStorageState()))) {

				final String tmpPath = targetPicture.getAbsolutePath();
				final boolean ok = HttpUtils2.downloadFile(srcPath,
						new File(tmpPath), "max-age=0");
				if (ok) {
					result = BitmapScaler.decodeScaled(targetPicture.getAbsolutePath(),
							reqWidth, reqHeight);
				}
			}
		}

		// The fallback passes srcPath itself to the decoder, also after a failed download of a
		// URL.
		if (result == null) {
				result = BitmapScaler.decodeScaled(srcPath, reqWidth, reqHeight);
		}

		// Drops the bitmap if the view moved on to another path, or was detached, while this task
		// was decoding.
		if ((result != null) && srcPath.equals(view.picturePath)
				&& !view.detached) {
			Handler h = new Handler(Looper.getMainLooper());
			h.post(new BitmapDisplayTask(this, result));
			
		}
	}
}
