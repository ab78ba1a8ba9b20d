/*
 * Loads an image from a URL, scaled to a square size, and shows it with a title through
 * TalriNex.showWaitingDialog. After that, AchievementSync records the message id.
 */
package talrinex.android.sdk;

import android.graphics.Bitmap;

import com.z.core.BitmapScaler;

import talrinex.android.sdk.pay.PayHelper;
import talrinex.android.sdk.push.AchievementSync;

final class AvatarLoadTask implements Runnable {

  final TalriNex game;
  private final String url;
  private final String title;
  private final String messageId;

  AvatarLoadTask(TalriNex talrinex, String s, String s1, String s2) {
    game = talrinex;
    url = s;
    title = s1;
    messageId = s2;
  }

  @Override
  public final void run() {
    Bitmap bitmap;
    int i = PayHelper.getResourceId(game.context, "gx2_gn_56", "dimen");
    // The pixel size of the gx2_gn_56 dimension is used for both the width and the height of the
    // bitmap.
    int j = game.context.getResources().getDimensionPixelSize(i);
    bitmap = BitmapScaler.loadBitmap(url, j, j);
    game.showWaitingDialog(title, bitmap, 0);
    AchievementSync.saveAchievement(game.context, game.sdkManager, messageId);
  }

}
