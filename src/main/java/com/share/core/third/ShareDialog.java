/*
 * Bottom-anchored, full-width dialog offering share buttons only for the platforms the builder
 * enables. The constructor inflates the layout and maps each mode value to a button id. It then
 * shows, tags and hooks up each enabled button. A tap closes the dialog, marks that mode selected
 * on the builder and starts GxShareActivity with the optional ShareListener.
 */
package com.share.core.third;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import talrinex.android.sdk.GxShareBuilder;

public final class ShareDialog extends Dialog implements View.OnClickListener {

	private GxShareBuilder builder;
	private ShareListener listener;

	/**
	 * 分享网络风格对话框
	 */
	public ShareDialog(Context context, GxShareBuilder builder) {
		super(context,
				android.R.style.Theme_NoTitleBar);
		Resources r = context.getResources();
		String pn = context.getPackageName();
		int res = r.getIdentifier("gx2_d_share", "layout", pn);
		// Translucent black, with alpha 0xCC of 0xFF, about 80 percent. The dimAmount of 0 below
		// keeps the window behind from also being dimmed.
		getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.argb(0xCC, 0, 0, 0)));
		// Must come before setContentView below, since Android rejects window features once
		// content is set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.gravity = Gravity.BOTTOM;
		attrs.width = context.getResources().getDisplayMetrics().widthPixels;
		attrs.horizontalMargin = 0;
		attrs.dimAmount = 0;
		getWindow().setAttributes(attrs);
		setContentView(res);
		// Mode 16 gets an id but is not in keys, so its button is never enabled here.
		SparseIntArray shares = new SparseIntArray(3);
		shares.put(2,
				r.getIdentifier("gx2_share_sina", "id", pn));
		shares.put(16,
				r.getIdentifier("gx2_share_sms", "id", pn));
		shares.put(4,
				r.getIdentifier("gx2_share_weixin", "id", pn));
		shares.put(1,
				r.getIdentifier("gx2_share_qq", "id", pn));
		shares.put(8,
				r.getIdentifier("gx2_share_tqq", "id", pn));
		// Only these four modes can be shown, checked in this order.
		int[] keys = { 2, 4, 1, 8 };
		this.builder = builder;
		for (int key : keys) {
			if (this.builder.has(key)) {
				View v = findViewById(shares.get(key));
				// The mode travels on the view tag so onClick can tell which button was pressed.
				v.setTag(key);
				v.setOnClickListener(this);
				v.setVisibility(View.VISIBLE);
			}
		}
		View dismissV = findViewById(android.R.id.empty);
		// The dismiss area is optional in the layout.
		if (dismissV != null) {
			dismissV.setOnClickListener(new DismissClickListener(this));
		}
	}

	/**
	 * Told the result of the share the player starts from this dialog.
	 */
	public final void setShareListener(ShareListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onClick(View v) {
		// Closed first, so the dialog goes away even when the start fails.
		dismiss();
		Context context = getContext();
		try {
			int mode = 0;
			Object flag = v.getTag();
			// An untagged view leaves mode 0, which GxShareActivity has no target for, so that
			// screen closes in onCreate.
			if (flag != null) {
				mode = (Integer) flag;
			}
			builder.setSelecet(mode);
			GxShareActivity.startWithListener(context, builder, mode, listener);
		} catch (ClassNotFoundException e) {
			// Shown when the host package lacks the wxapi.WXEntryActivity class that
			// startWithListener launches.
			Toast.makeText(
					context,
					String.format(
							"使用微信分享必须申明%s且必须继承gamexun.android.sdk.account.GxShareActivity",
							context.getPackageName() + ".wxapi.WXEntryActivity"),
					Toast.LENGTH_SHORT).show();
		}
	}

}
