/*
 * Handles a press in an account dialog: it dismisses the dialog, then either opens the charge
 * dialog through a PayController created on first use, or starts AccountManagerActivity with a
 * mode taken from the pressed item.
 */
package talrinex.android.sdk;

import android.content.DialogInterface;

import talrinex.android.sdk.account.AccountManagerActivity;
import talrinex.android.sdk.pay.PayController;

final class AccountDialogListener implements DialogInterface.OnClickListener {

  final TalriNex game;

  AccountDialogListener(TalriNex talrinex) {
    game = talrinex;
  }

  @Override
  public final void onClick(DialogInterface dialoginterface, int i) {
    dialoginterface.dismiss();
    if (i == android.R.id.button2) {
      if (game.buyHelper == null)
        game.buyHelper = new PayController(game.context, game.sdkManager, game);
      game.buyHelper.showChargeDialog(game.context);
    } else {
      // The mode sent to AccountManagerActivity is 3 for text1 and 1 for button3; any other id,
      // such as button1, keeps 0.
      int j = 0;
      switch (i) {
        case android.R.id.text1:
          j = 3;
          break;
        case android.R.id.button3:
          j = 1;
          break;
        default:
          break;
      }
      AccountManagerActivity.start(game.context, j, game.sdkManager);
    }
  }
}
