/*
 * Shows a full-height recharge dialog where the user picks a payment channel, then an amount from
 * a list, a custom input, or a prepaid card with number and password, and confirms; the charge
 * itself is handed to PayController. loadChannels builds the channel entries and starts a
 * GoodsLoader on a new thread, while the Handler's messages add channel views to
 * cardListContainer, select the first one and scroll the list. Clicking a channel view passes its
 * tag to setChargeMode, which refills the shared GoodsAdapter and sets its selectionFlags.
 * onItemClick then updates the adapter's selection and the bonus text, and the confirm branch of
 * onClick reads selectionFlags to choose the controller call. onDismiss notifies the controller
 * and sets the controller, adapter, handler and most views to null.
 */
package talrinex.android.sdk.pay;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.z.core.CoreUtils;
import talrinex.android.sdk.account.ui.SelectionClickListener;
import talrinex.android.sdk.pay2.PayChannelRegistry;
import talrinex.android.sdk.pay2.PayFlags;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值首页的Dialog。
 */
public final class ChargeDialog extends Dialog implements DialogInterface.OnDismissListener, Handler.Callback,
        View.OnClickListener, View.OnFocusChangeListener, Animation.AnimationListener,
        AdapterView.OnItemClickListener, ChargeListener, PayFlags {

    /**
     * pageState takes STATE_MAIN or STATE_CARDS and tracks which of the two in-dialog pages is in
     * front; the animation callbacks and onBackPressed read it.
     */
    private static final int STATE_MAIN = 1;
    private static final int STATE_CARDS = 2;
    /**
     * PAGE_* are the modes passed to showPage and are kept in pageType; they are separate from the
     * STATE_* page values.
     */
    private static final int PAGE_AMOUNT = 1;
    private static final int PAGE_CARDS = 2;
    private static final int PAGE_CARD_FORM = 3;
    /**
     * Clicks that arrive less than this many milliseconds after the previous accepted click are
     * ignored by onClick.
     */
    private static final int CLICK_INTERVAL_MS = 80;
    static final int DEFAULT_TEXT_COLOR = Color.rgb(99, 98, 103);

    /**
     * Package-visible so helper classes created with this dialog can reach the controller; it
     * becomes null in onDismiss.
     */
    PayController controller;
    private CardFormHelper cardFormHelper;
    // 自定义金额输入框是否处于激活状态
    private boolean customAmountActive;
    private ListView amountList;
    GoodsAdapter adapter;

    LinearLayout cardListContainer;
    private EditText cardNumberInput;
    private EditText passwordInput;

    private TextView headerText;
    private View amountPanel;
    private View cardInputPanel;

    Handler handler;
    // 渠道列表中每一项的宽度，为0时才加载渠道
    int columnWidth;
    /**
     * 当前显示的是主页面还是卡片页面
     */
    private int pageState;
    private int pageType;
    SelectionClickListener accountHelper;
    private Animation fadeInAnimation;
    private long lastClickTime = 0;
    private EditText customAmountInput;
    private TextWatcher amountWatcher;

    private View titleBar;
    private TextView titleText;
    private View closeButton;
    private TextView messageView;
    private View progressView;
    private Animation slideInAnimation;
    /**
     * 用于显示充值中
     */
    private View waitingView;

    private View waitingBgView;
    /**
     * Holds the channel code last passed to setChargeMode.
     */
    private int selectedChannel = 0;

    /**
     * Uses the Holo light theme without action bar from API 13 on, and the plain light no-title
     * theme below that.
     */
    private ChargeDialog(Context ctx, PayController payController) {
        this(ctx,
                payController,
                Build.VERSION.SDK_INT >= 13 ? android.R.style.Theme_Holo_Light_NoActionBar
                        : android.R.style.Theme_Light_NoTitleBar);
    }

    public ChargeDialog(Context ctx, PayController payController, int theme) {
        super(ctx, theme);
        setOnDismissListener(this);
        controller = payController;
        pageState = STATE_MAIN;

        Window dw = getWindow();
        WindowManager.LayoutParams dlp = dw.getAttributes();
        Resources res = ctx.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        // Sets the window to the full screen height, dims what is behind by 0.4, and keeps the
        // soft keyboard hidden at start while letting the window resize when it does appear.
        dlp.height = dm.heightPixels;
        dlp.dimAmount = .4f;
        dlp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        dw.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dw.setAttributes(dlp);

        // The layout and most view ids come from controller.getResourceId, so the numbers passed
        // here and below are keys for that lookup and not Android ids.
        setContentView(payController.getResourceId(34));

        findTypedView(13).setOnClickListener(this);
        findTypedView(14).setOnClickListener(this);

        final View cardPage = findTypedView(35);
        cardPage.findViewById(payController.getResourceId(13)).setOnClickListener(this);

        final View mainPage = findTypedView(1);
        mainPage.findViewById(android.R.id.button2).setOnClickListener(this);
        amountList = (ListView) mainPage.findViewById(android.R.id.list);

        View header = getLayoutInflater().inflate(payController.getResourceId(39),
                amountList, Boolean.FALSE);
        headerText = (TextView) header.findViewById(android.R.id.text2);

        View footer = getLayoutInflater().inflate(payController.getResourceId(41),
                amountList, Boolean.FALSE);
        // Header and footer are added before setAdapter, because ListView on older Android
        // versions rejects addHeaderView or addFooterView after an adapter is set. Because of the
        // header, list positions are shifted by one in onItemClick.
        amountList.addHeaderView(header);
        amountList.setOnItemClickListener(this);
        amountList.addFooterView(footer);
        // The card-number and password panel, the amount panel and the custom amount field all
        // live in the footer, so showing or hiding them changes the bottom of the list.
        cardInputPanel = footer.findViewById(payController.getResourceId(10));
        amountPanel = footer.findViewById(payController.getResourceId(15));
        customAmountInput = (EditText) footer.findViewById(payController.getResourceId(9));

        cardNumberInput = (EditText) footer.findViewById(payController.getResourceId(11));
        passwordInput = (EditText) footer.findViewById(payController.getResourceId(12));
        customAmountInput.setOnFocusChangeListener(this);
        // The watcher is kept in a field so that onDismiss can remove the same instance from
        // customAmountInput.
        amountWatcher = new AmountWatcher(this);
        customAmountInput.addTextChangedListener(amountWatcher);

        cardListContainer = (LinearLayout) header.findViewById(payController.getResourceId(32));
        adapter = new GoodsAdapter(getLayoutInflater(), payController.getResourceId(36),
                payController.getResourceId(37));
        // The fade-in animation resource is found by name in the host package; getIdentifier
        // returns 0 if it is not present.
        adapter.animationRes = res.getIdentifier("gx_an_fade_in", "anim", ctx.getPackageName());
        amountList.setAdapter(adapter);
        handler = new Handler(this);
        // accountHelper receives this dialog as its target, so the selection clicks it forwards,
        // including the ones from showPage and handleMessage, arrive in onClick.
        if (accountHelper == null) {
            accountHelper = new SelectionClickListener(this);
            accountHelper.setFastInterval();
            accountHelper.setBackgrounds(payController.getResourceId(42),
                    payController.getResourceId(43));
        }

        initTitleViews();
    }

    /**
     * 按渠道的盛米倍率显示本次充值所得盛米
     * 
     * @param amountPos
     *            金额
     * @param index
     *            渠道代码
     */
    private void showBonusHint(int amountPos, int index) {
        // The config stored under the given channel code supplies its bonus ratio at key 3; a
        // missing config falls back to a ratio of 100.
        com.z.core.DataItem good = controller.getConfig(index);
        setBonusText(amountPos, good == null ? 100 : ((Integer) good.get(3)).intValue());
    }

    /**
     * Static entry that forwards to showBonusHint: the amount is shown as the recharge amount, and
     * flags is the channel code whose ratio is used.
     */
    static void updateAmount(ChargeDialog dialog, int amount, int flags) {
        dialog.showBonusHint(amount, flags);
    }

    /**
     * Closes the dialog kept for reuse after a charge.
     */
    final void destroy() {
        if (isShowing()) {
            dismiss();
        }
    }

    // 响应不同Page的切换
    private void setChargeMode(Object mode) {
        // Every branch begins from a blank bonus hint, and only branches whose code is listed here
        // refill the adapter. An unknown code still updates selectedChannel and replays the layout
        // animation.
        final GoodsAdapter adapter = this.adapter;

        setBonusText(0, 0); // remove Hint

        final View inputPanel = cardInputPanel;
        final View footerAmount = amountPanel;
        selectedChannel = ((Integer) mode).intValue();
        adapter.setAnimate(Boolean.TRUE);
        switch (selectedChannel) {
        // Channels 1, 65536 and 1048576 share the same fixed amounts and show the custom-amount
        // footer. Only channels 65536 and 1048576 also store their config as selectedGoods, while
        // channel 1 leaves selectedGoods as it is.
        case 1:
            headerText.setText("请选择金额");
            adapter.clear();
            adapter.setAmounts(new int[] { 500, 200, 100, 50, 20, 10 });
            footerAmount.setVisibility(View.VISIBLE);
            inputPanel.setVisibility(View.GONE);
            adapter.selectionFlags = 1;
            adapter.notifyDataSetChanged();
            break;

        case 65536:
            headerText.setText("请选择金额");
            adapter.clear();
            adapter.selectedGoods = PayChannelRegistry.getByKey(controller.configs,
                    65536);
            adapter.setAmounts(new int[] { 500, 200, 100, 50, 20, 10 });
            footerAmount.setVisibility(View.VISIBLE);
            inputPanel.setVisibility(View.GONE);
            adapter.selectionFlags = 65536;
            adapter.notifyDataSetChanged();
            break;

        case 1048576:
            headerText.setText("请选择金额");
            adapter.clear();
            adapter.selectedGoods = PayChannelRegistry.getByKey(controller.configs,
                    1048576);
            adapter.setAmounts(new int[] { 500, 200, 100, 50, 20, 10 });
            footerAmount.setVisibility(View.VISIBLE);
            inputPanel.setVisibility(View.GONE);
            adapter.selectionFlags = 1048576;
            adapter.notifyDataSetChanged();
            break;

        // 524288 is the combined card entry created in loadChannels; it opens the list of
        // individual card types instead of amounts.
        case 524288:
            showCardList();
            break;

        case 262144:
            headerText.setText("请选择金额");
            adapter.clear();
            adapter.selectedGoods = PayChannelRegistry.getByKey(
                    controller.configs, 262144);
            // This channel offers only these small fixed amounts and hides both footer panels, so
            // no custom amount can be entered for it.
            adapter.setAmounts(new int[] {
                    8, 6, 4, 2
            });
            footerAmount.setVisibility(View.GONE);
            inputPanel.setVisibility(View.GONE);
            adapter.selectionFlags = 262144;
            adapter.notifyDataSetChanged();
            break;

        default:
            break;
        }

        // Replays the list's layout animation after each mode change so the new rows animate in.
        amountList.startLayoutAnimation();
    }

    /**
     * 显示充值返利数额
     * 
     * @param amount
     *            充值金额
     * @param ratio
     *            充值赠送盛米倍率
     */
    private void setBonusText(int amount, int ratio) {
        final TextView bonusView = (TextView) findViewById(android.R.id.button3);
        // The bonus is amount times ratio divided by 10, using integer division, with any ratio of
        // 0 or below treated as 100. For example, 50 at ratio 100 gives 500 and 5 at ratio 15
        // gives 7; only the number and unit are highlighted in the message.
        if (amount > 0) {
            String text = amount * (ratio <= 0 ? 100 : ratio) / 10 + "盛米";
            bonusView.setText(CoreUtils.highlight("本次充值您将获得" + text, -65536,
                    new String[] { text }));
        } else {
            bonusView.setText("本次充值您将获得0盛米");
        }
    }

    private void resetAmountWatcher() {
        amountWatcher = new AmountWatcher(this);
        customAmountInput.addTextChangedListener(amountWatcher);
    }

    /**
     * 提示输入金额
     * 
     * @param amount
     */
    private void promptAmount(int amount) {
        String prompt = "请选择金额";
        // An amount of 0 means the custom field is active but empty, so the user is asked to type
        // an amount and the field takes focus. Any other value, such as -1, means the user is
        // asked to pick an amount instead.
        if (amount == 0) {
            prompt = "请输入你需要充值的金额";
            customAmountInput.requestFocus();
        }
        controller.showToast(prompt);
    }

    private void setProgressVisible(boolean b) {
        progressView.setVisibility(b ? View.VISIBLE : View.GONE);
        if (b) {
            closeButton.setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("unchecked")
    private <E extends View> E findTypedView(int id) {
        return (E) findViewById(controller.getResourceId(id));
    }

    /**
     * Repeats the lazy setup from the constructor for the case where accountHelper is null.
     */
    private void ensureAccountHelper() {
        if (accountHelper == null) {
            accountHelper = new SelectionClickListener(this);
            accountHelper.setFastInterval();
            accountHelper.setBackgrounds(controller.getResourceId(42),
                    controller.getResourceId(43));
        }
    }

    private int getBonusRate(int code) {
        com.z.core.DataItem go = controller.getConfig(code);
        return go == null ? 100 : ((Integer) go.get(3)).intValue();
    }

    /**
     * 显示充值渠道列表
     */
    private void loadChannels() {
        // 大于0时不重新加载
        if (columnWidth == 0) {
            // Channels are listed in a fixed order (65536, 1, 262144, 1048576), and only the ones
            // with a config are kept.
            SparseArray<com.z.core.DataItem> configs = controller.configs;

            List<com.z.core.DataItem> configList = new ArrayList<com.z.core.DataItem>();
            final com.z.core.DataItem first = PayChannelRegistry.getByKey(configs, 65536);
            if (first != null) {
                configList.add(first);
            }
            final com.z.core.DataItem second = PayChannelRegistry.getByKey(configs, 1);
            if (second != null) {
                configList.add(second);
            }
            final com.z.core.DataItem sms = PayChannelRegistry.getByKey(configs, 262144);
            if (sms != null) {
                configList.add(sms);
            }
            final com.z.core.DataItem fourth = PayChannelRegistry.getByKey(configs, 1048576);
            if (fourth != null) {
                configList.add(fourth);
            }
            // 其余渠道都归入“充值卡”一项
            if (configs.size() > configList.size()) {
                com.z.core.SimpleDataItem other = new com.z.core.SimpleDataItem();
                other.put(1, "充值卡");
                other.put(4, "gx_pay_other");
                other.put(6, Integer.valueOf(524288));
                configList.add(other);
            }
            final com.z.core.DataItem[] channels = configList
                    .toArray(new com.z.core.DataItem[configList.size()]);

            final Resources res = getContext().getResources();
            final String pkgName = getContext().getPackageName();
            // With no channel at all, the spinner is hidden and a message that recharge is not
            // open yet is shown in place of the refresh text.
            if (channels.length > 0) {
                new Thread(new GoodsLoader(this, res, pkgName, channels)).start();
            } else {
                findViewById(android.R.id.progress).setVisibility(View.GONE);
                ((TextView) findViewById(res.getIdentifier("gx2_refersh", "id", pkgName)))
                        .setText("当前游戏还未开放充值");
            }
        }
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    private static void clearStatic() {
    }

    /**
     * Shows the main page with its progress spinner and the loading view, and hides the other
     * page; both showPage modes 1 and 2 use it while data is missing.
     */
    final void showLoading() {
        findTypedView(1).setVisibility(View.VISIBLE);
        findTypedView(29).setVisibility(View.GONE);
        findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
        findTypedView(30).setVisibility(View.VISIBLE);
    }

    /**
     * Marks the card page as current before the animations start, because onAnimationStart and
     * onAnimationEnd read pageState to decide which page to show or hide.
     */
    private void switchToNextPage() {
        pageState = STATE_CARDS;
        View outV = findTypedView(1);
        Context context = getContext();
        outV.startAnimation(AnimationUtils.loadAnimation(context,
                controller.getResourceId(49)));
        // The fade-in animation is created once with this dialog as listener. onBackPressed reuses
        // it, and that is only reached after this method has run, since only this method sets
        // STATE_CARDS.
        if (fadeInAnimation == null) {
            fadeInAnimation = AnimationUtils.loadAnimation(getContext(),
                    controller.getResourceId(48));
            fadeInAnimation.setAnimationListener(this);
        }
        View inV = findTypedView(29);
        inV.setVisibility(View.VISIBLE);
        inV.startAnimation(fadeInAnimation);
    }

    /**
     * Returns -1 when the custom field is inactive, 0 when it is active but empty, and otherwise
     * the typed value. The callers treat only values above 0 as an amount.
     */
    private int readCustomAmount() {
        int amount = -1;
        if (customAmountActive) {
            amount = 0;
            String value = customAmountInput.getText().toString();
            if (!TextUtils.isEmpty(value)) {
                amount = Integer.valueOf(value);
            }
        }
        return amount;
    }

    private void clearCustomAmount() {
        // Empties and unfocuses the custom field, hides its bar and closes the keyboard, so a
        // later list selection is not overridden by a typed amount.
        if (customAmountActive) {
            customAmountInput.setText("");
            customAmountActive = Boolean.FALSE;
            customAmountInput.clearFocus();
            View customBar = amountPanel.findViewById(controller.getResourceId(16));
            customBar.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    private void showCardList() {
        headerText.setText("请选择充值卡");
        adapter.clear();

        // apply goods to adapter
        final GoodsAdapter adapter = this.adapter;
        SparseArray<com.z.core.DataItem> configs = controller.configs;
        // Card types are collected in this fixed display order, and codes without a config are
        // skipped; the capacity of 13 matches the number of codes.
        List<com.z.core.DataItem> gl = new ArrayList<com.z.core.DataItem>(13);
        int[] ids = new int[] {
                4, 2, 8, 16, 32, 64, 256, 128, 512, 1024, 4096, 8192, 2048
        };
        for (int id : ids) {
            com.z.core.DataItem config = PayChannelRegistry.getByKey(configs, id);
            if (config != null) {
                gl.add(config);
            }
        }
        adapter.addAllGoods(gl.toArray(new com.z.core.DataItem[gl.size()]));
        // Clearing the selection flag leaves selectedGoods null, which onItemClick and the confirm
        // branch of onClick read as "no card type chosen yet".
        adapter.clearSelectionFlag();

        View footerAmount = amountPanel;
        footerAmount.setVisibility(View.GONE);
        View cardInputPanel = this.cardInputPanel;
        cardInputPanel.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    private void initTitleViews() {
        Context context = getContext();
        // Title-bar views are found by resource name rather than through controller.getResourceId.
        titleBar = findViewById(PayHelper.getResourceId(context, "gx_dialog_title", "id"));
        titleText = (TextView) titleBar.findViewById(android.R.id.title);
        closeButton = titleBar.findViewById(android.R.id.closeButton);
        progressView = titleBar.findViewById(android.R.id.progress);
        messageView = (TextView) titleBar.findViewById(android.R.id.message);
        waitingView = titleBar.findViewById(PayHelper.getResourceId(context, "gx2_waitting_charge",
                "id"));
        waitingBgView = titleBar.findViewById(PayHelper.getResourceId(context,
                "gx2_charge_waitting_bg", "id"));
        slideInAnimation = AnimationUtils.loadAnimation(context,
                controller.getResourceId(50));

        // The close button gets a separate listener, so clicking it does not pass through onClick
        // or its click throttle.
        closeButton.setOnClickListener(new CancelClickListener(this));
    }

    private static void clearStatic2() {
    }

    public static void init() {
    }

    /**
     * The dialog is shown first and only then filled, so views touched by the mode branches are
     * already on screen.
     */
    public final void showPage(int mode) {
        super.show();
        this.pageType = mode;
        switch (mode) {
        case PAGE_CARDS:
            // Without configs the dialog shows the loading state, asks the controller to fetch
            // them, and returns before any channel is loaded.
            if (controller.configs == null) {
                showLoading();
                controller.fetchConfigs();
                return;
            }
            loadChannels();
            findTypedView(1).setVisibility(View.VISIBLE);
            findTypedView(29).setVisibility(View.GONE);
            findTypedView(30).setVisibility(View.GONE);
            // Sends a click on one of the typed views through accountHelper, which forwards it to
            // onClick.
            this.accountHelper.onClick(findTypedView(3));
            break;

        case PAGE_AMOUNT:
            showLoading();
            break;

        case PAGE_CARD_FORM:
            findTypedView(1).setVisibility(View.GONE);
            findTypedView(29).setVisibility(View.VISIBLE);
            if (cardFormHelper == null) {
                cardFormHelper = new CardFormHelper(getContext(), findTypedView(35),
                        controller, getLayoutInflater());
            }
            cardFormHelper.show();
            break;

        // Mode 4 replaces the refresh text with a connection-failure prompt. The old text is
        // passed to RetryClickListener so it can be put back.
        case 4:
            final Resources res = getContext().getResources();
            final String pkgName = getContext().getPackageName();
            findViewById(android.R.id.progress).setVisibility(View.GONE);
            TextView refreshButton = ((TextView) findViewById(res.getIdentifier("gx2_refersh",
                    "id", pkgName)));
            String back = refreshButton.getText().toString();
            refreshButton.setText("哎呀没能连接上服务器,点击重试");
            refreshButton
                    .setOnClickListener(new RetryClickListener(this, refreshButton, back));
            break;

        default:
            break;
        }
    }

    public final void setMessage(CharSequence msg) {
        if (msg != null) {
            messageView.setText(msg);
        }
    }

    public final void setMessageWithProgress(CharSequence msg, boolean b) {
        setMessage(msg);
        // Showing progress also hides the close button, but hiding progress does not bring it
        // back; setCloseVisible must be called for that.
        progressView.setVisibility(b ? View.VISIBLE : View.GONE);
        if (b) {
            closeButton.setVisibility(View.GONE);
        }
    }

    public final void setTitle(String str) {
        if (str != null) {
            titleText.setText(str);
        }
    }

    public final void setCloseVisible(boolean b) {
        closeButton.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    public final void setWaitingBackground(int bg) {
        waitingView.setBackgroundColor(bg);
    }

    public final void setTitleBarVisible(boolean b) {
        // The slide-in animation runs only when the bar goes from not visible to visible, not when
        // it is already showing.
        if (titleBar.getVisibility() != View.VISIBLE && b) {
            titleBar.startAnimation(slideInAnimation);
        }
        titleBar.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * Messages are processed on the thread that created the handler in the constructor. Message 1
     * carries the view to add in msg.obj, message 2 selects the first channel, and message 3
     * scrolls to the last row.
     */
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            // 加入一个渠道项
            if (cardListContainer != null) {
                // Each channel view gets columnWidth as its width and the container's full height.
                cardListContainer.addView((View) msg.obj, new LinearLayout.LayoutParams(
                        columnWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            break;

        case 2:
            if (cardListContainer != null && cardListContainer.getChildCount() > 0) {
                // 设置选中第一项
                accountHelper.onClick(cardListContainer.getChildAt(0));
            }
            break;

        case 3:
            // 滚动到列表底部
            amountList.setSelection(amountList.getCount() - 1);
            break;

        default:
            break;
        }
        return true;
    }

    /**
     * When the card page has moved in, the main page is hidden and the card form helper is created
     * if needed and shown. When going back, only the card page is hidden.
     */
    public final void onAnimationEnd(Animation animation) {
        if (pageState == STATE_CARDS) {
            /* from main to card list */
            findTypedView(1).setVisibility(View.GONE);
        } else {
            /* from card list to main */
            findTypedView(29).setVisibility(View.GONE);
        }

        if (pageState == STATE_CARDS) {
            if (cardFormHelper == null) {
                cardFormHelper = new CardFormHelper(getContext(), findTypedView(35),
                        controller, getLayoutInflater());
            }
            cardFormHelper.show();
        }
    }

    public final void onAnimationRepeat(Animation animation) {
        // do nothing
    }

    /**
     * The incoming page is made visible as soon as its animation starts, so it is drawn during the
     * transition.
     */
    public final void onAnimationStart(Animation animation) {
        if (pageState == STATE_CARDS) {
            /* from main to card list */
            findTypedView(29).setVisibility(View.VISIBLE);
        } else {
            /* from card list to main */
            findTypedView(1).setVisibility(View.VISIBLE);
        }
    }

    /**
     * In card-form mode the default back handling applies; on the main page back closes the
     * dialog; on the card page back animates back to the main page.
     */
    public final void onBackPressed() {
        if (pageType == PAGE_CARD_FORM) {
            super.onBackPressed();
        } else if (pageState == STATE_MAIN) {
            dismiss();
        } else {
            pageState = STATE_MAIN;
            View outV = findTypedView(29);
            Context context = getContext();
            outV.startAnimation(AnimationUtils.loadAnimation(context,
                    controller.getResourceId(49)));
            findTypedView(1).startAnimation(fadeInAnimation);
        }
    }

    public final void onClick(View v) {

        // Both the check and the update use the current time, so rapid repeat clicks within
        // CLICK_INTERVAL_MS of an accepted one are dropped.
        if (System.currentTimeMillis() - lastClickTime < CLICK_INTERVAL_MS) return;
        lastClickTime = System.currentTimeMillis();
        int id = v.getId();
        if (id == android.R.id.button2) { // confirm
            // In card mode a card type has to be chosen before any amount check.
            if (adapter.isSelected(524288) && adapter.selectedGoods == null) {
                controller.showToast("请选择充值卡");
                return;
            }

            // selectionFlags was set by setChargeMode, by a card pick in onItemClick, or by
            // clearSelectionFlag, and it decides which controller call handles the charge.
            final int selectionFlag = adapter.selectionFlags;
            switch (selectionFlag) {
            case 262144: {
                if (adapter.selectedAmount > 0) {
                    controller.chargeWithSms(adapter.selectedAmount);
                } else {
                    controller.showToast("请选择金额");
                }
                return;
            }

            case 1: {
                int amount = readCustomAmount();
                // A typed amount above 0 takes priority over the list selection; for example,
                // typed 30 with 50 selected charges 30. If neither is above 0, the prompt depends
                // on whether the custom field is active.
                if (adapter.selectedAmount > 0 || amount > 0) {
                    controller.chargeWithMobile((amount > 0 ? amount : adapter.selectedAmount));
                } else {
                    promptAmount(amount);
                }
                return;
            }

            case 65536: {
                int amount = readCustomAmount();
                if (amount > 0 || adapter.selectedAmount > 0) {
                    controller.chargeWithAmount((amount > 0 ? amount : adapter.selectedAmount));
                } else {
                    promptAmount(amount);
                }
                return;
            }
            case 1048576: {
                int amount = readCustomAmount();
                if (adapter.selectedAmount > 0 || amount > 0) {
                    controller.requestOrderNumber((amount > 0 ? amount : adapter.selectedAmount));
                } else {
                    promptAmount(amount);
                }
                return;
            }

            case 524288: {
                if (0 < adapter.selectedAmount) {
                    String cardNumber = cardNumberInput.getText().toString();
                    String password = passwordInput.getText().toString();
                    // The CardType created when the card was picked checks the number and
                    // password, and its channelCode goes to chargeByCard with the selected face
                    // value.
                    CardType type = adapter.callback;
                    if (type.isValidInput(cardNumber, password)) {
                        controller.chargeByCard(type.channelCode, cardNumber, password,
                                adapter.selectedAmount);
                    } else {
                        controller.showToast("请正确输入卡号和密码");
                    }
                } else {
                    controller.showToast("请选择与卡面相符的金额");
                }
                return;
            }

            }

        } else if (id == controller.getResourceId(13)) {
            onBackPressed();

        } else if (id == controller.getResourceId(14)) {
            switchToNextPage();

        } else if (id == controller.getResourceId(28)) {
            // Asks the controller to retry its last state and then dismisses this dialog.
            controller.retryLastState();
            dismiss();

        } else {
            clearCustomAmount();
            // Any other clicked view is expected to carry an Integer channel code as its tag,
            // because setChargeMode casts the tag to Integer.
            final Object data = v.getTag();
            setChargeMode(data);
        }
    }

    public final void onDismiss(DialogInterface dialog) {
        Log.i("ChargeDialog", "charge dialog onDismiss");
        // The controller is notified before the fields are set to null, because these calls need
        // the controller reference.
        controller.releaseOrderTask();
        controller.onCancelled();

        controller = null;
        accountHelper = null;

        amountList = null;
        adapter = null;
        cardListContainer = null;
        // Pending handler messages are removed so that no queued message runs against the views
        // cleared here.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        headerText = null;
        amountPanel = null;
        cardInputPanel = null;
        // The watcher is removed from the field before both references are set to null.
        customAmountInput.removeTextChangedListener(amountWatcher);
        amountWatcher = null;
        customAmountInput = null;
        passwordInput = null;
        cardFormHelper = null;

    }

    /**
     * 自定义金额输入框获得焦点时，清除已选中的金额
     */
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Focusing the custom field clears the list selection, so the typed amount and a
            // selected row are never both in use. The field's bar is shown at the same time.
            customAmountActive = Boolean.TRUE;
            adapter.selectedAmount = 0;
            adapter.setAnimate(Boolean.FALSE.booleanValue());
            adapter.notifyDataSetChanged();
            amountPanel.findViewById(controller.getResourceId(16)).setVisibility(
                    View.VISIBLE);
        }
    }

    public final void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Position 0 is the list header added in the constructor, so 1 is subtracted to get the
        // adapter row.
        final int userPosition = position - 1;
        if (adapter.isHeader(userPosition)) {
            return;
        }

        adapter.setAnimate(Boolean.FALSE.booleanValue());
        if (adapter.isSelected(524288)) {
            // With no card type yet, the row is a card type. Its config's key 5 holds a class that
            // is created by reflection as the CardType, which provides the amounts. The picked
            // card stays as the first row.
            if (adapter.selectedGoods == null) {
                try {
                    adapter.setAnimate(Boolean.TRUE.booleanValue());
                    com.z.core.DataItem picked = (com.z.core.DataItem) adapter.goodsList.get(userPosition);
                    adapter.clear();
                    adapter.clearSelectionFlag();
                    adapter.selectedGoods = picked;
                    adapter.setHeaderText("请选择金额");
                    CardType callback = (CardType) ((Class) picked.get(5)).newInstance();
                    adapter.setAmounts(callback.amounts);
                    adapter.callback = callback;
                    adapter.addGoods(picked);
                    amountList.setScrollY(0);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                // Row 0 is the picked card itself; tapping it goes back to the full card list.
                if (0 == userPosition) {
                    adapter.setAnimate(Boolean.TRUE.booleanValue());
                    showCardList();
                    return;
                }
                // Amounts are read from two rows after the user position, so for example user
                // position 2 selects amounts[0].
                adapter.selectedAmount = adapter.amounts[userPosition - 2];
                setBonusText(adapter.selectedAmount, adapter.selectedGoods.getInt(3));
                adapter.notifyDataSetChanged();
                amountPanel.setVisibility(View.GONE);
                cardInputPanel.setVisibility(View.VISIBLE);
                cardNumberInput.setText("");
                CardType callback = adapter.callback;
                InputFilter[] numberFilters = new InputFilter[1];
                // The length limits and hints for the number and password fields come from the
                // chosen CardType, and both fields are emptied on each amount pick.
                InputFilter numberFilter = new InputFilter.LengthFilter(callback.maxNumberLength);
                numberFilters[0] = numberFilter;
                cardNumberInput.setFilters(numberFilters);
                InputFilter[] codeFilters = new InputFilter[1];
                InputFilter codeFilter = new InputFilter.LengthFilter(callback.maxCodeLength);
                passwordInput.setText("");
                codeFilters[0] = codeFilter;
                passwordInput.setFilters(codeFilters);
                if (callback.hasFixedNumberLength()) {
                    cardNumberInput.setHint(String.format("请输入位数为%d位的卡号",
                            callback.minNumberLength));
                } else {
                    cardNumberInput.setHint(String.format("请输入位数为%d - %d位的卡号",
                            callback.minNumberLength, callback.maxNumberLength));
                }
                if (callback.hasFixedCodeLength()) {
                    passwordInput.setHint(String.format("请输%d位密码", callback.minCodeLength));
                } else {
                    passwordInput.setHint(String.format("请输入%d - %d位密码", callback.minCodeLength,
                            callback.maxCodeLength));
                }

                // The scroll goes through the handler so it runs after the list has processed
                // notifyDataSetChanged and the footer has been resized.
                handler.obtainMessage(3).sendToTarget();
            }
        } else {
            // 进行普通的单选金额
            if (adapter.isSelected(1)) {
                clearCustomAmount();
                // In mobile mode, rows before the first header position (if any) are goods records and rows
                // after it are amounts.
                if (adapter.headers.size() > 0 && userPosition < adapter.headers.keyAt(0)) {
                    adapter.selectedGoods = (com.z.core.DataItem) adapter.goodsList.get(userPosition);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.selectAmount(userPosition);
                }
                // The hint uses the channel's config ratio, whereas the other modes below use key
                // 3 of selectedGoods, which must already be set.
                showBonusHint(adapter.selectedAmount, adapter.selectionFlags);
            } else {
                clearCustomAmount();
                adapter.selectAmount(userPosition);
                setBonusText(adapter.selectedAmount, adapter.selectedGoods.getInt(3));
            }
        }
    }

}
