/*
 * Shows a title with a bitmap that is already loaded through TalriNex.showWaitingDialog, using
 * flag 0, and then saves the message id through AchievementSync, in that order.
 */
package talrinex.android.sdk;

import android.graphics.Bitmap;

import talrinex.android.sdk.push.AchievementSync;

final class BitmapNotifyTask implements Runnable {

  final TalriNex game;
  private final String title;
  private final Bitmap bitmap;
  private final String messageId;

  BitmapNotifyTask(TalriNex talrinex, String s, Bitmap bitmap1, String s1) {
    game = talrinex;
    title = s;
    bitmap = bitmap1;
    messageId = s1;
  }

  @Override
  public final void run() {
    game.showWaitingDialog(title, bitmap, 0);
    AchievementSync.saveAchievement(game.context, game.sdkManager, messageId);
  }

}
