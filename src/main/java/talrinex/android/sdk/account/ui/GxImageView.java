/*
 * Subclass of AsyncImageView that adds no behavior. Its three constructors pass their arguments to
 * the matching superclass constructors, so it can also be inflated from XML.
 */
package talrinex.android.sdk.account.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.z.core.AsyncImageView;

public class GxImageView
  extends AsyncImageView
{
  public GxImageView(Context context)
  {
    super(context);
  }
  
  public GxImageView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  public GxImageView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }
}
