/*
 * Underlined clickable span in RGB (236, 128, 96) that forwards clicks to an optional listener.
 * Color.alpha(255) is 0, so the tap highlight becomes fully transparent; the widget must be a
 * TextView.
 */
package talrinex.android.sdk.account.ui;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

final class LinkSpan
  extends ClickableSpan
{
  private View.OnClickListener clickListener;
  
  public LinkSpan(View.OnClickListener l)
  {
    this.clickListener = l;
  }
  
  public final void onClick(View widget)
  {
    ((TextView)widget).setHighlightColor(Color.alpha(255));
    if (this.clickListener != null) {
      this.clickListener.onClick(widget);
    }
  }
  
  public final void updateDrawState(TextPaint ds)
  {
    ds.setColor(Color.rgb(236, 128, 96));
    ds.setUnderlineText(true);
  }
}
