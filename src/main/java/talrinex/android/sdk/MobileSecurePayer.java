package talrinex.android.sdk;

import android.content.Context;
import android.content.ServiceConnection;

import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.IRemoteServiceCallback;

/**
 * State of a payment through the bound Alipay secure-pay service, shared by the service connection
 * and the runnable that pays.
 */
final class MobileSecurePayer {
	/** Lock the runnable waits on until the service is bound. */
	final Integer count = new Integer(0);
	IAlixPay alixPay;
	IRemoteServiceCallback callback;
	ServiceConnection serviceConnection;
	Context context;
	boolean paying;
	boolean destroyed;

	/** Wakes anyone still waiting for the service; the payment is over. */
	void finishPay() {
		synchronized (count) {
			count.notifyAll();
		}
	}
}
