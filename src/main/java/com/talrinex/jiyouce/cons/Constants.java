/*
 * Keeps a static map from game ID to download-manager id and reads download rows through it, plus
 * small device, file and analytics helpers. loadDownloader fills the map from the manager;
 * getGameState then looks up a game's id there and turns that row's status into a state code. So a
 * game missing from the map, or whose row is gone, reads as not downloaded. getDownloadNums scans
 * every row instead of the map, and saveFile and readFromFile pair up over one private app file in
 * UTF-8.
 */
package com.talrinex.jiyouce.cons;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;

import android.content.Context;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.mozillaonline.providers.downloads.DownloadManager;
import com.talrinex.jiyouce.cc.util.ShortcutUtil;
import com.umeng.analytics.MobclickAgent;

public class Constants {

	/** 游戏ID -> 下载管理器中的下载id */
	public static HashMap<String, Long> download = new HashMap<String, Long>();

	/** 下载文件存放的外部存储目录名 */
	public static String SD_PATH = "jiyouce";

	/**
	 * 游戏状态：0未下载，1已暂停，2已下载未安装，3已安装，4下载中，5下载失败
	 */
	public static int getGameState(String gid, Context context) {
		// Without a map entry the manager is never queried.
		Long id = download.get(gid);
		if (id == null) {
			return 0;
		}
		Cursor c = null;
		try {
			c = new DownloadManager(context.getContentResolver(), context.getPackageName())
					.query(new DownloadManager.Query().setFilterById(id));
			if (!c.moveToFirst()) {
				return 0;
			}
			// Statuses 1 and 2 are the same waiting-or-running pair that getDownloadNums counts, 4
			// maps to paused and 16 to failed; any other value falls back to 0.
			switch (c.getInt(c.getColumnIndexOrThrow("status"))) {
			case 1:
			case 2:
				return 4;
			case 4:
				return 1;
			case 8:
				// For a finished download the description's second space-separated word is the
				// package checked for install; a null description becomes the text "null", splits
				// to one word and so yields 2.
				String[] desc = String.valueOf(c.getString(c.getColumnIndexOrThrow("description"))).split(" ");
				return desc.length > 1 && ShortcutUtil.checkApkExist(context, desc[1]) ? 3 : 2;
			case 16:
				return 5;
			default:
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/** 正在下载（等待或下载中）的个数 */
	public static int getDownloadNums(Context context) {
		int nums = 0;
		Cursor c = null;
		try {
			c = new DownloadManager(context.getContentResolver(), context.getPackageName())
					.query(new DownloadManager.Query());
			int status = c.getColumnIndexOrThrow("status");
			while (c.moveToNext()) {
				if (c.getInt(status) == 1 || c.getInt(status) == 2) {
					nums++;
				}
			}
		} catch (Exception e) {
			// On an exception the count gathered so far is returned.
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return nums;
	}

	/** 启动时从下载管理器重建download表（描述的第一项是游戏ID） */
	public static void loadDownloader(Context context) {
		Cursor c = null;
		try {
			c = new DownloadManager(context.getContentResolver(), context.getPackageName())
					.query(new DownloadManager.Query().setOnlyIncludeVisibleInDownloadsUi(true));
			int idIndex = c.getColumnIndexOrThrow("_id");
			int descIndex = c.getColumnIndexOrThrow("description");
			// 按id从新到旧，同一游戏保留最新的一次下载
			while (c.moveToNext()) {
				String desc = c.getString(descIndex);
				// A game already in the map keeps its id, whether it was set earlier in this scan
				// or before the call; rows without a description are skipped.
				if (desc != null && !download.containsKey(desc.split(" ")[0])) {
					download.put(desc.split(" ")[0], c.getLong(idIndex));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public static String getIMSI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getSubscriberId();
		} catch (Exception e) {
			// Any failure, such as a missing phone-state permission or no telephony service, gives
			// null.
			return null;
		}
	}

	public static String getMac(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			return wifi.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			return null;
		}
	}

	public static void saveFile(String content, Context context, String fileName) {
		FileOutputStream out = null;
		try {
			// MODE_PRIVATE replaces earlier content of the file; errors are only printed, so the
			// caller can't tell that a save failed.
			out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			out.write(content.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

	public static String readFromFile(String fileName, Context context) {
		FileInputStream in = null;
		try {
			in = context.openFileInput(fileName);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			return bos.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			// A missing file or a read error gives null, which callers must tell apart from empty
			// content.
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/** 友盟统计游戏事件 */
	public static void umengGameCount(Context context, String gid, String name, String packageName,
			String eventId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("gameID", gid);
		map.put("gameName", name);
		map.put("packageName", packageName);
		MobclickAgent.onEvent(context, eventId, map);
	}
}
