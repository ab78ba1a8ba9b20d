/*
 * Static helpers that each build a fresh HttpRequest, set its cache control and sometimes a
 * transformer or headers, and run one call. Most turn failures into null or false and log them
 * only when the debug log level is enabled. The getString variants that take a transformer let
 * IOException reach the caller.
 */
package com.app.core.net;

import android.os.Build;
import android.util.Log;

import com.z.core.ByteSource;

import talrinex.android.sdk.Config;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.HashMap;

public final class HttpUtils2 {
	private static final String TAG = "JNET";

	private static boolean isIceCreamSandwichOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/**
	 * 获取字符串，出错时返回null
	 * 
	 * @param urlString
	 * @return
	 */
	private static String getString(final String urlString) {
		String string = null;
		try {
			// Any failure, including a malformed URL, gives null, and nothing is logged.
			string = getString(new URL(urlString),
					HttpRequest.NO_CACHE);
		} catch (Exception e) {
		}

		return string;

	}

	/**
	 * 获取字符串
	 * 
	 * @param host
	 * @param port
	 * @param fileName
	 * @param transformer
	 * @return
	 * @throws IOException
	 */
	private static String getString(final String host, int port,
									final String fileName,
									final ByteSource transformer)
			throws IOException {

		// This builds a plain http URL from host, port and file path, and sends no-cache.
		return getString(new URL("http", host, port, fileName),
				transformer, HttpRequest.NO_CACHE);
	}

	/**
	 * 获取字符串
	 * 
	 * @return
	 * @throws IOException
	 */
	private static String getString(final URL url,
									final ByteSource transformer,
									String cacheControl) throws IOException {
		HttpRequest request = new HttpRequest();
		request.setCacheControl(cacheControl);
		request.setTransformer(transformer);
		String str = request.requestAsString(url);
		request = null;
		return str;
	}

	/**
	 * 获取字符串，可附加请求头
	 * 
	 * @return
	 * @throws IOException
	 */
	private static String getString(final URL url,
									final HashMap<String, String> header,
									final ByteSource transformer,
									String cacheControl) throws IOException {
		HttpRequest request = new HttpRequest();
		request.setCacheControl(cacheControl);
		request.setTransformer(transformer);
		request.setHeaders(header);
		String str = request.requestAsString(url);
		request = null;
		return str;
	}


	/**
	 * 根据URL获取数据的buffer
	 * @param url
	 * @return 
	 * ByteBuffer
	 */
	
	private static ByteBuffer getBuffer(final URL url) {
		return getBuffer(url, HttpRequest.NO_CACHE);
	}

		/**
		 * Any failure yields null, including a null array from request, because
		 * ByteBuffer.wrap(null) throws.
		 */
		public static ByteBuffer getBuffer(final URL url, String cacheControl) {

		ByteBuffer bbuffer = null;
		try {
			HttpRequest request = new HttpRequest();
			request.setCacheControl(cacheControl);

			// A wrapped buffer has position 0 and a limit equal to the array length, which
			// BitmapLoadTask relies on when it chooses the decode length.
			bbuffer = ByteBuffer.wrap(request.request(url));

		} catch (Exception e) {
			if (Log.isLoggable(Config.getLogTag(), Log.DEBUG)) {
				Log.d(Config.getLogTag(), String.valueOf(e.getMessage()));
			}

			bbuffer = null;
		}

		return bbuffer;
	}



	/**
	 * 使用底层流对象将文件下载下来
	 * 
	 * @param uri
	 * @return 是否下载成功；
	 */
	private static boolean downloadFile(final URI uri, final File f) {

		boolean isSuccess = Boolean.FALSE;
		try {
			HttpRequest request = new HttpRequest();
			// Downloads through a URI always send max-age=0.
			request.setCacheControl(HttpRequest.MAX_AGE_ZERO);
			// A null handler makes download return its result instead of null, so the body check
			// below is meaningful.
			HttpResult<File> result = request.download(uri.toURL(), f, null, 0);
			isSuccess = (result != null && result.body!=null);
		} catch (Exception e) {
			if (Log.isLoggable(Config.getLogTag(), Log.DEBUG)) {
				Log.d(Config.getLogTag(), "DownLoadFile fail");
			}
		}

		return isSuccess;
	}

	private static boolean downloadFile(String url, String uri) {
		// The string path becomes the destination file, and max-age=0 is sent.
		return downloadFile(url, new File(uri), HttpRequest.MAX_AGE_ZERO);
	}

	/**
	 * 使用底层流对象将文件下载下来
	 *
	 * @param uri
	 * @return 是否下载成功；
	 */
	public static boolean downloadFile(final String uri, final File f, String cacheControl) {
		HttpResult<File> result = null;
		boolean isSuccess = Boolean.FALSE;
		try {

			HttpRequest request = new HttpRequest();
			request.setCacheControl(cacheControl);
			// A null or empty cacheControl leaves HttpRequest's default no-cache in place.
			result = request.download(uri, f, null, 0);
			isSuccess = (result != null && result.body!=null);
		} catch (Exception e) {
			if (Log.isLoggable(Config.getLogTag(), Log.DEBUG)) {
				Log.d(Config.getLogTag(), "DownLoadFile fail");
			}
		}

		return isSuccess;
	}
	
	
	/**
	 * 使用底层流对象将文件下载下来
	 *
	 * @param url
	 * @return 是否下载成功；
	 */
	public static boolean downloadFile(final URL url, final File f) {
		HttpResult<File> result = null;
		boolean isSuccess = Boolean.FALSE;
		try {

			HttpRequest request = new HttpRequest();
			// Seven days in seconds is 604800, giving "max-stale=604800".
			request.setCacheControl(String.format(HttpRequest.MAX_STALE_FORMAT, 7 * 24 * 60 * 60));
			result = request.download(url, f, null, 0);
			isSuccess = (result != null && result.body !=null);
		} catch (Exception e) {
			if (Log.isLoggable(Config.getLogTag(), Log.DEBUG)) {
				Log.d(Config.getLogTag(), "DownLoadFile fail");
			}
		}

		return isSuccess;
	}
	
	
	private static boolean downloadFile(final URL url, final String path){
		return downloadFile(url, new File(path));
	}


	private static boolean downloadFile(final URI uri, final String path) {
		return downloadFile(uri, new File(path));
	}

	public static byte[] getBytes(final String url,String cacheControl) {

		byte[] bts = null;
		try
		{
			HttpRequest request = new HttpRequest();
			request.setCacheControl(cacheControl);
			// A malformed URL, an I/O error or any other exception gives null.
			bts = request.request(new URL(url));
		}catch (Exception e)
		{
			if (Log.isLoggable(Config.getLogTag(), Log.DEBUG)) {
				Log.d(Config.getLogTag(), String.valueOf(e.getMessage()));
			}

			bts = null;
		}

		return bts;
	}

	private static String getString(final URL url) {
		return getString(url, HttpRequest.NO_CACHE);
	}
	
	private static String getString(final URL url, String cacheControl) {
		String string = null;

		try {
			// The message is logged at debug level, and the result stays null on any exception.
			string = getString(url, (ByteSource) null,cacheControl);
		} catch (Exception e) {
			if (Log.isLoggable(Config.getLogTag(), Log.DEBUG)) {
				Log.d(Config.getLogTag(), e.getMessage());
			}
		}

		return string;
	}


}
