/*
 * Keeps resumable multi-threaded download state in a SQLite file: one download_info row per
 * download thread with its byte range and progress, and one downloaded row per finished file.
 * getInstance hands out a single helper, and every public method is synchronized on it, so
 * download threads read and write one at a time. Progress rows are found by url, while deletion
 * goes by game_id.
 */
package com.talrinex.jiyouce.download;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 多线程下载的数据库：download_info存各线程的进度，downloaded存下载完成的文件
 */
public class Dao extends SQLiteOpenHelper {
	private static Dao dao;

	private Dao(Context context) {
		super(context, "download.db", null, 1);
	}

	public static synchronized Dao getInstance(Context context) {
		if (dao == null) {
			// The application context is kept, so the singleton holds no Activity.
			dao = new Dao(context.getApplicationContext());
		}
		return dao;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table download_info(_id integer PRIMARY KEY AUTOINCREMENT, thread_id integer, "
				+ "start_pos integer, end_pos integer, compelete_size integer, localfile char, url char, "
				+ "game_id char, image_url char, time char, package_name char)");
		db.execSQL("create table downloaded(_id integer PRIMARY KEY AUTOINCREMENT, localfile char, url char, "
				+ "image_url char, game_id char, time char, package_name char)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 没有这个地址的下载记录时返回true */
	public synchronized boolean isHasInfors(String url) {
		return count("download_info", url) == 0;
	}

	/** 没有这个地址的下载完成记录时返回true（与isHasInfors同样的约定） */
	public synchronized boolean isHasDownloaded(String url) {
		return count("downloaded", url) == 0;
	}

	private int count(String table, String url) {
		// The table is one of the two names passed by the callers above, and the url is bound as a
		// query argument; an empty result counts as 0.
		Cursor cursor = getReadableDatabase().rawQuery("select count(*) from " + table + " where url=?",
				new String[] { url });
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	public synchronized void saveInfos(List<DownloadInfo> infos) {
		SQLiteDatabase db = getWritableDatabase();
		for (DownloadInfo info : infos) {
			ContentValues values = new ContentValues();
			values.put("thread_id", info.getThreadId());
			values.put("start_pos", info.getStartPos());
			values.put("end_pos", info.getEndPos());
			values.put("compelete_size", info.getCompeleteSize());
			values.put("localfile", info.getLocalfile());
			values.put("url", info.getUrl());
			values.put("game_id", info.getGameId());
			values.put("image_url", info.getImageUrl());
			values.put("time", info.getTime());
			values.put("package_name", info.getPackageName());
			// Rows are only appended; nothing here removes rows already stored for the same url,
			// so a second call for the same download duplicates them.
			db.insert("download_info", null, values);
		}
	}

	public synchronized List<DownloadInfo> getInfos(String url) {
		List<DownloadInfo> list = new ArrayList<DownloadInfo>();
		// Sorted by thread_id so the list follows thread numbering; the column order here is the
		// constructor's argument order.
		Cursor cursor = getReadableDatabase().rawQuery(
				"select thread_id, start_pos, end_pos, compelete_size, localfile, url, game_id, image_url, time, "
						+ "package_name from download_info where url=? order by thread_id",
				new String[] { url });
		try {
			while (cursor.moveToNext()) {
				list.add(new DownloadInfo(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3),
						cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7),
						cursor.getString(8), cursor.getString(9)));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public synchronized void updataInfos(int threadId, int compeleteSize, String url) {
		ContentValues values = new ContentValues();
		values.put("compelete_size", compeleteSize);
		// Only compelete_size changes; a thread id and url with no matching row update nothing.
		getWritableDatabase().update("download_info", values, "thread_id=? and url=?",
				new String[] { String.valueOf(threadId), url });
	}

	/** 删除这个游戏的下载进度和下载完成记录 */
	public synchronized void delete(String gameId) {
		SQLiteDatabase db = getWritableDatabase();
		// Progress rows go first, then finished rows, both matched by game_id rather than url.
		db.delete("download_info", "game_id=?", new String[] { gameId });
		db.delete("downloaded", "game_id=?", new String[] { gameId });
	}

	public synchronized void saveDownloadedInfo(String localfile, String url, String imageUrl, String gameId,
			String time, String packageName) {
		ContentValues values = new ContentValues();
		values.put("localfile", localfile);
		values.put("url", url);
		values.put("image_url", imageUrl);
		values.put("game_id", gameId);
		values.put("time", time);
		values.put("package_name", packageName);
		// Appended like saveInfos; afterwards isHasDownloaded for this url returns false.
		getWritableDatabase().insert("downloaded", null, values);
	}
}
