package com.z.core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.List;

/**
 * Small helpers shared by the sdk: dialogs, coloured text, digests, key material and list lookups.
 */
public final class CoreUtils {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private CoreUtils() {
	}

	/**
	 * A dialog with the layout; a click on each of clickIds reaches listener with the view id as which.
	 */
	public static Dialog createDialog(Context context, int layoutId, DialogInterface.OnClickListener listener, int[] clickIds) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layoutId);
		if (clickIds != null) {
			DialogClickAdapter adapter = new DialogClickAdapter(listener, dialog);
			for (int id : clickIds) {
				View v = dialog.findViewById(id);
				if (v != null) {
					v.setOnClickListener(adapter);
				}
			}
		}
		return dialog;
	}

	/**
	 * Colours every occurrence of each word in text.
	 */
	public static CharSequence highlight(String text, int color, String... words) {
		SpannableString span = new SpannableString(text);
		if (words != null) {
			for (String w : words) {
				if (TextUtils.isEmpty(w)) {
					continue;
				}
				int from = text.indexOf(w);
				while (from >= 0) {
					span.setSpan(new ForegroundColorSpan(color), from, from + w.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
					from = text.indexOf(w, from + w.length());
				}
			}
		}
		return span;
	}

	private static byte[] md5(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * MD5 of data as 32 lower-case hex chars.
	 */
	public static String hash(byte[] data) {
		return encodeBytes(md5(data));
	}

	/**
	 * Lower-case hex text of bytes.
	 */
	public static String encodeBytes(byte[] data) {
		StringBuilder b = new StringBuilder(data.length * 2);
		for (byte d : data) {
			b.append(HEX[(d >> 4) & 0xf]).append(HEX[d & 0xf]);
		}
		return b.toString();
	}

	public static String encode(byte[] data) {
		return encodeBytes(data);
	}

	/**
	 * 16 bytes of AES key material from text (its MD5).
	 */
	public static byte[] toKeyBytes(String text) {
		return md5(String.valueOf(text).getBytes());
	}

	public static byte[] toBytes(String text) {
		return text == null ? null : toKeyBytes(text);
	}

	/**
	 * Reads {"2":"k1"} into a SparseArray.
	 */
	public static SparseArray<String> toSparseArray(String json) {
		SparseArray<String> array = new SparseArray<String>();
		try {
			JSONObject obj = new JSONObject(json);
			Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				String k = keys.next();
				array.put(Integer.parseInt(k), obj.getString(k));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * External storage mounted (read-only counts unless writable is asked for).
	 */
	public static boolean isAvailable(boolean writable) {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state)
				|| (!writable && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
	}

	/**
	 * The first element equal to key (element.equals(key)), or null.
	 */
	public static Object findRecord(List<?> list, Object key) {
		if (list != null) {
			for (Object o : list) {
				if (o != null && o.equals(key)) {
					return o;
				}
			}
		}
		return null;
	}

	/**
	 * The account of the same platform (ThirdPartyAccount.equals compares platforms).
	 */
	public static Object findSamePlatform(List<?> list, Object item) {
		return findRecord(list, item);
	}

	public static void remove(List<?> list, Long key) {
		Object o = findRecord(list, key);
		if (o != null) {
			list.remove(o);
		}
	}

	public static void removeRecord(List<?> list, long key) {
		remove(list, Long.valueOf(key));
	}

	public static void writeFile(File file, String text) {
		writeFile(file, text.getBytes(), false);
	}

	public static void writeFile(File file, byte[] data, boolean append) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file, append);
			out.write(data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public static String getAppName(Context context, String def) {
		try {
			ApplicationInfo info = context.getApplicationInfo();
			CharSequence label = context.getPackageManager().getApplicationLabel(info);
			if (!TextUtils.isEmpty(label)) {
				return label.toString();
			}
		} catch (Exception e) {
		}
		return def;
	}

	/**
	 * The cache file for url inside dir, named by the url's hash.
	 */
	public static File getCacheFile(String url, String dir) {
		File parent = new File(dir);
		if (!parent.exists()) {
			parent.mkdirs();
		}
		return new File(parent, hash(url.getBytes()));
	}
	/**
	 * The object Gson-written to file by writeObject.
	 */
	public static <T> T readObject(File file, Class<T> type) throws java.io.IOException {
		byte[] data = new byte[(int) file.length()];
		java.io.DataInputStream in = new java.io.DataInputStream(new java.io.FileInputStream(file));
		try {
			in.readFully(data);
		} finally {
			in.close();
		}
		return new com.google.mgson.Gson().fromJson(new String(data, "UTF-8"), type);
	}

	public static void writeObject(File file, Object value) {
		writeFile(file, new com.google.mgson.Gson().toJson(value));
	}
	/**
	 * The id resource called name in the app's package (0 when there is none).
	 */
	public static int findResourceId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}
}
