/*
 * Background body of PayLauncher.pay. It runs a PayTask for the order string and posts the result
 * string, or the exception text on failure, to the caller's handler, then frees the launcher for
 * the next payment.
 */
package talrinex.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

final class PayTaskRunnable implements Runnable{
	final PayLauncher  launcher;
	private final Context context;
	private final String orderInfo;
	private final int msgWhat;
	private final Handler handler;

	PayTaskRunnable(PayLauncher payLauncher, Context context,String orderInfo,Handler handler){
		launcher = payLauncher;
		this.context = context;
		this.orderInfo = orderInfo;
		// Every message uses this same what value, so the handler must inspect obj to tell a
		// payment result from an exception text.
		msgWhat = 65536;
		this.handler = handler;
	}

	@Override
	public final void run(){
		try
		{
			// The context must be an Activity; any other context throws ClassCastException, which
			// is caught below and reported through the handler.
			PayTask payTask = new PayTask((Activity)this.context);
			String str = payTask.pay(orderInfo);
			Message message = new Message();
			message.what = msgWhat;
			message.obj = str;
			handler.sendMessage(message);
		}catch(Exception e){
			e.printStackTrace();
			Message message = new Message();
			message.what = msgWhat;
			message.obj = e.toString();
			handler.sendMessage(message);
		}
		// Reached after both the success and the failure path, so a failed payment never leaves
		// the launcher blocked.
		launcher.running = false;
	}

}
