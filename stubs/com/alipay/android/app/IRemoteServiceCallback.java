// Stand-in for the Alipay secure-pay service's callback type
// (com.alipay.android.app.IRemoteServiceCallback): what a payer registers with IAlixPay. The
// stand-in service never calls back, so it has no methods.
package com.alipay.android.app;

public interface IRemoteServiceCallback {
}
