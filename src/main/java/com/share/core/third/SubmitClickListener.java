/*
 * Click handler for the send button that calls submit on the GxShareActivity it holds.
 */
package com.share.core.third;

import android.view.View;

final class SubmitClickListener implements View.OnClickListener {

	final GxShareActivity activity;

	SubmitClickListener(GxShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.submit();
	}
}
