/*
 * Full-screen modal dialog with a dimmed backdrop, inflated from a layout found by name, showing a
 * title, a message, a progress view and a close button. The setCancelable override ties the close
 * button's visibility to cancelability, so a cancelable dialog offers a visible close control and
 * a non-cancelable one hides it. Clicking close dismisses the dialog via
 * WaitingDialogCloseListener.
 */
package talrinex.android.sdk.account;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import talrinex.android.sdk.pay.PayHelper;

public final class WaitingDialog extends Dialog {

	private TextView titleView;
	private TextView messageView;
	private View progressView;
	private View closeView;
	DismissListener dismissListener;

	public WaitingDialog(Context context) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		// Dims the content behind the window by 40%; FLAG_DIM_BEHIND must be added for dimAmount
		// to take effect.
		layoutParams.dimAmount = 0.4f;
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setAttributes(layoutParams);

		ColorDrawable colorDrawable = new ColorDrawable(
				Color.alpha(0xFF));
		window.setBackgroundDrawable(colorDrawable);
		int layoutId = PayHelper.getResourceId(context,
				"gx2_view_waitting", "layout");
		this.setContentView(layoutId);

		this.titleView = (TextView) this.findViewById(android.R.id.title);
		this.messageView = (TextView) this.findViewById(android.R.id.message);
		this.progressView = this.findViewById(android.R.id.progress);
		// The layout must contain views with these four platform ids, or the calls below fail on
		// null.
		this.closeView = this.findViewById(android.R.id.closeButton);
		this.closeView.setOnClickListener(new WaitingDialogCloseListener(this));
		// Goes through the override below, so the close button starts hidden.
		this.setCancelable(Boolean.FALSE);
	}

	private WaitingDialog(Context context, byte flag) {
		this(context);
	}

	private void setDismissListener(DismissListener listener) {
		this.dismissListener = listener;
	}

	private void setMessageText(CharSequence message) {
		if (message != null) {
			this.messageView.setText(message);
		}
	}

	private void setProgressVisible(boolean visible) {
		this.progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void applyFrameStyle() {
		int frameId = PayHelper.getResourceId(this.getContext(), "gx2_waitting_frame",
				"id");
		View frameView = this.findViewById(frameId);
		// Opaque colour in ARGB form, alpha 0xFF.
		frameView.setBackgroundColor(0xFF55C1E7);
	}

	/**
	 * A null message keeps the current text; the progress view is set visible or GONE either way.
	 */
	public void showMessage(CharSequence message, boolean progress) {
		if (message != null) {
			this.messageView.setText(message);
		}
		this.setProgressVisible(progress);
	}

	public void setTitleText(String text) {
		if (text != null) {
			this.titleView.setText(text);
		}
	}

	public void setCloseVisible(boolean value) {
		this.closeView.setVisibility(value ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setCancelable(boolean value) {
		// Keeps close-button visibility matched to cancelability on every call.
		super.setCancelable(value);
		setCloseVisible(value);
	}
}
