/*
 * Screen where the user edits a share message and sends it to one chosen platform. The static
 * start methods launch the host package's wxapi.WXEntryActivity class with the mode and the
 * builder's content in the Intent. onCreate maps that mode to a ShareTarget class and an sic
 * value, creates and fills the target, and wires the input, counter, image, back and submit views.
 * submit passes the text to the target, and its result comes back through onShareComplete. That
 * method shows a toast, forwards the result to a listener handed over through a static field, and
 * closes the screen.
 */
package com.share.core.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.z.core.AsyncImageView;
import com.z.core.CoreUtils;

import talrinex.android.sdk.Config;
import talrinex.android.sdk.GxShareBuilder;
import talrinex.android.sdk.account.AccountUtils;
import talrinex.android.sdk.pay.PayHelper;

public class GxShareActivity extends Activity implements TextWatcher,
		ShareListener {

	private EditText messageInput;
	private TextView counterView;
	private long time;
	/**
	 * Package-visible so DeleteDialogListener can reset it. It is set in onCreate and stays null
	 * if the target class lookup fails.
	 */
	ShareTarget target;
	/**
	 * Static hand-off from startWithListener to the next onCreate. onCreate moves it into current
	 * and clears it, so only one screen ever gets it.
	 */
	private static ShareListener listener;
	/**
	 * Notified at most once, by onShareComplete, which then drops it.
	 */
	private ShareListener current;

	/**
	 * 新浪微博分享<br />
	 * 微信分享，需要定义wxapi.WXEntryActivity<br />
	 * 腾讯分享
	 * 
	 * @param context
	 *            当前上下文
	 * @param builder
	 *            分享内容
	 * @param mode
	 *            分享对象,参见GxShareBuilder
	 */
	public static void start(Context context, GxShareBuilder builder, int mode)
			throws ClassNotFoundException {
		final Intent intent = new Intent();
		// The class is resolved by name from the host package, so the host app must declare it. If
		// it is missing, Class.forName throws ClassNotFoundException to the caller before anything
		// starts.
		String clz = context.getPackageName() + ".wxapi.WXEntryActivity";
		if (Log.isLoggable(Config.getLogTag(), Log.DEBUG)) {
			Log.i(Config.getLogTag(), "微信分享 activity" + clz);
		}
		intent.setClass(context, Class.forName(clz));
		intent.putExtra("method", mode);
		builder.writeTo(intent);
		context.startActivity(intent);
	}

	static void startWithListener(Context context,
			GxShareBuilder builder, int mode, ShareListener listener)
			throws ClassNotFoundException {
		final Intent intent = new Intent();
		String clz = context.getPackageName() + ".wxapi.WXEntryActivity";
		if (Log.isLoggable(Config.getLogTag(), Log.DEBUG)) {
			Log.i(Config.getLogTag(), "微信分享 activity" + clz);
		}
		intent.setClass(context, Class.forName(clz));
		intent.putExtra("method", mode);
		builder.writeTo(intent);
		// Set just before startActivity so the new screen's onCreate picks it up.
		GxShareActivity.listener = listener;
		context.startActivity(intent);
	}

	private static void reserved() {
	}

	/* 删除图片提示 */
	public final void confirmDelete() {
		AccountUtils.showDialog(this, "你确定删除图片?", "否", "是", new DeleteDialogListener(this));
	}

	@Override
	public void afterTextChanged(Editable editable) {
		// Shows the characters left out of 140; for example, 25 typed gives 115. The LengthFilter
		// set in onCreate keeps the input at 140 or fewer.
		counterView.setText((140 - editable.length()) + "");
	}

	public final void closeActivity() {
		finish();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public final void submit() {
		long timeNow = System.currentTimeMillis();
		// Ignores taps within 400 ms of the last accepted one, so a double tap does not share
		// twice. time starts at 0, so the first tap always passes.
		if (timeNow - time < 400) {
			return;
		}
		time = System.currentTimeMillis();
		target.setMessage(messageInput.getText().toString());
		// The 1 is stored by QQShareTarget and comes back as the mode argument of onShareComplete.
		target.share(this, 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(PayHelper.getResourceId(this, "gx2_activity_share",
				"layout"));
		GxShareBuilder builder = GxShareBuilder.readFromIntent(getIntent());
		/* 监听分享 */
		this.current = listener;
		// Cleared right after reading, so a later launch without a listener cannot reuse this one.
		listener = null;
		// Each mode value selects one ShareTarget class. A mode not listed, including the default
		// 0, makes get return null. newInstance then throws NullPointerException, and the catch
		// below closes the screen.
		SparseArray<Class<? extends ShareTarget>> sparseArray = new SparseArray<Class<? extends ShareTarget>>(
				4);
		sparseArray.put(2, SinaSharePlatform.class);
		sparseArray.put(1, QQShareTarget.class);
		sparseArray.put(8, WeiboShare.class);
		sparseArray.put(4, WeChatShare.class);
		// Second value for each mode, passed to init as its mode argument; for example, mode 4
		// gives 3. A mode not listed yields 0.
		SparseIntArray sparseIntArray = new SparseIntArray();
		sparseIntArray.put(2, 2); // 新浪SIC
		sparseIntArray.put(1, 1); // QQSHARE
		sparseIntArray.put(8, 1); // 腾讯SIC
		sparseIntArray.put(4, 3); // 微信SIC
		Intent intent = getIntent();
		int mode = intent.getIntExtra("method", 0);
		int sic = sparseIntArray.get(mode);
		try {
			target = sparseArray.get(mode).newInstance();
			target.init(builder.getThirdKey(), builder.getThirdSecret(), sic, this);
			builder.writeToShare(target);
			messageInput = (EditText) findViewById(CoreUtils.findResourceId(
					this, "gx_share_message"));
			counterView = (TextView) findViewById(android.R.id.text1);
			AsyncImageView ai = (AsyncImageView) this.findViewById(CoreUtils
					.findResourceId(this, "gx_share_image"));
			messageInput.addTextChangedListener(this);
			// Caps the message at 140 characters, the same limit ShareTargetBase.getMaxLength
			// reports.
			messageInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					140) });
			builder.buildUIShow(messageInput, ai);
			ai.setOnClickListener(new ConfirmDeleteClickListener(this));
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return;
		}
		TextView title = (TextView) findViewById(PayHelper.getResourceId(this,
				"gx_title", "id"));
		// Appends the target's display name to the title text from the layout.
		String tag = "到" + target.getName();
		title.append(tag);
		findViewById(PayHelper.getResourceId(this, "gx_back", "id"))
				.setOnClickListener(new BackClickListener(this));
		findViewById(android.R.id.button2).setOnClickListener(
				new SubmitClickListener(this));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Null when onCreate failed at the target class lookup. Otherwise the new Intent goes to
		// the target, which QQShareTarget ignores.
		if (this.target != null) {
			this.target.onIntent(intent);
		}
	}

	@Override
	public void onShareComplete(int mode, boolean status, String tag) {
		Toast.makeText(this, tag, Toast.LENGTH_LONG).show();
		// current is cleared after the call, so a second completion only shows the toast and
		// closes.
		if (current != null) {
			current.onShareComplete(mode, status, tag);
			current = null;
		}
		finish();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
