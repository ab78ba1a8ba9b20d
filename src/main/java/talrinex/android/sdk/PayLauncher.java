/*
 * Starts at most one payment at a time on a new background thread. pay returns false while an
 * earlier payment is still running; PayTaskRunnable clears the flag when it finishes.
 */
package talrinex.android.sdk;

import android.content.Context;
import android.os.Handler;

public final class PayLauncher {
	static String TAG = "MobileSecurePayer2";
	boolean running = false;
	public PayLauncher(){
	}
	public  static void prepare(){
		
	
	}
	public final boolean pay(String orderInfo, Handler handler, Context context){
		
		if (this.running) {
			return false;
		} else {
			this.running = true;
			PayTaskRunnable task = new PayTaskRunnable(this,context,orderInfo,handler);
			Thread thread = new Thread(task);
			thread.start();
			return true;
		}
	}
}
