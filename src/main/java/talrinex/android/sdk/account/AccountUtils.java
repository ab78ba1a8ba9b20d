/*
 * Static helpers for the account screens and requests. They build a status view and a confirmation
 * dialog from resources looked up by name, and locate a shared folder on external storage. They
 * also read channel and device identifiers, gather device facts into a parameter map, shorten time
 * strings, and run AES/CBC over byte arrays. The request classes in this package call encrypt with
 * a key derived from the app id and an IV derived from the app key. Because resources are looked
 * up by name with getIdentifier, the named layouts and ids must exist in the host app's package.
 */
package talrinex.android.sdk.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import talrinex.android.sdk.ConfigAccess;
import talrinex.android.sdk.Order;

import com.z.core.CoreUtils;
import com.z.core.StatusViewHolder;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AccountUtils {
	private static final String defaultVersion = "1";

	private static int defaultPort() {
		return 80;
	}

	/**
	 * Returns null when parent has no view with the frame id, so callers must check before using
	 * the holder.
	 */
	public static StatusViewHolder createWaitingView(Context context, View parent,
			View.OnClickListener listener) {
		Resources resources = context.getResources();
		String packageName = context.getPackageName();
		int id = resources.getIdentifier("gx2_waitting_frame", "id", packageName);
		StatusViewHolder viewHolder = null;
		View listView = parent.findViewById(id);
		if(listView != null){
			// The four child ids are passed in a fixed order (progress, message, refresh, empty),
			// and StatusViewHolder receives them by position.
			int[] ids = new int[]{resources.getIdentifier("gx2_waitting", "id", packageName),
					resources.getIdentifier("gx2_waitting_message", "id", packageName),
					resources.getIdentifier("gx2_waitting_refresh", "id", packageName),
					resources.getIdentifier("gx2_empty", "id", packageName),};

			viewHolder = new StatusViewHolder(listView,ids, listener);
			// Texts are registered under status keys 1, 3 and 2 for the loading, failure and empty
			// states.
			viewHolder.putMessage(1, "正在获取数据");
			viewHolder.putMessage(3, "获取数据失败");
			viewHolder.putMessage(2, "您目前还没有任何数据");
		}
		return viewHolder;
	}

	/**
	 * Synchronized so that two callers cannot race while deleting or creating the shared folder.
	 * Only the folder is created; the returned child file named by prefix is not.
	 */
	public static synchronized File getAppFile(String prefix) {
		File cardRoot = Environment.getExternalStorageDirectory();
		File parent = new File(cardRoot, "talrinex");
		// A plain file that occupies the folder's name is removed so that mkdir can succeed.
		if (parent.exists() && !parent.isDirectory()) {
			parent.delete();
		}
		if (!parent.exists()) {
			parent.mkdir();
			// The marker file is written only on the call that creates the folder, and its name is
			// the warning shown to users.
			File file = new File(parent, "请勿删除本文件夹下的文件,否则相关账号信息会丢失");
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return new File(parent, prefix);
	}

	private static String getFilePath(String prefix) {
		return getAppFile(prefix).getAbsolutePath();
	}

	/**
	 * Reads the channelId meta-data entry and defaults to "0". A missing meta-data bundle throws
	 * inside the try, so cid is still "0" when returned. For example, "A123" yields "123".
	 */
	public static String getChannelId(Context context) {
		String cid = "0";
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
			cid = bundle.getString("channelId");
			if (TextUtils.isEmpty(cid)) {
				cid = "0";
			} else if (cid.startsWith("A")) {
				cid = cid.substring(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cid;
	}

	/**
	 * Falls back to a fixed run of zeros when the telephony service reports no device id.
	 */
	public static String getDeviceId(TelephonyManager mTelephonyMgr) {
		String imei = mTelephonyMgr.getDeviceId();
		if (TextUtils.isEmpty(imei)) {
			imei = "00000000000000000";
		}
		return imei;
	}

	private static String buildOrderParams(ConfigAccess config, Order order) {
		StringBuilder builder = new StringBuilder();
		builder.append("appid=").append(config.getAppId()).append('&')
				.append("appkey=").append(config.getAppKey()).append('&');
		builder.append("token=").append(config.getToken()).append('&');
		builder.append(order.toString());

		return builder.substring(0, builder.length());
	}

	/**
	 * Extras are read as key/value pairs. For example, ("a","1","b","2") builds
	 * "appid=X&appkey=Y&a=1&b=2&", and the substring then drops the final '&'.
	 */
	private static String buildParams(ConfigAccess config, String... extras) {
		StringBuilder builder = new StringBuilder();
		builder.append("appid=").append(config.getAppId()).append('&')
				.append("appkey=").append(config.getAppKey());
		if (extras != null && extras.length > 0) {
			builder.append('&');
			int length = extras.length;
			// Each pass consumes two entries, so the key and its value must be adjacent in extras.
			for (int i = 0; i < length;) {
				builder.append(extras[i++]).append('=').append(extras[i++])
						.append('&');
			}
		}
		return builder.substring(0, builder.length() - 1);
	}

	/**
	 * Like buildParams but puts the token first. The needAppend flag makes the final trim remove
	 * one character only when a trailing '&' was actually added.
	 */
	private static String buildTokenParams(ConfigAccess config, String... extras) {
		StringBuilder builder = new StringBuilder();
		builder.append("token=").append(config.getToken()).append('&');
		builder.append("appid=").append(config.getAppId()).append('&')
				.append("appkey=").append(config.getAppKey());
		boolean needAppend = false;
		if (extras != null && extras.length > 0)
			needAppend = true;
		if (needAppend) {
			builder.append('&');
			int length = extras.length;
			for (int i = 0; i < length;) {
				builder.append(extras[i++]).append('=').append(extras[i++])
						.append('&');
			}
		}
		return builder.substring(0, builder.length() - (needAppend ? 1 : 0));
	}

	/**
	 * Every value is a string. Several are prefixed with a space, so on Wi-Fi "nt" becomes " -1"
	 * and a missing IMSI becomes a single space.
	 */
	public static HashMap<String, String> collectDeviceInfo(Context context, TelephonyManager telephonyMgr) {

		HashMap<String, String> params = new HashMap<String, String>();
		String imsi = telephonyMgr.getSubscriberId();
		ConnectivityManager connectivityMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni=connectivityMgr.getActiveNetworkInfo();
		boolean isWifi =ni!=null
				&& ni.isConnected()
				&& ni.getType() == ConnectivityManager.TYPE_WIFI ? Boolean.TRUE
				: Boolean.FALSE;

		// nettype stays -1 only for a connected Wi-Fi network. Otherwise it takes the telephony
		// network type.
		int nettype = -1;
		if (!isWifi) {
			nettype = 0;
		}

		if (nettype == 0) {
			nettype = telephonyMgr.getNetworkType();
		}

		params.put("pf", "android-" + Build.VERSION.RELEASE);

		// Gives "product-tags", with a space in place of either field when it is null.
		params.put("md", String.format(
				"%s-%s",
				(Build.PRODUCT == null ? " " : Build.PRODUCT),
				Build.TAGS == null ? " " : Build.TAGS));

		params.put("rhv", " " + Build.TAGS);

		android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		params.put("sw", new StringBuilder(String.valueOf(metrics.widthPixels)).toString());
		params.put("sh", new StringBuilder(String.valueOf(metrics.heightPixels)).toString());

		params.put("imsi", TextUtils.isEmpty(imsi) ? " " : imsi);
		params.put("op", " " + telephonyMgr.getNetworkOperator());
		params.put("cc", " " + telephonyMgr.getSimCountryIso());

		params.put("sc", " ");
		params.put("nt", " " + String.valueOf(nettype));
		params.put("ver", "1");

		return params;
	}

	/**
	 * Cuts at the last colon only when the string has two or more colons, then turns 'T' into a
	 * space: "1T12:30:45" becomes "1 12:30". A single-colon value such as "12:30" stays whole, and
	 * empty input gives null.
	 */
	public static String formatTime(String time) {

		try {
			String result = null;
			if (TextUtils.isEmpty(time)) {
				result = null;
			} else {
				int begin = time.indexOf(":");
				int end = time.lastIndexOf(":");

				result = time;
				if (begin != end) {
					result = time.substring(0, end);
				}
				if (time.contains("T")) {
					result = result.replace("T", " ");
				}
			}
			return result;
		} catch (Exception e) {
			// On any unexpected exception the input is returned unchanged.
			return time;
		}
	}

	/**
	 * The restart is carried out by RestartClickListener, which acts only on the button with id
	 * android.R.id.button2, so the "restart now" label must go in the submit slot.
	 */
	public static void showRestartDialog(Activity activity){
		StringBuilder b = new StringBuilder();
		b.append("更换账号需要重启游戏,是否现在重启?");
		showDialog(activity,b, "取消","立即重启",new RestartClickListener(activity));
	}

	/**
	 * Loads the gx2_f_warring layout by name. The cancel text goes on button1 and the submit text
	 * on button2, and the listener receives clicks from the ids listed here.
	 */
	public static void showDialog(Context context,CharSequence message,CharSequence cancel,CharSequence submit,DialogInterface.OnClickListener listener){
		Resources resources = context.getResources();
		int layoutId = resources.getIdentifier("gx2_f_warring", "layout", context.getPackageName());
		// The id array gives both buttons plus a close view, so all three route to the same
		// listener.
		Dialog dialog = CoreUtils.createDialog(context,layoutId, listener,
						new int[]{android.R.id.button1,android.R.id.button2,resources.getIdentifier("gx_close", "id", context.getPackageName())});

			((TextView)dialog.findViewById(android.R.id.message)).setText(message);
			((TextView)dialog.findViewById(android.R.id.button1)).setText(cancel);
			((TextView)dialog.findViewById(android.R.id.button2)).setText(submit);

			dialog.show();
	}

	/**
	 * Encrypts the whole array. The result is null if the cipher setup or the encryption throws.
	 */
	public static byte[] encrypt(byte[] sourceData, byte[] key, byte[] iv) {
		byte[] enData = encryptAes(sourceData, sourceData.length, key, iv);
		return enData;
	}

	/**
	 * Runs the same AES/CBC/PKCS5 setup in decrypt mode and returns null on any failure, such as a
	 * bad key length or bad padding.
	 */
	public static byte[] decryptAes(byte[] sSrc, byte[] key, byte[] iv) {
		byte[] decrypted = null;
		try {

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			SecretKeySpec keyspec = new SecretKeySpec(key, "AES");
			IvParameterSpec ivspec = new IvParameterSpec(iv);
			cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
			byte[] original = cipher.doFinal(sSrc);
			decrypted = original;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decrypted;
	}

	/**
	 * Copies the input into a zero-filled buffer rounded up to the block size before PKCS5 padding
	 * is applied.
	 */
	private static byte[] encryptAes(byte[] sourceData, int len, byte[] key,
									 byte[] iv) {
		byte[] encrypted = null;
		try {

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			SecretKeySpec keyspec = new SecretKeySpec(key, "AES");
			IvParameterSpec ivspec = new IvParameterSpec(iv);
			cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
			int blockSize = cipher.getBlockSize();

			// zero-fill the data up to a whole number of blocks before encrypting
			byte[] plaintextBytes = new byte[len];
			// With len 20 and block size 16, the buffer becomes 32 bytes with 12 trailing zeros,
			// and padding adds another block, giving 48 bytes of ciphertext. A multiple of 16 is
			// copied as is.
			if (len % blockSize != 0) {
				plaintextBytes = new byte[len + (blockSize - len % blockSize)];
			}
			System.arraycopy(sourceData, 0, plaintextBytes, 0, len);
			byte[] encrypt = cipher.doFinal(plaintextBytes);
			encrypted = encrypt;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encrypted;
	}

	private static final char kvSeparator = '=';
	private static final char pairSeparator = '&';

}
