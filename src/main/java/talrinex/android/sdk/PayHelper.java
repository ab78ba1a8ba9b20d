/*
 * Static helpers for the pay flow. They check whether the pay service package is installed, prompt
 * the user to install it, and open the package installer on an apk. They can also get that apk
 * either by copying a bundled asset or by asking a server for an update and downloading it.
 * Network and file failures are printed and reported as false or null rather than thrown. Callers
 * such as RemotePayRunnable chain these: install check, then copy, then update check as fallback.
 */
package talrinex.android.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class PayHelper {

	static final String TAG = "MobileSecurePayHelper";

	Context context = null;

	private PayHelper(Context context) {
		this.context = context;
	}

	/**
	 * Concatenates all lines without separators, so line breaks in the response are lost. A read
	 * error ends reading early and returns what was collected so far. The stream is always closed
	 * here.
	 */
	private static String readStream(InputStream inputStream) {
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		String nextLine = null;
		StringBuilder sb = new StringBuilder();
		try {
			while ((nextLine = bufferedReader.readLine()) != null) {
				sb.append(nextLine);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Accepts null so finally blocks can pass streams that were never opened.
	 */
	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void showInstallDialog(final Context context,
			final String strUrl) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle("\u5b89\u88c5\u63d0\u793a");
		dialog.setMessage("\u4e3a\u4fdd\u8bc1\u60a8\u7684\u4ea4\u6613\u5b89\u5168\uff0c\u9700\u8981\u60a8\u5b89\u88c5\u652f\u4ed8\u5b9d\u5b89\u5168\u652f\u4ed8\u670d\u52a1\uff0c"
				+ "\u624d\u80fd\u8fdb\u884c\u4ed8\u6b3e\u3002\n\n\u70b9\u51fb\u786e\u5b9a\uff0c\u7acb\u5373\u5b89\u88c5\u3002");

		// The OK button hands the download URL and context to InstallListener; cancel only
		// dismisses.
		dialog.setPositiveButton(android.R.string.ok,
				new InstallListener(strUrl, context));

		dialog.setNegativeButton(android.R.string.cancel, new DismissListener());

		dialog.show();
	}

	/**
	 * Opens the package installer on the apk at path (made readable for the installer first).
	 */
	public static void installApk(Context context, String path) {
		File file = new File(path);
		// The second argument false makes the file readable by every user, not only the owner, so
		// the installer, running as another app, can open a file from this app's private storage.
		file.setReadable(true, false);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Needed because context may be a non-Activity context, which cannot start an activity
		// without a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	public static boolean isAlipayInstalled(Context context) {
		boolean result = false;
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);

		// Linear scan over every installed package, compared case-insensitively; the loop stops at
		// the first match, and an empty list gives false.
		for (int i = 0; i < packageInfoList.size(); i++) {
			if (packageInfoList.get(i).packageName
					.equalsIgnoreCase("com.alipay.android.app")) {
				result = true;
				break;
			}
		}
		return result;
	}

	public static boolean copyAssetToFile(Context context, String assetName,
			String dstFile) {
		boolean result = false;
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;

		try {
			inputStream = context.getAssets().open(assetName);
			File file = new File(dstFile);
			// The return value is ignored: if the file already exists, the FileOutputStream below
			// truncates and overwrites it.
			file.createNewFile();

			fileOutputStream = new FileOutputStream(file);
			int read = 0;
			byte[] buffer = new byte[1024];

			// Copies in 1024-byte chunks until read returns -1 at end of stream.
			while ((read = inputStream.read(buffer)) > 0) {
				fileOutputStream.write(buffer, 0, read);
			}

			fileOutputStream.close();
			inputStream.close();
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs again after the explicit closes so streams are released on an exception too;
			// closing an already closed stream has no effect.
			closeQuietly(fileOutputStream);
			closeQuietly(inputStream);
		}
		return result;
	}

	public static boolean checkUpdate(String dstFile) {
		Boolean result = false;
		try {
			// Request body is
			// {"action":"update","data":{"platform":"android","version":"1.0","partner":""}}, sent
			// as one form field by postRequest.
			JSONObject object = new JSONObject();
			object.put("action", "update");

			JSONObject dataObject = new JSONObject();
			dataObject.put("platform", "android");
			dataObject.put("version", "1.0");
			dataObject.put("partner", "");
			object.put("data", dataObject);

			String strResponse = postRequest(object.toString(),
					"https://msp.alipay.com/x.htm");
			// postRequest returns null on any IOException, so a network failure yields false
			// without parsing.
			if (strResponse == null) {
				return result;
			}
			JSONObject jObject = new JSONObject(strResponse);
			// getString also turns a JSON boolean true into the string "true", so both forms
			// match. A missing key throws JSONException, which is caught below and yields false.
			if (jObject.getString("needUpdate").equalsIgnoreCase("true")) {

				String strUrl = jObject.getString("updateUrl");

				// Download happens only with a non-empty URL; otherwise the result stays false
				// even though an update was flagged.
				if (!TextUtils.isEmpty(strUrl)) {
					result = downloadFile(strUrl, dstFile);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	private static boolean downloadFile(final String strUrl,
			final String dstFile) {
		boolean result = false;

		// 下载函数
		HttpURLConnection urlConnection = null;
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		try {
			// The connection is already connected here, and the finally block disconnects it.
			urlConnection = openConnection2(strUrl);
			inputStream = urlConnection.getInputStream();
			File file = new File(dstFile);
			file.createNewFile();

			fileOutputStream = new FileOutputStream(file);
			int read = 0;
			byte[] buffer = new byte[1024];
			while ((read = inputStream.read(buffer)) > 0) {
				fileOutputStream.write(buffer, 0, read);
			}
			fileOutputStream.close();
			inputStream.close();
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(fileOutputStream);
			closeQuietly(inputStream);
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return result;
	}

	// post请求
	private static String postRequest(String strRequest, String strURl) {
		// Stays null if anything fails, which callers treat as no response.
		String result = null;
		HttpURLConnection httpConnection = null;

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// The whole JSON request travels as the value of the single form field requestData,
		// URL-encoded as UTF-8.
		list.add(new BasicNameValuePair("requestData", strRequest));
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list,
					"utf-8");

			URL url = new URL(strURl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setConnectTimeout(15000);
			httpConnection.setReadTimeout(15000);
			// Enabling output makes HttpURLConnection send the request as a POST.
			httpConnection.setDoOutput(true);
			httpConnection.addRequestProperty("Content-type",
					"application/x-www-form-urlencoded;charset=utf-8");
			httpConnection.connect();
			OutputStream outputStream = httpConnection.getOutputStream();
			// The encoded body is written after connect; reading the input stream afterwards
			// completes the request and fetches the reply.
			entity.writeTo(outputStream);
			outputStream.flush();
			result = readStream(httpConnection.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
			return result;
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
		}

		return result;
	}

	/**
	 * Caller owns the returned connection and must disconnect it. Connect and read each time out
	 * after 15 seconds, and an unreachable host throws IOException.
	 */
	private static HttpURLConnection openConnection2(String strURL)
			throws IOException {
		URL url = new URL(strURL);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		conn.setDoInput(true);

		conn.connect();

		return conn;
	}
}
