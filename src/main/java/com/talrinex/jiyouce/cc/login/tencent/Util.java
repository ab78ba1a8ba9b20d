package com.talrinex.jiyouce.cc.login.tencent;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking image download; call it off the main thread.
 */
public class Util {

	/** Downloads the URL and decodes it, or returns null when either fails. */
	public static Bitmap getbitmap(String imageUri) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(imageUri).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
