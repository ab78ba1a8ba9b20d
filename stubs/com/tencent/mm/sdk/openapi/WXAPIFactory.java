// Stand-in for the old WeChat SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory) and the API
// it makes. There is no WeChat here: a sent request comes back at once, on the main thread, the way
// WeChat comes back: it starts the app's <package>.wxapi.WXEntryActivity with the response in the
// intent, which the app passes to handleIntent. The response code is respErrCode.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public final class WXAPIFactory {

	/** The code WeChat answers with; by default the user backs out (ERR_USER_CANCEL). */
	public static int respErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;

	static final String EXTRA_ERR_CODE = "wx_resp_errcode";
	static final String EXTRA_TRANSACTION = "wx_resp_transaction";

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new LocalWXAPI(context, appId);
	}

	private static final class LocalWXAPI implements IWXAPI {

		private final Context context;
		private final String appId;
		private boolean registered;

		LocalWXAPI(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String id) {
			registered = !TextUtils.isEmpty(id) && (appId == null || appId.equals(id));
			return registered;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!registered || !(req instanceof SendMessageToWX.Req)) {
				return false;
			}
			WXMediaMessage message = ((SendMessageToWX.Req) req).message;
			if (message == null || message.mediaObject == null) {
				return false;
			}
			final Intent intent = new Intent();
			intent.setClassName(context.getPackageName(), context.getPackageName()
					+ ".wxapi.WXEntryActivity");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra(EXTRA_ERR_CODE, respErrCode);
			intent.putExtra(EXTRA_TRANSACTION, req.transaction);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					try {
						context.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Log.w("WXAPI", "no WXEntryActivity to answer", e);
					}
				}
			});
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
				return false;
			}
			SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
			resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			handler.onResp(resp);
			return true;
		}
	}
}
