package talrinex.android.sdk.account.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.widget.TextView;

final class SmsCodeReceiver
  extends BroadcastReceiver
{
  private TextView codeView;
  
  public SmsCodeReceiver(TextView codeView)
  {
    this.codeView = codeView;
  }
  
  /**
   * Expects a "pdus" extra. Only the first message whose marker text appears after position 0 is
   * used; a marker at the very start is ignored.
   */
  public final void onReceive(Context context, Intent intent)
  {
    if (this.codeView != null)
    {
      Object[] pdus = (Object[])intent.getExtras().get("pdus");
      for (Object pdu : pdus)
      {
        SmsMessage message = SmsMessage.createFromPdu((byte[])pdu);
        String body = message.getMessageBody();
        if ((!TextUtils.isEmpty(body)) && (body.indexOf("盛讯游戏") > 0))
        {
          // The code sits between the first ':' and the first '.'
          body = message.getMessageBody();
          // With no ':', sIndex is 0. With no '.', or a '.' before the ':', the message is skipped.
          // For example "…:1234." gives "1234".
          int sIndex = body.indexOf(":") + 1;
          int eIndex = body.indexOf(".");
          if (eIndex < sIndex) {
            continue;
          }
          String code = body.substring(sIndex, eIndex);
          this.codeView.setText(code);
          return;
        }
      }
    }
  }
}
