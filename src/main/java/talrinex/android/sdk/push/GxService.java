/*
 * Polls a server for push messages in the background, shows them as system notifications, and
 * refreshes a throttled, encrypted game-list cache. Callers send command intents carrying an int
 * action extra; onStartCommand posts each code to a static BackgroundHandler, and filterMessage
 * and handleMessage run the work for each code. The shared NotifyCache holder keeps the keys,
 * message cursor, interval and next query time; MSG_INIT loads it, and it is saved after each
 * query along with an alarm that sends ACTION_ALARM back at nextQueryTime. Each command re-arms a
 * delayed MSG_STOP_CHECK, which stops the service once the working flag shows no task running.
 */
package talrinex.android.sdk.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.mgson.Gson;
import com.z.core.BackgroundHandler;
import com.z.core.CoreUtils;
import com.z.core.MessageFilter;

import talrinex.android.sdk.Config;
import talrinex.android.sdk.SdkConfig;
import talrinex.android.sdk.account.Account;
import talrinex.android.sdk.account.AccountStore;
import talrinex.android.sdk.account.AccountUtils;
import talrinex.android.sdk.account.ApiEndpoints;
import talrinex.android.sdk.model.LongStringPair;
import talrinex.android.sdk.model.NotifyCache;
import talrinex.android.sdk.model.NotifyMessage;
import talrinex.android.sdk.model.PagedResult;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class GxService extends Service implements MessageFilter {
	/**
	 * Action codes and internal message codes share one value space, because intent actions are
	 * posted to the handler directly as message "what" values; values 1 to 7 must stay distinct.
	 */
	private static final int ACTION_ALARM = 3;
	private static final int MSG_INIT = 1;
	public static final int ACTION_START = 4;
	private static final int MSG_STOP_CHECK = 5;
	public static final int ACTION_CONFIG = 6;
	private static final int ACTION_TEST = 7;
	private static final int INTERVAL_ONE_MINUTE = 60 * 1000;// 1分钟
	private static final int DELAY_HALF_MINUTE = 30 * 1000;// 通知间隔30秒

	/**
	 * Static, so every instance shares it; onCreate creates it only when it is null, and onDestroy
	 * releases it and sets it back to null.
	 */
	private static BackgroundHandler handler;
	/**
	 * Null until MSG_INIT runs; the ACTION_TEST case dereferences it without a null check, so it
	 * relies on MSG_INIT having run first.
	 */
	private NotifyCache<NotifyMessage> holder;
	private static final String EXTRA_ACTION = "kaction";
	/**
	 * True only while a query and refresh run inside filterMessage; MSG_STOP_CHECK reads it to
	 * postpone stopSelf.
	 */
	private boolean working;
	/**
	 * Filled from intent extras in onStartCommand before the ACTION_TEST or ACTION_CONFIG message
	 * is posted, and read when that message is handled.
	 */
	String appId;
	String appKey;
	boolean test;

	private static String formatTime(long ts) {
		return new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date(ts));
	}

	public static final void doNothing() {
	}

	public static final void debugLog() {
		doNothing();
	}

	// 在delay毫秒后检测服务是否还有任务在运行,没有就停止
	private static void scheduleCheck(int delay) {
		if (handler.hasMessages(MSG_STOP_CHECK)) {
			handler.removeMessages(MSG_STOP_CHECK);
		}
		handler.sendEmptyMessageDelayed(MSG_STOP_CHECK, delay);
	}

	/**
	 * Sends ACTION_START; onStartCommand delays it by 800 to 899 ms and cancels any pending
	 * ACTION_START, so repeated calls collapse into one run.
	 */
	public static void start(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, GxService.class);
		intent.putExtra(EXTRA_ACTION, ACTION_START);
		context.startService(intent);
	}

	/**
	 * Posts one notification per cached message. When the package label cannot be read, appName
	 * stays the empty string; it falls back to the fixed name only when there is no resource label
	 * and no non-localized label.
	 */
	private void showNotifications(NotifyCache<?> list) {
		if (list == null || list.isEmpty())
			return;

		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		int size = list.size();
		long now = System.currentTimeMillis();
		long nextTime = now;
		PackageManager pm = getPackageManager();
		String pkg = getPackageName();
		String appName = "";
		int icon = 0;
		try {
			ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
			icon = info.icon;
			appName = info.labelRes != 0 ? getResources().getString(info.labelRes)
					: (info.nonLocalizedLabel != null ? info.nonLocalizedLabel.toString() : null);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (appName == null)
			appName = "示例应用";
		for (int i = 0; i < size; i++) {
			NotifyMessage n = (NotifyMessage) list.getItem(i);
			n.parseSendTime();
			long ts = n.timestamp;
			// Past or missing send times are staggered 30 s apart from now. Example: three stale
			// messages at now = T get T+30s, T+60s and T+90s; a future time is kept as sent.
			if (ts == 0 || ts < now) {
				nextTime += DELAY_HALF_MINUTE;
				ts = nextTime;
			}
			PendingIntent intent = null;
			// A nonzero action with an open page opens that URL in a browser; otherwise the
			// notification launches the app's own launch activity. Each PendingIntent uses n.id as
			// its request code.
			if (n.action != 0 && !TextUtils.isEmpty(n.getOpenPage())) {
				// 检测网页协议头
				int id = n.id;
				String url = n.getOpenPage();
				if (!url.startsWith("http")) {
					url = "http://" + url;
				}
				Intent kit = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse(url));
				kit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent = PendingIntent.getActivity(this, id, kit,
						PendingIntent.FLAG_ONE_SHOT);
			} else {
				Intent kit = pm.getLaunchIntentForPackage(pkg);
				intent = PendingIntent.getActivity(this, n.id, kit,
						PendingIntent.FLAG_ONE_SHOT);
			}

			Notification notification = new Notification(icon, appName, ts);
			notification.setLatestEventInfo(this, appName, n.getContent(),
					intent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults |= Notification.DEFAULT_ALL;
			// Using n.id as the notification id means a message with a repeated id replaces the
			// earlier notification instead of adding a new one.
			manager.notify(n.id, notification);
		}
	}

	/**
	 * Sends ACTION_TEST with test fixed to true; onStartCommand posts it with no delay, and it
	 * queries at once whatever the hour or nextQueryTime.
	 */
	public static void startTest(String appId, String appHash, Context ctx) {
		Intent intent = new Intent();
		intent.setClass(ctx, GxService.class);
		intent.putExtra("appId", appId);
		intent.putExtra("appKey", appHash);
		intent.putExtra("test", true);
		intent.putExtra(EXTRA_ACTION, ACTION_TEST);
		ctx.startService(intent);
	}

	/**
	 * fastRefresh travels in the "test" extra; onStartCommand delays this command by 3 s and holds
	 * the stop check for 120 s.
	 */
	public static void startConfigured(String appId, String appHash,
			boolean fastRefresh, Context ctx) {
		Intent intent = new Intent();
		intent.setClass(ctx, GxService.class);
		intent.putExtra("appId", appId);
		intent.putExtra("appKey", appHash);
		intent.putExtra("test", fastRefresh);
		intent.putExtra(EXTRA_ACTION, ACTION_CONFIG);
		ctx.startService(intent);
	}

	/**
	 * With checkWifi true it returns true only when the active network is Wi-Fi; with no active
	 * network it returns false either way.
	 */
	private boolean isNetworkAvailable(boolean checkWifi) {
		boolean wifi = false;
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// 获取网络连接管理的对象
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info == null) {
			wifi = false;// 网络连接可能断开
		} else {
			if (checkWifi) {
				int netType = info.getType();
				if (netType == ConnectivityManager.TYPE_WIFI) {
					wifi = true;// wifi连接
				}
			} else {
				wifi = true;// 有网络连接
			}
		}
		return wifi;
	}

	/**
	 * Syncs pending achievements for the signed-in account, then refreshes the game list at most
	 * once per hour when flag 2 is set, otherwise once per day. The last refresh time is kept in
	 * the "gamelock" file. Any exception is printed and ignored.
	 */
	private void refreshGameData() {
		try {
			Account account = new AccountStore().getAccount(this, false);
			AchievementSync sync = new AchievementSync(holder.primaryKey,
					holder.secondaryKey, this, holder.fastRefresh);
			if (account != null) {
				sync.syncPending(account.getUserId());
			}
			// 刷新游戏列表数据
			SdkConfig app = sync.session;
			boolean v = false;
			if (CoreUtils.isAvailable(false)) {
				File file = AccountUtils.getAppFile("gamelock");
				if (file != null && file.exists()) {
					try {
						LongStringPair lock = CoreUtils.readObject(file,
								LongStringPair.class);
						// Example: lock.time 90 minutes ago with flag 2 set gives 5,400,000 ms >
						// 3,600,000 ms, so the list refreshes; without the flag the 86,400,000 ms
						// window has not passed, so it does not.
						int adseg = app.hasFlag2(2) ? 3600000
								: 24 * 3600000;
						if ((System.currentTimeMillis() - lock.time) > adseg) {
							v = true;// 超过更新间隔
							lock.time = System.currentTimeMillis();
							lock.text = app.getAppId();
							CoreUtils.writeObject(file, lock);
						} else {
							v = false;// 时间未到
						}
					} catch (Exception e) {
						// 文件内容被损坏，重新创建
						CoreUtils
								.writeObject(file,
										new LongStringPair(
												System.currentTimeMillis(), app
														.getAppId()));
					}
				} else {
					// A missing lock file is created with the current time, and the refresh runs
					// right away.
					CoreUtils.writeObject(file, new LongStringPair(System
							.currentTimeMillis(), app.getAppId()));
					v = true;
				}
				if (v) {
					Object result = GameListManager.updateGameListCache(app);
					// Only a non-empty PagedResult is written: it is serialized to JSON with Gson,
					// encrypted with the configured key and IV, and stored in "gameslist".
					if (result != null && result instanceof PagedResult<?>) {
						PagedResult<?> page = (PagedResult<?>) result;
						if (!page.isEmpty()) {
							String jsonData = new Gson().toJson(page,
									new GameListJsonType().getType());
							byte[] text = jsonData.getBytes();
							text = AccountUtils.encrypt(text,
									CoreUtils.toBytes(ApiEndpoints.CIPHER_KEY),
									CoreUtils.toBytes(ApiEndpoints.CIPHER_IV));
							CoreUtils.writeFile(AccountUtils.getAppFile("gameslist"),
									text, false);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the server for messages after the cursor holder.id, sending the channel, the current
	 * interval and the user id, which is 0 when no account is stored. The result type then decides
	 * how the next query is scheduled.
	 */
	private void queryPushMessages() {
		// 拉取新消息并显示通知
		long userId = 0;
		Account acc = new AccountStore().getAccount(this, false);
		if (acc != null) {
			userId = acc.getUserId();
		}
		final AchievementSync sync = new AchievementSync(this.holder.primaryKey,
				this.holder.secondaryKey, this, this.holder.fastRefresh);
		Object result = sync.fetchPushConfig(
				AccountUtils.getChannelId(this), this.holder.id,
				(int) this.holder.interval, userId);
		if (result != null) {
			// A message list is shown, the cursor moves to the last message's id, and the server's
			// interval is adopted. Integer 204 or a null result schedule with false; any other
			// integer or type schedules with true.
			if (result instanceof NotifyCache<?>) {// 结果集
				@SuppressWarnings("unchecked")
				NotifyCache<NotifyMessage> r = (NotifyCache<NotifyMessage>) result;
				//显示通知
				this.showNotifications(r);
				//更新游标
				NotifyMessage msg = r.getLast();
				if (msg != null) {
					this.holder.id = msg.id;
				}
				this.holder.interval = r.interval;
				this.holder.scheduleNext(false);
			} else if (result instanceof Integer) {
				int code = (Integer) result;
				if (code == 204) {
					this.holder.scheduleNext(false);
				} else {
					this.holder.scheduleNext(true);
				}
			} else {// error
				this.holder.scheduleNext(true);
			}
		} else {
			this.holder.scheduleNext(false);
		}
		// Runs for every outcome, so the holder is persisted and an alarm is set even after an
		// error.
		saveAndSetAlarm();
	}

	/** Saves the holder and sets the alarm for its next query time, if it has one. */
	private void saveAndSetAlarm() {
		// 保存检测数据
		this.holder.save(this);

		String c = "devtag--------GxService----save GxPushHolder--------next query time"
				+ formatTime(holder.nextQueryTime);
		// set alarm
		if (this.holder.nextQueryTime > 0) {
			AlarmManager alman = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(this, GxService.class);

			intent.putExtra(EXTRA_ACTION, ACTION_ALARM);
			PendingIntent pi = PendingIntent.getService(this, 1, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			// The fixed request code 1 with FLAG_UPDATE_CURRENT makes each call replace the
			// earlier alarm instead of adding another. An RTC alarm does not wake a sleeping
			// device.
			alman.set(AlarmManager.RTC, this.holder.nextQueryTime, pi);
			String alarmText = "devtag--------GxService----save GxPushHolder--------set alarm--"
					+ formatTime(holder.nextQueryTime);
		}
	}

	/**
	 * Returns true whenever any active network exists, whatever its type.
	 */
	private boolean isConnected() {
		boolean wifi = false;
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// 获取网络连接管理的对象
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info == null) {
			wifi = false;// 网络连接可能断开
		} else {
			if (false) {
				int netType = info.getType();
				if (netType == ConnectivityManager.TYPE_WIFI) {
					wifi = true;// wifi连接
				}
			} else {
				wifi = true;// 有网络连接
			}
		}
		return wifi;
	}

	@Override
	public final Message filterMessage(Message msg) {
		switch (msg.what) {
		case MSG_INIT:
			// 服务启动时，重新载入检测数据
			this.holder = NotifyCache.load(this);
			if (this.holder == null) {
				this.holder = new NotifyCache<NotifyMessage>();
			}

			if (this.holder != null) {
				Log.i("devtag", "time " + this.holder.nextQueryTime);
			} else {
				Log.i("devtag", "null???????????????");
			}
			String nullText = "devtag--------GxService----doingBackground-----mHolder == null ---" + (this.holder == null);

			if(this.holder != null){
				String timeText = "devtag--------GxService----doingBackground-----mHolder next call time ---"
								+ formatTime(this.holder.nextQueryTime);
				}

			return null;
		// Runs only when a previous check was postponed (shouldRefresh) and keys are present;
		// otherwise it falls through into the ACTION_ALARM case.
		case ACTION_START:
			if (this.holder == null || this.holder.shouldRefresh == false
					|| !this.holder.hasKeys()) {
				// 无需检测
				return null;
			}
			// 继续执行定时检测
		case ACTION_ALARM:
			if (this.holder != null) {
				// 22点到次日8点之间不检测
				Calendar c = Calendar.getInstance();
				int hour = c.get(Calendar.HOUR_OF_DAY);
				// Quiet hours run from 22:00 to 07:59. At 22:00 (hour 22) or 07:30 (hour 7) the
				// query is skipped and only rescheduled; at 21:59 or 08:00 it runs.
				if (hour > 21 || hour < 8) {
					this.holder.scheduleNext(false);
					saveAndSetAlarm();
					return null;
				}
				// Clearing shouldRefresh here makes later ACTION_START commands return early until
				// keys are configured.
				if (this.holder.hasKeys() == false) {
					// 缺少密钥，不检测
					this.holder.shouldRefresh = false;
					return null;
				}
				long now = System.currentTimeMillis();
				// Queries only when the query is due and a network is up; otherwise shouldRefresh
				// is set so the next ACTION_START retries.
				if (this.holder.nextQueryTime <= now
						&& this.isConnected()) {
					this.working = true;
					this.holder.shouldRefresh = false;
					// 执行检测任务
					this.queryPushMessages();

					//刷新游戏数据
					try {
						// Same throttled achievement sync and game-list refresh as
						// refreshGameData, run after the message query while working is still
						// true.
						Account account = new AccountStore().getAccount(this, false);
						AchievementSync sync = new AchievementSync(holder.primaryKey,
								holder.secondaryKey, this, holder.fastRefresh);
						if (account != null) {
							sync.syncPending(account.getUserId());
						}
						// 刷新游戏列表数据
						SdkConfig app = sync.session;
						boolean v = false;
						if (CoreUtils.isAvailable(false)) {
							File file = AccountUtils.getAppFile("gamelock");
							if (file != null && file.exists()) {
								try {
									LongStringPair lock = CoreUtils.readObject(file,
											LongStringPair.class);
									int adseg = app.hasFlag2(2) ? 3600000
											: 24 * 3600000;
									if ((System.currentTimeMillis() - lock.time) > adseg) {
										v = true;// 超过更新间隔
										lock.time = System.currentTimeMillis();
										lock.text = app.getAppId();
										CoreUtils.writeObject(file, lock);
									} else {
										v = false;// 时间未到
									}
								} catch (Exception e) {
									// 文件内容被损坏，重新创建
									CoreUtils
											.writeObject(file,
													new LongStringPair(
															System.currentTimeMillis(), app
																	.getAppId()));
								}
							} else {
								CoreUtils.writeObject(file, new LongStringPair(System
										.currentTimeMillis(), app.getAppId()));
								v = true;
							}
							if (v) {
								Object result = GameListManager.updateGameListCache(app);
								if (result != null && result instanceof PagedResult<?>) {
									PagedResult<?> page = (PagedResult<?>) result;
									if (!page.isEmpty()) {
										String jsonData = new Gson().toJson(page,
												new GameListJsonType().getType());
										byte[] text = jsonData.getBytes();
										text = AccountUtils.encrypt(text,
												CoreUtils.toBytes(ApiEndpoints.CIPHER_KEY),
												CoreUtils.toBytes(ApiEndpoints.CIPHER_IV));
										CoreUtils.writeFile(AccountUtils.getAppFile("gameslist"),
												text, false);
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					//刷新游戏数据完成
					this.working = false;
				} else {
					// 未到检测时间或无网络，稍后再检测
					this.holder.shouldRefresh = true;
					return null;
				}
			}

			break;
		// Replaces the keys with the intent values and queries at once, skipping the quiet-hour
		// and due-time checks; with no network it only marks shouldRefresh.
		case ACTION_TEST:
			holder.primaryKey = this.appId;
			holder.secondaryKey = this.appKey;
			holder.fastRefresh = this.test;
			if (this.isConnected()) {
				this.working = true;
				holder.shouldRefresh = false;
				queryPushMessages();
				this.working = false;
			} else {
				holder.shouldRefresh = true;
			}
			break;
		case ACTION_CONFIG:
			// A holder without keys is rebuilt from the intent with nextQueryTime 0; otherwise
			// only fastRefresh is updated, so the cursor and schedule are kept.
			if (this.holder == null || !this.holder.hasKeys()) {
				this.holder = new NotifyCache<NotifyMessage>();
				this.holder.primaryKey = this.appId;
				this.holder.secondaryKey = this.appKey;
				this.holder.nextQueryTime = 0;
				this.holder.fastRefresh = this.test;
			} else {
				if (this.holder.fastRefresh != this.test) {
					this.holder.fastRefresh = this.test;
				}
			}
			// && binds tighter than ||, so this is (fastRefresh and the test app id) or never
			// queried or overdue. In those cases an MSG_INIT message is returned; otherwise null.
			if (this.holder.fastRefresh && "YOUR_TEST_APP_ID".equals(this.holder.primaryKey)
					|| this.holder.nextQueryTime == 0
					|| this.holder.nextQueryTime < System.currentTimeMillis())
			{
				// 测试或本身已过检测时间，
				return handler.obtainMessage(MSG_INIT);
			}
			return null;
		default:
			return null;
		}
		return null;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_INIT:
			// 初始化后检测一次
			 handler.sendEmpty(ACTION_ALARM);
			break;
		case MSG_STOP_CHECK:
			if (this.working) {
				// 任务执行中，延迟检测
				handler.sendEmptyMessageDelayed(MSG_STOP_CHECK, INTERVAL_ONE_MINUTE);
			} else {
				// 后台没有在处理任务，则停止服务
				this.stopSelf();
			}

			break;
		}
		return false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	@Override
	public void onCreate() {
		// onCreate runs before the first onStartCommand, so MSG_INIT is queued ahead of the
		// command messages posted there.
		super.onCreate();
		 if (Log.isLoggable(Config.getLogTag(), Log.DEBUG)) {
				Log.d(Config.getLogTag(),"GxService----onCreate");
			}
		if (handler == null) {
			handler = new BackgroundHandler(this);
		}
		handler.sendEmpty(MSG_INIT);
	}

	@Override
	public void onDestroy() {
		// Releasing and nulling the static handler makes the next onCreate build a fresh one; the
		// holder is dropped and reloaded from storage by MSG_INIT.
		super.onDestroy();
		Log.i("devtag", "GxService----onDestroy");
		if (handler != null) {
			handler.release();
			handler = null;
		}
		if (this.holder != null) {
			this.holder = null;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int delay = INTERVAL_ONE_MINUTE;//检测服务1分钟后判断，是否要停止，
		if (intent != null) {
			int command = intent.getIntExtra(EXTRA_ACTION, 0);
			if (command > 0) {
				int startDelay = 0;
				if (command == ACTION_START) {
					handler.cancelMessages(command);
					startDelay = 800 + new Random().nextInt(100);
					handler.sendEmptyDelayed(command,startDelay);
					delay += startDelay;
				}else if(command == ACTION_CONFIG){
					this.appId = intent.getStringExtra("appId");
					this.appKey = intent.getStringExtra("appKey");
					this.test = intent.getBooleanExtra("test", false);
					handler.sendEmptyDelayed(command,3000);
					delay = 120000;
				} else {
					if (command == ACTION_TEST) {
						this.appId = intent.getStringExtra("appId");
						this.appKey = intent.getStringExtra("appKey");
						this.test = intent.getBooleanExtra("test", false);
					}
					handler.sendEmpty(command);
				}
			}
			if (Log.isLoggable(Config.getLogTag(), Log.DEBUG)) {
				Log.d(Config.getLogTag(),"onStartCommand--"+command);
			}
			String commandText = "devtag--------GxService----onStartCommand------"+command;
		}

		// Any pending stop check is replaced, so the most recent command's delay is the one that
		// counts.
		if (handler.hasMessages(MSG_STOP_CHECK)) {
			handler.removeMessages(MSG_STOP_CHECK);
		}
		handler.sendEmptyMessageDelayed(MSG_STOP_CHECK, delay);
		return super.onStartCommand(intent, flags, startId);
	}

}
