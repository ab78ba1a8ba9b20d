/*
 * Runs a payment through the bound pay service on a worker thread. First it waits on the payer's
 * count lock for PayServiceConnection to deliver the binder. If no binder arrives, it reports a
 * failure status. If the binder vanished, it may prepare an install apk. Otherwise it registers
 * the payer's callback, calls Pay with the order string, and posts the result to the handler.
 * Afterwards it unregisters, unbinds and resets the payer's state.
 */
package talrinex.android.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;

final class RemotePayRunnable implements Runnable{

	final MobileSecurePayer payer;
	private final int msgWhat;
	private final Handler handler;
	private final Context context;
	private final String orderInfo;
	RemotePayRunnable(MobileSecurePayer payer,int i,Handler handler,Context context, String orderInfo){
		this.payer = payer;
		msgWhat = i;
		this.handler = handler;
		this.context = context;
		this.orderInfo = orderInfo;
	}
	@Override
	public final void run(){
		try{
			synchronized(this.payer.count){
				int i=0;

				// wait up to six seconds for the pay service to bind
				for( ; this.payer.alixPay == null; ){
					i++;
					if(i < 7){
						this.payer.count.wait(1000L);
						continue;
					}
					this.payer.paying = Boolean.FALSE;

					Message message = new Message();
					message.what = msgWhat;
					message.obj =  "resultStatus={4000}";
					handler.sendMessage(message);
					// This early return skips the unbind, finishPay and the state reset at the end
					// of run.
					return;
				}
			}

			// The binder can be cleared again by onServiceDisconnected, which runs without the
			// lock, so this is checked once more after the wait.
			if(this.payer.alixPay == null){
				if(!PayHelper.isAlipayInstalled(this.payer.context)){
					File file = new File(context.getCacheDir().getAbsolutePath(),"temp.apk");
					// Fallback order: the bundled asset first, and only if copying fails, an
					// update download into the same temp file in the cache directory.
					if(!PayHelper.copyAssetToFile(context,"alipay_msp.apk", file.getAbsolutePath()))
						PayHelper.checkUpdate(file.getAbsolutePath());
					// Sent with no obj, unlike the other messages.
					handler.sendEmptyMessage(msgWhat);
				}
				this.payer.paying = Boolean.FALSE;
				return;
			}
			// Registered before Pay so the service can reach the payer's callback while the
			// payment runs.
			this.payer.alixPay.registerCallback(this.payer.callback);
			String str =  this.payer.alixPay.Pay(orderInfo);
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
		// Cleanup errors, such as a null binder, are only printed, so finishPay and the reset
		// below still run.
		try{
			this.payer.alixPay.unregisterCallback(this.payer.callback);
			// Unbinds through the application context, matching a bind made on that context.
			this.payer.context.getApplicationContext().unbindService(this.payer.serviceConnection);
		}catch(Exception exception){
			exception.printStackTrace();
		}
		this.payer.finishPay();
		// After the payer is destroyed, its binder and context references are dropped.
		if (this.payer.destroyed) {
			this.payer.alixPay = null;
			this.payer.context = null;
		}
		// Cleared last, so a new payment cannot start before cleanup is done.
		this.payer.paying = false;
	}
}
