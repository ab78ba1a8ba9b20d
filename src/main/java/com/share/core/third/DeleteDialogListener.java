/*
 * Answers the delete-image dialog. The dialog is always dismissed. Only the button reported as
 * button2 clears the image view and resets the share target.
 */
package com.share.core.third;

import android.content.DialogInterface;

import com.z.core.AsyncImageView;
import com.z.core.CoreUtils;

final class DeleteDialogListener implements DialogInterface.OnClickListener {

	final GxShareActivity activity;

	DeleteDialogListener(GxShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (which == android.R.id.button2) {
			AsyncImageView ai = (AsyncImageView) activity.findViewById(CoreUtils
					.findResourceId(activity, "gx_share_image"));
			ai.setImageDrawable(null);
			// reset recycles the held Bitmap and clears the image path, so the next share goes out
			// without an image. The view is cleared first so it no longer draws that bitmap.
			activity.target.reset();
		}
	}
}
