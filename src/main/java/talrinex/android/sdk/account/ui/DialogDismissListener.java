/*
 * Tells the controller's status listener, when one is set, that visibility is true whenever the
 * options dialog this listener is attached to closes.
 */
package talrinex.android.sdk.account.ui;

import android.content.DialogInterface;

final class DialogDismissListener
  implements DialogInterface.OnDismissListener
{
  final DialogController controller;
  
  DialogDismissListener(DialogController controller)
  {
    this.controller = controller;
  }
  
  public final void onDismiss(DialogInterface dialog)
  {
    if (this.controller.listener != null) {
      this.controller.listener.onVisibilityChanged(Boolean.TRUE.booleanValue());
    }
  }
}
