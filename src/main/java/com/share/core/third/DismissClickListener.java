package com.share.core.third;

import android.view.View;

/**
 * Closes the share dialog (the empty area around its buttons).
 */
final class DismissClickListener implements View.OnClickListener {

	private final ShareDialog dialog;

	DismissClickListener(ShareDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		dialog.dismiss();
	}
}
