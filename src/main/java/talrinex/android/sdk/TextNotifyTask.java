/*
 * Shows text with no image and the given flag through showWaitingDialog, then saves the message id
 * through AchievementSync.
 */
package talrinex.android.sdk;

import talrinex.android.sdk.push.AchievementSync;

final class TextNotifyTask implements Runnable {

  final TalriNex game;
  private final String text;
  private final int flag;
  private final String messageId;

  TextNotifyTask(TalriNex talrinex, String s, int i, String s1) {
    game = talrinex;
    text = s;
    flag = i;
    messageId = s1;
  }

  @Override
  public final void run() {
    game.showWaitingDialog(text, null, flag);
    AchievementSync.saveAchievement(game.context, game.sdkManager, messageId);
  }

}
