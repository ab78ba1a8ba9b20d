/*
 * Posts a command number and its data as one JSON body to the server address from resources, on a
 * shared pool of worker threads, and hands the reply text to the caller's handler. Each call
 * records the current generation before it starts. cancelRequest bumps that counter, so replies
 * from calls begun earlier are dropped on arrival, while those calls still run to the end.
 */
package com.talrinex.jiyouce.dao;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.cc.login.SharedPreferencesUtil;

/**
 * 与服务器交互：把命令号和数据以JSON提交到服务器地址（R.string.server_url），
 * 在工作线程上请求，回复的文本以调用者的what发给handler，失败时what为404。
 */
public class ServerDao {
	private static final String TAG = "ServerDao";
	public static final int FAIL = 404;

	/**
	 * A cached pool reuses idle threads and makes a new one whenever all are busy; daemon threads
	 * never keep the process alive.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ServerDao");
			t.setDaemon(true);
			return t;
		}
	});

	private final Context context;
	private final String serverUrl;
	/** cancelRequest加一；发出时的代数不同的回复被丢弃 */
	private final AtomicInteger generation = new AtomicInteger();

	public ServerDao(Context context) {
		this.context = context;
		this.serverUrl = context.getString(R.string.server_url);
	}

	public Context getContext() {
		return context;
	}

	public int getUserId() {
		return SharedPreferencesUtil.getInstance(context).getUserid();
	}

	/** 丢弃还在进行中的请求的回复，之后的请求照常 */
	public void cancelRequest() {
		generation.incrementAndGet();
	}

	public void getData(int cmd, String s, int i, JSONObject data, Handler handler, int what) {
		getData(cmd, s, i, data, handler, what, false);
	}

	/**
	 * @param showFail 失败时是否提示用户
	 */
	public void getData(final int cmd, String s, int i, final JSONObject data, final Handler handler,
			final int what, final boolean showFail) {
		// Read on the caller's thread, so only a cancelRequest made after this point drops the
		// reply.
		final int gen = generation.get();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				String reply = null;
				try {
					reply = request(cmd, data);
				} catch (Exception e) {
					Log.w(TAG, "cmd " + cmd + " failed: " + e);
				}
				// A dropped reply sends neither the message nor the failure toast.
				if (gen != generation.get()) {
					return;
				}
				if (reply == null && showFail) {
					// A Toast needs a looper thread, so the failure notice is posted to the main
					// thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
				if (handler != null) {
					// A failure arrives as what 404 with no obj, and a success as the caller's
					// what with the reply String as obj.
					handler.sendMessage(reply == null ? Message.obtain(handler, FAIL)
							: Message.obtain(handler, what, reply));
				}
			}
		});
	}

	private String request(int cmd, JSONObject data) throws Exception {
		JSONObject body = new JSONObject();
		body.put("cmd", cmd);
		// A null data still sends an empty object, so the body always holds both cmd and data.
		body.put("data", data == null ? new JSONObject() : data);
		HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Any status but 200 throws, so getData treats it as a failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			in.close();
			String reply = bos.toString("UTF-8");
			// 回复必须是带data的JSON
			new JSONObject(reply).getJSONObject("data");
			// The raw text is returned, not the parsed object; a reply that isn't JSON or lacks a
			// data object has already thrown above.
			return reply;
		} finally {
			conn.disconnect();
		}
	}
}
