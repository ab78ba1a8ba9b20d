package talrinex.android.sdk;

import android.util.Log;
import android.util.SparseArray;

import talrinex.android.sdk.account.Account;

/**
 * 游迅配置信息<br>
 * GameXun的配置信息<br>
 * <pre>
 * 1、{@link #Config(String, String, boolean)}：设置游戏id、游戏key、开发模式。
 * 2、{@link #setRegisterType(int)}：设置注册类型，名字注册或过度手机注册。类型：{@link GxConstant#REGISTER_TYPE_NAME}与{@link GxConstant#REGISTER_TYPE_PHONE}
 * 3、{@link #setAutoRegister(boolean)}：设置是否自动进入自动注册界面。推荐设置为：true
 * 4、{@link #setChannelId(String)}：设置渠道ID
 * 5、{@link #setSendSMS(boolean)}：设置是否开启短信支付
 * 6、如果有第三方登录需求(目前仅支持qq与新浪微博)，
 * 使用{@link #addThirdKey(int, String)}分别添加3方登录的appid与授权回调地址什，
 * 使用{@link #addFlag(int)}添加第三方登录的标志。详细方法见备注
 * </pre>
 *
 */
public class Config {
	
	/**
	 * Global switch, kept apart from any instance's flags.
	 */
	public static boolean enabled = true;

	/**日志**/
	private static String logTag = "TalriNex";
	
	protected String gameId;
	protected String gameKey;
	protected String channelId;
	/**
	 * FLAG_SHOW_WARING is set by default, so showBindPhone() returns true until
	 * setBindPhone(false).
	 */
	protected int flags = GxConstant.FLAG_SHOW_WARING;
	protected Order order;
	Account active;
	/**是否开启第三方登录*/
	protected int thirdFlags;
	/**第三方登录的key*/
	protected SparseArray<String> thirdKeys = new SparseArray<String>(0);
	
	protected GxShareBuilder shareBuilder;
	/**
	 * 创建配置对象
	 * @param gameId 游戏pid
	 * @param gameKey 游戏key
	 * @param isTestEnabled 是否正式发布(默认正式开启)
	 */
	public Config(String gameId, String gameKey, boolean isTestEnabled) {
		this(isTestEnabled);
		this.gameId = gameId;
		this.gameKey = gameKey;
	}
	/**
	 * 创建配置对象
	 * @param isTestEnabled 正式或测试发布,true:正式发布
	 */
	protected Config(boolean isTestEnabled){
		// Field initializers have already run, so TEST_EN is set or cleared on top of
		// FLAG_SHOW_WARING. With true, flags = 64|2 = 66.
		setFlag(isTestEnabled, GxConstant.TEST_EN);
		// Sina third-party login is on by default; only removeThird(THIRD_SINA) turns it off.
		thirdFlags |= GxConstant.THIRD_SINA;
		shareBuilder = new GxShareBuilder();
	}

	/**
	 * 清空指定位的值
	 * @param flag 需要清位的集合
	 */
	private void clearFlag(int flag) {
		flags &= ~flag;
	}

	/**
	 * 保存三方登录密钥
	 * @param thirdFlag
	 */
	private void putThirdSecret(int thirdFlag, String appId) {
		thirdKeys.put(GxConstant.SECRET | thirdFlag, appId);
	}

	/**
	 * 是否正式启动模式,默认不传时为不开启
	 * @param enabled 正式=true
	 */
	private void setTestEnabled(boolean enabled) {
		setFlag(enabled, GxConstant.TEST_EN);
	}

	/**
	 * 将设置放入内存中
	 * @param isEnabled 是否开启
	 * @param flag 第几位
	 */
	private void setFlag(boolean isEnabled, int flag) {
		if (isEnabled) {
			flags |= flag;
		} else {
			flags &= ~flag;
		}
	}

	/**获得log跟踪路径*/
	public static String getLogTag() {
		return logTag;
	}

	/**
	 * 设置log路径
	 * @param logTag
	 */
	public static void setLog(String logTag) {
		Config.logTag = logTag;
	}

	/**
	 * 是否设置了指定的标志位
	 * @return true 已设置
	 */
	protected boolean hasFlag(int flag) {
		// True if any bit of flag is set, so a combined mask needs only one of its bits.
		return (this.flags & flag) != 0;
	}

	/**
	 * 游戏是否显示悬浮框
	 * @return true显示
	 */
	final boolean isDisplayFloatBtn() {
		return hasFlag(GxConstant.DISPLAY_FLOAT_BTN);
	}

	/**
	 * 添加参数
	 * @see GxConstant#FUL_SCREEN
	 * @see GxConstant#AUTO_REGISTER
	 * @see GxConstant#REGISTER_TYPE_PHONE
	 * @see GxConstant#SEND_SMS
	 * @see GxConstant#TEST_EN
	 */
	protected void addFlag(int flag) {
		// Only sets bits. Use setFlag to clear one.
		flags |= flag;
	}

	/**
	 * 添加分享平台.
	 * @see GxConstant#FLAG_SHARE_QQ
	 * @see GxConstant#FLAG_SHARE_SINA
	 * @see GxConstant#FLAG_SHARE_TX_WEIBO
	 * @see GxConstant#FLAG_SHARE_WEIXIN
	 * @see GxConstant#FLAG_SHARE_SMS
	 * @param flag
	 */
	public void addShareMethod(int flag) {
		shareBuilder.addShareMethod(flag);
	}

	/**
	 * 保存密钥
	 * 
	 * @see GxConstant#THIRD_QQ_APPID 参数配置前面需加上{@link GxConstant#SECRET}
	 * @see GxConstant#THIRD_SINA_APPID 参数配置前面需加上{@link GxConstant#SECRET}
	 * @see GxConstant#THIRD_SINA_RETURL 参数配置前面需加上{@link GxConstant#SECRET}
	 * @param thirdFlag
	 * @param appId
	 */
	public void addThirdKey(int thirdFlag, String appId) {
		// Stored under thirdFlag exactly as given, and a repeat key overwrites. Callers OR in
		// SECRET themselves, e.g. SECRET|THIRD_SINA = 1026.
		thirdKeys.put(thirdFlag, appId);

	}
	/**获得用户信息*/
	public Account getActive() {
		return active;
	}

	/**获得渠道id*/
	public String getChannelId() {
		return channelId;
	}

	/**获得订单*/
	public Order getOrder() {
		return order;
	}

	/**获得订单状态，订单不存在则返回无效订单*/
	public int getOrderStatus() {
		// With no order this gives ORDER_STATUS_INVALID (11), not a status of the order.
		return order != null ? order.getStatus() : TalriNexCallback.ORDER_STATUS_INVALID;
	}

	/**
	 * 获得缓存中的数据
	 * @see #addThirdKey(int, String)
	 * @param thirdFlag
	 */
	public String getThirdKey(int thirdFlag) {
		return thirdKeys.get(thirdFlag, "");
	}

	/**
	 * 是否有配置该flag
	 * @see GxConstant#THIRD_SINA 默认加入有配置
	 * @param thirdFlag
	 * @return true:exist
	 */
	public boolean hasThrid(int thirdFlag) {
		return (thirdFlags & thirdFlag) != 0;
	}
	/**自动登录(废除)*/
	public boolean isAutoLogin() {
		return false;
	}

	/**
	 * 是否自动打开注册界面
	 * @return true自动进入
	 */
	public boolean isAutoRegister() {
		return hasFlag(GxConstant.AUTO_REGISTER);
	}

	/**判断购买是否成功*/
	public boolean isBuySuccess() {
		// Only ORDER_STATUS_PAY_SUCCESS (7) counts; CHARGE_SUCCESS and SMS_PAY_SUCCESS give false.
		// With no order, also false.
		return order != null ? (TalriNexCallback.ORDER_STATUS_PAY_SUCCESS == order.getStatus())
				: Boolean.FALSE;
	}

	/**游戏是否以全屏模式运行*/
	public boolean isFullScreen() {
		return hasFlag(GxConstant.FUL_SCREEN);
	}

	/**是否可已短信支付*/
	public boolean isSendSMS() {
		return hasFlag(GxConstant.SEND_SMS);
	}
	public boolean isVerifyToken() {
		return hasFlag(GxConstant.FLAG_VERIFY_TOKEN);
	}
	/**
	 * 去除分享平台.
	 * @see GxConstant#FLAG_SHARE_QQ
	 * @see GxConstant#FLAG_SHARE_SINA
	 * @see GxConstant#FLAG_SHARE_TX_WEIBO
	 * @see GxConstant#FLAG_SHARE_WEIXIN
	 * @see GxConstant#FLAG_SHARE_SMS
	 * @param flag
	 */
	public void removeShareMethod(int flag) {
		shareBuilder.removeShareMethod(flag);
	}

	/**
	 * 去除第三方认证
	 * 
	 * @see #hasThrid(int)
	 * @param thirdFlag
	 */
	public void removeThird(int thirdFlag) {
		// Clears only the login bit. A key stored in thirdKeys stays.
		thirdFlags &= ~thirdFlag;
	}

	/**
	 * 设置是否已经登录;
	 * 
	 * @param currentUser
	 *            设置当前登录用户
	 */
	public void setActive(Account currentUser) {
		this.active = currentUser;
		// Built only when DEBUG logging is enabled for logTag, so the format cost is skipped
		// otherwise.
		if (Log.isLoggable(logTag, Log.DEBUG)) {
			Log.d(logTag, String.format("setActive------%s--------------%d--",
					active == null, active == null ? 0 : active.hashCode()));
		}
	}

	/**
	 * 设置是否自动打开注册界面
	 * @param auto true启动后自动进入注册界面
	 * @deprecated
	 */
	@Deprecated
	public void setAutoRegister(boolean auto) {
		setFlag(auto, GxConstant.AUTO_REGISTER);
	}

	/**
	 * 登录是否显示提示绑定手机
	 * @param showWarning true开启，默认开启
	 */
	public void setBindPhone(boolean showWarning){
		setFlag(showWarning, GxConstant.FLAG_SHOW_WARING);
	}
	
	/**
	 * 设置手机绑定页面按返回键是退出整个注册
	 */
	public void setBindPhoneBackButtonIsFinish(){
		// One-way: nothing in this class clears FLAG_BIND_PHONE_BACK_FINISH.
		addFlag(GxConstant.FLAG_BIND_PHONE_BACK_FINISH);
	}

	/**
	 * 设置渠道 ID
	 * @param channelId
	 */
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	/**
	 * 是否显示悬浮框
	 * @param isDisplay true显示
	 */
	public void setDisplayFloatBtn(boolean isDisplay) {
		setFlag(isDisplay, GxConstant.DISPLAY_FLOAT_BTN);
	}

	/**
	 * 设置游戏是否以全屏模式启动，设置后当前模式为获自动启动该模式
	 * @param full 全屏启动值
	 */
	public void setFullScreen(boolean full) {
		setFlag(full, GxConstant.FUL_SCREEN);
	}
	/**
	 * 设置注册类型
	 * 
	 * @see GxConstant#REGISTER_TYPE_NAME
	 * @see GxConstant#REGISTER_TYPE_PHONE
	 * @param type 替换为对应的类型
	 */
	public void setRegisterType(int type) {
		// The three bits exclude each other, so all are cleared before one is set. This also drops
		// AUTO_REGISTER, so a later setAutoRegister(true) puts it back beside the chosen type.
		clearFlag(GxConstant.REGISTER_TYPE_NAME);
		clearFlag(GxConstant.REGISTER_TYPE_PHONE);
		clearFlag(GxConstant.AUTO_REGISTER);
		if (type == GxConstant.REGISTER_TYPE_PHONE) {
			flags |= GxConstant.REGISTER_TYPE_PHONE;
		} else if (type == GxConstant.REGISTER_TYPE_NAME) {
			flags |= GxConstant.REGISTER_TYPE_NAME;
		} else {
			// Any value other than PHONE (16) or NAME (32), e.g. 0, selects AUTO_REGISTER.
			flags |= GxConstant.AUTO_REGISTER;
		}
	}
	/**
	 * 设置是否可已短信支付
	 * @param sendSMS true可以
	 */
	public void setSendSMS(boolean sendSMS) {
		setFlag(sendSMS, GxConstant.SEND_SMS);
	}
	/**
	 * 设置中心服务器是否对accessToken进行验证
	 * @see TalriNexCallback#TYPE_VERIFY_TOKEN
	 * @param verify
	 */
	public void setVerifyToken(boolean verify) {
		setFlag(verify, GxConstant.FLAG_VERIFY_TOKEN);
	}
	/**
	 * 判断是否存在登录界面是否显示提示绑定手机
	 * @return true开启，默认开启
	 */
	public boolean showBindPhone() {
		return hasFlag(GxConstant.FLAG_SHOW_WARING);
	}
}
