// Stand-in for the Upay SMS billing SDK (com.upay.pay.upay_sms.UpaySms). No SMS is sent and nothing
// is paid: the answer is result ("fail" unless a test sets "success" or "cancel") and reaches the
// callback on the main thread, carrying back the point and extraInfo it was given.
package com.upay.pay.upay_sms;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class UpaySms {

	/** "fail" (not paid; the default), "cancel" (the user declined) or "success". */
	public static String result = "fail";

	public void pay(Context context, HashMap<String, String> params,
			final UpaySmsCallback callback) {
		final String answer = result;
		final JSONObject json = new JSONObject();
		try {
			json.put("code", answer);
			json.put("point", params.get("point"));
			json.put("extraInfo", params.get("extraInfo"));
			if ("success".equals(answer)) {
				json.put("tradeId", "UPAY" + System.currentTimeMillis());
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if ("success".equals(answer)) {
					callback.onSuccess(json);
				} else {
					callback.onFail(json);
				}
			}
		});
	}
}
