/*
 * Drives the account login flow: it builds the dialog UI and API client, starts a saved-account,
 * third-party, auto-registration or typed login, and turns the client's asynchronous callbacks
 * into session values and UI actions. Integer session keys carry state shared with the dialog
 * controller and client; key 514 holds the message shown, 515 the outcome, 2 the saved account.
 * Bit 0x10000 in a request's flags marks a cancellable request whose stale callback can be dropped
 * after a cancel. init or login must run before any callback, since they create ui and client.
 */
package talrinex.android.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.share.core.third.AccountListener;
import com.share.core.third.QQLoginPlatform;
import com.share.core.third.ShareProvider;
import com.share.core.third.SinaLoginPlatform;
import com.share.core.third.ThirdPartyAccount;
import com.z.core.CoreUtils;

import talrinex.android.sdk.Config;
import talrinex.android.sdk.TalriNexCallback;
import talrinex.android.sdk.SdkConfig;
import talrinex.android.sdk.account.ui.DialogController;

import java.security.SecureRandom;
import java.util.Random;

public final class LoginController implements StatusListener, TalriNexCallback, AccountListener, CallBack {
    /**
     * Deadline offset in milliseconds for saved-account logins; onFailure sleeps out whatever
     * remains of it for flagged requests.
     */
    private static final int TIMEOUT_MILLIS = 3000;
    private static final String WAITING_FORMAT = "正在为您登录%s,请稍候";
    private DialogActionListener ui;
    private Context context;
    private TalriNexCallback callback;
    private int highlightColor;
    /**
     * Id returned by the last login started in startLogin; event 4 cancels it and resets it to 0.
     */
    private int requestId;
    /**
     * Non-zero after a cancel: the next callback carrying bit 0x10000 in onProgress or onSuccess
     * is dropped and this is reset to 0.
     */
    private int pendingRequestId;
    private long deadline;
    /**
     * Secret of the login or registration in flight; onFailure hashes it with the user id into
     * account.tag. Null for saved-account logins, which reuse the stored tag.
     */
    private String pendingSecret;
    private AccountApi client;
    private SdkConfig session;
    /**
     * Third-party account of the current login, used for the display name and attached to the
     * persisted account when flag 6 is handled.
     */
    private ThirdPartyAccount thirdPartyAccount;
    /**
     * Platform chosen by event 6; used to load the profile when the nickname is missing.
     */
    private ShareProvider thirdPartyLogin;

    public LoginController(final TalriNexCallback callback, final SdkConfig session) {
        this.callback = callback;
        this.session = session;
        this.highlightColor = Color.rgb(236, 128, 96);
    }

    /**
     * 回调到调用层
     */
    private void notifyLoginSuccess() {
        if (callback != null) {
            callback.onResult(2, session);
        }
    }

    /**
     * Logs in with a saved account: third-party accounts go through loginByAccount with flags
     * 65542 (0x10000 | 6), others through loginByAccountWithType with user id, stored tag, flags
     * 65538 (0x10000 | 2) and type "3". The waiting message and action 3 appear only when
     * skipReguard is true.
     */
    private void startLogin(final boolean skipReguard, final Account account) {
        this.pendingSecret = null;
        if (account.third != null) {
            session.put(516, true);
            this.thirdPartyAccount = account.third;
            if (skipReguard) {
                String msg = String.format(WAITING_FORMAT, this.thirdPartyAccount.getDisplayName());
                CharSequence text = CoreUtils.highlight(msg, this.highlightColor,
                        new String[]{this.thirdPartyAccount.getDisplayName()});
                session.put(514, text);
                ui.onAction(3);
            }
            // Clears any earlier cancel marker and arms the 3000 ms deadline before the request is
            // sent.
            pendingRequestId = 0;
            deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
            this.requestId = client.loginByAccount(this.thirdPartyAccount.platform, this.thirdPartyAccount.openId, this,
                    65542);
        } else {
            session.put(516, false);
            if (skipReguard) {
                String msg = String.format(WAITING_FORMAT, account.getName());
                CharSequence text = CoreUtils.highlight(msg, this.highlightColor, new String[]{account.getName()});
                session.put(514, text);
                ui.onAction(3);
            }
            pendingRequestId = 0;
            deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
            requestId = client.loginByAccountWithType(String.valueOf(account.userId), account.tag, this,
                    65538, "3");
        }
    }

    private void startAutoLogin(final Context context) {
        login(context, true);
    }

    /**
     * Obtains a fresh secret from the client and logs in with the username " ", keeping the secret
     * in pendingSecret so the returned account's tag can be derived from it.
     */
    private void autoRegister(final boolean reguard) {
        if (reguard) {
            this.session.put(514, "正在全力为您生成账号中...");
            this.ui.onAction(2);
        }
        pendingSecret = this.client.generateRequestId();
        this.client.loginByUsername(" ", pendingSecret, this);
    }

    /**
     * Releases the client, sends UI action 7 and drops every held reference.
     */
    private void release() {
        if (callback != null) {
            callback = null;
        }
        if (client != null) {
            this.client.release();
            this.client = null;
        }
        if (ui != null) {
            ui.onAction(7);
            ui = null;
        }
        if (session != null) {
            session.getValue(512);
            session.getValue(513);
            session.getValue(514);
            session = null;
        }
        if (context != null) {
            context = null;
        }
    }

    /**
     * Sets up the dialog UI and client and opens the dialog with action 1 without starting a
     * login; key 512 becomes true and 513 false.
     */
    public final void init(Context context) {
        this.context = context;
        this.pendingRequestId = 0;
        this.ui = new DialogController(context, this.session, this);
        this.client = new AccountApi(this.session);
        session.put(512, true);
        session.put(513, false);
        ui.onAction(1);
    }

    /**
     * Rebuilds UI and client, records reguard under key 512, then logs in with the account under
     * key 2; with none, it auto-registers if the session allows it and otherwise shows action 9.
     */
    public final void login(final Context context, final boolean reguard) {
        this.context = context;
        this.pendingRequestId = 0;
        this.ui = new DialogController(context, this.session, this);
        this.client = new AccountApi(this.session);
        this.session.put(512, reguard);
        this.session.put(513, false);

        Account account = (Account) session.getObject(2);

        if (account == null) {
            if (session.isAutoRegister()) {
                autoRegister(true);
            } else {
                ui.onAction(9);
            }
        } else {
            startLogin(reguard, account);
        }
    }

    @Override
    public final void onProgress(int flags) {
        // 0x10000 标记可被取消的自动登录请求
        if ((flags & 0x10000) != 0) {
            flags = flags & ~0x10000;
            if (this.pendingRequestId != 0) {
                this.pendingRequestId = 0;
                return;
            }
        }
        // Flag 3 is the one requestPhoneCode is given below, and it shows nothing here; any other
        // flag shows the no-network message with outcome false through action 5.
        if (flags != 3) {
            this.session.put(514, "登录失败,没网络是万万不行的");
            this.session.put(515, false);
            try {
                this.ui.onAction(5);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onSuccess(int flags, Result result) {
        // Once the session reports a refreshed token, success callbacks are ignored entirely.
        if (this.session.isTokenRefreshed()) {
            return;
        }
        // Example: a cancelled 65538 request arriving while pendingRequestId is set is dropped;
        // otherwise flags becomes 2 and handling continues.
        if ((flags & 0x10000) != 0) {
            flags = flags & ~0x10000;
            if (this.pendingRequestId != 0) {
                this.pendingRequestId = 0;
                return;
            }
        }

        if (flags != 3) {
            if (result.isSuccess()) {
                final Account theAccount = (Account) result;
                final String token = theAccount.token;
                // The token goes under key 1 before setToken and setActive, then the account under
                // key 2 so a later login can reuse it.
                session.put(1, token);
                theAccount.setToken();
                session.setActive(theAccount);
                Log.i("gxdebug", String.format("登录成功------%s--------------%d--",session.getActive()==null,session.getActive().hashCode()));
                Log.i("gxdebug", "config ---hasecode--"+session.hashCode());
                session.put(2, theAccount);
                /*
                 * 获取显示文本：优先显示昵称，第三方账号没有昵称时显示第三方名称，否则显示用户名
                 */
                String displayName = theAccount.getNickName();
                // Example: flags 65542 masks to 6, so a third-party login without a nickname shows
                // the platform's display name.
                if (TextUtils.isEmpty(displayName)) {
                    if (flags == 6 && this.thirdPartyAccount != null) {
                        displayName = this.thirdPartyAccount.getDisplayName();
                    } else {
                        displayName = theAccount.getName();
                    }
                }
                // onFailure writes account.active under 513; action 6 runs only when
                // clearFlag(513) returns true.
                if (this.session.clearFlag(513)) {
                    ui.onAction(6);
                }
                CharSequence msg = CoreUtils.highlight(displayName + ",欢迎回来!", highlightColor, new String[]{displayName});
                this.session.put(514, msg);
                this.session.put(515, true);
                this.ui.onAction(5);
                if (this.callback != null) {
                    this.callback.onResult(2, this.session);
                }
            } else {
                // A failed result shows its server message, or an empty one, then runs actions 5
                // and 10.
                String errorMsg = "";
                if (!TextUtils.isEmpty(result.getMsg())) {
                    errorMsg = result.getMsg();
                }
                this.session.put(514, errorMsg);
                this.session.put(515, false);
                this.ui.onAction(5);
                this.ui.onAction(10);
            }
        }
    }

    @Override
    public final void onFailure(int flags, Result result) {
        // For flagged requests the calling thread sleeps until deadline, so this handling ends no
        // sooner than 3000 ms after startLogin; a reply after 1200 ms waits about 1800 ms more.
        if ((flags & 0x10000) != 0) {
            flags = flags & ~0x10000;
            if (System.currentTimeMillis() < deadline) {
                try {
                    Thread.sleep(deadline - System.currentTimeMillis());
                } catch (Exception e) {
                    // ignored exception
                }
            }
        }
        // Only successful results for flags other than 3 are stored; key 513 is reset here and set
        // again in case 2.
        if (flags != 3 && result != null && result.isSuccess()) {
            Account account = (Account) result;
            session.put(513, false);
            boolean activate;
            switch (flags) {
                // Active only for flag 7; the tag is hash(hash(pendingSecret) + userId), so
                // pendingSecret must be non-null here.
                case 1:
                case 7: {
                    account.active = (flags == 7);
                    String password = CoreUtils.hash(pendingSecret.getBytes());
                    account.tag = CoreUtils.hash((password + account.userId).getBytes());
                    // 存储账号在数据库中
                    AccountStore accountStore = new AccountStore();
                    accountStore.persistAccount(account, context);
                }
                break;
                case 2: {
                    AccountStore accountStore = new AccountStore();
                    // store[0] and store[1] come from the account's existing row; store[1] of 0
                    // leaves active as computed from the phone check.
                    long[] store = accountStore.getRowInfo(account.userId);
                    Log.i("gxdebug", "phone "+account.phone );
                    // Non-short-circuit &, so showBindPhone is called even when a phone is
                    // present; active needs no phone and showBindPhone true.
                    account.active = TextUtils.isEmpty(account.phone) & session.showBindPhone();
                    // When a prior row exists (store[1] != 0) its timestamp is kept and active
                    // becomes store[0] == 1.
                    if (account.active && store[1] != 0) {
                        account.timestamp = store[1];
                        if (account.active) {
                            activate = (store[0] == 1);
                        } else {
                            activate = true;
                        }
                        account.active = activate;
                    }
                    // Typed logins derive the tag from the hashed password; saved-account logins,
                    // which clear pendingSecret, copy the tag of the account under key 2.
                    if (!TextUtils.isEmpty(pendingSecret)) {
                        String password = CoreUtils.hash(pendingSecret.getBytes());
                        account.tag = CoreUtils.hash((password + account.userId).getBytes());
                    } else {
                        // 从上一次存储在本地的账号中，拿出loginTag
                        Account savedAccount = (Account) session.getObject(2);
                        if (savedAccount != null) {
                            account.tag = savedAccount.tag;
                        }
                    }
                    session.put(513, account.active);
                    // 存储账号在数据库中
                    accountStore.persistAccount(account, context);
                }
                break;
                case 6:
                    // Third-party accounts are stored inactive with a tag hashed from the user id
                    // alone; the profile loads only when the nickname is empty, load errors are
                    // logged at debug level, and the third-party account is saved either way.
                    account.active = false;
                    account.tag = CoreUtils.hash(String.valueOf(account.userId).getBytes());
                    account.third = this.thirdPartyAccount;
                    try {
                        if (this.thirdPartyLogin != null && TextUtils.isEmpty(this.thirdPartyAccount.nickname)) {
                            this.thirdPartyLogin.load(this.thirdPartyAccount, context);
                        }
                    } catch (Exception e) {
                        if (Log.isLoggable(Config.getLogTag(), Log.DEBUG)) {
                            Log.d(Config.getLogTag(), "" + e.getMessage());
                        }
                    }
                    this.thirdPartyAccount.save(context);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onFailure(String errorMsg) {
        if (this.context != null) {
            Toast.makeText(this.context, errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAccount(ThirdPartyAccount thirdPartyAccount) {
        // Stores the platform's account, puts a fresh Account holding it under key 2, and logs in
        // with flags 6, without bit 0x10000, so this request is neither cancellable nor delayed.
        if (thirdPartyAccount != null) {
            this.thirdPartyAccount = thirdPartyAccount;
            String msg = String.format(WAITING_FORMAT, thirdPartyAccount.getDisplayName());
            session.put(516, true);
            session.put(514,
                    CoreUtils.highlight(msg, Color.rgb(236, 128, 96), new String[]{thirdPartyAccount.getDisplayName()}));
            Account account = new Account();
            account.third = thirdPartyAccount;
            session.put(2, account);
            ui.onAction(3);
            this.client.loginByAccount(thirdPartyAccount.platform, thirdPartyAccount.openId, this, 6);
        }
    }

    @Override
    public void onResult(int event, Config config) {
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Hiding the UI reports event -2 with no config to the caller.
        if (!visible && this.callback != null) {
            this.callback.onResult(-2, null);
        }
    }

    @Override
    public void onStatusChanged(int event, int command, String option, String option2) {
        // UI events: 1 creates an account, 2 logs in, 3 requests a phone code, 4 cancels, 5
        // deactivates the active account, 6 binds a third-party platform.
        switch (event) {
            case 1: {
                // 更新登录窗口中的提示文字
                this.session.put(514, "正在全力为您生成账号中...");
                this.ui.onAction(2);
                // command 2 repeats autoRegister's generated-secret path; 3 registers name option
                // with hashed password option2; 1 registers by phone.
                if (command == 2) {
                    this.pendingSecret = this.client.generateRequestId();
                    this.client.loginByUsername(" ", this.pendingSecret, this);
                } else if (command == 3) {
                    this.pendingSecret = CoreUtils.hash(option2.getBytes());
                    this.client.register(option, CoreUtils.hash(option2.getBytes()), this);
                } else if (command == 1) {
                    Random random = new SecureRandom();
                    // base is 100000 to 900000, so the code stays within 100000..999998;
                    // nextInt(9)=4 and nextInt(99999)=1234 give "501234".
                    int base = (random.nextInt(9) + 1) * 100000;
                    String code = String.valueOf(random.nextInt(99999) + base);
                    this.pendingSecret = new StringBuilder(code).toString();
                    this.client.registerByPhone(option, option2, this.pendingSecret, this);
                }
                break;
            }
            case 2: {
                // A new login clears any cancel marker so its own flagged callbacks are not
                // dropped.
                if (this.pendingRequestId != 0) {
                    this.pendingRequestId = 0;
                }
                this.session.put(516, false);
                Account account = (Account) this.session.getObject(2);
                // 已保存的账号以占位密码表示
                if (option2.equals("*********") && account != null && account.getName().equals(option)) {
                    String msg = String.format(WAITING_FORMAT, option);
                    this.session.put(514, CoreUtils.highlight(msg, Color.rgb(236, 128, 96), new String[]{option}));
                    this.ui.onAction(3);
                    this.pendingSecret = null;
                    this.client.loginByAccountWithType(String.valueOf(account.userId), account.tag, this, 2, "3");
                    break;
                }
                // The other placeholder logs in again with the saved third-party account when
                // option matches its openId, using flags 6.
                if (option2.equals("######") && account != null && account.third != null
                        && option.equals(account.third.openId)) {
                    String displayName = account.third.getDisplayName();
                    String msg = String.format(WAITING_FORMAT, displayName);
                    this.session.put(514, CoreUtils.highlight(msg, Color.rgb(236, 128, 96), new String[]{displayName}));
                    this.ui.onAction(3);
                    this.session.put(516, true);
                    this.thirdPartyAccount = account.third;
                    this.client.loginByAccount(this.thirdPartyAccount.platform, this.thirdPartyAccount.openId, this, 6);
                    break;
                }
                String msg = String.format(WAITING_FORMAT, option);
                this.session.put(514, CoreUtils.highlight(msg, Color.rgb(236, 128, 96), new String[]{option}));
                this.ui.onAction(3);
                // Otherwise the typed password is hashed, kept as pendingSecret for the tag, and
                // sent with flags 2 and type "10".
                this.pendingSecret = CoreUtils.hash(option2.getBytes());
                this.client.loginByAccountWithType(option, this.pendingSecret, this, event, "10");
                break;
            }
            case 5: {
                // 将当前账号标记为未激活并保存
                Account accountFIsSave = this.session.getActive();
                accountFIsSave.active = false;

                new AccountStore().persistAccount(accountFIsSave, this.context);
                break;
            }
            case 3: {
                // Flag 3 is skipped by every callback handler above, so the reply changes no UI or
                // storage here.
                this.client.requestPhoneCode(option, 1, this, 3);
                break;
            }
            case 6: {
                // command 2 or 1 picks the platform for that third key; context must be an
                // Activity for bind, and the platform is kept under key 6.
                if (command == 2) {
                    this.thirdPartyLogin = new SinaLoginPlatform(this.session.getThirdKey(2), 2);
                } else if (command == 1) {
                    this.thirdPartyLogin = new QQLoginPlatform(this.session.getThirdKey(1), 1);
                }
                this.thirdPartyLogin.bind((Activity) this.context,this);
                this.session.put(6, this.thirdPartyLogin);
                break;
            }

            case 4: {
                // Cancels the running request and keeps its id so the next flagged progress or
                // success callback is dropped; with no request running nothing happens.
                if (this.requestId != 0) {
                    HttpEngine.cancel(this.requestId, true);
                    this.pendingRequestId = this.requestId;
                    this.requestId = 0;
                }
                break;
            }
            default:
                break;
        }
    }
}
