/*
 * Ties a view's visibility to an animation's callbacks. Flag 1 makes the view VISIBLE when the
 * animation starts, and flag 2 makes it GONE when it ends; the flags combine bitwise, so 3 does
 * both.
 */
package talrinex.android.sdk.account.ui;

import android.view.View;
import android.view.animation.Animation;

final class VisibilityAnimationListener
  implements Animation.AnimationListener
{
  public static final int SHOW_ON_START = 1;
  public static final int HIDE_ON_END = 2;
  private View targetView;
  private int visibilityFlags = 0;
  
  public VisibilityAnimationListener(View v, int flags)
  {
    this.targetView = v;
    this.visibilityFlags = flags;
  }
  
  public final void onAnimationEnd(Animation animation)
  {
    if ((this.targetView != null) && ((this.visibilityFlags & 0x2) != 0)) {
      this.targetView.setVisibility(8);
    }
    // The view is dropped after the first end, so a reused listener no longer changes any view.
    this.targetView = null;
  }
  
  public final void onAnimationRepeat(Animation animation) {}
  
  public final void onAnimationStart(Animation animation)
  {
    if ((this.targetView != null) && ((this.visibilityFlags & 0x1) != 0)) {
      this.targetView.setVisibility(0);
    }
  }
}
