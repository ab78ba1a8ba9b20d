/*
 * Opens a share dialog on the given activity that can be cancelled, with TalriNex receiving the
 * share events.
 */
package talrinex.android.sdk;

import android.app.Activity;
import android.app.Dialog;

import com.share.core.third.ShareDialog;

final class ShareDialogTask implements Runnable {

  private final Activity activity;
  private final GxShareBuilder builder;
  final TalriNex game;

  ShareDialogTask(TalriNex talrinex, Activity activity1, GxShareBuilder gxshareoptions) {
    game = talrinex;
    activity = activity1;
    builder = gxshareoptions;
  }

  @Override
  public final void run() {
    ShareDialog sharedialog = new ShareDialog(activity, builder);
    sharedialog.setShareListener(game);
    // The builder receives the config's third-party keys after the dialog has been constructed
    // from it, but before show.
    builder.thirdKeys = game.config.thirdKeys;
    sharedialog.setCanceledOnTouchOutside(Boolean.TRUE);
    sharedialog.setCancelable(Boolean.TRUE);
    sharedialog.show();
  }

}
