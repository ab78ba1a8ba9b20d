/*
 * Manages one multi-threaded HTTP download and install of an app package, keeps its progress in
 * the Dao store, and reports state to the UI through Handler messages. The constructor calls
 * initState, which checks the installed package, Dao records and the local file to pick a state
 * code in allState. getDownloaderInfors either loads saved byte ranges or starts init(), which
 * sizes the file and splits it into per-thread ranges. download() starts one MyThread per range,
 * and each saves its progress to Dao when it stops. install() tries a root shell "pm install" and
 * otherwise opens the system installer.
 */
package com.talrinex.jiyouce.download;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.util.CheckNetState;
import com.talrinex.jiyouce.util.CustomeDialog;
import com.talrinex.jiyouce.util.InstallShellUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class Downloader {
	/**
	 * Last state code sent to the UI: 0, 1, 3 or 4 as initState documents, plus 2 from isInstall
	 * for a downloaded but uninstalled package. Each STATECHANGE message carries this value in
	 * arg1.
	 */
	public int allState;
	// 定义三个常量：初始化，下载，暂停
	private static final int INIT = 1;
	private static final int DOWNLOADING = 2;
	private static final int PAUSE = 3;

	// 下载的地址,本地存放地址,线程数,当前下载状态
	private String urlstr;
	private String localfile;
	private int threadcount;
	/**
	 * Run state shared with every MyThread: download() moves it to DOWNLOADING, pause() to PAUSE,
	 * and worker threads poll it after each read to stop.
	 */
	private int state = INIT;
	private String gameId;
	private Context context;
	private Handler mHandler;
	private String imageUrl;
	private String time;
	private String packageName;
	private boolean isDownloaded;
	// 存放下载信息类的集合
	private List<DownloadInfo> infos;

	// 已完成和总共的文件大小
	public int fileSize = 0;
	/**
	 * Bytes written so far across all worker threads. Workers add to it while holding the lock on
	 * this Downloader, because several threads update it at once.
	 */
	public int complete = 0;

	private int count;
	/**
	 * The what code for state-change messages sent to mHandler, with arg1 set to allState.
	 */
	private int STATECHANGE = 1001;

	/**
	 * 构造函数
	 * 
	 * @param urlstr下载的地址
	 * @param localfile本地存放地址
	 * @param threadcount线程数
	 * @param context上下文对象
	 * @param imageUrl
	 *            图片的url
	 */
	public Downloader(String urlstr, String localfile, int threadcount,
			Context context, String gameId, String imageUrl, String time,
			boolean isDownloaded, String packageName) {
		this.urlstr = urlstr;
		this.localfile = localfile;
		this.threadcount = threadcount;
		this.gameId = gameId;
		this.imageUrl = imageUrl;
		this.time = time;
		this.isDownloaded = isDownloaded;
		this.packageName = packageName;
		this.context = context;
		// A placeholder bound to the constructing thread's Looper. The UI replaces it through
		// setHandler, and progress, size and state messages all go to whichever handler is set at
		// send time.
		mHandler = new Handler();
		// Runs last because initState reads packageName, urlstr, localfile and gameId, which must
		// already be assigned.
		this.initState(context);
	}

	public boolean isDownloaded() {
		return isDownloaded;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getPackageName() {
		return packageName;
	}

	// 获取下载地址
	public String getUrlstr() {
		return urlstr;
	}

	public void setUrlstr(String urlstr) {
		this.urlstr = urlstr;
	}

	// 获取本地存放地址
	public String getLocalfile() {
		return localfile;
	}

	public String getTime() {
		return time;
	}

	public void setLocalfile(String localfile) {
		this.localfile = localfile;
	}

	public String getGameId() {
		return gameId;
	}

	public void setHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	// 获取图片的url
	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * 初始化状态
	 * 
	 * @param context
	 * @return 返回3说明是已安装或已下载，返回4说明是正在下载，返回1说明是已暂停，返回0说明是未下载
	 */
	public int initState(Context context) {
		// An installed package is checked first, so it yields 3 whatever the Dao records say.
		// Otherwise the Dao checks and the local file's existence choose among 0, 1, 3 and 4.
		// Every branch except the one that returns 0 after reset() also writes allState.
		int state = 1;
		PackageManager pm = context.getPackageManager();
		ApplicationInfo info = null;
		try {
			// A missing package throws NameNotFoundException, which leaves info null and falls
			// through to the Dao checks.
			info = pm.getApplicationInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (info != null) {
			allState = 3;
			state = 3;
			return state;
		} else {
			if (!isDownloaded(urlstr)) {
				isDownloaded = true;
				File file = new File(localfile);
				if (!file.exists()) {
					deleteDownloaded(gameId);
					this.reset();
					state = 0;
					return state;
				} else {
					allState = 3;
					state = 3;
					return state;
				}
			} else if (!isFirst(urlstr)) {
				this.getDownloaderInfors();
				File file = new File(localfile);
				if (!file.exists()) {
					delete(gameId);
					this.reset();
					state = 0;
					return state;
				} else {
					if (this.isdownloading()) {
						allState = 4;
						state = 4;
						return state;
					} else {
						allState = 1;
						state = 1;
						return state;
					}

				}
			} else {
				allState = 0;
				state = 0;
				return state;
			}

		}
	}

	/**
	 * 判断当前应用是下载完成还是已安装应用
	 * 
	 * @return
	 */
	public int isInstall() {
		int state = 0;
		if (isDownloaded(urlstr)) {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo info = null;
			try {
				info = pm.getApplicationInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
			}
			isDownloaded = true;
			if (info == null) {
				state = 2;
				allState = 2;
			} else {
				state = 3;
				allState = 3;
			}
		}
		return state;
	}

	/**
	 * 判断当前应用是否处于下载中
	 * 
	 * @return
	 */
	public boolean isdownloading() {
		if (state != DOWNLOADING) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 获取下载信息，key为下载地址
	 * 
	 * @return
	 */
	public LoadInfo getDownloaderInfors() {
		// Sets infos, complete and fileSize from the Dao rows for urlstr, or starts init() to
		// create those rows from the server's size.
		if (!isFirst(urlstr)) {
			// 从数据库得到下载信息
			infos = Dao.getInstance(context).getInfos(urlstr);
			int size = 0;
			int compeleteSize = 0;
			for (DownloadInfo info : infos) {
				compeleteSize += info.getCompeleteSize();
				// Ranges are inclusive, so each contributes end minus start plus one. For example,
				// 0-2, 3-5 and 6-9 sum to 10.
				size += info.getEndPos() - info.getStartPos() + 1;
			}
			this.complete = compeleteSize;
			this.fileSize = size;
			Log.v("TAG", "not isFirst threadCount=" + infos.size()
					+ " ,complete" + complete + " ,fileSize" + fileSize);
			return new LoadInfo(size, compeleteSize, urlstr);
		} else {
			Log.v("TAG", "isFirst");
			// init() runs on its own thread, so the LoadInfo returned here carries fileSize as it
			// stood at the call. The real size arrives later as a what=4 message with the size in
			// arg1.
			this.init();
			return new LoadInfo(fileSize, 0, urlstr);
		}
	}

	private void init() {
		// Network calls run off the calling thread. The error paths post to downloadHandler so the
		// Toast shows on the thread that built this Downloader.
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					URL url = new URL(urlstr);
					connection = (HttpURLConnection) url
							.openConnection();
					connection.setConnectTimeout(5 * 1000);
					connection.setRequestMethod("GET");
					// Asks for an uncompressed body so Content-Length is the file's real byte
					// count. getContentLength returns -1 when the length is unknown, which fails
					// the check below.
					connection.setRequestProperty("Accept-Encoding", "identity");

					fileSize = connection.getContentLength();

					if (fileSize >= 1) {
						File file = new File(localfile);
						if (!file.exists()) {
							file.createNewFile();
						}
						// 本地访问文件
						RandomAccessFile accessFile = new RandomAccessFile(
								file, "rwd");
						Log.v("", "文件大小:" + fileSize + ",url=" + urlstr);
						// Preallocates the full size so each worker can seek straight to its own
						// range and write there.
						accessFile.setLength(fileSize);
						accessFile.close();
						connection.disconnect();
						// Integer division leaves the remainder to the last range. With fileSize
						// 10 and threadcount 3, range is 3 and the slices are 0-2, 3-5 and 6-9.
						int range = fileSize / threadcount;
						infos = new ArrayList<DownloadInfo>();
						for (int i = 0; i < threadcount; i++) {
							// 最后一个线程下载到文件末尾
							int endPos = (i == threadcount - 1) ? fileSize - 1
									: (i + 1) * range - 1;
							DownloadInfo info = new DownloadInfo(i, i * range,
									endPos, 0, localfile, urlstr,
									gameId, imageUrl, time, packageName);
							infos.add(info);
						}

						// These rows are what later getDownloaderInfors calls read back to resume
						// from each compeleteSize.
						Dao.getInstance(context).saveInfos(infos);
						complete = 0;
						Message message = Message.obtain();
						message.what = 4;
						message.arg1 = fileSize;
						mHandler.sendMessage(message);
						Log.v("", "文件创建成功：filzeSize=" + fileSize);
					} else {
						connection.disconnect();
						// A size below 1 is treated like a failed request: error message, Dao rows
						// for gameId deleted, and state reset to INIT.
						downloadHandler.sendEmptyMessage(2);
						delete(gameId);
						reset();
						Log.v("", "文件大小获取失败,url=" + urlstr);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					if (connection != null) {
						connection.disconnect();
					}
					downloadHandler.sendEmptyMessage(2);
					delete(gameId);
					reset();
					Log.v("", "创建文件失败,url=" + urlstr);
				}
			};
		}.start();
	}

	/**
	 * Created with the constructing thread's Looper, so worker threads use it to run UI work
	 * there. Code 1 arrives once per finished or stopped worker, and code 2 shows the error Toast
	 * and reports allState 0.
	 */
	Handler downloadHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				changeState();
				break;
			case 2:
				Toast.makeText(context, "下载错误，请重试", Toast.LENGTH_LONG).show();
				Message message = Message.obtain();
				message.what = STATECHANGE;
				allState = 0;
				message.arg1 = allState;
				mHandler.sendMessage(message);
				break;
			default:
				break;
			}
		};
	};

	private boolean isFirst(String urlstr) {
		return Dao.getInstance(context).isHasInfors(urlstr);
	}

	/**
	 * 产生多线程下载
	 */
	public void download() {
		// For any network type other than 1 from CheckNetState, the same start steps run only
		// after the user confirms the dialog. Cancelling reports allState 1 without starting
		// threads.
		if (CheckNetState.getAPNType(context) != 1) {
			CustomeDialog netCheck = new CustomeDialog(context);
			netCheck.showDialog(new CustomeDialog.ButtonCallBack() {

				@Override
				public void ready() {
					// Skips when infos was never loaded or threads are already running, so a
					// repeated call cannot start a second set of workers.
					if (infos != null && state != DOWNLOADING) {
						state = DOWNLOADING;
						// 开始多线程进行下载
						for (DownloadInfo info : infos) {
							new MyThread(info.getThreadId(), info
									.getStartPos(), info.getEndPos(), info
									.getCompeleteSize(), info.getUrl()).start();
						}
						Message message = Message.obtain();
						message.what = STATECHANGE;
						allState = 4;
						message.arg1 = allState;
						mHandler.sendMessage(message);
					}
				}

				@Override
				public void cancle() {
					Message message = Message.obtain();
					message.what = STATECHANGE;
					allState = 1;
					message.arg1 = allState;
					mHandler.sendMessage(message);
				}
			}, context.getResources().getString(R.string.net_tip));
		} else {
			// Same guard as the dialog path. Each MyThread resumes at its range start plus its
			// saved compeleteSize.
			if (infos != null && state != DOWNLOADING) {
				state = DOWNLOADING;
				// 开始多线程进行下载
				for (DownloadInfo info : infos) {
					new MyThread(info.getThreadId(), info.getStartPos(), info
							.getEndPos(), info.getCompeleteSize(), info.getUrl())
							.start();
				}
				Message message = Message.obtain();
				message.what = STATECHANGE;
				allState = 4;
				message.arg1 = allState;
				mHandler.sendMessage(message);
			}
		}

	}

	public void changeState() {
		count++;
		int size = infos.size();
	}

	/**
	 * 定义下载线程类，负责按照各自的开始结尾位置每次读取4096字节进行下载
	 */
	public class MyThread extends Thread {
		private int threadId;
		private int startPos;
		private int endPos;
		private int compeleteSize;
		private String urlstr;
		private int downloadComplete = 0;

		public MyThread(int threadId, int startPos, int endPos,
				int compeleteSize, String urlstr) {
			this.threadId = threadId;
			this.startPos = startPos;
			this.endPos = endPos;
			this.compeleteSize = compeleteSize;
			this.urlstr = urlstr;
		}

		@Override
		public void run() {
			HttpURLConnection connection = null;
			RandomAccessFile raf = null;
			InputStream is = null;
			try {
				URL url = new URL(urlstr);
				connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(5 * 1000);
				connection.setRequestMethod("GET");

				// Requests only the unfinished part of this range. For example, start 3 with 1
				// byte done and end 5 sends "bytes=4-5".
				connection.setRequestProperty("Range", "bytes="
						+ (startPos + compeleteSize) + "-" + endPos);

				raf = new RandomAccessFile(localfile, "rwd");
				// Writes land at the same offset the Range header asked for, so the bytes fill
				// this thread's slice of the preallocated file.
				raf.seek(startPos + compeleteSize);
				is = connection.getInputStream();
				byte[] buffer = new byte[1024 * 4];
				int length = 0;
				int count = 0;
				long starttime = System.currentTimeMillis() / 1000;
				while ((length = is.read(buffer)) != -1) {
					// 将其信息写入到本地文件
					raf.write(buffer, 0, length);
					// Locks the Downloader because every worker adds to the same complete counter.
					synchronized (Downloader.this) {
						complete += length;
					}
					compeleteSize += length;
					downloadComplete += length;
					// count starts at 0, so the first read reports at once and later reports
					// follow every 20 reads of up to 4096 bytes. downloadComplete then holds only
					// the bytes since the last report.
					if (count % 20 == 0) {
						// 通知界面进度已更改
						Message message = Message.obtain();
						message.what = 1;
						message.obj = urlstr;
						message.arg1 = downloadComplete;
						int jiange = (int) (System.currentTimeMillis() / 1000 - starttime);
						if (jiange <= 0) {
							jiange = 1;
						}
						// Speed in kilobits per second over whole seconds. For example, 81920
						// bytes in 2 s gives 81920*8/(2*1024) = 320. The floor of 1 above prevents
						// division by zero within the same second.
						message.arg2 = (downloadComplete * 8) / (jiange * 1024);

						mHandler.sendMessage(message);
						downloadComplete = 0;
						starttime = System.currentTimeMillis() / 1000;
					}
					count++;
					// Returning from inside the try still runs the finally block, so a paused
					// thread saves its compeleteSize before exiting.
					if (state == PAUSE) {// 主动暂停
						return;
					}
				}
			} catch (Exception ex) {
				// 失败时将状态改为暂停
				state = PAUSE;
				// A failed read or connection sets state to PAUSE and reports allState 1, so
				// download() can restart the remaining ranges.
				Message message = Message.obtain();
				message.what = STATECHANGE;
				allState = 1;
				message.arg1 = allState;
				mHandler.sendMessage(message);
				ex.printStackTrace();
			} finally {
                // Runs on every exit: normal end, pause or failure. It closes streams, writes this
                // thread's byte count to Dao for resuming, and sends code 1 to downloadHandler.
                try {
                	if (is != null) {
                		is.close();
                	}
        			if (raf != null) {
        				raf.close();
        			}
        			if (connection != null) {
        				connection.disconnect();
        			}
        			// 向数据库再次保存数据
    				Dao.getInstance(context).updataInfos(threadId, compeleteSize,
    						urlstr);
    				downloadHandler.sendEmptyMessage(1);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	// 安装
	public void install() {
		SharedPreferences spf = context.getSharedPreferences(
				"SHARE_PREFERENCES", Context.MODE_PRIVATE);
		// Both preference flags default to true, so root install is tried unless a stored setting
		// turns it off. With "install" false, nothing happens.
		if (spf.getBoolean("install", true)) {
			if (spf.getBoolean("root", true)) {
				// The shell command blocks until pm finishes, so it runs on a separate thread.
				new Thread() {

					@Override
					public void run() {
						Log.v("", "pm install -r "
								+ quoteShellArg(localfile));
						InstallShellUtils.CommandResult cmdresult = InstallShellUtils.execCommand(
								"LD_LIBRARY_PATH=/vendor/lib:/system/lib pm install -r "
										+ quoteShellArg(localfile), true,
								true);
						Log.v("", cmdresult.successMsg + "  "
								+ cmdresult.errorMsg);
						// Success is judged only by "Success" or "success" in the command's
						// standard output. Any other result, including a null message, falls back
						// to the system installer.
						if (cmdresult.successMsg != null
								&& (cmdresult.successMsg.contains("Success") || cmdresult.successMsg
										.contains("success"))) {
							Message message = Message.obtain();
							message.what = STATECHANGE;
							allState = 3;
							message.arg1 = allState;
							mHandler.sendMessage(message);
							context.sendBroadcast(new Intent("com.talrinex.jiyouce.ROOT_INSTALL_COMPLETE"));
						} else {
							// root安装失败时改用普通安装
							noRootInstall();
						}
					};
				}.start();
			} else {
				noRootInstall();
			}
		}
	}

	/**
	 * Wraps the path in single quotes and turns each embedded quote into '\'' so the shell sees
	 * one literal argument. For example, a'b becomes 'a'\''b'.
	 */
	private static String quoteShellArg(String arg) {
		return "'" + arg.replace("'", "'\\''") + "'";
	}

	public void noRootInstall() {
		File file = new File(localfile);
		if (file.exists()) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Points the package installer at the local file and does nothing if the file is
				// gone. FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an
				// Activity.
				intent.setDataAndType(Uri.parse("file://" + file.toString()),
						"application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private boolean execCommand(String command) {
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(command);
			process.waitFor();
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			try {
				process.destroy();
			} catch (Exception ex) {
			}
		}
		return true;
	}

	public void openApp() {
		try {
			// getLaunchIntentForPackage returns null for a package that is not installed or has no
			// launcher activity. The resulting exception on addFlags is caught and printed.
			Intent intent2 = context.getPackageManager()
					.getLaunchIntentForPackage(packageName);
			intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent2);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void delete(String gameId) {
		Dao.getInstance(context).delete(gameId);
	}
    // 暂停
	public void pause() {
		// Workers see PAUSE after their next read and return, saving progress in their finally
		// blocks.
		state = PAUSE;
		Message message = Message.obtain();
		message.what = STATECHANGE;
		allState = 1;
		message.arg1 = allState;
		mHandler.sendMessage(message);
	}

	public void reset() {
		state = INIT;
	}
    // 下载完毕信息放进数据库
	public void addCompleteDownload() {
		// Records the finished file in the Dao store that isDownloaded(urlstr) later queries.
		Dao.getInstance(context).saveDownloadedInfo(localfile, urlstr,
				imageUrl, gameId, time, packageName);
	}

	public boolean isDownloaded(String urlstr) {
		boolean b = Dao.getInstance(context).isHasDownloaded(urlstr);
		return b;
	}

	public void deleteDownloaded(String gameId) {
	}
}
