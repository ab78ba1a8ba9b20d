/*
 * Shows a two-button confirmation and routes the answer to a ButtonCallBack: OK calls ready, while
 * Cancel or cancelling the dialog, for example with the back key, calls cancle.
 */
package com.talrinex.jiyouce.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 确认对话框：确定调用ready()，取消调用cancle()
 */
public class CustomeDialog {
	private Context context;

	public interface ButtonCallBack {
		void ready();

		void cancle();
	}

	public CustomeDialog(Context context) {
		this.context = context;
	}

	public void showDialog(final ButtonCallBack callBack, String message) {
		AlertDialog dialog = new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callBack.ready();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callBack.cancle();
					}
				}).create();
		// The Cancel button dismisses the dialog without cancelling it, so one tap doesn't trigger
		// both it and this listener.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				callBack.cancle();
			}
		});
		try {
			dialog.show();
		} catch (RuntimeException e) {
			// 非Activity的context无法显示窗口
			e.printStackTrace();
			// The caller still gets cancle when the dialog can't appear.
			callBack.cancle();
		}
	}
}
