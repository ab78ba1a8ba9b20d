// Stand-in for the mozillaonline DownloadProvider's DownloadManager (a port of the AOSP download manager).
// A small working replacement: one process-wide SQLite table of downloads and one worker thread per
// running download that fetches the file over HTTP (resuming with Range), with the members the app calls.
package com.mozillaonline.providers.downloads;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import android.app.ActivityThread;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

public class DownloadManager {

	public static final String COLUMN_TOTAL_SIZE_BYTES = "total_size";
	public static final String COLUMN_BYTES_DOWNLOADED_SO_FAR = "bytes_so_far";
	public static final String COLUMN_BYTES_SO_FAR = "bytes_so_far";
	public static final String COLUMN_DESCRIPTION = "description";
	public static final String COLUMN_LOCAL_URI = "local_uri";
	public static final String COLUMN_MEDIA_TYPE = "media_type";

	private static final String TAG = "DownloadManager";
	private static final int PENDING = 1, RUNNING = 2, PAUSED = 4, SUCCESSFUL = 8, FAILED = 16;
	private static final String[] COLUMNS = { "_id", "title", "description", "status", "reason", "total_size",
			"bytes_so_far", "media_type", "last_modified_timestamp", "local_uri", "uri" };

	private static Context sContext;
	private static SQLiteDatabase sDb;
	private static ContentResolver sResolver;
	private static final Map<Long, Worker> sWorkers = new HashMap<Long, Worker>();

	public DownloadManager(ContentResolver resolver, String packageName) {
		sResolver = resolver;
	}

	/**
	 * This stub ignores the flag, so every row in its table stays visible to query(). The public
	 * class uses it to switch between the app's own downloads and all downloads.
	 */
	public void setAccessAllDownloads(boolean accessAllDownloads) {
	}

	public long enqueue(Request request) {
		ContentValues v = new ContentValues();
		v.put("uri", request.uri.toString());
		v.put("title", request.title);
		v.put("description", request.description);
		v.put("status", PENDING);
		v.put("reason", 0);
		v.put("total_size", -1L);
		v.put("bytes_so_far", 0L);
		// The stub always records the package-archive type. The public class takes the media type
		// from the request or from the server's response.
		v.put("media_type", "application/vnd.android.package-archive");
		v.put("last_modified_timestamp", System.currentTimeMillis());
		v.put("local_uri", Uri.fromFile(request.file).toString());
		v.put("path", request.file.getAbsolutePath());
		v.put("deleted", 0);
		long id;
		synchronized (DownloadManager.class) {
			id = db().insert("downloads", null, v);
		}
		start(id);
		return id;
	}

	/** Never null: the columns are there even when the table can't be read. */
	public Cursor query(Query query) {
		Cursor c;
		try {
			StringBuilder where = new StringBuilder("deleted = 0");
			String[] args = null;
			if (query.ids != null && query.ids.length > 0) {
				args = new String[query.ids.length];
				where.append(" AND _id IN (");
				for (int i = 0; i < args.length; i++) {
					where.append(i == 0 ? "?" : ",?");
					args[i] = Long.toString(query.ids[i]);
				}
				where.append(')');
			}
			synchronized (DownloadManager.class) {
				c = db().query("downloads", COLUMNS, where.toString(), args, null, null, "_id DESC");
				c.getCount();
			}
		} catch (RuntimeException e) {
			Log.w(TAG, "query", e);
			c = new MatrixCursor(COLUMNS);
		}
		if (sResolver != null) {
			c.setNotificationUri(sResolver, Downloads.CONTENT_URI);
		}
		return c;
	}

	public void pauseDownload(long id) {
		stop(id);
		String[] r = row(id);
		ContentValues v = new ContentValues();
		v.put("status", PAUSED);
		if (r != null && r[1] != null) {
			v.put("bytes_so_far", new File(r[1]).length());
		}
		update(id, v, "status IN (1, 2)");
	}

	public void resumeDownload(long id) {
		ContentValues v = new ContentValues();
		v.put("status", PENDING);
		if (update(id, v, "status = 4") > 0) {
			start(id);
		}
	}

	public void restartDownload(long... ids) {
		for (long id : ids) {
			stop(id);
			deleteFile(id);
			ContentValues v = new ContentValues();
			v.put("status", PENDING);
			v.put("reason", 0);
			v.put("total_size", -1L);
			v.put("bytes_so_far", 0L);
			if (update(id, v, null) > 0) {
				start(id);
			}
		}
	}

	public int markRowDeleted(long... ids) {
		int n = 0;
		for (long id : ids) {
			stop(id);
			deleteFile(id);
			ContentValues v = new ContentValues();
			v.put("deleted", 1);
			n += update(id, v, null);
		}
		return n;
	}

	public int remove(long... ids) {
		int n = 0;
		for (long id : ids) {
			stop(id);
			deleteFile(id);
			synchronized (DownloadManager.class) {
				n += db().delete("downloads", "_id = ?", new String[] { Long.toString(id) });
			}
		}
		notifyChange();
		return n;
	}

	public static class Query {
		private long[] ids;

		public Query setFilterById(long... ids) {
			this.ids = ids;
			return this;
		}

		/**
		 * This stub ignores the flag and returns every row that is not marked deleted. The public
		 * class filters out downloads hidden from the downloads UI.
		 */
		public Query setOnlyIncludeVisibleInDownloadsUi(boolean value) {
			return this;
		}
	}

	public static class Request {
		private final Uri uri;
		private File file;
		private String title;
		private String description;

		public Request(Uri uri) {
			String scheme = uri == null ? null : uri.getScheme();
			if (!"http".equals(scheme) && !"https".equals(scheme)) {
				throw new IllegalArgumentException("Can only download HTTP URIs: " + uri);
			}
			this.uri = uri;
		}

		public Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			File dir = Environment.getExternalStoragePublicDirectory(dirType);
			if (!dir.isDirectory() && !dir.mkdirs()) {
				throw new IllegalStateException("Unable to create directory: " + dir);
			}
			file = new File(dir, subPath);
			return this;
		}

		/**
		 * This stub ignores the flag and never shows a notification. The public class uses it to
		 * decide whether a notification appears while the download runs.
		 */
		public Request setShowRunningNotification(boolean show) {
			return this;
		}

		public Request setTitle(CharSequence title) {
			this.title = title == null ? null : title.toString();
			return this;
		}

		public Request setDescription(CharSequence description) {
			this.description = description == null ? null : description.toString();
			return this;
		}
	}

	/** Opens the table in the running application's database dir, again after the application changed. */
	private static synchronized SQLiteDatabase db() {
		Context app = ActivityThread.currentApplication();
		if (sDb == null || app != sContext) {
			sContext = app;
			synchronized (DownloadManager.class) {
				for (Worker w : sWorkers.values()) {
					w.stopped = true;
				}
				sWorkers.clear();
			}
			sDb = app.openOrCreateDatabase("mozillaonline_downloads.db", Context.MODE_PRIVATE, null);
			sDb.execSQL("CREATE TABLE IF NOT EXISTS downloads (_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT,"
					+ " title TEXT, description TEXT, status INTEGER, reason INTEGER, total_size INTEGER,"
					+ " bytes_so_far INTEGER, media_type TEXT, last_modified_timestamp INTEGER, local_uri TEXT,"
					+ " path TEXT, deleted INTEGER)");
			// Transfers cut off by the end of the last run wait to be resumed.
			ContentValues v = new ContentValues();
			v.put("status", PAUSED);
			sDb.update("downloads", v, "status IN (1, 2)", null);
		}
		return sDb;
	}

	private static int update(long id, ContentValues v, String condition) {
		v.put("last_modified_timestamp", System.currentTimeMillis());
		int n;
		synchronized (DownloadManager.class) {
			n = db().update("downloads", v, "_id = ?" + (condition == null ? "" : " AND " + condition),
					new String[] { Long.toString(id) });
		}
		notifyChange();
		return n;
	}

	private static void notifyChange() {
		try {
			if (sResolver != null) {
				sResolver.notifyChange(Downloads.CONTENT_URI, null);
			}
		} catch (SecurityException e) {
			// No provider holds this authority on newer platforms; observers then just miss the change.
		}
	}

	private static String[] row(long id) {
		synchronized (DownloadManager.class) {
			Cursor c = db().query("downloads", new String[] { "uri", "path" }, "_id = ?",
					new String[] { Long.toString(id) }, null, null, null);
			try {
				return c.moveToFirst() ? new String[] { c.getString(0), c.getString(1) } : null;
			} finally {
				c.close();
			}
		}
	}

	private static void deleteFile(long id) {
		String[] r = row(id);
		if (r != null && r[1] != null) {
			new File(r[1]).delete();
		}
	}

	private static void start(long id) {
		db();
		Worker w = new Worker(id);
		synchronized (DownloadManager.class) {
			Worker old = sWorkers.put(id, w);
			if (old != null) {
				old.stopped = true;
			}
		}
		w.start();
	}

	private static void stop(long id) {
		synchronized (DownloadManager.class) {
			Worker w = sWorkers.remove(id);
			if (w != null) {
				w.stopped = true;
			}
		}
	}

	/** One transfer; it writes its row only while it is still the worker of record for that id. */
	private static class Worker extends Thread {
		private final long id;
		volatile boolean stopped;

		Worker(long id) {
			super("download-" + id);
			this.id = id;
			setDaemon(true);
		}

		private boolean set(ContentValues v) {
			synchronized (DownloadManager.class) {
				if (stopped) {
					return false;
				}
				update(id, v, null);
				return true;
			}
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			try {
				String[] r = row(id);
				if (r == null) {
					return;
				}
				File file = new File(r[1]);
				// The partial file is this manager's own: its length is how far the transfer got.
				long done = file.exists() ? file.length() : 0;
				conn = (HttpURLConnection) new URL(r[0]).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				conn.setRequestProperty("Accept-Encoding", "identity");
				if (done > 0) {
					conn.setRequestProperty("Range", "bytes=" + done + "-");
				}
				ContentValues v = new ContentValues();
				v.put("status", RUNNING);
				if (!set(v)) {
					return;
				}
				int code = conn.getResponseCode();
				if (code != 200 && code != 206) {
					throw new java.io.IOException("HTTP " + code);
				}
				boolean append = code == 206;
				if (!append) {
					done = 0;
				}
				long length = conn.getContentLength();
				long total = length < 0 ? -1 : done + length;
				v = new ContentValues();
				v.put("total_size", total);
				v.put("bytes_so_far", done);
				if (!set(v)) {
					return;
				}
				InputStream in = conn.getInputStream();
				FileOutputStream out = new FileOutputStream(file, append);
				try {
					byte[] buf = new byte[8192];
					long lastReport = 0; // the first bytes are reported at once
					int n;
					while ((n = in.read(buf)) != -1) {
						// Under the lock stop() marks the worker with: once stopped, the file is not written again
						// (a read held open past a pause must not add to the file a resumed worker appends to).
						synchronized (DownloadManager.class) {
							if (stopped) {
								return;
							}
							out.write(buf, 0, n);
						}
						done += n;
						if (System.currentTimeMillis() - lastReport > 300) {
							lastReport = System.currentTimeMillis();
							v = new ContentValues();
							v.put("bytes_so_far", done);
							if (!set(v)) {
								return;
							}
						}
					}
				} finally {
					out.close();
					in.close();
				}
				if (total >= 0 && done != total) {
					throw new java.io.IOException("connection closed after " + done + " of " + total + " bytes");
				}
				v = new ContentValues();
				v.put("bytes_so_far", done);
				v.put("total_size", done);
				v.put("status", SUCCESSFUL);
				set(v);
			} catch (Exception e) {
				Log.w(TAG, "download " + id + " failed", e);
				ContentValues v = new ContentValues();
				v.put("status", FAILED);
				v.put("reason", e instanceof java.io.IOException ? 1000 : 0);
				set(v);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
				synchronized (DownloadManager.class) {
					if (sWorkers.get(id) == this) {
						sWorkers.remove(id);
					}
				}
			}
		}
	}
}
