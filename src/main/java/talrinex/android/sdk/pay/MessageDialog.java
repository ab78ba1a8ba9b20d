package talrinex.android.sdk.pay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Two-button question after a charge was sent to a web page: "已完成支付" or "取消". The dialog is
 * closed when the listener hears the answer, so it is passed as null.
 */
final class MessageDialog extends AlertDialog implements DialogInterface.OnClickListener {
	private ResultListener resultListener;

	MessageDialog(Context context, String title) {
		super(context);
		setTitle(title);
		setButton(BUTTON_POSITIVE, "已完成支付", this);
		setButton(BUTTON_NEGATIVE, "取消", this);
	}

	final void setMessage(String message) {
		super.setMessage(message);
	}

	final void setResultListener(ResultListener listener) {
		this.resultListener = listener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (resultListener != null) {
			resultListener.onResult(null, which == BUTTON_POSITIVE);
		}
	}
}
