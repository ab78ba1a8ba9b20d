package talrinex.android.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import talrinex.android.sdk.TalriNex;

/**
 * Handles the restart dialog. Every click dismisses the dialog, but only the button2 id restarts
 * the game.
 */
final class RestartClickListener implements DialogInterface.OnClickListener{
    private final Activity activity;

    RestartClickListener(Activity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if(which == android.R.id.button2){
            // The application context is taken before finish so that the delayed relaunch still
            // has a live context.
            Context context1 = this.activity.getApplicationContext();
            Activity activity1 = this.activity;
            Intent intent = activity1.getPackageManager().getLaunchIntentForPackage(activity1.getPackageName());
            activity1.finish();
            TalriNex.gameExit();

            // The relaunch is posted one second later, after gameExit, on a Handler bound to the
            // calling thread's looper.
            new Handler().postDelayed(new RestartRunnable(this, intent, context1), 1000L);
        }
    }
}
