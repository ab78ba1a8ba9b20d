/*
 * Shows a custom layout as a short toast at the top of the screen.
 */
package talrinex.android.sdk;

import android.widget.LinearLayout;
import android.widget.Toast;

final class ToastShowTask implements Runnable {

  final TalriNex game;
  private final LinearLayout layout;

  ToastShowTask(TalriNex talrinex, LinearLayout linearlayout) {
    game = talrinex;
    layout = linearlayout;
  }

  @Override
  public final void run() {
    Toast toast = new Toast(game.context);
    // 0 is Toast.LENGTH_SHORT and 48 is Gravity.TOP, with no x or y offset.
    toast.setDuration(0);
    toast.setGravity(48, 0, 0);
    toast.setView(layout);
    toast.show();
  }

}
