/*
 * Hosts a WaitingDialog in a support-library DialogFragment, titled and non-cancelable, showing
 * the text stored under the "message" argument with its progress view visible.
 */
package talrinex.android.sdk.account;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class WaitingDialogFragment extends DialogFragment {

	private WaitingDialog waitingDialog;

	private void showStoredMessage() {
		// Arguments must be set before the dialog is created, since the bundle is read without a
		// null check.
		Bundle bundle = this.getArguments();
		String message = bundle.getString("message");
		this.waitingDialog.showMessage(message, Boolean.TRUE);
	}

	private void showMessage(CharSequence message) {
		this.waitingDialog.showMessage(message, true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		CharSequence title = "提示";
		this.waitingDialog = new WaitingDialog(this.getActivity());
		this.waitingDialog.setCloseVisible(Boolean.FALSE);
		this.waitingDialog.applyFrameStyle();
		this.waitingDialog.setTitleText(title.toString());
		this.waitingDialog.setCancelable(Boolean.FALSE);
		showStoredMessage();
		return this.waitingDialog;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Re-applies the stored message each time the fragment becomes visible again.
		if (!hidden) {
			showStoredMessage();
		}
	}
}
