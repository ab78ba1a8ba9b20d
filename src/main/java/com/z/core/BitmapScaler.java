/*
 * Decodes images at reduced size. Local files are first read for their bounds only, then decoded
 * with a power-of-two sample size. Downloaded images are decoded at full size and then resized to
 * exactly w by h.
 */
package com.z.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

/**
 * Decodes bitmaps no larger than needed.
 */
public final class BitmapScaler {
	private BitmapScaler() {
	}

	private static int sampleSize(BitmapFactory.Options o, int w, int h) {
		int size = 1;
		// Doubles the size while one more halving would still cover both target sides. For
		// example, a 1000x800 image with a 200x200 target gives 4, since 1000/8=125 falls below
		// 200. A zero or negative target keeps 1.
		while (w > 0 && h > 0 && o.outWidth / (size * 2) >= w && o.outHeight / (size * 2) >= h) {
			size *= 2;
		}
		return size;
	}

	public static Bitmap decodeScaled(String path, int w, int h) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		// When the file cannot be decoded, the bounds pass leaves outWidth at or below zero, so
		// null is returned before the full decode.
		if (o.outWidth <= 0) {
			return null;
		}
		o.inSampleSize = sampleSize(o, w, h);
		o.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, o);
	}

	public static Bitmap decodeBitmap(String path, int w, int h) {
		return decodeScaled(path, w, h);
	}

	/**
	 * Downloads url and scales it to about w x h.
	 */
	public static Bitmap loadBitmap(String url, int w, int h) {
		InputStream in = null;
		try {
			in = new URL(url).openStream();
			Bitmap b = BitmapFactory.decodeStream(in);
			// Stretches the image to w by h without keeping its aspect ratio. A bad URL, an IO
			// failure or undecodable data yields null.
			return b == null ? null : Bitmap.createScaledBitmap(b, w, h, true);
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
