/*
 * Bridges the bind of the pay service to a waiting RemotePayRunnable. When the service connects,
 * the binder is stored on the payer while holding the payer's count lock, and one thread waiting
 * on that lock is woken. On disconnect the reference is cleared, without taking the lock.
 */
package talrinex.android.sdk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.alipay.android.app.IAlixPay;

final class PayServiceConnection implements ServiceConnection{
		final MobileSecurePayer payer;
		PayServiceConnection(MobileSecurePayer payer){
			this.payer  = payer;
		}
		@Override
		public final void onServiceConnected(ComponentName componentName,IBinder iBbinder){
			synchronized(payer.count){
				payer.alixPay = IAlixPay.Stub.asInterface(iBbinder);
				payer.count.notify();
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName componentName) {
			payer.alixPay = null;
			Log.i("paylog", "onServiceDisconnected");
		}
	}
