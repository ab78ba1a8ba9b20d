package talrinex.android.sdk;

/**
 * 常量类
 *
 */
public interface GxConstant {
  
    /**自动进入注册界面*/
    int AUTO_REGISTER = 1;
    /**测试/正式模式 */
    int TEST_EN = 2;
    /**是否可短信支付 */
    int SEND_SMS = 4;
    /**全屏 */
    int FUL_SCREEN = 8;
    /**登录注册: 用户名 */
    int REGISTER_TYPE_NAME = 32;
    /**登录注册: 直接以手机号*/
    int REGISTER_TYPE_PHONE = 16;
    /**登录时提示绑定手机 {@link Config#setBindPhone}*/
    int FLAG_SHOW_WARING = 64;
    
    /**进入游戏后,显示悬浮框 {@link Config#setDisplayFloatBtn}*/
    int DISPLAY_FLOAT_BTN = 256;
    
    /**中心服务器验证accessToken {@link Config#setVerifyToken}*/
    int FLAG_VERIFY_TOKEN = 512;
    
    
    /**绑定手机页面，按返回键时退出整个注册。*/
    int FLAG_BIND_PHONE_BACK_FINISH = 128;
    
    /**
     * 添加第三方登录
     */
    int THIRD_QQ = 1;
    /**
     * Config sets this bit in thirdFlags by default. As a key prefix, SECRET|THIRD_SINA = 1026.
     */
    int THIRD_SINA = 2;
    int THIRD_WEIXIN = 3;
    /**
     * 同 {@link Config#addThirdKey(int, String)} 第一参数
     */
    int SECRET = 1024;
	/**
	 * 设置配置参数,第一参数{@link #SECRET}与下面参数|
	 * @see Config#addThirdKey(int, String)
	 */
    String THIRD_QQ_APPID = "YOUR_QQ_APPID";
    /**
     * 设置配置参数,第一参数{@link #SECRET}与下面参数|
     * @see Config#addThirdKey(int, String)
     */
    String THIRD_SINA_APPID = "YOUR_SINA_APPID";
    /**
     * 设置配置参数,第一参数{@link #SECRET}与下面参数|
     * @see Config#addThirdKey(int, String)
     */
    String THIRD_SINA_RETURL = "http://dev.sdk.example/";
    /**
     * 是否有添加过该字段
     * @see Config#hasThrid(int)
     */
    String CONFIG_KEY_QQ = "third_qq";
    /**
     * 是否有添加该字段
     * @see Config#hasThrid(int)
     */
    String CONFIG_KEY_SINA = "third_sina";
    /**
     * 是否有添加该字段
     * @see Config#hasThrid(int)
     */
    String CONFIG_KEY_AUTO_REGIS = "autoregister";
    /**
     * 同{@link Config#setChannelId(String)}第一参数
     */
    String CONFIG_KEY_CHANNELID = "channelId";
    
    /**通知分享平台添加信息*/
    int FLAG_SHARE_QQ = 1;
    /**
     * Share flags are single bits and can be combined, e.g. FLAG_SHARE_QQ|FLAG_SHARE_WEIXIN = 5.
     */
    int FLAG_SHARE_SINA = 2;
    int FLAG_SHARE_WEIXIN = 4;
    int FLAG_SHARE_TX_WEIBO = 8;
    int FLAG_SHARE_SMS = 16;
}
