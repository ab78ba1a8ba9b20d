/*
 * Click handler on the share image that makes the GxShareActivity show its delete-image
 * confirmation dialog.
 */
package com.share.core.third;

import android.view.View;

final class ConfirmDeleteClickListener implements View.OnClickListener {

	final GxShareActivity activity;

	ConfirmDeleteClickListener(GxShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.confirmDelete();
	}
}
