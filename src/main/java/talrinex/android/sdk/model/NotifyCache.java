/*
 * Keeps a sorted list of items and the time of the next server query, and persists them to the
 * app's private file "nfy" as AES-encrypted, Base64-encoded JSON. load reads, decodes and decrypts
 * the file and parses it as a cache of NotifyMessage; save runs the same steps in reverse with the
 * same key and IV. scheduleNext computes the next query time from the current hour and raises
 * shouldRefresh only in daytime hours. The Result methods return fixed values and read no fields.
 */
package talrinex.android.sdk.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.mgson.Gson;
import com.google.mgson.annotations.SerializedName;
import com.z.core.CoreUtils;

import talrinex.android.sdk.account.AccountUtils;
import talrinex.android.sdk.account.ApiEndpoints;
import talrinex.android.sdk.account.Result;
import talrinex.android.sdk.push.GxService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public final class NotifyCache<T extends Comparable<T>> implements Result {

	/**
	 * Two hours in milliseconds: 2 × 60 × 60 × 1000.
	 */
	private static final int DEFAULT_INTERVAL_MS = 7200000;
	private static final String FILE_NAME = "nfy";

	@SerializedName("id")
	public int id;
	@SerializedName("queryTime")
	public long nextQueryTime;
	@SerializedName("result")
	public List<T> items;
	@SerializedName("interval")
	public long interval;

	/**
	 * These fields have no annotation, so Gson writes them under their field names and save keeps
	 * them in the file.
	 */
	public String primaryKey, secondaryKey;
	public boolean shouldRefresh;
	public boolean fastRefresh;

	public static NotifyCache<NotifyMessage> load(Context context) {
		NotifyCache<NotifyMessage> cache = null;
		try {
			File file = cacheFile(context);
			// When the file does not exist, or any step fails, load returns null, so callers must
			// handle a missing cache.
			if (file.exists()) {
				// Reads the whole file in 7 KB chunks into a growing buffer; the finally block
				// closes the stream even when a read throws.
				byte[] buffer = new byte[7 * 1024];
				FileInputStream inStream = new FileInputStream(file);
				ByteArrayOutputStream outStream = new ByteArrayOutputStream(
						100 * 1024);
				try {
					while (true) {
						int readedBytes = inStream.read(buffer);
						if (readedBytes <= 0)
							break;
						outStream.write(buffer, 0, readedBytes);
					}
				} finally {
					inStream.close();
				}

				// The file holds Base64 text, so it is decoded before decryption, mirroring save,
				// which encrypts and then Base64-encodes.
				byte[] encryptData = Base64.decode(outStream.toByteArray(),
						Base64.DEFAULT);
				outStream.reset();
				outStream.close();

				byte[] content = AccountUtils.decryptAes(encryptData,
						CoreUtils.toBytes(ApiEndpoints.KEY),
						CoreUtils.toBytes(ApiEndpoints.IV));

				// trim drops leading and trailing characters at or below space, including zero
				// bytes, before parsing.
				String str = new String(content).trim();

				String message = "--------------dev-------------fromFile--------content "
						+ str;
				GxService.debugLog();

				Gson gson = new Gson();
				// The TypeToken subclass keeps the NotifyCache<NotifyMessage> type, so list
				// elements become NotifyMessage objects rather than generic maps.
				Type type = new NotifyCacheTypeToken().getType();

				cache = gson.fromJson(str, type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cache;
	}

	private void mergeFrom(NotifyCache<?> another) {
		// A null or empty source changes nothing. Otherwise items are appended without removing
		// duplicates, and the list is re-sorted by the natural order of T, which for NotifyMessage
		// is ascending id.
		if (another == null || another.isEmpty())
			return;
		if (items == null) {
			items = new ArrayList<T>();
		}
		for (Object e : another.items) {
			items.add((T) e);
		}
		Collections.sort(items);
	}

	public T getItem(int position) {
		// Returns null rather than throwing when the list is missing or the index lies outside
		// 0..size-1.
		return items != null && position >= 0 && items.size() > position ? items.get(position)
				: null;
	}

	public T getLast() {
		// On an empty list this calls getItem(-1), which returns null.
		return items != null ? getItem(items.size() - 1) : null;
	}

	public boolean isEmpty() {
		return items == null || items.size() == 0;
	}

	public boolean hasKeys() {
		return !TextUtils.isEmpty(primaryKey)
				&& !TextUtils.isEmpty(secondaryKey);
	}

	public int size() {
		return items != null ? items.size() : 0;
	}
	
	private void setItems(List<T> items) {
		this.items = items;
	}

	public void scheduleNext(boolean serviceReady) {
		shouldRefresh = false;
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minutes = calendar.get(Calendar.MINUTE);
		// A stored interval is kept; only when it is 0 does a default apply: 15 minutes with
		// fastRefresh set, otherwise two hours.
		interval = interval == 0 ? (fastRefresh ? 15 * 60000 // fast refresh
																// 15 minutes
																// interval
						: DEFAULT_INTERVAL_MS) : interval;
		// From 08:00 to 21:59 the next query is one interval ahead, and a refresh is flagged if
		// the service is ready.
		if (hour >= 8 && hour <= 21) {
			nextQueryTime = System.currentTimeMillis() + interval;
			if (serviceReady) {
				shouldRefresh = true;
			}
		} else if (hour > 21 && hour <= 23) {
			// From 22:00 to 23:59 the query waits until 08:00 next morning; at 22:30, (23 - 22 +
			// 9) × 60 - 30 = 570 minutes, which lands at 08:00.
			nextQueryTime = System.currentTimeMillis()
					+ ((23 - hour + 9) * 60 - minutes) * 60 * 1000;
		} else {
			// Before 08:00 the query waits until 09:00 the same day; at 06:15, (9 - 6) × 60 - 15 =
			// 165 minutes, which lands at 09:00.
			nextQueryTime = System.currentTimeMillis()
					+ ((9 - hour) * 60 - minutes) * 60 * 1000;
		}
		Log.i("dev",
				"---------next time-------"
						+ nextQueryTime
						+ " date "
						+ new SimpleDateFormat("yyyy-MM-dd hh:mm")
								.format(new Date(nextQueryTime)));
	}

	@Override
	public boolean isSuccess() {
		return false;
	}

	@Override
	public int getCode() {
		return 0;
	}

	@Override
	public String getMsg() {
		return null;
	}

	@Override
	public void parser(JSONObject jobj) {
	}

	@Override
	public void setAttch(Object attch) {
	}

	public void save(Context context) {
		try {
			File file = cacheFile(context);
			Gson gson = new Gson();
			// The type comes from NotifyCacheSaveToken, whose declared type is
			// NotifyCache<NotifyMessage>, so items are written with NotifyMessage fields.
			Type type = new NotifyCacheSaveToken(this).getType();

			String content = gson.toJson(this, type);

			String message = "--------------dev-------------save--------content "
					+ content;
			GxService.debugLog();

			// Encrypts the JSON bytes, taken in the platform default charset, with the same key
			// and IV that load decrypts with; Base64 encoding then makes the file text.
			byte[] encryptData = AccountUtils.encrypt(content.getBytes(),
					CoreUtils.toBytes(ApiEndpoints.KEY),
					CoreUtils.toBytes(ApiEndpoints.IV));

			byte[] base64 = Base64.encode(encryptData, Base64.DEFAULT);

			// Any failure while saving is caught here and not reported to the caller.
			CoreUtils.writeFile(file, base64, false);
		} catch (Exception e) {
		}
	}

	private static File cacheFile(Context context) {
		// The file lives in the app's internal files directory.
		File dir = context.getFilesDir();
		return new File(dir, FILE_NAME);
	}

}
