/*
 * Runs an in-app charge and purchase flow. It maps small integer keys to Android resource ids,
 * shows a charge panel (ChargeDialog) and a purchase panel (PayDialog), and sends requests through
 * ApiClient with PayCallbackHandler as the reply target. Follow-up steps run as messages on a
 * main-looper Handler whose handleMessage is this class. Charge results are polled: schedulePoll
 * queues query messages under a 31-second marker, and finishCharge or showChargeResult cancel them
 * and then post a completion message that can resume a pending order. Outcomes reach the caller
 * through reportOrder, and after release handleMessage ignores every message.
 */
package talrinex.android.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.widget.Toast;

import com.upay.pay.upay_sms.UpaySms;
import com.z.core.DataItem;

import talrinex.android.sdk.Config;
import talrinex.android.sdk.TalriNexCallback;
import talrinex.android.sdk.Order;
import talrinex.android.sdk.PayHelper;
import talrinex.android.sdk.SdkConfig;
import talrinex.android.sdk.account.CallBack;
import talrinex.android.sdk.account.DismissListener;
import talrinex.android.sdk.pay2.PayChannelRegistry;
import talrinex.android.sdk.pay2.PayFlags;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({ "unused", "unchecked" })
public final class PayController implements DialogInterface.OnDismissListener,
		Handler.Callback, TalriNexCallback, DismissListener, ChargeListener,
		PayFlags {

	// Negative codes for mainHandler messages; handleMessage also handles 65536, so these must
	// stay distinct from it. MSG_POLL_STOP has no case in handleMessage: it is only a marker whose
	// pending presence schedulePoll checks.
	private static final int MSG_POLL_STOP = -1000;
	private static final int MSG_POLL_QUERY = -10001;
	private static final int MSG_SHOW_RESULT = -10002;
	private static final int MSG_CHARGE_DONE = -10004;
	private static final int MSG_RETRY = -10003;
	private static final int MSG_DISMISS_DIALOG = -10005;
	private static final int MSG_CLEAR_DIALOG = -10006;
	private static final int MSG_DISMISS_RETRY = -10007;
	private static final int MSG_RESTORE_ORDER = -10008;

	// Shared by all instances and filled by the first constructor; getResourceId and
	// findResourceKey read it, so calling them before any instance exists throws
	// NullPointerException.
	private static SparseIntArray resourceIds;
	Context context;
	SdkConfig session;
	int amount;
	ChargeDialog progressDialog;
	private long lastQueryTime;
	// Delay in seconds before the next result query; schedulePoll resets and grows it.
	private int pollInterval = 3;
	Handler workHandler;
	// Set true only by startChargeWithId, after the panel is shown; onCancelled then reports code
	// 3 to the caller when the panel closes with no order.
	private boolean pendingShow;
	PayDialog payDialog;

	int colorRed;
	protected int colorBlue;
	Order order;
	// Status code later passed to reportOrder: 1 on startOrder, 2 or 3 from a 65536 result, 6 on
	// retry, or the value given to finishCharge and handleChargeState.
	private int state;
	final Handler mainHandler;
	private TalriNexCallback callback;
	final PayCallbackHandler payTask;
	private long accountId;
	private int presetChannels;
	ApiClient payService;
	int balance;
	// Starts at -1; startOrder's SMS branch queries SMS status only while it is -1, and
	// handleClickAction refuses SMS purchase when it is 0.
	int balanceMode;

	// True once a balance is known; while false, startOrder queries the balance instead of
	// comparing prices.
	private boolean balanceLoaded;
	private boolean destroyed;
	/**
	 * 参数集，缓存一些可能使用的参数
	 */
	protected SparseArray<DataItem> configs;

	boolean payPending;

	private static void noop() {}
	// getIdentifier returns 0 for a name that does not exist, so a missing resource is stored as
	// id 0 rather than failing.
	private static final void putResourceId(int key, String name,
			String packageName, Resources resources, SparseIntArray resourceIds) {
		int id = resources.getIdentifier(name, "id", packageName);
		resourceIds.put(key, id);
	}

	// Keys 1-32 hold view ids, 34-41 layouts plus the id at 35, 42-47 drawables and 48-51
	// animations; key 33 is never set, so getResourceId(33) returns 0. Keys 37 and 40 are appended
	// after larger keys; SparseIntArray.append falls back to a sorted put in that case, so lookups
	// still work.
	private static final SparseIntArray buildResourceMap(Context context) {
		SparseIntArray resourceIds = new SparseIntArray(10);
		Resources resources = context.getResources();
		String packageName = context.getPackageName();

		// attr id
		putResourceId(1, "gx_pay_content", packageName, resources,
				resourceIds);
		putResourceId(2, "gx_label_charge", packageName,
				resources, resourceIds);
		putResourceId(3, "gx2_zhifubao", packageName,
				resources, resourceIds);
		putResourceId(4, "gx2_bank", packageName, resources,
				resourceIds);
		putResourceId(5, "gx2_sms", packageName, resources,
				resourceIds);
		putResourceId(6, "gx2_card", packageName, resources,
				resourceIds);
		putResourceId(7, "gx_label_card", packageName, resources,
				resourceIds);
		putResourceId(8, "gx_label_money", packageName,
				resources, resourceIds);
		putResourceId(9, "gx_input_money", packageName,
				resources, resourceIds);
		putResourceId(10, "gx_card_extend", packageName,
				resources, resourceIds);
		putResourceId(11, "gx_card_sn", packageName, resources,
				resourceIds);
		putResourceId(12, "gx_card_psd", packageName, resources,
				resourceIds);
		putResourceId(13, "gx_back", packageName, resources,
				resourceIds);
		putResourceId(14, "gx_buy_list", packageName, resources,
				resourceIds);
		putResourceId(15, "gx_input_money_content",
				packageName, resources, resourceIds);
		putResourceId(16, "gx_input_chenked", packageName,
				resources, resourceIds);
		putResourceId(17, "gx_charge_card_frame", packageName,
				resources, resourceIds);
		putResourceId(18, "gx_choose_money_frame",
				packageName, resources, resourceIds);
		putResourceId(19, "gx_scroller", packageName, resources,
				resourceIds);
		putResourceId(20, "gx_scroll_end", packageName,
				resources, resourceIds);
		putResourceId(21, "gx_title", packageName, resources,
				resourceIds);
		putResourceId(22, "gx_waitting_toast", packageName,
				resources, resourceIds);
		putResourceId(23, "gx_progess", packageName, resources,
				resourceIds);
		putResourceId(24, "gx_toast_money", packageName,
				resources, resourceIds);
		putResourceId(25, "gx_btn_one", packageName, resources,
				resourceIds);
		putResourceId(26, "gx_btn_two", packageName, resources,
				resourceIds);
		putResourceId(27, "gx_dialog_buy", packageName, resources,
				resourceIds);
		putResourceId(28, "gx_close", packageName, resources,
				resourceIds);
		putResourceId(29, "gx_buy_list_content",
				packageName, resources, resourceIds);
		putResourceId(30, "gx2_waitting_frame", packageName,
				resources, resourceIds);
		putResourceId(31, "gx2_focus", packageName, resources,
				resourceIds);
		putResourceId(32, "gx_pay_method_type", packageName,
				resources, resourceIds);

		// layout

		resourceIds.append(34, resources.getIdentifier(
				"gx2_charge_dialog", "layout", packageName));
		resourceIds.append(35, resources.getIdentifier(
				"gx_buy_list_content", "id", packageName));
		resourceIds.append(36, resources.getIdentifier(
				"gx2_item_charge", "layout", packageName));
		resourceIds.append(38, resources.getIdentifier(
				"gx2_dialog_buy", "layout", packageName));
		resourceIds.append(39, resources.getIdentifier(
				"gx2_charge_list_head", "layout", packageName));
		resourceIds.append(41, resources.getIdentifier(
				"gx2_charge_list_footer", "layout", packageName));
		resourceIds.append(37, resources.getIdentifier(
				"gx2_item_label", "layout", packageName));
		resourceIds.append(40, resources.getIdentifier(
				"gx2_item_charge_type", "layout", packageName));

		// drawable
		resourceIds.append(42, resources.getIdentifier(
				"gx2_selector_reg", "drawable", packageName));
		resourceIds.append(43, resources.getIdentifier(
				"gx_paymethod_press", "drawable", packageName));

		resourceIds.append(44, resources.getIdentifier(
				"gx_icon_bank_1", "drawable", packageName));
		resourceIds.append(45, resources.getIdentifier(
				"gx_icon_bank_2", "drawable", packageName));
		resourceIds.append(46, resources.getIdentifier(
				"gx_icon_bank_3", "drawable", packageName));
		resourceIds.append(47, resources.getIdentifier(
				"gx_top_label", "drawable", packageName));

		// animation
		resourceIds.append(48, resources.getIdentifier(
				"gx_an_push_right_in", "anim", packageName));
		resourceIds.append(49, resources.getIdentifier(
				"gx_an_push_right_out", "anim", packageName));
		resourceIds.append(50, resources.getIdentifier(
				"gx_an_fade_in", "anim", packageName));
		resourceIds.append(51, resources.getIdentifier(
				"gx_an_fade_out", "anim", packageName));
		return resourceIds;
	}


	/**
	 * 生成支付的附加信息字符串
	 *
	 * @param order
	 *            订单信息
	 */
	private String buildExtraInfo(Order order) {
		// Builds a comma-separated record: user id (0 with no active user), app id, an empty
		// field, server id, product id, name, count and SN. Text fields are URL-encoded so an
		// embedded comma becomes %2C and cannot shift the fields; for example, user 42 and app id
		// "a b" give "42,a+b,,...".
		StringBuilder buffer = new StringBuilder();
		buffer.append(session.getActive() != null ? session.getActive()
				.getUserId() : 0L).append(",");
		buffer.append(urlEncode(session.getAppId())).append(",,");
		buffer.append(urlEncode(order.getServerId())).append(",");
		buffer.append(urlEncode(order.getProduceId()));
		buffer.append(",").append(urlEncode(order.getName()));
		buffer.append(",").append(order.getCount()).append(",");
		buffer.append(urlEncode(order.getSN()));
		return buffer.toString();
	}

	/**
	 * URL编码
	 */
	private static String urlEncode(String str) {
		// On an encoding failure the input is returned unchanged.
		try {
			str = URLEncoder.encode(str, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str;
	}


	@Override
	public final void onResult(int state, Config response) {

	}

	/**
	 * 初始化
	 */
	public PayController(Context context, SdkConfig config,
			TalriNexCallback callback) {
		// Steps run in order: resource map, colours, worker thread, balance, channel configs, then
		// handlers and services. Both colours are looked up by name, and Resources.getColor throws
		// if the lookup returned 0.
		super();
		this.context = context;
		this.balanceMode = -1;
		if (resourceIds == null) {
			resourceIds = buildResourceMap(context);
		}
		Resources resources = context.getResources();
		String pkgName = context.getPackageName();
		colorRed = resources.getColor(resources.getIdentifier("gx_red",
				"color", pkgName));
		colorBlue = resources.getColor(resources.getIdentifier("gx_blue",
				"color", pkgName));
		// The worker looper keeps running until release quits it.
		HandlerThread thread = new HandlerThread("pay");
		thread.start();
		workHandler = new Handler(thread.getLooper());
		this.balance = config.getStatus();
		// A positive status counts as a known balance; zero or less makes the first startOrder
		// query it.
		if (balance > 0) {
			balanceLoaded = alwaysTrue();
		}
		// Channel configs come from session object 8 as JSON; a parse error is only logged at
		// DEBUG and leaves configs null, so showChargeDialog will fetch them.
		String configData = (String) config.getObject(8);
		try {
			if (!TextUtils.isEmpty(configData)) {
				SparseArray<DataItem> configs = PayChannelRegistry
						.parseChannels(new JSONObject(configData));
				setConfigs(configs);
			}
		} catch (JSONException e) {
			if (Log.isLoggable(Config.getLogTag(), Log.DEBUG)) {
				Log.d(Config.getLogTag(), "" + e.getMessage());
			}
		}

		// Callbacks from this handler run on the UI thread through handleMessage.
		mainHandler = new Handler(Looper.getMainLooper(), this);
		this.session = config;
		payTask = new PayCallbackHandler(this);
		this.callback = callback;
		payService = new ApiClient(config);
	}

	@Override
	public final void onDismiss() {

	}

	private static final boolean alwaysTrue() {
		return Boolean.TRUE;
	}

	/**
	 * 显示充值对话框
	 */
	public final void showChargeDialog(Context context) {
		// Cleared here so startChargeWithId can set it after this call returns. The Holo theme is
		// used from API 13 (HONEYCOMB_MR2) on.
		pendingShow = Boolean.FALSE;

		if (progressDialog == null) {
			int themeId;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				themeId = android.R.style.Theme_Holo_Light_NoActionBar;
			} else {
				themeId = android.R.style.Theme_Light_NoTitleBar;
			}
			progressDialog = new ChargeDialog(context, this, themeId);
		}
		// Cancels a queued destroy, so a panel reopened within the 60 seconds after a successful
		// charge is not torn down.
		mainHandler.removeMessages(MSG_DISMISS_DIALOG);
		// Shown again while a charge's result is up, the panel is not closed by that result.
		mainHandler.removeMessages(MSG_CHARGE_DONE);
		// Channels are built from the presetChannels flags only when those are nonzero and nothing
		// has been loaded yet.
		if (presetChannels != 0 && configs == null) {
			SparseArray<DataItem> configs = PayChannelRegistry
					.buildChannels(presetChannels);
			setConfigs(configs);
		}
		// Page 1 is shown while configs load and page 2 once they exist.
		if (configs == null) {
			progressDialog.showPage(1);
			this.fetchConfigs();
		} else {
			progressDialog.showPage(2);
		}
		return;
	}

	/**
	 * 使用指定的ID显示充值对话框
	 */
	public final void startChargeWithId(Context context, long accountId) {
		// pendingShow is set after showChargeDialog because that call clears it.
		this.accountId = accountId;
		showChargeDialog(context);
		pendingShow = alwaysTrue();
	}

	public static void doNothing() {}

	public static void ignore() {}

	/**
	 * 使用默认的ID显示充值对话框
	 *
	 *
	 * @param context
	 *            当前环境的context
	 */
	public final void startChargeDefault(Context context) {
		this.startChargeWithId(context, 0L);
	}

	/**
	 * 充值对话框关闭后的处理
	 */
	public final void onCancelled() {
		// The panel reference is dropped so the next show builds a new one. With an order in
		// progress, MSG_RESTORE_ORDER reopens the purchase panel from the main looper; otherwise
		// the caller gets code 3 and a null config, but only for a panel opened through
		// startChargeWithId.
		progressDialog = null;
		if (this.order != null) {
			this.mainHandler.sendEmptyMessage(MSG_RESTORE_ORDER);
		} else if (pendingShow && callback != null) {
			callback.onResult(3, null);
		}
	}

	/**
	 * 关闭支付的任务
	 */
	public final void releaseOrderTask() {
		// Stops the callback handler's inner task and clears it; this does nothing when no task is
		// set.
		if (payTask != null && payTask.payTask != null) {
			payTask.payTask.stop();
			payTask.clearTask();
		}
	}

	/**
	 * 下单，显示对话框
	 */
	public final void payOrder(Order order) {
		// A null order is ignored; purchases started here are never in SMS mode.
		if (order != null) {
			this.startOrder(order, Boolean.FALSE.booleanValue());
		}
	}

	// Shows the message in red, detaches the panel and reports actionCode with the state text
	// after 1.5 seconds.
	private void showPayFailure(int actionCode, String state, String message) {
		this.payDialog.setBackground(this.colorRed);
		this.payDialog.showResult(message);
		this.payDialog.detach();
		this.sendDelayedResult(actionCode, state);
	}

	// Cancels a queued MSG_CLEAR_DIALOG so it cannot null the purchase panel about to be reused.
	// SMS mode shows a confirmation, first querying SMS status while balanceMode is -1. An unknown
	// balance shows a waiting message and queries it. Otherwise the price is compared with the
	// balance: for example, a balance of 50 against a price of 80 shows the red
	// insufficient-balance page.
	public final void startOrder(Order order, boolean dialog) {
		order = this.order = order;
		this.state = 1;
		this.mainHandler.removeMessages(MSG_CLEAR_DIALOG);
		if (this.payDialog == null) {
			this.payDialog = new PayDialog(this.context, this);
		}

		if (dialog) { // 如果是短信支付模式
			if (balanceMode == -1) {
				payService.querySmsStatus(payTask);
			}
			this.payDialog.setBackground(this.colorBlue);
			this.payDialog.showSmsConfirm(this.order, this.colorRed);
			return;
		}
		if (!balanceLoaded) { // 如果余额还没加载
			this.payDialog.setBackground(this.colorBlue);
			this.payDialog.showFailure("查询余额", "正在查询您当前账号的余额,请稍候.");
			payService.queryInfo(payTask, 1048580);
		} else {
			// A null order counts as affordable.
			boolean amountVerify = (this.order != null && this.balance < this.order
					.getSellPrice()) ? false : true;
			if (amountVerify) {
				this.payDialog.setBackground(this.colorBlue);
				this.payDialog.showPurchaseConfirm(this.order, this.colorRed);
			} else {
				// 每5分钟刷新一次余额
				if (SystemClock.elapsedRealtime() - this.lastQueryTime > 300000) {
					this.lastQueryTime = SystemClock.elapsedRealtime();
					payService.queryInfo(payTask, 1048584);
				}
				this.payDialog.setBackground(this.colorRed);
				this.payDialog.showInsufficientBalance(this.order);
			}

		}
	}

	/**
	 * 启动充值页面
	 */
	public final void prepareDialog(Context context) {
		// Same panel creation as showChargeDialog, but it opens page 3 directly and leaves
		// pendingShow, configs and any pending MSG_CHARGE_DONE untouched.
		if (progressDialog == null) {
			int themeId;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				themeId = android.R.style.Theme_Holo_Light_NoActionBar;
			} else {
				themeId = android.R.style.Theme_Light_NoTitleBar;
			}
			progressDialog = new ChargeDialog(context, this, themeId);
		}
		mainHandler.removeMessages(MSG_DISMISS_DIALOG);
		progressDialog.showPage(3);
	}

	public final void clearBalanceFlag() {
		// Makes the next startOrder query the balance again.
		balanceLoaded = Boolean.FALSE;
	}

	// The product name gets " X<count>" when count is above 1. point is the sell price divided by
	// 10 with integer division, so a price of 95 sends 9. extraInfo uses the same layout as
	// buildExtraInfo. context is cast to Activity, so a non-Activity context throws
	// ClassCastException, which handleClickAction catches.
	private void payWithUpaySms(Order order) {
		payPending = alwaysTrue();
		HashMap<String, String> params = new HashMap<String, String>();
		int count = order.getCount();
		params.put("productName", new StringBuilder(String.valueOf(order
				.getName())).append(count > 1 ? " X" + count : "").toString());
		// 计算1:10比例兑换，因为元宝是虚拟币
		params.put("point", String.valueOf(order.getSellPrice() / 10));
		StringBuilder buffer = new StringBuilder();
		buffer.append(session.getActive() != null ? session.getActive()
				.getUserId() : 0L).append(",")
				.append(urlEncode(session.getAppId())).append(",,")
				.append(urlEncode(order.getServerId())).append(",")
				.append(urlEncode(order.getProduceId())).append(",")
				.append(urlEncode(order.getName())).append(",")
				.append(order.getCount()).append(",")
				.append(urlEncode(order.getSN()));
		params.put("extraInfo", buffer.toString());
		params.put("description", "  ");

		if (Log.isLoggable(Config.getLogTag(), Log.DEBUG)) {
			buffer.setLength(0);
			for (String key : params.keySet()) {
				buffer.append(key).append("=").append(params.get(key))
						.append(",");
			}
			Log.d("paylog", buffer.toString());
		}
		new UpaySms().pay((Activity) context, params, new SmsPayCallback(this));
	}

	/**
	 * 按充值金额发起短信支付
	 */
	void payAmountWithUpaySms() {
		// Uses amount stored by requestOrderNumber, chargeWithAmount or chargeWithSms, and the
		// trade number held by payTask, which must already be set by an earlier reply.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("productName", "盛米");
		params.put("point", String.valueOf(amount));
		params.put("extraInfo", urlEncode(payTask.tradeNo));
		params.put("description", "星游游戏通用货币");
		new UpaySms().pay((Activity) context, params, new SmsPayCallback(this));
	}

	// Unlike urlEncode, a decoding failure returns an empty string rather than the input.
	private static String urlDecode(String str) {
		String s = "";
		try {
			s = URLDecoder.decode(str, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return s;
	}
	private static void skip() {}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		// 稍后查询一次结果
		this.updateStatus("正在获取充值结果");
		this.mainHandler.sendEmptyMessageDelayed(MSG_DISMISS_RETRY, 1000);
	}

	@Override
	public final boolean handleMessage(Message msg) {
		// After release every message is consumed without action.
		if (this.destroyed) {
			return this.destroyed;
		}
		switch (msg.what) {
		// Each message sends one query for the current trade number; further queries need another
		// schedulePoll call.
		case MSG_POLL_QUERY: // 开始查询
			payService.submitChargeIds(payTask, 1048577,
					new String[] { payTask.tradeNo });
			break;
		// Closes the purchase panel and reports the text in obj with the code in arg1.
		case MSG_SHOW_RESULT:
			Boolean.FALSE.booleanValue();
			this.dismissPayDialog();
			this.reportOrder(this.order, (String) msg.obj, msg.arg1);
			break;
		// arg1 0 means success: the panel is closed, a destroy is scheduled 60 seconds later, and
		// a pending order is resumed through payOrder. Any other arg1 only hides the title bar.
		case MSG_CHARGE_DONE:
			if (this.progressDialog != null) {
				this.progressDialog.setTitleBarVisible(Boolean.FALSE);
			}
			if (msg.arg1 == 0) { // 充值成功
				if (this.progressDialog != null) {
					if (this.progressDialog.isShowing()) {
						this.progressDialog.dismiss();
					}
					if (mainHandler.hasMessages(MSG_DISMISS_DIALOG)) {
						mainHandler.removeMessages(MSG_DISMISS_DIALOG);
					}
					// Its dismissal (onDismiss, then onCancelled) drops the dialog, so the next show
					// builds a new one; showChargeDialog and prepareDialog cancel this message.
					mainHandler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG,
							60 * 1000);
				}

				if (this.order != null) {
					payOrder(order);
				}
			}
			break;
		case MSG_DISMISS_DIALOG:
			if (this.progressDialog != null) {
				this.progressDialog.destroy();
				this.progressDialog = null;
			}
			break;
		case MSG_DISMISS_RETRY:
			payService.submitChargeIds(payTask, 1048578,
					new String[] { payTask.tradeNo });
			break;
		// payOrder resets state to 1, so the earlier value is put back for a later retryLastState.
		case MSG_RESTORE_ORDER:
			if (this.order != null) {
				int oldMode = this.state;
				this.payOrder(this.order);
				this.state = oldMode;
			}
			break;
		case MSG_CLEAR_DIALOG:
			if (this.payDialog != null) {
				this.payDialog = null;
			}
			break;
		// obj must be a String result. The 9000 marker sets state 3 and starts polling. Otherwise
		// state is 2 and a red message is built, for example "充值失败,您取消了支付." when the 6001 marker
		// is present. Any exception, such as a null or non-String obj, hides the title bar and
		// passes temp.apk in the cache directory to PayHelper.installApk.
		case 65536:
			try {
				String result = (String) msg.obj;
				if (result.indexOf("resultStatus={9000}") >= 0) {
					this.state = 3;
					showQueryResult();
				} else {
					this.state = 2;
					boolean cancel = (result.indexOf("resultStatus={6001}") >= 0);
					boolean networkError = (result
							.indexOf("resultStatus={6002}") >= 0);
					StringBuilder builder = new StringBuilder();
					builder.append("充值失败");
					if (cancel) {
						builder.append(",您取消了支付.");
					}
					if (networkError) {
						builder.append(",网络连接错误.");
					}
					this.showChargeResult(builder.toString(), this.colorRed);
				}
			} catch (Exception e) {
				if (progressDialog != null) {
					progressDialog.setTitleBarVisible(Boolean.FALSE);
				}
				StringBuilder builder = new StringBuilder(String.valueOf(context
						.getCacheDir().getAbsolutePath()));
				PayHelper.installApk(context,
						builder.append("/temp.apk").toString());
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * 使用当前的context重新显示充值对话框
	 */
	private void restoreContext() {
		this.showChargeDialog(context);
		return;
	}

	// Bit 0x20000 means report now: it cancels a queued MSG_SHOW_RESULT and reports at once,
	// mapping action 3 to code 13 and anything else to the current state. For example, 0x20003
	// reports 13. Without the bit, 1 reopens the charge panel, 2 retries the order and 3 buys by
	// SMS.
	protected final void handleClickAction(int arg) {
		if ((arg & 0x20000) != 0) {
			if (mainHandler.hasMessages(MSG_SHOW_RESULT)) {
				mainHandler.removeMessages(MSG_SHOW_RESULT);
			}
			final int actionCode = arg & ~0x20000;
			reportOrder(this.order, "",
					actionCode == 3 ? 13 : this.state);
		} else {
			switch (arg) {
			case 2:
				this.retryOrder();
				break;
			case 1: {
				Boolean.TRUE.booleanValue();
				this.dismissPayDialog();
				showChargeDialog(this.context);
				break;
			}
			case 3:
				// balanceMode 0, or any exception while starting the SMS purchase, shows the
				// closed-service message and reports code 12 after 1.5 seconds.
				if (balanceMode == 0) {
					this.showStatusAndResult("商品购买", "购买失败,该游戏的短信购买功能目前已经关闭.",
							12);
				} else {
					try {
						this.payWithUpaySms(this.order);
					} catch (Exception e) {
						this.showStatusAndResult("商品购买", "购买失败,该游戏的短信购买功能目前已经关闭.",
								12);
					}
				}
				break;
			}
		}
	}

	// State 6 marks a resubmitted order; the reply goes to payTask.
	private void retryOrder() {
		this.state = 6;
		payService.submitOrder(payTask, this.order);
	}

	private void showMessage(String title, String message) {
		this.showStatusAndResult(title, message, 1);
	}

	// The report carries an empty message text and is posted 1500 ms later, so the red message
	// stays visible first.
	private void showStatusAndResult(String title, String message, int code) {
		this.payDialog.setBackground(this.colorRed);
		this.payDialog.showMessage(title, message);
		this.payDialog.detach();
		Message msg = new Message();
		msg.what = MSG_SHOW_RESULT;
		msg.arg1 = code;
		msg.obj = "";
		this.mainHandler.sendMessageDelayed(msg, 1500);
	}

	void startPayRequest(Order order, String paymentType) {
		payService.sendDirectPay(order, paymentType, payTask);
	}

	// Reports code and data text through MSG_SHOW_RESULT after 1500 ms.
	final void sendDelayedResult(int code, String data) {
		Message msg = new Message();
		msg.what = MSG_SHOW_RESULT;
		msg.arg1 = code;
		msg.obj = data;
		this.mainHandler.sendMessageDelayed(msg, 1500);
	}

	protected final void setState(int newState) {
		this.state = newState;
	}

	protected final int getBalance() {
		return this.balance;
	}

	/**
	 * 将状态码和信息回传给调用者
	 *
	 * @param order
	 *            订单信息
	 * @param message
	 *            提示给客户的信息
	 * @param state
	 *            支付的状态码
	 */
	protected final void reportOrder(Order order, String message, int state) {
		// Nothing is reported when no callback is set, which includes any time after release. The
		// callback always receives code 3, with the outcome carried in the session.
		if (this.callback != null) {
		    this.session.setOrderInfo(order, message, state);
			this.callback.onResult(3, this.session);
		}

	}

	/**
	 * 打开一个指定的对话框
	 */
	protected final void handleChargeState(int errorCode, String state,
			String message) {
		// Code 7 uses the blue background and every other code red. Code 8 shows the
		// insufficient-balance page without reporting; other codes show the message and report 1.5
		// seconds later.
		this.state = errorCode;
		this.payDialog.setBackground(errorCode != 7 ? this.colorRed
				: this.colorBlue);

		if (errorCode == 8) {
			this.payDialog.showInsufficientBalance(this.order);
		} else {
			this.payDialog.showResult(message);
			this.payDialog.detach();
			sendDelayedResult(errorCode, state);
		}
	}

	// A null order counts as affordable, matching startOrder's check.
	private boolean hasEnoughBalance() {
		return this.order == null || this.balance >= this.order.getSellPrice();
	}

	private boolean isSmsAvailable() {
		// SMS counts as usable only when config item 262144 has field 3 equal to 1. Any exception
		// while looking up or reading the item, or while constructing UpaySms, yields false.
		boolean validSms = Boolean.TRUE.booleanValue();
		try {
			DataItem smsConfig = PayChannelRegistry.getByKey(configs, 262144);
			int errCode = (Integer) smsConfig.get(3);
			validSms = (smsConfig != null && errCode == 1);
			new UpaySms();
		} catch (Exception e) {
			e.printStackTrace();
			validSms = false;
		}
		return validSms;
	}



	/**
	 * 充值成功
	 */
	protected final void markChargeSuccess() {
		// State 4 is the success case in finishCharge.
		this.finishCharge(4, null);
	}

	/**
	 * 设置会话的信息
	 */
	protected final void setBalance(int status) {
		// Stores the balance in session key 7 and the query time in key 9, marks it as loaded and
		// restarts the 5-minute refresh window used by startOrder.
		this.session.put(7, Integer.valueOf(status));
		this.balance = status;
		this.balanceLoaded = Boolean.TRUE;
		this.lastQueryTime = SystemClock.elapsedRealtime();
		this.session.put(9,
				(Object) Long.valueOf(this.lastQueryTime));
	}

	protected final void showQueryResult() {
		// With polling already running (marker pending), interval 0 makes the next query
		// immediate; otherwise schedulePoll replaces it with 3 seconds.
		pollInterval = 0;
		this.updateStatus("正在获取充值结果");
		this.schedulePoll();
	}

	/**
	 * 开始发出查询的消息
	 */
	protected final void schedulePoll() {
		// The first call in a window posts the 31-second marker and resets the interval to 3.
		// Successive calls then wait 3, 8, 13, 18, 23, 28 and 33 seconds, and growth stops once
		// the interval reaches 30 or more. The close button appears from the fourth call (18 s).
		// When the marker expires or is cancelled, the next call starts a new window at 3.
		if (!this.mainHandler.hasMessages(MSG_POLL_STOP)) {
			pollInterval = 3;
			this.mainHandler.sendEmptyMessageDelayed(MSG_POLL_STOP, 31000);
		}
		this.mainHandler.sendEmptyMessageDelayed(MSG_POLL_QUERY,
				pollInterval * 1000);

		if (pollInterval >= 15 && this.progressDialog != null
				&& this.progressDialog.isShowing()) {
			this.progressDialog.setCloseVisible(Boolean.TRUE);
		}
		if (pollInterval < 30) {
			pollInterval += 5;
		}
	}

	/**
	 * 更新查询结果的状态信息
	 */
	protected final void updateStatus(String title) {
		// With no charge panel, showChargingMessage returns at once and nothing is shown.
		if (this.progressDialog != null) {
			this.progressDialog
					.setMessage(title);
			this.progressDialog.setTitleBarVisible(Boolean.TRUE);
		} else {
			showChargingMessage(title);
		}
	}

	/**
	 * 显示充值中的状态
	 *
	 * @param message
	 *            提示信息
	 */
	private void showChargingMessage(String message) {
		// Shows a blue "充值中" page with a progress indicator; nothing is shown when the panel is
		// absent.
		if (this.progressDialog == null) {
			return;
		}
		this.progressDialog.setWaitingBackground(this.colorBlue);
		this.progressDialog.setTitle("充值中");
		this.progressDialog.setMessageWithProgress(message,
				Boolean.TRUE.booleanValue());
		this.progressDialog.setTitleBarVisible(Boolean.TRUE.booleanValue());
	}

	/**
	 * 通过手机充值
	 *
	 * @param account
	 *            充值的面值
	 */
	protected final void chargeWithMobile(int account) {
		// The amount is sent as "%d.00", so 30 becomes "30.00". Unlike the other charge methods,
		// this one does not store amount.
		this.showChargingMessage("正在为您充值,请耐心等待");
		this.state = 3;
		payService.submitPay(payTask,
				String.valueOf(String.format("%d.00", account)), "Y_MOBILE",
				2, 131072, accountId);
	}

	/**
	 * 通过电信卡的充值
	 *
	 * @param account
	 *            充值的面值
	 */
	protected final void chargeByCard(String cardSn, String cardPsd,
			String cardType, int account) {
		// This path leaves state unchanged.
		this.showChargingMessage("正在为您充值,请耐心等待");
		payService.submitCardPay(payTask, String.valueOf(String.format("%d.00", account)), cardSn, cardPsd, cardType, accountId);
	}

	// Closing this dialog triggers onDismiss, which queries the result 1 second later;
	// RechargeCallback receives state.
	void showAlert(String message, String cached, int state) {
		MessageDialog dialog = new MessageDialog(context, message);
		dialog.setMessage(cached);
		dialog.setOnDismissListener(this);
		dialog.setResultListener(new RechargeCallback(this, state));
		dialog.show();
	}

	private void setContext(Context context) {
		this.context = context;
	}

	private void hideProgress() {
		if (progressDialog != null) {
			progressDialog.setTitleBarVisible(Boolean.FALSE.booleanValue());
		}
	}

	// Saves state in the session with a null order, stops polling and posts MSG_CHARGE_DONE 1800
	// ms later, so the result stays visible before handleMessage acts on it.
	protected final void finishCharge(int state, String seed) {

		// A null progressDialog skips only the dialog calls. State 4 leaves arg1 at 0 (success);
		// every other state shows seed in red and sets arg1 to 1.
		this.state = state;
		session.setOrderInfo(null, "", state);
		cancelPendingMessages();
		Message message = new Message();
		message.what = MSG_CHARGE_DONE;
		if (this.progressDialog != null) {
			this.progressDialog.setCloseVisible(Boolean.TRUE);
			this.progressDialog.setTitle("充值结果");
		}
		switch (state) {
		case 4:
			if (this.progressDialog != null) {
				this.progressDialog.setWaitingBackground(this.colorBlue);
				this.progressDialog.setMessageWithProgress("恭喜您已经成功充值!",
						Boolean.FALSE.booleanValue());
			}
			break;
		default:
			if (this.progressDialog != null) {
				this.progressDialog.setWaitingBackground(this.colorRed);
				this.progressDialog.setMessageWithProgress(seed,
						Boolean.FALSE.booleanValue());
			}
			message.arg1 = 1;
			break;
		}
		if (this.progressDialog != null) {
			this.progressDialog.setTitleBarVisible(Boolean.TRUE);
		}
		this.mainHandler.sendMessageDelayed(message, 1800);
	}

	/**
	 * 取消轮询查询的消息
	 */
	void cancelPendingMessages() {
		// Removing the marker means the next schedulePoll starts a fresh window at 3 seconds.
		mainHandler.removeMessages(MSG_POLL_STOP);
		mainHandler.removeMessages(MSG_POLL_QUERY);
	}


	// The second argument is a delay in milliseconds; after release nothing is posted.
	private void postDelayedTask(Runnable payReadyRunnable, int state) {
		if (workHandler != null) {
			workHandler.postDelayed(payReadyRunnable, state);
		}
	}

	// Polling stops even without a panel, but the failure message and the MSG_CHARGE_DONE with
	// arg1 1 (3 seconds later) are only produced when the panel exists. With arg1 1, no order is
	// resumed.
	private void showChargeResult(CharSequence message, int background) {
		cancelPendingMessages();
		if (progressDialog != null) {
			this.progressDialog.setWaitingBackground(background);
			this.progressDialog.setTitle("充值结果");
			this.progressDialog.setMessageWithProgress(message, Boolean.FALSE.booleanValue());
			this.progressDialog.setTitleBarVisible(alwaysTrue());
			Message msg = new Message();
			msg.what = MSG_CHARGE_DONE;
			msg.arg1 = 1;
			mainHandler.sendMessageDelayed(msg, 3000);
		}
	}

	protected final boolean isPayDialogHidden() {
		return this.payDialog == null || !this.payDialog.isShowing();
	}

	// Sends the status query only while configs are absent.
	public final void fetchConfigs() {
		if (configs == null) {
			payService.queryChargeStatus(payTask);
		}
	}

	protected final boolean isProgressHidden() {
		return this.progressDialog == null || !this.progressDialog.isShowing();
	}

	// The amount is kept for payAmountWithUpaySms; the request uses channel "mo9".
	protected final void requestOrderNumber(int account) {
		this.amount = account;
		this.showChargingMessage("正在获取订单号");
		this.state = 3;
		payService.submitPay(payTask,
				String.valueOf(String.format("%d.00", account)), "mo9",
				5, 1048576, accountId);
	}

	// The amount is kept in the field before the request is sent with the account id.
	protected final void chargeWithAmount(int account) {
		this.amount = account;
		this.showChargingMessage("正在为您充值,请耐心等待");
		this.state = 3;
		payService.payWithSecure(payTask,
				String.valueOf(String.format("%d.00", account)), accountId);
	}

	// This channel sends account id 0 whatever accountId holds.
	protected final void chargeWithSms(int account) {
		this.amount = account;
		this.showChargingMessage("正在获取订单号");
		this.state = 3;
		payService.submitPay(payTask,
				String.valueOf(String.format("%d.00", account)), "SMS_UPAY",
				3, 262144, 0L);
	}

	// Reports the current order again with the last stored state and an empty message.
	protected final void retryLastState() {
		this.reportOrder(this.order, "", this.state);
	}

	protected final void forwardCallback(CallBack callBack, int a, int b) {
		payService.queryPayHistory(callBack, a, b);
	}

	protected final void queryCallback(CallBack callBack, int a, int b) {
		payService.queryPageList(callBack, a, b);
	}

	protected final void showToast(String message) {
		Toast.makeText(this.context, message, Toast.LENGTH_SHORT).show();
	}

	private void setConfigs(SparseArray<DataItem> confs) {
		this.configs = confs;
	}

	// configs must be non-null; before configs load or after release this throws
	// NullPointerException.
	protected final DataItem getConfig(int key) {
		return configs.get(key);
	}

	// Reverse lookup that returns the key of the first matching value, or 0 when none matches.
	// Missing resources are stored as id 0, so an argument of 0 returns the key of the first
	// missing one.
	private static int findResourceKey(int id) {
		int keyId = 0;
		int keyIndex = resourceIds.indexOfValue(id);
		if (keyIndex >= 0 && keyIndex < resourceIds.size()) {
			keyId = resourceIds.keyAt(keyIndex);
		}
		return keyId;
	}

	/**
	 * 获取指定的资源ID
	 */
	protected static int getResourceId(int key) {
		// Unknown keys return 0.
		return resourceIds.get(key);
	}

	/**
	 * 关闭支付对话框
	 */
	private void dismissPayDialog() {
		// The reference is dropped even when the panel is hidden, so the next startOrder builds a
		// new one.
		if (this.payDialog != null) {
			if (this.payDialog.isShowing()) {
				this.payDialog.detach();
				this.payDialog.dismiss();
			}
			this.payDialog = null;
		}
	}

	// destroyed is set first, so messages already queued do nothing in handleMessage. The worker
	// looper is quit and both handlers are emptied, and references are nulled. The instance cannot
	// be reused afterwards.
	public final void release() {
		this.destroyed = Boolean.TRUE;
		if (this.workHandler != null) {
			this.workHandler.removeCallbacksAndMessages(null);
			this.workHandler.getLooper().quit();
			this.workHandler = null;
		}
		if (this.mainHandler != null) {
			this.mainHandler.removeCallbacksAndMessages(null);
		}
		if (this.payService != null) {
			this.payService = null;
		}
		this.session = null;
		if (this.configs != null) {
			this.configs.clear();
			this.configs = null;
		}
		this.payDialog = null;
		this.context = null;
		this.callback = null;
		if (this.payTask != null) {
			payTask.release();
		}
	}

	private boolean isDestroyed() {
		return this.destroyed;
	}

}
