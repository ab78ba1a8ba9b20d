/*
 * Loads one bitmap for an ImageView on a background thread. The constructor fixes the target size
 * and claims the view through a view tag, cancelling any task that held it before. In the
 * background, loadBitmap decodes from a cache file under the directory passed as the second
 * parameter, or else from the network, and can store the result in ImageWorker's memory cache. On
 * completion the bitmap is shown and the tag is released. Both the completion path and the cancel
 * path remove the task from ImageWorker's task list.
 */
package com.app.core.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import com.z.core.BitmapScaler;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;

/**
 * 后台获取图片
 */
public final class BitmapLoadTask  extends AsyncTask {

	ImageView imageView;
	private int width;
	private int height;
	private static final int CACHE_MAX_AGE = 60*60*24*14;
	private boolean shouldCache;

	/**
	 * 设置显示的width和height，如width和height都为0，将从控件中读取宽高，读取为0时使用默认的96
	 * 
	 * @param imageV
	 * @param width
	 * @param height
	 */
	public BitmapLoadTask(ImageView imageV, int width, int height, boolean shouldCache) {
		// View sizes are read only when both arguments are zero, so width 0 with height 50 keeps 0
		// and 50; each size read back as 0 from the view becomes 96.
		if (width == 0 && height == 0) {
			this.height = imageV.getHeight();
			this.width = imageV.getWidth();

			if (this.width == 0) {
				this.width = 96;
			}
			if (this.height == 0) {
				this.height = 96;
			}
		} else {
			this.width = width;
			this.height = height;
		}

		// The same tag key is used by ImageWorker, so a task already bound to this view is
		// cancelled before this one takes the tag.
		BitmapLoadTask oldWorkerTask = (BitmapLoadTask) imageV.getTag(1251607260);

		if (oldWorkerTask != null) {
			oldWorkerTask.cancel(Boolean.TRUE);
		}

		imageV.setTag(1251607260, this);
		this.shouldCache = shouldCache;
		this.imageView = imageV;
	}
	
	/**
	 * 从网络下载图片
	 * @param url
	 * @return
	 * @throws MalformedURLException
	 */
	private static Bitmap downloadBitmap(String url) throws MalformedURLException{
		
		Bitmap bitmap = null;
		
		ByteBuffer buffer = HttpUtils2.getBuffer(new URL(url), HttpRequest.MAX_AGE_ZERO);
		
		if (buffer != null) {

			// A buffer from HttpUtils2.getBuffer comes from ByteBuffer.wrap with position 0, so
			// the limit (the whole array length) becomes the decode length.
			int pos = buffer.position();
			
			if (pos == 0) {
				pos = buffer.limit();
			}

			bitmap = BitmapFactory.decodeByteArray(buffer.array(), 0, pos);
		}
		
		buffer = null;
		
		return bitmap;
	}

	private  Bitmap loadBitmap(String... params){
		final Bitmap bitmap;
		Bitmap bitmapTemp =null;
		final String imageUrl = params[0];
		if (imageView != null) {
			// Without mounted external storage there is no file cache, and the URL string itself
			// is handed to BitmapScaler.decodeBitmap.
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState()) == Boolean.FALSE) {
				try {
					bitmapTemp = BitmapScaler.decodeBitmap(imageUrl, width, height);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				boolean canLoadBitmap = Boolean.TRUE;
				// params[1] is the cache directory path that ImageWorker passes. An existing
				// cached file is decoded first, and a download is tried only when that decode
				// yields null.
				File imageFileCache = ImageWorker.getCacheFile(params[1], imageUrl);
				if (imageFileCache.exists()) {
					bitmapTemp = BitmapScaler.decodeBitmap(imageFileCache
							.getAbsolutePath(), width, height);
				}
				
				if (bitmapTemp == null) {

					try {
						// This HttpUtils2 overload sends a max-stale of seven days and overwrites
						// the cache file.
						if (HttpUtils2.downloadFile(new URL(imageUrl), imageFileCache)) {
							bitmapTemp = BitmapScaler.decodeBitmap(imageFileCache
									.getAbsolutePath(), width, height);
						}else {
							// 下载到文件失败时直接从网络读取
							final ByteBuffer buffer = HttpUtils2.getBuffer(new URL(imageUrl), HttpRequest.MAX_AGE_ZERO);
							// This is the fallback when writing the file fails: a direct fetch
							// with max-age=0, decoded from memory with the same position-or-limit
							// length rule.
							if (buffer != null) {

								int pos = buffer.position();
								
								if (pos == 0) {
									pos = buffer.limit();
								}

								bitmapTemp = BitmapFactory.decodeByteArray(buffer.array(), 0, pos);
							}
						}
					} catch (Exception e) {
						// Failures are swallowed, and the method returns null, so no image is set.
						if (ImageWorker.DEBUG) {
							e.printStackTrace();
						}
					}
				}


			}

			bitmap = bitmapTemp;

			if (bitmap != null && shouldCache) {
				// The key is the URL string's hash, the same key ImageWorker.loadImage looks up,
				// so later loads of this URL skip the task.
				ImageWorker.putBitmap(String.valueOf(imageUrl.hashCode()), bitmap);
			}
		} else {
			bitmap = null;
		}

		

		return bitmap;
	}

	private void showBitmap(Bitmap bitmap) {

		super.onPostExecute(bitmap);


		if (imageView != null) {
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}

			// Clearing the tag lets the next loadImage on this view start a fresh task instead of
			// treating this finished one as live.
			imageView.setTag(1251607260, null);
			imageView = null;
		} 

		ImageWorker.removeTask(this);
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// ImageWorker passes a String array of URL and cache path, so the cast holds for tasks it
		// starts.
		return loadBitmap((String[])params);
	}


	@Override
	protected final void onCancelled() {

		super.onCancelled();
		// Cancellation does not run showBitmap, so the view keeps its tag pointing at this task
		// until ImageWorker replaces it.
		imageView = null;
		ImageWorker.removeTask(this);
	}

	@Override
	protected final void onPostExecute(Object result) {
		showBitmap((Bitmap) result);
	}
}
