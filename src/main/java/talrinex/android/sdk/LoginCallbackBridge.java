/*
 * The CallBack that LoginController.verifyToken gives to ApiClient.setNickname. It keeps its owner
 * so that each of its callbacks can reach the owner's listener, which release sets to null.
 */
package talrinex.android.sdk;

import talrinex.android.sdk.account.CallBack;
import talrinex.android.sdk.account.Result;

final class LoginCallbackBridge implements CallBack {

  final LoginController owner;

  LoginCallbackBridge(LoginController loginController) {
    owner = loginController;
  }

  @Override
  public final void onProgress(int i) {
    if (owner.listener != null) {
      ActionListener actionListener = owner.listener;
      Boolean.FALSE.booleanValue();
    }
  }

  @Override
  public final void onFailure(int i, Result result) {
  }

  @Override
  public final void onSuccess(int i, Result result) {
    // The listener is checked first because LoginController.release clears it.
    if (owner.listener != null) {
      ActionListener actionListener = owner.listener;
      if (result != null) {
        result.isSuccess();
      } else {
        Boolean.FALSE.booleanValue();
      }
    }
  }
}
