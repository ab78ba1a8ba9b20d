package talrinex.android.sdk.account;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import talrinex.android.sdk.TalriNex;

/**
 * Relaunches the app from its launch intent after the restart dialog has closed the current
 * activity. It sets TalriNex.started before starting.
 */
final class RestartRunnable implements Runnable {
    private final Intent intent;
    final RestartClickListener owner;
    private final Context context;
    RestartRunnable(RestartClickListener restart, Intent intent, Context context) {
        this.owner = restart;
        this.intent = intent;
        this.context = context;
    }

    public final void run() {
        TalriNex.started = Boolean.TRUE;
        // Different intent flag values are added on API level 11 and above than on older releases.
        if(Build.VERSION.SDK_INT >= 11) {
            this.intent.addFlags(335577088);
        } else {
            this.intent.addFlags(335544320);
        }

        this.context.startActivity(this.intent);
    }
}
