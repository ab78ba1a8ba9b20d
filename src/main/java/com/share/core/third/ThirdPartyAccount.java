/*
 * A logged-in third-party account that is stored encrypted in two places and read back from both.
 * toString stamps savedTime, writes the fields to JSON with Gson, then AES-encrypts and
 * Base64-encodes the result. save writes that text to private SharedPreferences keyed by platform.
 * When external storage is mounted, it also writes a file named by platform. loadAll decodes both
 * stores, keeps the newest entry per platform and returns them newest first, or null when there
 * are none. Equality and hashCode use only platform.
 */
package com.share.core.third;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.google.mgson.Gson;
import com.google.mgson.annotations.SerializedName;
import com.z.core.CoreUtils;

import talrinex.android.sdk.account.ApiEndpoints;
import talrinex.android.sdk.account.AccountUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ThirdPartyAccount {

	@SerializedName("id")
	public String openId;

	@SerializedName("name")
	public String nickname;

	/** 账户类型 **/
	@SerializedName("third")
	public int platform;

	@SerializedName("token")
	public String accessToken;

	@SerializedName("validTime")
	public long expiresAt;

	@SerializedName("picture")
	public String avatarUrl;

	/**
	 * Set by toString in ten-second units (millis / 10000), so an int can hold it; for example,
	 * 1,700,000,000,000 ms gives 170,000,000.
	 */
	@SerializedName("time")
	public int savedTime;

	/**
	 * Falls back to openId when no nickname is set, and is null if both are.
	 */
	public final String getDisplayName() {
		String title = nickname;
		if (TextUtils.isEmpty(title)) {
			title = openId;
		}
		return title;
	}

	@Override
	public final String toString() {
		// Each call restamps savedTime, so every save marks its copy as the newest.
		savedTime = (int) (System.currentTimeMillis() / 10000);
		String json = new Gson().toJson(this);
		try {
			// If encryption throws, the plain JSON is returned as is.
			json = new String(Base64.encode(
					AccountUtils.encrypt(json.getBytes(),
							CoreUtils.toBytes(ApiEndpoints.AES_KEY),
							CoreUtils.toBytes(ApiEndpoints.AES_IV)),
					Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	private static ThirdPartyAccount parse(String json) {
		ThirdPartyAccount account = null;
		if (!TextUtils.isEmpty(json)) {
			account = new Gson().fromJson(json, ThirdPartyAccount.class);
		}
		return account;
	}

	private static final void sortByTime(List<ThirdPartyAccount> accounts) {
		final int size = accounts.size();
		if (size > 0) {
			// Newest first, through TimeComparator.
			Collections.sort(accounts, new TimeComparator());
		}
	}

	/**
	 * Tries AES decryption first and parses the trimmed plaintext. If decryption throws, the same
	 * bytes are parsed as plain JSON. A null or empty decryption result, or a parse error caught
	 * by the outer try, gives null.
	 */
	private static ThirdPartyAccount decode(byte[] account) {
		ThirdPartyAccount itemAccount = null;
		if (account != null && account.length > 0) {
			try {
				final byte[] salt;
				byte[] content = account;
				try {
					salt = AccountUtils.decryptAes(content,
							CoreUtils.toBytes(ApiEndpoints.AES_KEY),
							CoreUtils.toBytes(ApiEndpoints.AES_IV));
					if (salt != null && salt.length > 0) {
						content = salt;
						itemAccount = parse(new String(content).trim());
					}
				} catch (Exception e) {
					itemAccount = parse(new String(account));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return itemAccount;
	}

	private static ThirdPartyAccount readFromFile(File f) {
		ThirdPartyAccount item = null;
		try {
			byte[] content = new byte[(int) f.length()];
			FileInputStream fin = new FileInputStream(f);
			try {
				fin.read(content);
			} finally {
				fin.close();
			}
			// Files hold Base64 text, which is decoded before decryption.
			content = Base64.decode(content, Base64.DEFAULT);
			item = ThirdPartyAccount.decode(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * Reads every file in the account directory when storage is mounted, even read-only. Files
	 * that fail to decode are skipped, and the result is newest first.
	 */
	public static List<ThirdPartyAccount> loadFromExternal() {
		List<ThirdPartyAccount> items = new ArrayList<ThirdPartyAccount>();
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			final File dir = AccountUtils.getAppFile(PREFS_DIR);
			if (dir != null && dir.exists()) {
				for (File f : dir.listFiles()) {
					ThirdPartyAccount item = readFromFile(f);
					if (item != null) {
						items.add(item);
					}
				}
			}
		}
		sortByTime(items);
		return items;
	}

	/**
	 * Checks only the first entry with the same platform. It is swapped for i only when strictly
	 * older, and nothing is added when no entry matches.
	 */
	private static void replaceIfNewer(List<ThirdPartyAccount> items,
			ThirdPartyAccount i) {
		ThirdPartyAccount exists = null;
		for (ThirdPartyAccount a : items) {
			if (a.platform == i.platform) {
				if (a.savedTime < i.savedTime) {
					exists = a;
				}
				break;
			}
		}
		if (exists != null) {
			items.remove(exists);
			items.add(i);
		}
	}

	private static List<ThirdPartyAccount> loadFromPrefs(Context c) {
		final List<ThirdPartyAccount> items = new ArrayList<ThirdPartyAccount>();
		final SharedPreferences prefs = c.getSharedPreferences(PREFS_DIR,
				Context.MODE_PRIVATE);
		byte[] account;
		// Only the keys for platforms 1 and 2 are read here.
		for (String sic : new String[] { String.valueOf(1),
				String.valueOf(2) }) {
			if (prefs.contains(sic)) {
				account = prefs.getString(sic, "").getBytes();
				account = Base64.decode(account, Base64.DEFAULT);
				ThirdPartyAccount item = ThirdPartyAccount.decode(account);
				if (item != null) {
					items.add(item);
				}
			}
		}
		/* 从配置文件中读取记录 */
		sortByTime(items);
		return items;
	}

	public static ThirdPartyAccount[] loadAll(Context c) {
		List<ThirdPartyAccount> prefsItems = loadFromPrefs(c);
		final List<ThirdPartyAccount> external = loadFromExternal();
		final int count = prefsItems.size();
		ArrayList<ThirdPartyAccount> items = new ArrayList<ThirdPartyAccount>(
				count + external.size());
		// Preference entries come first, so on equal savedTime the preference copy beats the file
		// copy. For example, a preference copy at 100 and a file copy at 105 for platform 2 keep
		// the file copy.
		prefsItems.addAll(external);
		ThirdPartyAccount mine;
		for (ThirdPartyAccount item : prefsItems) {
			// mine is the kept entry CoreUtils.findSamePlatform returns for this item, or null.
			mine = (ThirdPartyAccount) CoreUtils.findSamePlatform(items, item);
			if (mine != null && mine.savedTime >= item.savedTime) {
				continue;
			}
			if (mine != null) {
				items.remove(mine);
			}
			items.add(item);
		}
		sortByTime(items);
		// Null rather than an empty array when nothing was found, so callers must check for null,
		// as findByPlatform does.
		return !items.isEmpty() ? items.toArray(new ThirdPartyAccount[items
				.size()]) : null;
	}

	private static final String PREFS_DIR = "third_party";

	public final void save(Context c) {
		// Defaults to also clearing the other preferences file.
		save(c, Boolean.TRUE);
	}

	public final void save(Context c, boolean clear) {
		// Stamps savedTime; the same text goes to both stores.
		String json = toString();

		/* 配置只保存最近登陆的 */
		SharedPreferences.Editor mao = c.getSharedPreferences(PREFS_DIR,
				Context.MODE_PRIVATE).edit();
		// One key per platform, so a new save overwrites that platform's earlier account.
		mao.putString(String.valueOf(platform), json);
		mao.commit();
		/*
		 * ok,配置文件已保存一份，接下来写外部存储
		 */

		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			File dir = AccountUtils.getAppFile(PREFS_DIR);
			// A plain file with the directory's name is deleted so the directory can be created in
			// its place.
			if (!dir.exists() || dir.isFile()) {
				dir.delete();
				dir.mkdir();
			}
			try {
				File f = new File(dir, String.valueOf(platform));
				FileOutputStream fos = new FileOutputStream(f);
				try {
					fos.write(json.getBytes());
					fos.flush();
				} finally {
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (clear) {
			// With clear set, wipes every entry in the separate preferences file named cetting.
			SharedPreferences prefs = c.getSharedPreferences("cetting", 0);
			final SharedPreferences.Editor editor = prefs.edit();
			editor.clear();
			editor.commit();
		}
	}

	@Override
	public final boolean equals(Object o) {
		// Identity first. Otherwise any ThirdPartyAccount with the same platform is equal, which
		// matches hashCode returning platform.
		boolean result = super.equals(o);
		if (!result && o != null) {
			if (ThirdPartyAccount.class.isInstance(o)) {
				final ThirdPartyAccount acc = (ThirdPartyAccount) o;
				result = platform == acc.platform;
			}
		}
		return result;
	}

	@Override
	public final int hashCode() {
		return platform;
	}

	/**
	 * Loads both stores on each call and returns the newest account for that platform, or null.
	 */
	public static ThirdPartyAccount findByPlatform(Context context, int acc) {
		ThirdPartyAccount[] currents = loadAll(context);
		if (currents != null) {
			for (ThirdPartyAccount a : currents) {
				if (acc == a.platform) {
					return a;
				}
			}
		}
		return null;
	}
}
