/*
 * Shows a multi-page account login dialog and reports what the user does through a StatusListener.
 * The four page views are inflated once in the constructor and stored in pageViews. showPage swaps
 * between them with slide animations and records the current page in pageState. onClick routes
 * each button by its view id and by pageState. It validates input and then calls
 * listener.onStatusChanged, or moves to another page. Sending a phone code registers an SMS
 * receiver and starts a Handler-driven countdown through CountdownCallback, which reads
 * countdownEnd, countdownLabel and sendCodeButton directly. dismiss stops the countdown, and
 * onDetachedFromWindow unregisters the receiver.
 */
package talrinex.android.sdk.account.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.z.core.CoreUtils;

import talrinex.android.sdk.SdkConfig;
import talrinex.android.sdk.account.Account;
import talrinex.android.sdk.account.AccountManagerActivity;
import talrinex.android.sdk.account.StatusListener;

/**
 * Every layout and view id except the android.R.id buttons comes from resIdMap, so the host app
 * has to supply every key the dialog looks up.
 */
final class AccountLoginDialog extends Dialog implements View.OnClickListener {
    /**
     * The numeric order of the page ids matters: showPage compares them to choose a slide
     * direction. Login is the lowest and password is the highest.
     */
    private static final int PAGE_LOGIN = 0x1000;
    private static final int PAGE_LOGIN_CHOOSE = 0x1001;
    private static final int PAGE_LOGIN_PHONE = 0x1002;
    private static final int PAGE_LOGIN_PASSWORD = 0x1003;

    /**
     * Time of the last accepted click. onClick ignores any click that comes within 500 ms of it.
     */
    private long lastClickTime;
    /**
     * Loaded by resource name in the constructor. showPage attaches a new listener to these shared
     * instances on every page change.
     */
    private Animation enterRightAnim;
    private Animation exitRightAnim;
    private Animation enterLeftAnim;
    private Animation exitLeftAnim;
    /**
     * Set to true by show() and to false by dismissWithoutCallback(). dismiss() passes its
     * negation to onVisibilityChanged.
     */
    private boolean showing;
    View loginView;
    View chooseView;
    View phoneView;
    View passwordView;
    /**
     * The page currently on screen. It is null until the first showPage call.
     */
    View currentView;
    RelativeLayout container;
    StatusListener listener;
    /**
     * Maps the dialog's logical keys to resource ids. Keys that are not present read as 0.
     */
    SparseIntArray resIdMap;

    SdkConfig sdkConfig;
    /**
     * Starts at 0, which matches no page constant. showPage treats 0 as "nothing shown yet", and
     * onBackPressed falls into its default branch for it.
     */
    private int pageState;
    /**
     * Created on the first code request from the phone page and unregistered in
     * onDetachedFromWindow. The null check makes sure it is registered only once per attachment.
     */
    private SmsCodeReceiver smsReceiver;
    /**
     * Captured when a code is requested. The submit step checks this saved value, not the current
     * text in the field.
     */
    private String phone;
    /**
     * Created lazily on the first code request. dismiss() nulls it, which resets retryCount to 1
     * on the next request.
     */
    Handler countdownHandler;
    /**
     * Multiplies the 30 s wait. It increases by one after each code request.
     */
    private int retryCount;
    /**
     * Wall-clock time in milliseconds at which a new code may be requested. It starts at 0, so the
     * first request always goes through.
     */
    long countdownEnd;
    /**
     * The send button's text before the countdown began. CountdownCallback appends the remaining
     * seconds to it and restores it at the end.
     */
    String countdownLabel;
    /**
     * The last button1 view clicked. On the phone page this is the send-code button that the
     * countdown updates.
     */
    TextView sendCodeButton;

    /**
     * Sets up the window, inflates and wires all four pages, loads the animations and then shows
     * the login page without animation. pageViews has to be filled before showPage is called.
     */
    public AccountLoginDialog(Context context, int themeResId, final SdkConfig sdkConfig, final SparseIntArray resIdMap,
            final StatusListener listener) {
        super(context, themeResId);
        this.resIdMap = resIdMap;
        this.sdkConfig = sdkConfig;
        this.listener = listener;

        final Window window = getWindow();
        final WindowManager.LayoutParams layoutParams = window.getAttributes();
        context.getResources().getDisplayMetrics();
        // The FLAG_DIM_BEHIND flag added below makes the content behind the dialog dim by 40%.
        layoutParams.dimAmount = 0.4F;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        // Color.alpha(0xFF) shifts out all 32 bits and gives 0, so the window background is a
        // fully transparent color.
        window.setBackgroundDrawable(new ColorDrawable(Color.alpha(0xFF)));
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        window.setLayout(-1, -2);
        window.setAttributes(layoutParams);

        container = new RelativeLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        container.setLayoutParams(params);

        final LayoutInflater layoutInflater = getLayoutInflater();
        // Passing false with the container as parent lets the layout params resolve without
        // attaching the view. showPage adds each view to the container only when it is first
        // shown.
        loginView = layoutInflater.inflate(getResId(PAGE_LOGIN), container, Boolean.FALSE);

        final int resId_link = getResId(4108);
        TextView aTextView = (TextView) loginView.findViewById(resId_link);
        String text = aTextView.getText().toString();
        // Covers the whole non-empty text with one LinkSpan. Empty text is left as it is.
        if (!TextUtils.isEmpty(text)) {
            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(new LinkSpan(this), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            aTextView.setText(spannableString);
        }

        final int resId_back = getResId(4103);
        // setClickListeners skips ids that are not found on this page, so optional buttons can be
        // missing from the layout.
        setClickListeners(loginView, android.R.id.button1, android.R.id.button2, resId_link,
                getResId(4104), getResId(4112), getResId(4113),
                getResId(4114));

        // The third-party button for key 1 (id 4113) and for key 2 (id 4112) is hidden when that
        // key is empty. onClick maps 4113 to onStatusChanged(6, 1) and 4112 to onStatusChanged(6,
        // 2).
        if (TextUtils.isEmpty(sdkConfig.getThirdKey(1))) {
            loginView.findViewById(getResId(4113)).setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(sdkConfig.getThirdKey(2))) {
            loginView.findViewById(getResId(4112)).setVisibility(View.GONE);
        }
        chooseView = layoutInflater.inflate(getResId(PAGE_LOGIN_CHOOSE), container, Boolean.FALSE);
        setContentView(container);
        TextView buttonVerifyCodeChoose = (TextView) chooseView.findViewById(android.R.id.button2);
        String buttonVerifyCodeChooseOriginText = buttonVerifyCodeChoose.getText().toString();
        // Passes CoreUtils.highlight the text from the first "(" to the end as the only term, with
        // a fixed color. For example, "Login (free)" gives "(free)". Text without "(" keeps its
        // original value.
        if (buttonVerifyCodeChooseOriginText.contains("(")) {
            CharSequence spannableString = CoreUtils.highlight(buttonVerifyCodeChooseOriginText, Color.rgb(236, 128, 96),
                    new String[] { buttonVerifyCodeChooseOriginText.substring(buttonVerifyCodeChooseOriginText
                            .indexOf("(")) });
            buttonVerifyCodeChoose.setText(spannableString);
        }

        // button3 appears only on the choose page, and onClick always sends it to the password
        // page.
        setClickListeners(chooseView, android.R.id.button1, android.R.id.button2, android.R.id.button3, resId_back);

        phoneView = layoutInflater.inflate(getResId(PAGE_LOGIN_PHONE), container, Boolean.FALSE);
        setClickListeners(phoneView, android.R.id.button1, android.R.id.button2, resId_back);

        passwordView = layoutInflater.inflate(getResId(PAGE_LOGIN_PASSWORD), container, Boolean.FALSE);
        setClickListeners(passwordView, android.R.id.button1, resId_back);

        enterRightAnim = loadAnimation("gx_an_push_right_in");
        exitRightAnim = loadAnimation("gx_an_push_right_out");

        enterLeftAnim = loadAnimation("gx_an_push_left_in");
        exitLeftAnim = loadAnimation("gx_an_push_left_out");

        // The initial capacity of 3 is only a hint. The SparseArray grows to hold all four pages.
        pageViews = new SparseArray<View>(3);
        pageViews.put(PAGE_LOGIN, loginView);
        pageViews.put(PAGE_LOGIN_CHOOSE, chooseView);
        pageViews.put(PAGE_LOGIN_PHONE, phoneView);
        pageViews.put(PAGE_LOGIN_PASSWORD, passwordView);
        // pageState is still 0 here, so showPage only makes the login view visible and skips the
        // animations.
        showPage(PAGE_LOGIN);

        setCanceledOnTouchOutside(Boolean.FALSE);
    }

    /**
     * Looks up an anim resource by name in the host package. An unknown name gives id 0, and
     * AnimationUtils then throws Resources.NotFoundException.
     */
    private Animation loadAnimation(String animationName) {
        Context context = getContext();
        Resources resources = context.getResources();
        int animationResId = resources.getIdentifier(animationName, "anim", context.getPackageName());
        return AnimationUtils.loadAnimation(getContext(), animationResId);
    }

    // Intentionally empty.
    protected static void noOp() {
    }

    /**
     * Updates currentView and pageState before animating, so any click handled during the slide
     * already sees the new page. Showing the current page again animates it against itself.
     */
    private void showPage(int pageId) {
        final View fromView = currentView;
        final View toView = pageViews.get(pageId);
        currentView = toView;
        final int newState = pageId;
        final int oldState = pageState;
        pageState = newState;
        // Views are added lazily and never removed, so the container keeps every page that has
        // been shown. Visibility and animations decide which one is seen.
        if (toView != null && toView.getParent() == null) {
            container.addView(toView);
        }
        // On the first call there is no previous page to slide out, so the target is just shown.
        if (oldState == 0) {
            toView.setVisibility(View.VISIBLE);
            return;
        }
        if (fromView != null && toView != null) {
            // Moving to a higher page id, for example login 0x1000 to choose 0x1001, slides the
            // old page out with push_right_out and the new one in with push_right_in. Moving to a
            // lower id uses the left animations.
            boolean isLeftFromRight = newState > oldState;
            Animation enterAnim = exitRightAnim;
            Animation exitAnim = enterRightAnim;
            if (!isLeftFromRight) {
                enterAnim = exitLeftAnim;
                exitAnim = enterLeftAnim;
            }
            // Raises the incoming page above the outgoing one so it draws on top during the
            // overlap. Each view then gets its own VisibilityAnimationListener, with 2 for the
            // outgoing view and 1 for the incoming one.
            toView.bringToFront();
            enterAnim.setAnimationListener(new VisibilityAnimationListener(fromView, 2));
            exitAnim.setAnimationListener(new VisibilityAnimationListener(toView, 1));
            fromView.startAnimation(enterAnim);
            toView.startAnimation(exitAnim);
        }
    }

    /**
     * Filled in the constructor with all four page ids. It is cleared by releaseViews.
     */
    final SparseArray<View> pageViews; // pageId -> view

    /**
     * The cast throws ClassCastException if the id resolves to a view that is not an EditText.
     */
    private static String readText(View inputView) {
        return ((EditText) inputView).getText().toString();
    }

    /**
     * Stores the account in sdkConfig under key 2 and overwrites both login fields. A third-party
     * account shows its openId and one fixed mask, and any other account shows its name and a
     * longer mask.
     */
    public final void fillAccount(final Account account) {
        sdkConfig.put(2, account);
        if (account.getThird() != null) {
            setAccountText(account.getThird().openId, Boolean.TRUE);
            setPasswordText("######", Boolean.TRUE);
        } else {
            setAccountText(account.getName(), Boolean.TRUE);
            setPasswordText("*********", Boolean.TRUE);
        }
    }

    /**
     * With override false, text the user has already typed is kept and only an empty field is
     * filled.
     */
    private void setAccountText(String accountText, boolean override) {
        EditText accountEditText = (EditText) loginView.findViewById(getResId(4106));
        String text = accountEditText.getText().toString();
        if (override || TextUtils.isEmpty(text)) {
            accountEditText.setText(accountText);
        }
    }

    // Maps a logical key to the host app's resource id.
    private int getResId(int resCode) {
        // SparseIntArray.get returns 0 for a missing key, and callers pass that 0 straight to
        // findViewById or inflate.
        return resIdMap.get(resCode);
    }

    /**
     * Does not overwrite an account the user has already entered, because override is false.
     */
    public final void setPhoneText(String phoneNumber) {
        setAccountText(phoneNumber, Boolean.FALSE);
    }

    private void showToast(CharSequence text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Releasing the receiver here pairs with its lazy registration. Clearing the field lets the
     * next code request register a new one.
     */
    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.i("kbw", "onDetachedFromWindow");
        if (smsReceiver != null) {
            getContext().unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    /**
     * Login is the root page, so the normal back handling runs there. Choose returns to login.
     * Phone, password and the initial state 0 all return to choose.
     */
    @Override
    public final void onBackPressed() {
        hideKeyboard();
        switch (pageState) {
            case PAGE_LOGIN: {
                super.onBackPressed();
                break;
            }
            case PAGE_LOGIN_CHOOSE: {
                showPage(PAGE_LOGIN);
                break;
            }
            default: {
                showPage(PAGE_LOGIN_CHOOSE);
                break;
            }
        }
    }

    /**
     * Picks the phone page when flag 16 is set, and the password page otherwise, before the window
     * is shown.
     */
    public final void showLoginPage() {
        if (sdkConfig.hasFlag2(16)) {
            showPage(PAGE_LOGIN_PHONE);
        } else {
            showPage(PAGE_LOGIN_PASSWORD);
        }
        show();
    }

    private void showPasswordPage() {
        showPage(PAGE_LOGIN_PASSWORD);
    }

    /**
     * Runs the same per-page steps as onClick's button1 branch, but uses early breaks. It has no
     * click debounce and does not update sendCodeButton, so sendCodeButton has to have been set
     * already by a click.
     */
    private void onPrimaryButton() {
        View inputView;
        String username;
        switch (pageState) {
            case PAGE_LOGIN:
                showPage(PAGE_LOGIN_CHOOSE);
                break;
            case PAGE_LOGIN_CHOOSE:
                hide();
                if (listener != null) {
                    listener.onStatusChanged(1, 2, null, null);
                }
                break;
            case PAGE_LOGIN_PHONE: {
                inputView = findAccountInput(phoneView);
                phone = readText(inputView);
                if (TextUtils.isEmpty(phone)) {
                    inputView.requestFocus();
                    showStringByName("gx_hint_input_phone");
                    break;
                }
                if (smsReceiver == null) {
                    TextView verifyCodeTextView = findPasswordInput(phoneView);
                    smsReceiver = new SmsCodeReceiver(verifyCodeTextView);
                    IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
                    filter.setPriority(0x7FFFFFFF);
                    getContext().registerReceiver(smsReceiver, filter);
                }
                if (countdownHandler == null) {
                    retryCount = 1;
                    countdownHandler = new Handler(new CountdownCallback(this));
                    countdownLabel = sendCodeButton.getText().toString();
                }
                if (countdownEnd < System.currentTimeMillis()) {
                    if (listener != null) {
                        listener.onStatusChanged(3, 0, phone, null);
                    }
                    // Each request waits longer: retryCount 1 gives now + 30000 ms, the next
                    // request 60000 ms, then 90000 ms. The handler is cleared and ticked at once
                    // so the label updates right away.
                    countdownEnd = System.currentTimeMillis() + retryCount * 30000;
                    sendCodeButton.setEnabled(Boolean.FALSE);
                    countdownHandler.removeCallbacksAndMessages(null);
                    countdownHandler.sendEmptyMessage(0);
                    retryCount++;
                }
                break;
            }
            case PAGE_LOGIN_PASSWORD: {
                inputView = findAccountInput(passwordView);
                username = readText(inputView);
                // A username needs at least 6 characters and a non-digit first character. The
                // password needs at least 6 characters.
                if (TextUtils.isEmpty(username) || username.length() < 6 || !startsWithLetter(username)) {
                    showToast("请输入6~20位以字母开头的账号");
                    inputView.requestFocus();
                    break;
                }
                View passwordInput = findPasswordInput(passwordView);
                String password = readText(passwordInput);
                if (TextUtils.isEmpty(password) || password.length() < 6) {
                    showToast("请输入6~20位密码");
                    passwordInput.requestFocus();
                    break;
                }
                if (listener != null) {
                    listener.onStatusChanged(1, 3, username, password);
                }
                hide();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Runs the same per-page steps as onClick's button2 branch, but without the click debounce.
     */
    private void onSecondaryButton() {
        switch (pageState) {
            case PAGE_LOGIN: {
                EditText accountInput = (EditText) loginView.findViewById(getResId(4106));
                String text = accountInput.getText().toString();
                if (TextUtils.isEmpty(text) || text.length() < 4) {
                    showToast("请输入账号");
                    accountInput.requestFocus();
                    break;
                }
                EditText password = (EditText) loginView.findViewById(getResId(4107));
                String passwordText = password.getText().toString();
                if (TextUtils.isEmpty(passwordText) || passwordText.length() < 6) {
                    showToast("请输入密码");
                    password.requestFocus();
                    break;
                }
                if (listener != null) {
                    listener.onStatusChanged(2, 0, text, passwordText);
                }
                hide();
                break;
            }
            case PAGE_LOGIN_CHOOSE:
                showPage(PAGE_LOGIN_PHONE);
                break;
            case PAGE_LOGIN_PHONE: {
                View inputView = findPasswordInput(phoneView);
                String code = readText(inputView);
                if (TextUtils.isEmpty(code)) {
                    showStringByName("gx_hint_input_code");
                    inputView.requestFocus();
                    break;
                }
                String text = phone;
                // The phone saved at send time must have at least 11 characters and start with
                // "1". For example, "12345678901" passes and "2345678901" fails. If no code was
                // ever requested, phone is null and the check fails.
                if (TextUtils.isEmpty(text) || text.length() < 11 || !text.startsWith("1")) {
                    showStringByName("gx_hint_input_phone");
                    inputView.requestFocus();
                    break;
                }
                if (listener != null) {
                    listener.onStatusChanged(1, 1, text, code);
                }
                hide();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Only rejects the digits 0 to 9, so a leading symbol or underscore also counts as a letter
     * here. The caller must rule out an empty string first.
     */
    private static boolean startsWithLetter(String username) {
        char firstChar = username.charAt(0);
        return !(firstChar >= '0' && firstChar <= '9');
    }

    /**
     * Any exception from the input method service is swallowed, so a failure to hide the keyboard
     * never stops click or back handling.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * Routes clicks by view id first and then by pageState. The keyboard is hidden on every click,
     * even ones the debounce ignores.
     */
    @Override
    public final void onClick(View buttonView) {
        View inputView;
        String username;
        String text;
        hideKeyboard();
        // For example, a click at t=1000 is accepted, a click at t=1300 is ignored, and a click at
        // t=1500 is accepted again.
        if (System.currentTimeMillis() - lastClickTime >= 500) {
            lastClickTime = System.currentTimeMillis();
            int buttonViewId = buttonView.getId();
            switch (buttonViewId) {
                case android.R.id.button1: {
                    // sendCodeButton has to be set before the phone branch reads its text and
                    // disables it. That branch uses it right away.
                    if (TextView.class.isInstance(buttonView)) {
                        sendCodeButton = (TextView) buttonView;
                    }
                    switch (pageState) {
                        case PAGE_LOGIN:
                            showPage(PAGE_LOGIN_CHOOSE);
                            break;
                        case PAGE_LOGIN_CHOOSE:
                            hide();
                            if (listener != null) {
                                listener.onStatusChanged(1, 2, null, null);
                            }
                            break;
                        case PAGE_LOGIN_PHONE: {
                            inputView = findAccountInput(phoneView);
                            phone = readText(inputView);
                            if (TextUtils.isEmpty(phone)) {
                                inputView.requestFocus();
                                showStringByName("gx_hint_input_phone");
                            } else {
                                if (smsReceiver == null) {
                                    TextView verifyCodeTextView = findPasswordInput(phoneView);
                                    smsReceiver = new SmsCodeReceiver(verifyCodeTextView);
                                    IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
                                    filter.setPriority(0x7FFFFFFF);
                                    getContext().registerReceiver(smsReceiver, filter);
                                }
                                if (countdownHandler == null) {
                                    retryCount = 1;
                                    countdownHandler = new Handler(new CountdownCallback(this));

                                    countdownLabel = sendCodeButton.getText().toString();
                                }
                                // While the countdown is still running, a repeat click does
                                // nothing: no new request and no timer reset.
                                if (countdownEnd < System.currentTimeMillis()) {
                                    if (listener != null) {
                                        listener.onStatusChanged(3, 0, phone, null);
                                    }
                                    countdownEnd = retryCount * 30000 + System.currentTimeMillis();
                                    sendCodeButton.setEnabled(Boolean.FALSE);
                                    countdownHandler.removeCallbacksAndMessages(null);
                                    countdownHandler.sendEmptyMessage(0);
                                    retryCount++;
                                }
                            }
                            break;
                        }
                        case PAGE_LOGIN_PASSWORD:
                            inputView = findAccountInput(passwordView);
                            username = readText(inputView);
                            if (TextUtils.isEmpty(username) || username.length() < 6
                                    || !startsWithLetter(username)) {
                                showToast("请输入6~20位以字母开头的账号");
                                inputView.requestFocus();
                            } else {
                                inputView = findPasswordInput(passwordView);
                                String password = readText(inputView);
                                if (TextUtils.isEmpty(password) || password.length() < 6) {
                                    showToast("请输入6~20位密码");
                                    inputView.requestFocus();
                                } else {
                                    if (listener != null) {
                                        listener.onStatusChanged(1, 3, username, password);
                                    }
                                    hide();
                                }
                            }
                            break;
                    }
                    break;
                }
                case android.R.id.button2: {
                    switch (pageState) {
                        case PAGE_LOGIN: {
                            EditText username1 = (EditText) loginView.findViewById(getResId(4106));
                            text = username1.getText().toString();
                            if (TextUtils.isEmpty(text) || text.length() < 4) {
                                showToast("请输入账号");
                                username1.requestFocus();
                                break;
                            }
                            EditText password = (EditText) loginView.findViewById(getResId(4107));
                            String passwordText = password.getText().toString();
                            if (TextUtils.isEmpty(passwordText) || passwordText.length() < 6) {
                                showToast("请输入密码");
                                password.requestFocus();
                                break;
                            } else {
                                if (listener != null) {
                                    listener.onStatusChanged(2, 0, text, passwordText);
                                }
                            }
                            hide();
                            break;
                        }
                        case PAGE_LOGIN_CHOOSE:
                            showPage(PAGE_LOGIN_PHONE);
                            break;
                        case PAGE_LOGIN_PHONE: {
                            inputView = findPasswordInput(phoneView);
                            username = readText(inputView);
                            if (TextUtils.isEmpty(username)) {
                                showStringByName("gx_hint_input_code");
                                inputView.requestFocus();
                                break;
                            }
                            text = phone;
                            if (TextUtils.isEmpty(text) || text.length() < 11 || !text.startsWith("1")) {
                                showStringByName("gx_hint_input_phone");
                                inputView.requestFocus();
                            } else {
                                if (listener != null) {
                                    listener.onStatusChanged(1, 1, text, username);
                                }
                                hide();
                            }
                            break;
                        }
                    }
                    break;
                }
                case android.R.id.button3: {
                    showPage(PAGE_LOGIN_PASSWORD);
                    break;
                }
                default: {
                    // Ids that are not fixed are compared against resIdMap values. Both back ids
                    // behave exactly like the hardware back key.
                    if (getResId(4103) == buttonViewId) {
                        onBackPressed();
                    } else if (buttonViewId == getResId(4104)) {
                        onBackPressed();
                    } else if (buttonViewId == getResId(4108)) {
                        AccountManagerActivity.start(getContext(), 4, sdkConfig);
                    } else if (buttonViewId == getResId(4112)) {
                        // The listener is used here without a null check, unlike the other
                        // branches.
                        listener.onStatusChanged(6, 2, "", null);
                    } else if (buttonViewId == getResId(4113)) {
                        listener.onStatusChanged(6, 1, "", null);
                    } else if (buttonViewId == getResId(4114)) {
                        // The AccountListLoader is created with this dialog and the reference is
                        // not kept.
                        new AccountListLoader(getContext(), this);
                    }
                    break;
                }
            }
        }
    }

    /**
     * The generic return type lets callers assign the result to EditText or TextView without a
     * cast.
     */
    private <E extends View> E findAccountInput(View dialogView) {
        return dialogView.findViewById(getResId(4106));
    }

    private <E extends View> E findPasswordInput(View dialogView) {
        return dialogView.findViewById(getResId(4107));
    }

    /**
     * Covers the given view's whole text with a LinkSpan, the same way the constructor does for
     * the link text on the login page.
     */
    private void linkifyText(int textViewResId) {
        TextView textView = (TextView) loginView.findViewById(textViewResId);
        String text = textView.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(new LinkSpan(this), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
        }
    }

    /**
     * With shouldOverride false, a password the user has already typed is kept.
     */
    public final void setPasswordText(String password, boolean shouldOverride) {
        EditText passwordEditText = (EditText) loginView.findViewById(getResId(4107));
        String text = passwordEditText.getText().toString();
        if (shouldOverride || TextUtils.isEmpty(text)) {
            passwordEditText.setText(password);
        }
    }

    /**
     * Only views found inside containerView get this dialog as their listener. Ids that are
     * missing, including 0 from an unmapped key, are skipped.
     */
    private void setClickListeners(View containerView, int... viewResIds) {
        for (int viewResId : viewResIds) {
            View view = containerView.findViewById(viewResId);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    private void showToastRes(int stringResId) {
        Toast.makeText(getContext(), stringResId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Looks up a string resource by name in the host package. An unknown name returns 0.
     */
    private int getStringResId(String stringName) {
        Context context = getContext();
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        return resources.getIdentifier(stringName, "string", packageName);
    }

    /**
     * Toasts a string looked up by name, so the text comes from the host app's resources.
     */
    private void showStringByName(String stringName) {
        showToastRes(getStringResId(stringName));
    }

    /**
     * After this runs, sdkConfig, the views, the listener and resIdMap are null, so page actions
     * and lookups on this dialog would fail.
     */
    private void releaseViews() {
        sdkConfig = null;
        loginView = null;
        chooseView = null;
        phoneView = null;
        passwordView = null;
        currentView = null;
        container = null;
        pageViews.clear();
        listener = null;
        resIdMap = null;
    }

    /**
     * Highlights the part of the choose page's button2 text from its first "(" onward, as the
     * constructor does.
     */
    private void linkifyChooseText() {
        TextView buttonVerifyCodeChoose = (TextView) chooseView.findViewById(android.R.id.button2);
        String buttonVerifyCodeChooseOriginText = buttonVerifyCodeChoose.getText().toString();
        if (buttonVerifyCodeChooseOriginText.contains("(")) {
            CharSequence spannableString = CoreUtils.highlight(buttonVerifyCodeChooseOriginText, Color.rgb(236, 128, 96),
                    new String[] { buttonVerifyCodeChooseOriginText.substring(buttonVerifyCodeChooseOriginText
                            .indexOf("(")) });
            buttonVerifyCodeChoose.setText(spannableString);
        }
    }

    /**
     * Records that the dialog was shown, so a later dismiss() reports false to
     * onVisibilityChanged.
     */
    @Override
    public final void show() {
        showing = Boolean.TRUE;
        super.show();
    }

    /**
     * Clears showing before dismissing, so onVisibilityChanged receives true.
     */
    public final void dismissWithoutCallback() {
        showing = Boolean.FALSE;
        dismiss();
    }

    /**
     * Always reports visibility to the listener. It then stops any countdown ticks and drops the
     * handler, so the next code request starts again at a 30 s wait.
     */
    @Override
    public final void dismiss() {
        super.dismiss();
        if (listener != null) {
            listener.onVisibilityChanged(!showing);
        }
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
            countdownHandler = null;
        }
    }

    /**
     * Static entry point that lets other classes in the package call releaseViews on a dialog.
     */
    static void access$4200(AccountLoginDialog dialog) {
        dialog.releaseViews();
    }
}
