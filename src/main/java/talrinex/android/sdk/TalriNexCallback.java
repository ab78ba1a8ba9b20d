package talrinex.android.sdk;

/**
 * onResult types and order statuses are separate sets with overlapping numbers, e.g. 3 is
 * TYPE_BUY_RESULT and ORDER_STATUS_CHARGE_WAITTING. Read the status from Config.getOrderStatus.
 */
public interface TalriNexCallback {
	/**初始化完成，但没有任何登录用户信息数据*/
	int TYPE_INITIALIZATION = 0;
	/**账户切换通知*/
	int TYPE_ACCOUNT_CHANGE  = 1;
	/**账户登录通知*/
	int TYPE_ACCOUNT = 2;

	/**充值订单状态回调*/
	int TYPE_BUY_RESULT = 3;
	/**动画播放完成,广告播放 {@link TalriNex#startAnimation(Activity)}*/
	int TYPE_ANIMATION_FINISH = 4;
	/**短信事件回调*/
	int TYPE_SMS = 5;
	/**分享成功*/
	int TYPE_SHARE_SUCCESS = 6;
	/**分享失败*/
	int TYPE_SHARE_FAIL = 7;
	/**token验证回调*/
	int TYPE_VERIFY_TOKEN = 16;

	/**订单：无效状态*/
	int ORDER_STATUS_INVALID = 11;

	/**订单：初始化*/
	int ORDER_STATUS_INIT = 1;
	/**订单：充值中*/
	int ORDER_STATUS_CHARGE = 2;
	/**订单：充值等待确认中*/
	int ORDER_STATUS_CHARGE_WAITTING = 3;
	/**订单：充值成功*/
	int ORDER_STATUS_CHARGE_SUCCESS = 4;
	/**订单：充值失败*/
	int ORDER_STATUS_CHARGE_FAIL = 5;
	int ORDER_STATUS_PAING = 6;
	/**订单：账户余额不足*/
	int ORDER_STATUS_PAY_FAIL_NO_ENOUGH_MONEY = 8;

	/**购买：付款界面被关闭*/
	int ORDER_STATUS_PAY_FAIL_USER_CLOSE = 9;
	/**订单：连接错误*/
	int CONNECTION_ERROR = 9;
	/**
	 * 其他未知错误
	 */
	int ORDER_STATUS_OTHER_ERROR = 10;
	/**
	 * 支付成功
	 */
	int ORDER_STATUS_PAY_SUCCESS = 7;
	/**订单：短信支付关闭*/
	int ORDER_STATUS_SMS_PAY_CLOSED = 12;
	/**订单：短信支付取消*/
	int ORDER_STATUS_SMS_PAY_CANCEL = 13;
	/**订单：短信支付失败*/
	int ORDER_STATUS_SMS_PAY_FAIL = 14;
	/**订单：短信支付成功*/
	int ORDER_STATUS_SMS_PAY_SUCCESS = 15;

	/**
	 * callbackData is null for TYPE_SHARE_SUCCESS and TYPE_SHARE_FAIL.
	 */
	void onResult(int type, Config callbackData);
}
