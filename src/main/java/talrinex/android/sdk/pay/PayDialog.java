/*
 * Full-screen dialog that shows one purchase step at a time: insufficient balance, purchase
 * confirmation, SMS confirmation, a waiting screen or a result. Each show method hides the shared
 * views and fills in the title and message. The confirmation and result steps also record a state
 * number. That state goes to controller.handleClickAction unchanged from the action button, and
 * with bit 0x20000 set on dismissal. After dismissal every view field and the controller are null,
 * so the show methods must not be called again.
 */
package talrinex.android.sdk.pay;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.z.core.CoreUtils;

import talrinex.android.sdk.Order;

public final class PayDialog extends Dialog
	implements DialogInterface.OnDismissListener, View.OnClickListener, ChargeListener
{
	private PayController controller;
	private View backgroundView;
	private View contentView;
	private Button cancelButton;
	private Button confirmButton;
	/**
	 * 标题
	 */
	private TextView titleView;
	/**
	 * 显示购买信息内容
	 */
	private TextView messageView;
	/**
	 * 显示等待状态
	 */
	private View loadingView;
	/**
	 * 当前显示状态
	 */
	private int state;
	
	@SuppressWarnings("deprecation")
	public PayDialog(Context context, PayController controller) {
		// Uses a Holo full-screen theme on API 11 and later, and the older black full-screen theme
		// below that.
		super(context, Build.VERSION.SDK_INT >= 11 ? android.R.style.Theme_Holo_NoActionBar_Fullscreen : 
			android.R.style.Theme_Black_NoTitleBar_Fullscreen);

		setOnDismissListener(this);
		this.controller = controller;
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.height = context.getResources().getDisplayMetrics().heightPixels;
		lp.dimAmount = 0.4f;
		lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setGravity(Gravity.CENTER);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		// Color.alpha(255) takes the alpha byte of the int 255, which is 0, so the window
		// background is fully transparent.
		window.setBackgroundDrawable(new ColorDrawable(Color.alpha(255)));
		window.setAttributes(lp);
		window.setContentView(PayController.getResourceId(38));

		titleView = findView(21);
		messageView = findView(22);
		confirmButton = findView(25);
		cancelButton = findView(26);
		backgroundView = findView(27);
		loadingView = findView(23);
		// Any click that does not come from cancelButton dismisses the dialog, including a click
		// on this view.
		findView(28).setOnClickListener(this);
		contentView = findView(24);
	}
	
	private static void hideView(View view)
	{
		view.setVisibility(View.GONE);
	}
	
	private void setTitleText(CharSequence title)
	{
		titleView.setText(title);
	}
	
	/**
	 * The parameter roles are swapped against the field names. text1 labels confirmButton, whose
	 * click dismisses, and text2 labels cancelButton, whose click reports state to the controller,
	 * so callers pass the cancel label first.
	 */
	private void setButtons(CharSequence text1, CharSequence text2)
	{
		confirmButton.setText(text1);
		confirmButton.setOnClickListener(this);
		if(cancelButton.getVisibility() != View.VISIBLE)
			cancelButton.setVisibility(View.VISIBLE);
		cancelButton.setText(text2);
		cancelButton.setOnClickListener(this);
		if(confirmButton.getVisibility() != View.VISIBLE)
			confirmButton.setVisibility(View.VISIBLE);
	}
	
	@SuppressWarnings("unchecked")
	private <E extends View> E findView(int id) {
		return (E) findViewById(PayController.getResourceId(id));
	}
	
	private void hideAll()
	{
		hideView(loadingView);
		hideView(confirmButton);
		hideView(cancelButton);
		hideView(contentView);
	}
	
	private void setMessage(CharSequence msg)
	{
		messageView.setText(msg);
	}
	
	/**
	 * 只显示一个按钮
	 * @param text
	 */
	private void showSingleButton(CharSequence text)
	{
		cancelButton.setText(text);
		cancelButton.setOnClickListener(this);
		hideView(confirmButton);
	}
	
	protected final void detach()
	{
		// With controller null, neither dismissal nor the action button calls back.
		controller = null;
	}
	
	protected final void setBackground(int res)
	{
		if(backgroundView != null)
			backgroundView.setBackgroundColor(res);
	}
	
	/**
	 * 显示不可取消的等待信息
	 * @param title
	 * @param message
	 */
	protected final void showFailure(String title, String message)
	{
		// Back is disabled and the findView(28) view is hidden, so the user cannot leave this
		// waiting screen. Only later code can.
		setCancelable(Boolean.FALSE);
		hideView(findView(28));
		hideAll();
		setTitleText(title);
		setMessage(message);
		loadingView.setVisibility(View.VISIBLE);
        if(!isShowing())
        	show();
	}
	
	/**
	 * 商品购买中、显示等待信息
	 */
	private void showProcessing()
	{
		showFailure("商品购买", "正在为您购买指定的商品,请稍候");
	}
	
	/**
	 * 显示购买结果
	 */
	protected final void showResult(String message)
	{
		// Does not call show(), so the dialog must already be showing. State 5 is the value that
		// dismissal will report.
		hideAll();
		setCancelable(Boolean.TRUE);
		findView(28).setVisibility(View.VISIBLE);
		setTitleText("购买结果");
		setMessage(message);
		state = 5;
	}
	
	protected final void showMessage(String title, String message)
	{
		// Leaves state, cancelability and the findView(28) view as they were.
		hideAll();
		setTitleText(title);
		setMessage(message);
	}
	
	/**
	 * 
	 * @param order 交易订单
	 * @param defaultColor
	 */
	protected final void showSmsConfirm(Order order, int defaultColor)
	{
		hideAll();
		findView(28).setVisibility(View.VISIBLE);
		setTitleText("商品购买");
		// Integer division: a sell price of 25 shows as 2 with the yuan suffix.
		String payWay = String.format("%d元", order.getSellPrice()/10);
		String goodsName = order.getName();
		if(order.getCount() > 1)
			goodsName = new StringBuilder(String.valueOf(goodsName)).append(" X").append(order.getCount()).toString();
		CharSequence message = CoreUtils.highlight(String.format("购买%s将使用短信支付业务扣费%s,是否购买?", goodsName, payWay), defaultColor, 
				new String[] { goodsName, payWay });
		setMessage(message);
		setButtons("取消", "确认购买");
		state = 3;
        if(!isShowing())
        	show();
	}
	
	/**
	 * 购买流程前 : 查询余额不足时提示
	 * @param order
	 */
	protected final void showInsufficientBalance(Order order)
	{
		hideAll();
		findView(28).setVisibility(View.VISIBLE);
		state = 1;
		setTitleText("余额不足");
		// Needs the controller still attached. Example: a price of 125 and a balance of 40 give a
		// diff of 85, formatted as 85 with ￥8.50, where the trailing 0 comes from the format
		// string.
		int diff = order.getSellPrice() - controller.getBalance();
		String rmb = String.format("%d盛米(￥%d.%d0)", diff, diff / 10, diff % 10);
		CharSequence content = CoreUtils.highlight(String.format("您目前拥有%d盛米,完成该次购买还需要充值%s,是否充值盛米?", controller.getBalance(), rmb), Color.RED, new String[] { rmb });
		setMessage(content);
		contentView.setVisibility(View.VISIBLE);
		setButtons("取消", "盛米充值");
        if(!isShowing())
        	show();
	}
	
	/**
	 * 盛米支付
	 * @param order 购买的商品
	 * @param defaultColor
	 */
	protected final void showPurchaseConfirm(Order order, int defaultColor)
	{
		hideAll();
		findView(28).setVisibility(View.VISIBLE);
		setTitleText("商品购买");
		String rmb = String.format("%d%s(￥%s)", order.getSellPrice(), "盛米", order.getRmb());
		String goodsName = order.getName();
		if(order.getCount() > 1)
			goodsName = new StringBuilder(String.valueOf(goodsName)).append(" X").append(order.getCount()).toString();
		CharSequence message = CoreUtils.highlight(String.format("购买%s将花费%s,是否购买?", goodsName, rmb), defaultColor, 
				new String[] { goodsName, rmb });
		setMessage(message);
		setButtons("取消", "立即购买");
		state = 2;
        if(!isShowing())
        	show();
	}

	public final void onDismiss(DialogInterface dialog)
	{
		if(controller != null)
		{
			// Dismissal reports the current state with bit 0x20000 set, while an action-button
			// click reports it unchanged.
			state |= 0x20000;
			controller.handleClickAction(state);
		}
		// Releasing the views and the controller here makes dismissal final, because any later
		// show call would hit a null field.
		titleView = null;
		cancelButton = null;
		confirmButton = null;
		messageView = null;
		loadingView = null;
		backgroundView = null;
		contentView = null;
		controller = null;
	}

	public final void onClick(View view)
	{
		if(view == cancelButton)
		{
			// On the purchase confirmation (state 2), the waiting screen replaces it before the
			// controller is told.
			if(state == 2)
				showFailure("商品购买", "正在为您购买指定的商品,请稍候");
			if(controller != null)
				controller.handleClickAction(state);
		}
		else dismiss();
	}
}
