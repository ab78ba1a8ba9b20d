/*
 * Handler callback that dismisses the given dialog and then, if a callback was supplied, reports
 * event 4 with a null config; it consumes every message whatever its content.
 */
package talrinex.android.sdk.account;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;

import talrinex.android.sdk.TalriNexCallback;

final class DismissCallback implements Handler.Callback {
	private final TalriNexCallback callback;
	private final Dialog dialog;
	DismissCallback(Dialog dialog, TalriNexCallback callback) {
		this.dialog = dialog;
		this.callback = callback;
	}

	@Override
	public boolean handleMessage(Message msg) {
		this.dialog.dismiss();
		if (this.callback != null) {
			this.callback.onResult(4, null);
		}
		return true;
	}
	
}
