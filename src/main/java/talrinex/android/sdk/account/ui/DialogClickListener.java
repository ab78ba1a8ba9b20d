/*
 * Handles a press in the options dialog built by DialogController action 6. One button reports
 * status 5 to the controller's listener if one is set; another opens AccountManagerActivity with 5
 * and the SDK settings. Every press, including one matching neither case, dismisses the dialog.
 */
package talrinex.android.sdk.account.ui;

import android.content.Context;
import android.content.DialogInterface;

import talrinex.android.sdk.SdkConfig;
import talrinex.android.sdk.account.AccountManagerActivity;

final class DialogClickListener
  implements DialogInterface.OnClickListener
{
  final DialogController controller;
  private final SdkConfig settings;
  
  DialogClickListener(DialogController controller, SdkConfig settings)
  {
    this.controller = controller;
    this.settings = settings;
  }
  
  public final void onClick(DialogInterface dialog, int which)
  {
    Context context = this.controller.context;
    switch (which)
    {
    case 16908313: 
      if (this.controller.listener != null) {
        this.controller.listener.onStatusChanged(5, 0, null, null);
      }
      break;
    case 16908314: 
      AccountManagerActivity.start(context, 5, this.settings);
      break;
    }
    dialog.dismiss();
  }
}
