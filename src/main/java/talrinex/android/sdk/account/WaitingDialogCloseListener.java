/*
 * Click listener for the waiting dialog's close button that dismisses the dialog it was created
 * with.
 */
package talrinex.android.sdk.account;

import android.view.View;

final class WaitingDialogCloseListener implements android.view.View.OnClickListener {
	final WaitingDialog dialog;

	WaitingDialogCloseListener(WaitingDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		this.dialog.dismiss();
		if (this.dialog.dismissListener != null) {
			DismissListener listener = this.dialog.dismissListener;
		}
	}
	
}
