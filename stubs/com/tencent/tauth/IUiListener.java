// Stand-in for the Tencent open SDK's result listener (com.tencent.tauth.IUiListener): how a QQ
// call reports back.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
