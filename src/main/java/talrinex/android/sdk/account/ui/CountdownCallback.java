/*
 * Drives the send-code button countdown for AccountLoginDialog, one message per second. It reads
 * the dialog's countdownEnd, countdownLabel, sendCodeButton and countdownHandler fields directly.
 */
package talrinex.android.sdk.account.ui;

import android.os.Handler;
import android.os.Message;

final class CountdownCallback implements Handler.Callback {
    final AccountLoginDialog dialog;

    CountdownCallback(AccountLoginDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        // Remaining milliseconds until a new code may be requested.
        long l = dialog.countdownEnd - System.currentTimeMillis();
        if (l <= 0) {
            dialog.sendCodeButton.setEnabled(Boolean.TRUE);
            dialog.sendCodeButton.setText(dialog.countdownLabel);
        } else {
            // Integer division drops partial seconds. For example, 29400 ms left shows the label
            // followed by "(29)". The tick repeats after 1000 ms until no time remains.
            dialog.sendCodeButton.setText(String.format("%s(%d)", dialog.countdownLabel, l / 1000));
            dialog.countdownHandler.sendEmptyMessageDelayed(0, 1000);
        }
        // Returning true marks the message as handled, so Handler's own handleMessage is not
        // called.
        return true;
    }
}
