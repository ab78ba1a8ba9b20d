// Stand-in for the old WeChat SDK's response base (com.tencent.mm.sdk.openapi.BaseResp): the
// result code of a request, and the request's transaction.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	public String transaction;

	public abstract int getType();
}
