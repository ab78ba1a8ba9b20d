/*
 * Click handler for the back view that closes the GxShareActivity it holds.
 */
package com.share.core.third;

import android.view.View;

final class BackClickListener implements View.OnClickListener {

	final GxShareActivity activity;

	BackClickListener(GxShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.closeActivity();
	}
}
