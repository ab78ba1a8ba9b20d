// TEMPORARY placeholder (sdk branch, issue 12) for the first-commit src/main/java/com/share/core/third/ShareDialog.java,
// excluded until the share issue (14) makes it compile; DELETE this file then. A dialog with the share layout only.
package com.share.core.third;

import android.app.Dialog;
import android.content.Context;

import talrinex.android.sdk.GxShareBuilder;

public class ShareDialog extends Dialog {
	public ShareDialog(Context context, GxShareBuilder builder) {
		super(context, android.R.style.Theme_NoTitleBar);
		int res = context.getResources().getIdentifier("gx2_d_share", "layout", context.getPackageName());
		if (res != 0) {
			setContentView(res);
		}
	}
}
