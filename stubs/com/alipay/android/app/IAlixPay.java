// Stand-in for the Alipay secure-pay service's interface (com.alipay.android.app.IAlixPay), an AIDL
// interface. A binder that is a Stub is used as it is (so a test can bind its own); any other binder
// gets a stand-in that pays nothing and answers resultStatus={4000} (failed).
package com.alipay.android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

public interface IAlixPay {

	String Pay(String orderInfo) throws RemoteException;

	void registerCallback(IRemoteServiceCallback callback) throws RemoteException;

	void unregisterCallback(IRemoteServiceCallback callback) throws RemoteException;

	abstract class Stub extends Binder implements IAlixPay {

		public static IAlixPay asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			if (binder instanceof IAlixPay) {
				return (IAlixPay) binder;
			}
			return new Unpaid();
		}

		private static final class Unpaid implements IAlixPay {

			@Override
			public String Pay(String orderInfo) {
				return "resultStatus={4000};memo={未支付};result={}";
			}

			@Override
			public void registerCallback(IRemoteServiceCallback callback) {
			}

			@Override
			public void unregisterCallback(IRemoteServiceCallback callback) {
			}
		}
	}
}
