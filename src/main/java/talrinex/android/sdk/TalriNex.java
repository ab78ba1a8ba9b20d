/*
 * Runs the SDK as one process-wide TalriNex held in instance, which only the synchronized
 * getInstance overloads create and only gameExit clears. Each instance keeps the game's Config and
 * an SdkConfig copied from it, and most public calls post a MSG_* message to a main-looper Handler
 * whose MessageCallback does the work on the UI thread. Results come back through onResult, which
 * updates config and forwards to the game's callback. A PayController is created lazily by the buy
 * and charge calls, and it is dropped after a buy result, on a context switch and in release.
 */
package talrinex.android.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.share.core.third.ShareListener;
import com.z.core.CoreUtils;
import talrinex.android.sdk.account.AccountManagerActivity;
import talrinex.android.sdk.account.AccountUtils;
import talrinex.android.sdk.account.FloatingButtonWindow;
import talrinex.android.sdk.account.LoginController;
import talrinex.android.sdk.account.SplashScreen;
import talrinex.android.sdk.account.VerifyTokenRequest;
import talrinex.android.sdk.model.GameInfo;
import talrinex.android.sdk.pay.PayController;
import talrinex.android.sdk.pay.PayHelper;
import talrinex.android.sdk.push.AchievementSync;
import talrinex.android.sdk.push.GxService;

import java.net.URL;
import java.util.HashMap;

/**
 * 所有功能接口.
 * 
 */
public final class TalriNex implements ShareListener, TalriNexCallback {
	/**点击进入app后，进入游戏后显示的界面*/
	public static boolean started;
	/**
	 * The what codes posted to handler and dispatched by the MessageCallback built from this
	 * instance; each value must stay distinct.
	 */
	private static final int MSG_START = 1;
	private static final int MSG_BUY = 2;
	private static final int MSG_ACCOUNT_MANAGER = 3;
	private static final int MSG_PAUSE = 4;
	private static final int MSG_RESUME = 5;

	private static final int MSG_BUY_DIRECTION = 8;
	private static final int MSG_SHARE = 9;
	private static final int MSG_LOGIN = 10;
	private static final int MSG_ACTIVITY_RESULT = 11;
	private static final int MSG_PERSON_PANEL = 14;
	private static final int MSG_CHARGE_PANEL = 15;
	private static final int MSG_SWITCH_ACCOUNT = 16;

	/**
	 * Set by the constructor; gameExit ignores any call made within 1000 ms of it.
	 */
	private static long lastStartTime;
	protected static TalriNex instance;
	TalriNexCallback callback;
	PayController buyHelper;
	Config config;

	/**
	 * sdkManager is volatile because release sets it to null, while other calls such as
	 * reportAchievement read it outside the handler.
	 */
	volatile SdkConfig sdkManager;
	Context context;
	Handler handler;
	FloatingButtonWindow accountWindow;

	long chargeStartTime;
	private static final String MSG_TEXT_CODE = "1";
	private static final int TIMEOUT_MS = 5 * 60 * 1000;

	private final Object lock = new Object();

	/**
	 * Field initializers run before the constructor body, so this callback already exists when the
	 * Handler is created from it.
	 */
	private Handler.Callback handlerCallback = new MessageCallback(this);

	/**
	 * 创建该类对应的兑现，不包含账户。
	 * 
	 * @param context
	 * @param gameId
	 *            游戏id
	 * @param gameKey
	 *            游戏key
	 */
	private TalriNex(Context context, String gameId, String gameKey) {
		// Passes false as isTestEnabled, so the new Config starts with the TEST_EN bit cleared.
		this(context, new Config(gameId, gameKey, false));
	}

	/**
	 * 创建该类对应的兑现，不包含账户。
	 * 
	 * @param context
	 *            context
	 * @param config
	 *            配置项，包括全屏模式的开关，注册界面自动启动开关
	 */
	private TalriNex(Context context, Config config) {
		lastStartTime = System.currentTimeMillis();
		this.context = context;
		this.config = config;
		// Binding to the main looper makes every posted message run on the UI thread, whatever
		// thread posted it.
		handler = new Handler(Looper.getMainLooper(), handlerCallback);
		// sdkManager is built from the id and key and then takes the rest of its settings from
		// config through copyFrom.
		sdkManager = new SdkConfig(context, this.config.gameId, this.config.gameKey);
		sdkManager.copyFrom(this.config);
		// At construction buyHelper is still null, so this only stores the context.
		setContext(this.context);
		// The test flag comes from sdkManager after copyFrom, not from config directly.
		GxService.startConfigured(this.config.gameId, this.config.gameKey, sdkManager.hasFlag2(GxConstant.TEST_EN),context);
	}

	/**
	 * 释放资源
	 */
	void release() {
		// The hide and the message purge come before the fields are nulled, so queued MSG_* work
		// is not dispatched against a cleared context, manager or callback. Any exception is
		// swallowed, so release never throws.
		try {
			hideAccountManagerVIew();
			handler.removeCallbacksAndMessages(null);
			if (context != null) {
				context = null;
			}
			if (sdkManager != null) {
				sdkManager.refreshToken();
				sdkManager = null;
			}
			if (buyHelper != null) {
				buyHelper.release();
				buyHelper = null;
			}
			callback = null;
			config = null;
		} catch (Exception e) {
		}
	}

	/**
	 * 延迟显示玩家信息
	 */
	private void showAccountManagerDelayed(Activity activity) {
		// Schedules nothing when no account is active; otherwise the panel opens one second later
		// on the handler.
		if (sdkManager.getActive() != null) {
			Message msg = new Message();
			msg.what = MSG_ACCOUNT_MANAGER;
			msg.arg1 = 19;
			msg.obj = activity;
			handler.sendMessageDelayed(msg, 1000);
		}
	}

	/**
	 * A PayController is built with the context current at that time, so switching contexts
	 * releases it and the next buy or charge call creates a new one.
	 */
	private void setContext(Context context) {
		if (this.context != null) {
			this.context = null;
		}
		this.context = context;
		if (buyHelper != null) {
			buyHelper.release();
			buyHelper = null;
		}
	}

	void showWaitingDialog(String message, Bitmap roundBitmap,
			int drawableRoundId) {
		// Builds a horizontal strip as wide as the screen in pixels and as tall as the gx2_gn_56
		// dimension, shows it through ToastShowTask on the handler, then plays the same sound as
		// playSound.
		int layoutWaitting = PayHelper.getResourceId(context,
				"gx2_waitting", "layout");
		LinearLayout fl = new LinearLayout(context);
		fl.setOrientation(LinearLayout.HORIZONTAL);
		fl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		View waitting = LayoutInflater.from(context).inflate(layoutWaitting,
				null);

		int t = PayHelper.getResourceId(context, "gx2_gn_56", "dimen");

		ImageView ivRound = (ImageView) waitting
				.findViewById(android.R.id.icon);
		// A supplied bitmap takes precedence; drawableRoundId is used only when roundBitmap is
		// null.
		if (roundBitmap != null) {
			ivRound.setImageBitmap(roundBitmap);
		} else {
			ivRound.setImageResource(drawableRoundId);
		}
		TextView messageText = (TextView) waitting
				.findViewById(android.R.id.message);
		messageText.setText(message);
		// The inflated layout's button and progress views are hidden, so only the icon and message
		// show.
		waitting.findViewById(android.R.id.button1).setVisibility(View.GONE);
		waitting.findViewById(android.R.id.progress).setVisibility(View.GONE);
		int xLength = context.getResources().getDisplayMetrics().widthPixels;
		int yLength = context.getResources().getDimensionPixelSize(t);
		fl.addView(waitting, new ViewGroup.LayoutParams(xLength, yLength));
		// 显示浮动窗口
		handler.post(new ToastShowTask(this, fl));
		MediaPlayer mMediaPlayer = MediaPlayer.create(context,
				PayHelper.getResourceId(context, "gx_sound", "raw"));
		try {
			mMediaPlayer.stop();
			mMediaPlayer.prepare();
			mMediaPlayer.setLooping(Boolean.FALSE);
			mMediaPlayer.start();
			mMediaPlayer
					.setOnCompletionListener(new MediaCompletionListener(this));
			mMediaPlayer.setOnErrorListener(new MediaErrorListener(this));
		} catch (Exception e) {
		}
	}

	/**
	 * 跳转到登陆页面。
	 * 
	 * @param autoJump
	 *            无账户时自动进入登陆申请界面
	 */
	void loginAccount(boolean autoJump) {
		// Clears the pending order first, because a TYPE_ACCOUNT result in onResult pays any order
		// still held in sdkManager.
		sdkManager.order = null;
		new LoginController(this, sdkManager).login(context, autoJump);
	}

	/**
	 * 显示托管节点
	 */
	void showFunDialog() {
		// getIdentifier returns 0 when the layout is missing from the package.
		int resDialogFunId = context.getResources().getIdentifier(
				"gx2_d_fun", "layout", context.getPackageName());
		int[] clickViewsId = new int[] { android.R.id.button1,
				android.R.id.button2, android.R.id.button3, android.R.id.text1 };
		// Clicks on the four listed views go to AccountDialogListener.
		Dialog dialog = CoreUtils.createDialog(context, resDialogFunId,
				new AccountDialogListener(this), clickViewsId);
		dialog.setCanceledOnTouchOutside(Boolean.TRUE);
		dialog.show();
	}

	private void playSound() {
		// MediaPlayer.create returns an already prepared player, so stop followed by prepare
		// returns it to the prepared state before start. If create returns null, the resulting
		// NullPointerException is caught and no sound plays.
		MediaPlayer mMediaPlayer = MediaPlayer.create(context,
				PayHelper.getResourceId(context, "gx_sound", "raw"));
		try {
			mMediaPlayer.stop();
			mMediaPlayer.prepare();
			mMediaPlayer.setLooping(Boolean.FALSE);
			mMediaPlayer.start();
			mMediaPlayer
					.setOnCompletionListener(new MediaCompletionListener(this));
			mMediaPlayer.setOnErrorListener(new MediaErrorListener(this));
		} catch (Exception e) {
		}
	}

	/**
	 * 退出游戏时调用，释放资源
	 * 
	 */
	public static synchronized void gameExit() {
		// For example, a call 500 ms after construction gives a delta of 500, which is not above
		// 1000, so the instance is kept and not released.
		long startTimeDelta = System.currentTimeMillis() - lastStartTime;
		if (instance != null && startTimeDelta > 1000) {
			instance.release();
			instance = null;
		}
	}

	/**
	 * 获得渠道
	 * 
	 * @param context
	 */
	public static String getChannelId(Context context) {
		return AccountUtils.getChannelId(context);
	}

	/**
	 * 获取gamexun实例对象 控制全部功能
	 * @param activity 上下文对象
	 * @param callback 游戏提供的回调
	 * @param config 配置
	 */
	public static synchronized TalriNex getInstance(Activity activity,
			TalriNexCallback callback, Config config) {
		Log.i("zxj", "getInstance2");
		// The first call builds the instance. Later calls swap in the new callback and, if the
		// activity changed, the new context, which drops buyHelper. The passed config is applied
		// only when the activity is unchanged and config is non-null. Every later call also hides
		// the floating button.
		if (instance == null) {
			instance = new TalriNex(activity, config);
			instance.callback = callback;
		} else {
			if (instance.callback != callback) {
				instance.callback = callback;
			}
			if (instance.context != activity) {
				instance.setContext(activity);
			} else if (config != null) {
				instance.config = config;
				instance.sdkManager.copyFrom(config);
			}
			instance.hideAccountManagerVIew();
		}
		return instance;
	}

	/**
	 * 获取gamexun实例对象 控制全部功能
	 * @param activity 上下文对象
	 * @param callback 游戏提供的回调
	 * @param gameKey 游戏key
	 * @param gameId 游戏ID
	 */
	public static synchronized TalriNex getInstance(Activity activity,
			TalriNexCallback callback, String gameKey, String gameId) {
		// Note the parameter order: gameKey comes before gameId here, and the constructor receives
		// them as (gameId, gameKey). On later calls both values are ignored, and only the callback
		// and context are updated.
		Log.i("zxj", "getInstance1");
		if (instance == null) {
			instance = new TalriNex(activity, gameId, gameKey);
			instance.callback = callback;
		} else {
			if (instance.callback != callback) {
				instance.callback = callback;
			}
			if (instance.context != activity) {
				instance.setContext(activity);
			}
			instance.hideAccountManagerVIew();
		}
		return instance;
	}

	/**
	 * 向服务器请求网络
	 * 
	 * @param url
	 * @param cmdId
	 * @param sortKey
	 *            密钥
	 * @param param
	 */
	public static String requestNet(URL url, String cmdId, String sortKey,
			HashMap<String, String> param) {
		return new VerifyTokenRequest(url)
				.requestSigned(cmdId, sortKey, param);
	}

	/**
	 * 启动app可以带有启动广告地功能
	 * @param activity 调用该启动广告的Activity
	 * @param target 广告结束跳转的目标游戏主界面页面
	 */
	public static void startAnimation(Activity activity, TalriNexCallback target) {
		SplashScreen.show(activity, target);
	}

	/**
	 * 验证游戏返回的token是否有效
	 * 
	 * @param gameId
	 *            appid
	 * @param gameKey
	 *            appekey
	 * @param accessToken
	 *            token
	 * @param isTest
	 *            true：测试环境
	 * @param milTime
	 *            进入时间，该值在使用时传入
	 */
	public static void verifySession(String gameId, String gameKey,
			String accessToken, boolean isTest, long milTime) {
		new VerifyTokenRequest(isTest).sendVerifyToken(gameId, gameKey,
				accessToken, milTime);
	}

	/**
	 * 购买道具,默认开启loading界面显示.
	 * 
	 * @param o
	 *            需要购买的道具
	 */
	public final void buy(Order o) {
		// Delegates with the loading display enabled.
		buy(o, Boolean.TRUE);
	}

	/**
	 * 购买道具
	 * @param o 需要购买的道具
	 * @param isWaitTimer true开启loading界面显示
	 * @deprecated
	 */
	@Deprecated
	public final void buy(Order o, boolean isWaitTimer) {
		// The order is posted with arg2 set to 1 when the loading display is wanted and 0 when
		// not, and MessageCallback handles the payment on the UI thread.
		if (buyHelper == null) {
			buyHelper = new PayController(context, sdkManager, this);
		}
		handler.obtainMessage(MSG_BUY, 0, isWaitTimer ? 1 : 0, o)
		.sendToTarget();
	}

	/**
	 * 快速支付接口，内部将判断支付途径.
	 * 
	 * @param order 购买对象
	 * @see #buy(Order)
	 */
	public final void buyDirection(Order order) {
		if (buyHelper == null) {
			buyHelper = new PayController(context, sdkManager, this);
		}
		handler.obtainMessage(MSG_BUY_DIRECTION, 0, 0, order).sendToTarget();
	}

	/**充值指定档位的钱*/
	public final void chargeForId(Context context, long id) {
		// Unlike buy, this builds any new PayController with the passed context rather than the
		// stored one, and it charges directly on the calling thread.
		if (buyHelper == null) {
			buyHelper = new PayController(context, sdkManager, this);
		}
		buyHelper.startChargeWithId(context, id);
	}

	/**游戏进入后台*/
	public final void gamePause() {
		if (handler != null) {
			handler.obtainMessage(MSG_PAUSE).sendToTarget();
		}
	}

	/**游戏由后台进入前台*/
	public final void gameResume() {
		try {
			handler.obtainMessage(MSG_RESUME).sendToTarget();
		} catch (Exception e) {
		}
	}

	public final void getPushData() {
		GxService.startTest(sdkManager.getAppId(), sdkManager.getAppKey(), context);
	}

	/**
	 * 隐藏帮助节点
	 */
	public final void hideAccountManagerVIew() {
		// Nulling the window after dismissing it makes repeat calls do nothing.
		if (accountWindow != null) {
			accountWindow.dismissFloatButton();
			accountWindow = null;
		}
	}

	public final void modifyNickname(String nickname, ActionListener listener) {
		// Fully qualified because the imported account.LoginController would otherwise shadow the
		// same-package class of that name.
		talrinex.android.sdk.LoginController request = new talrinex.android.sdk.LoginController(listener, sdkManager);
		request.verifyToken(nickname);
	}

	/**
	 * 用于接收第三方登录,启动了managerview或登录窗口,用户点击授权登录,之后至该回调.
	 */
	public final boolean onActivityResult(int requestCode, int resultCode,
			Intent data) {
		boolean handled = Boolean.FALSE;
		switch (requestCode) {
		// Only request code 1024 is claimed. The result code and Intent travel in arg2 and obj,
		// and true tells the caller that the result was consumed.
		case 1024:
			handled = Boolean.TRUE;
			if (handler != null) {
				handler.obtainMessage(MSG_ACTIVITY_RESULT, requestCode,
						resultCode, data).sendToTarget();
			}
			break;
		}
		return handled;
	}

	@Override
	public final void onResult(int type, Config o) {
		if (callback != null) {
			switch (type) {
			// Reports a pending sdkManager order to the game as a TYPE_BUY_RESULT, with the
			// order's status reset to ORDER_STATUS_INIT. Nothing is sent when there is no pending
			// order.
			case -2:
				if (sdkManager.order != null) {
					this.config.order = sdkManager.order;
					this.config.order
							.setStatus(TalriNexCallback.ORDER_STATUS_INIT);
					Config config = this.config;
					callback.onResult(TalriNexCallback.TYPE_BUY_RESULT, config);
				}
				break;
			case TalriNexCallback.TYPE_ACCOUNT:
				// 登陆切换用户检测
				int code = this.config.getActive() != null ? TalriNexCallback.TYPE_ACCOUNT_CHANGE
						: TalriNexCallback.TYPE_ACCOUNT;
				this.config.setActive(o.getActive());
				sdkManager.setActive(o.getActive());
				callback.onResult(code, this.config);

				// After login, an order that was waiting in sdkManager is paid right away.
				if (buyHelper != null) {
					buyHelper.clearBalanceFlag();
					if (sdkManager.order != null) {
						buyHelper.payOrder(sdkManager.order);
					}
				}
				//登陆后弹出悬浮窗
				try {
					if (this.config.isDisplayFloatBtn()) {
						try {
							// If context is not an Activity, the cast throws, the exception is
							// caught, and no floating button is shown.
							Activity act = (Activity) context;
							showAccountManagerDelayed(act);
						} catch (Exception e) {
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case TalriNexCallback.TYPE_BUY_RESULT:
				if (o != null) {
					// Copies the order out of the result so that config.getOrderStatus and
					// isBuySuccess reflect it. The PayController is then dropped; if it was
					// already null, the exception is only logged.
					this.config.order = o.order;
				}
				callback.onResult(type, this.config);
				try {
					buyHelper.release();
					buyHelper = null;
				} catch (Exception e) {
					if (Log.isLoggable(Config.getLogTag(), Log.DEBUG)) {
						Log.d(Config.getLogTag(), String.valueOf(e.getMessage()));
					}
				}
				break;
			default:
				callback.onResult(type, this.config);
				break;
			}
		}
	}

	@Override
	public final void onShareComplete(int type, boolean isSuccess, String msg) {
		if (callback != null) {
			// Share results reach the game with a null Config, so handlers for these two types
			// must not read callbackData.
			callback.onResult(isSuccess ? TYPE_SHARE_SUCCESS
					: TYPE_SHARE_FAIL, null);
		}
	}

	/**
	 * 上传成就,在游戏的web管理上有记录
	 * @param achievement 成就的名称
	 */
	public final void reportAchievement(String achievement) {
		// 上传成就
		AchievementSync.uploadAchievementAsync(context, sdkManager, achievement);
	}

	/**
	 * 上传玩家的高分记录,在游戏的web管理上有记录
	 * @param highScore
	 */
	public final void reportHighScore(int highScore) {
		// 上传高分成绩
		AchievementSync.uploadScoreAsync(context, sdkManager, highScore);
	}

	/**
	 * 停止自动登录
	 * @see #getInstance(Activity, TalriNexCallback, String, String)
	 */
	public final void setAutoregisterFalse() {
		// Changes only sdkManager; the game's Config keeps its own AUTO_REGISTER bit.
		sdkManager.setAutoRegister(Boolean.FALSE);
	}

	/**
	 * 配置
	 * @param config
	 */
	public final void setConfig(Config config) {
		// A null config is ignored, and the current settings stay in effect.
		if (config != null) {
			this.config = config;
			sdkManager.copyFrom(config);
		}
	}

	/**
	 * 分享至特定平台,需要特殊方式启动
	 * @param activity Dialog相关的actiity
	 * @param shareBuilder 分享平台，不指定时，以全局变量配置为准
	 */
	public final void share(Activity activity, GxShareBuilder shareBuilder) {
		// If the caller's builder names no platforms, the config's builder is used, or the default
		// set if that is empty too. That builder is given the caller's builder through
		// copyShareInfo and replaces it.
		if (!shareBuilder.hasShareMethod()) {
			GxShareBuilder temp = config.shareBuilder;
			if (temp == null || !temp.hasShareMethod()) {
				temp = GxShareBuilder.defaultShareMethod();
			}
			temp.copyShareInfo(shareBuilder);
			shareBuilder = temp;
		}
		activity.runOnUiThread(new ShareDialogTask(this, activity,
				shareBuilder));
	}

	/**
	 * 显示玩家信息
	 * @param activity 调用该方法的上下文
	 * @param index 对应子页面 0,则会根据上一次关闭的标识判断
	 * @see AccountManagerActivity
	 */
	public final void showAccountManagerView(Activity activity, int index) {
		// The sub-page index travels in arg1.
		handler.obtainMessage(MSG_ACCOUNT_MANAGER, index, 0, activity)
		.sendToTarget();
	}

	/**
	 * 显示成就,不带图标的.
	 * @param message 显示信息
	 * @param key 显示svg的标识
	 * @param size svg显示的大小
	 */
	public final void showAchievement(String message, String key, int size) {
		// Each call starts a new thread that runs the notify task.
		new Thread(new TextNotifyTask(this, message, size, key)).start();
	}

	/**
	 * 显示成就
	 * @param message 显示信息
	 * @param key 显示svg的标识
	 * @param imageBitmap 头像显示
	 */
	public final void showAchievement(String message, String key, Bitmap imageBitmap) {
		new Thread(new BitmapNotifyTask(this, message, imageBitmap, key)).start();
	}

	/**
	 * 显示成就
	 * @param message 显示信息
	 * @param key 显示svg的标识
	 * @param url 头像显示
	 */
	public final void showAchievement(String message, String key, String url) {
		new Thread(new AvatarLoadTask(this, url, message, key)).start();
	}

	/**
	 * 显示成就面板
	 */
	public final void showAchievementPanel() {
		if (handler != null) {
			// arg1 selects the panel page: 1 here, 3 from showGameListPanel, and 0 from
			// showPersonPanel, whose obtainMessage leaves arg1 at 0.
			handler.obtainMessage(MSG_PERSON_PANEL,
					1, 0, null).sendToTarget();
		}
	}

	/**
	 * 显示游戏充值界面(无控制中心充值流程)
	 */
	public final void showChargePanle() {
		// 充值
		handler.obtainMessage(MSG_CHARGE_PANEL).sendToTarget();
	}

	/**
	 * 游戏信息页
	 * @param info 需要显示的游戏信息
	 */
	public final void showGameDetial(GameInfo info) {
		AccountManagerActivity.start(context, info, sdkManager);
	}

	/**
	 * 显示游戏推荐页
	 */
	public final void showGameListPanel() {
		// 推荐
		handler.obtainMessage(MSG_PERSON_PANEL,
				3, 0, null).sendToTarget();
	}

	/**
	 * 启动登录窗口.用户根据自己的情况进行判断，是否启动登录界面
	 */
	public final void showLogin() {
		handler.obtainMessage(MSG_LOGIN).sendToTarget();
	}

	/**
	 * 启动登录窗口.用户根据自己的情况进行判断，是否启动登录界面
	 * @param necessary 无可用则,强制显示登录窗口
	 * @deprecated
	 */
	@Deprecated
	public final void showLogin(boolean necessary) {
		showLogin();
	}

	public final void showPersonPanel() {
		handler.obtainMessage(MSG_PERSON_PANEL).sendToTarget();
	}

	/**
	 * 显示注册窗口.用户根据自己的情况进行判断，是否启动注册界面
	 * @deprecated
	 */
	@Deprecated
	public final void showRegister() {
		showLogin();
	}

	/**
	 * 显示注册窗口.用户根据自己的情况进行判断，是否启动注册界面
	 * @param necessary 无可用则,强制显示注册窗口
	 * @deprecated
	 */
	@Deprecated
	public final void showRegister(boolean necessary) {
		showLogin();
	}

	/**
	 * 启动GamXun,默认启动后打开登录窗口
	 */
	public final void start() {
		start(Boolean.TRUE);
	}

	/**
	 * 启动GamXun
	 * 
	 * @param autoJump 无可用账号且开启自动跳转时,打开登录界面
	 * @deprecated
	 */
	@Deprecated
	public final void start(boolean autoJump) {
		// When the static started flag is set, login opens directly and the flag is cleared, so
		// only one start call takes this path. Otherwise MSG_START carries autoJump in arg1.
		if (started) {
			showLogin();
			started = Boolean.FALSE;
		} else {
			handler.obtainMessage(MSG_START, autoJump ? 1 : 0, 0, null)
					.sendToTarget();
		}
	}

	/**
	 * 显示玩家信息
	 * @see AccountManagerActivity
	 * @deprecated
	 */
	@Deprecated
	public final void startAccountManager() {
		// Does nothing unless the stored context is an Activity. Index 0 asks for the page chosen
		// by the last-closed marker.
		if (Activity.class.isInstance(context)) {
			showAccountManagerView((Activity) context, 0);
		}
	}

	/**
	 * 启动app可以带有启动广告地功能
	 * @param activity 调用该启动广告的Activity
	 * @deprecated 使用 {@link #startAnimation(Activity, TalriNexCallback)}替换
	 */
	@Deprecated
	public final void startAnimation(Activity activity) {
		// Uses this instance's callback as the target reached after the splash.
		SplashScreen.show(activity, callback);
	}

	/**
	 * 切换账户，显示登录界面,登录成功会触发回调{@link  TalriNexCallback#TYPE_ACCOUNT}
	 */
	public final void switchAccout(Activity act) {
		// The Activity goes in obj; arg1 and arg2 stay 0.
		handler.obtainMessage(MSG_SWITCH_ACCOUNT, act).sendToTarget();
	}

	/**
	 * 验证游戏返回的token是否有效
	 * 
	 * @param gameId
	 *            游戏唯一标志{@link Config#gameId}
	 * @param gameKey
	 *            通讯密钥 {@link Config#gameKey}
	 * @param accessToken
	 *            token
	 * @param isTest
	 *            true：测试环境
	 * @param milTime
	 *            进入时间，该值在使用时传入
	 */
	public final void verifyToken(String gameId, String gameKey,
			String accessToken, boolean isTest, long milTime) {
		// Unlike the static verifySession, this passes the game callback to the request.
		new VerifyTokenRequest(isTest).sendVerifyToken(gameId, gameKey,
				accessToken, milTime, callback);
	}
}
