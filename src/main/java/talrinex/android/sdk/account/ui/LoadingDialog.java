/*
 * Shows a top-aligned progress dialog with a message, an optional icon and a cancel button, using
 * a layout the caller supplies. The layout has to contain android.R.id button1, message, progress
 * and icon. Pressing cancel sends action 8 to the ActionCallback and hides the dialog.
 * clearReferences drops the held views and callback, and after that the setters can no longer be
 * used.
 */
package talrinex.android.sdk.account.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import talrinex.android.sdk.account.ActionCallback;

final class LoadingDialog extends Dialog implements View.OnClickListener {
    private View cancelView;
    private ActionCallback callback;
    private TextView messageTextView;
    private ProgressBar progressBar;

    public LoadingDialog(Context context, int themeResId, int layoutResId, ActionCallback callback) {
        super(context, themeResId);
        final Window window = getWindow();
        final WindowManager.LayoutParams layoutParams = window.getAttributes();
        // A dim amount of 0 with FLAG_DIM_BEHIND leaves the content behind fully visible.
        // Color.alpha(0xFF) is 0, so the window background is transparent.
        layoutParams.dimAmount = 0.0F;
        layoutParams.gravity = Gravity.TOP;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        window.setBackgroundDrawable(new ColorDrawable(Color.alpha(0xFF)));
        window.setAttributes(layoutParams);
        setContentView(layoutResId);
        cancelView = findViewById(android.R.id.button1);
        cancelView.setOnClickListener(this);
        messageTextView = (TextView) findViewById(android.R.id.message);
        progressBar = (ProgressBar) findViewById(android.R.id.progress);
        this.callback = callback;
        // The icon starts hidden, and setCancelable(false) means the back key cannot close the
        // dialog. Only the cancel button or the caller's code can close it.
        setIconVisible(Boolean.FALSE);
        setCancelable(Boolean.FALSE);
    }

    public final void setMessage(CharSequence message) {
        messageTextView.setText(message);
    }

    public final void setCancelVisible(boolean visible) {
        cancelView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Any click on the cancel view notifies the callback, if one is set, and then hides the dialog
     * without dismissing it.
     */
    @Override
    public final void onClick(View view) {
        if (callback != null) {
            callback.onAction(8);
        }
        hide();
    }

    public final void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void setIconVisible(boolean visible) {
        // The icon view is looked up on every call instead of being cached in a field.
        findViewById(android.R.id.icon).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * After this call, setMessage, setCancelVisible and setProgressVisible would dereference null
     * fields. A later click hides the dialog without notifying anyone.
     */
    public final void clearReferences() {
        callback = null;
        messageTextView = null;
        cancelView = null;
        progressBar = null;
    }
}
