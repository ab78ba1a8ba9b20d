package talrinex.android.sdk;

import android.view.View;

/**
 * A click on the floating account window opens the fun dialog (TalriNex.showFunDialog).
 */
final class ClickForwarder implements android.view.View.OnClickListener {

  final MessageCallback dummy;

  ClickForwarder(MessageCallback messagecallback) {
    dummy = messagecallback;
  }

  @Override
  public final void onClick(View view) {
    dummy.talriNex.showFunDialog();
  }

}
