/*
 * Dispatches SDK commands on TalriNex's handler: login, the floating account window, paying or
 * parking orders, the charge dialog, the account manager, and forwarding share results. Several
 * branches first check sdkManager.getActive() and fall back to login when no account is active.
 * The TalriNex state it reads or sets includes buyHelper, accountWindow, chargeStartTime and
 * sdkManager.order.
 */
package talrinex.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.share.core.third.ShareProvider;

import talrinex.android.sdk.account.Account;
import talrinex.android.sdk.account.LoginController;
import talrinex.android.sdk.account.AccountManagerActivity;
import talrinex.android.sdk.account.AccountUtils;
import talrinex.android.sdk.account.FloatingButtonWindow;
import talrinex.android.sdk.pay.PayController;

/**
 * Runs SDK commands posted to TalriNex's handler, keyed by message.what. Several cases cast
 * message.obj to an Activity or Order, so senders must put that type there.
 */
final class MessageCallback implements Handler.Callback {

  final TalriNex talriNex;

  MessageCallback(TalriNex talriNex1) {
    talriNex = talriNex1;
  }

  @Override
  public final boolean handleMessage(Message message) {
    switch (message.what) {
      default:
        break;
      case 1:
        talriNex.loginAccount(Boolean.TRUE);
        break;
      case 16:
        if (talriNex.sdkManager.getActive() != null) {
          AccountUtils.showRestartDialog((Activity) message.obj);
        } else {
          talriNex.showLogin();
        }
        break;
      case 2:
        // A message that arrives within 400 ms of chargeStartTime is dropped. For example, a start
        // at 1000 and a message at 1300 give 300, which is under 400, so nothing happens.
        long l = System.currentTimeMillis();
        if (l - talriNex.chargeStartTime < 400L)
          break;
        Order order = (Order) message.obj;
        if (order != null) {
          // An arg1 of 0 means pay; any other arg1 skips payment while online, but obj is still
          // cleared.
          boolean flag = true;
          if (message.arg1 != 0)
            flag = false;
          // The network counts as up only when an active network exists and reports that it is
          // connected.
          ConnectivityManager connectivitymanager = (ConnectivityManager) talriNex.context.getSystemService("connectivity");
          NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
          boolean flag1 = false;
          if (networkinfo != null)
            flag1 = networkinfo.isConnected();
          if (flag1) {
            if (flag) {
              Account account = talriNex.sdkManager.getActive();
              // Without an active account login is shown now (case 10, which drops a stale order)
              // and then the order is parked in sdkManager.order, paid once the player signs in;
              // chargeStartTime opens the 400 ms window.
              if (account == null) {
                talriNex.chargeStartTime = System.currentTimeMillis();
                handleMessage(Message.obtain(null, 10));
                talriNex.sdkManager.order = order;
              } else {
                talriNex.buyHelper.payOrder(order);
              }
            }
          } else {
            // When offline, a toast is shown and result code 9 goes to the game callback with the
            // current config.
            Toast.makeText(talriNex.context, "\u8D2D\u4E70\u5931\u8D25\u6CA1\u6709\u7F51\u7EDC", 0).show();
            talriNex.callback.onResult(9, talriNex.config);
          }
        }
        // Clearing obj removes the message's reference to the order once the case is done.
        message.obj = null;
        break;
      case 3:
        Account account2 = talriNex.sdkManager.getActive();
        if (account2 != null) {
          // The window is created once and reused, so later messages only show it and move it.
          if (talriNex.accountWindow == null) {
            talriNex.accountWindow = new FloatingButtonWindow(((Activity) message.obj), new ClickForwarder(this));
          }
          Activity activity = (Activity) message.obj;
          talriNex.accountWindow.showAt(activity.getWindow().getDecorView());
          // Places the window at x 0 and half the display height; for example, 1920 px gives y
          // 960.
          int i = talriNex.context.getResources().getDisplayMetrics().heightPixels;
          talriNex.accountWindow.update(0, i / 2, -1, -1, true);
          message.obj = null;
        } else {
          talriNex.loginAccount(Boolean.TRUE);
        }
        break;
      case 4:
        if (talriNex.buyHelper != null) {
          PayController paycontroller = talriNex.buyHelper;
          PayController.doNothing();
        }
        break;
      case 5:
        if (talriNex.buyHelper != null) {
          PayController paycontroller1 = talriNex.buyHelper;
          PayController.ignore();
        }
        break;
      case 8:
        Order order2 = (Order) message.obj;
        talriNex.buyHelper.startOrder(order2, true);
        break;
      case 11:
        // Share results are forwarded only while the store has entries. The provider kept at key 6
        // receives the request code, the result code and the Intent, and the entry is then
        // removed.
        if (talriNex.sdkManager != null && talriNex.sdkManager.isTokenValid()) {
          ShareProvider shareprovider = (ShareProvider) talriNex.sdkManager.getObject(6);
          if (shareprovider != null) {
            shareprovider.onResult(message.arg1, message.arg2, (Intent) message.obj);
          }
          talriNex.sdkManager.getValue(6);
        }
        break;
      case 14:
        if (talriNex.sdkManager.getActive() != null) {
          AccountManagerActivity.start(talriNex.context, message.arg1, talriNex.sdkManager);
        } else {
          talriNex.showLogin();
        }
        break;
      case 15:
        // Creates the PayController on first use, with TalriNex as its callback.
        if (talriNex.buyHelper == null)
          talriNex.buyHelper = new PayController(talriNex.context, talriNex.sdkManager, talriNex);
        talriNex.buyHelper.showChargeDialog(talriNex.context);
        break;
      case 10:
        // Any parked order is discarded before a new login flow starts.
        talriNex.sdkManager.order = null;
        LoginController loginflow = new LoginController(talriNex, talriNex.sdkManager);
        loginflow.init(talriNex.context);
        break;
    }
    return true;
  }

}
