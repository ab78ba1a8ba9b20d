/*
 * Listens for connectivity broadcasts and starts GxService whenever a connectivity change does not
 * report a total loss of network. Other actions are ignored, and the two debug logs appear only
 * when the Config log tag is loggable at DEBUG.
 */
package talrinex.android.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import talrinex.android.sdk.Config;

/**
 * 网络状态监听
 */
public class GxNetConnectReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Log.isLoggable(Config.getLogTag(), Log.DEBUG)) {
			Log.d(Config.getLogTag(), "GxNetConnectReceiver onReceive  ");
		}
		String action = intent.getAction();

		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			// A missing EXTRA_NO_CONNECTIVITY extra reads as false, so such a broadcast counts as
			// connected and starts the service.
			boolean noConnectivity = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

			if (Log.isLoggable(Config.getLogTag(), Log.DEBUG)) {
				Log.d(Config.getLogTag(), "GxNetConnectReceiver " + noConnectivity);
			}
			
			if (!noConnectivity) {
				GxService.start(context);
			}
		}
	}
}
