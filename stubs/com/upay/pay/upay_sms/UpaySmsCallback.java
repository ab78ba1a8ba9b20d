// Stand-in for the Upay SMS billing SDK's result callback (com.upay.pay.upay_sms.UpaySmsCallback).
package com.upay.pay.upay_sms;

import org.json.JSONObject;

public interface UpaySmsCallback {

	void onSuccess(JSONObject result);

	void onFail(JSONObject result);
}
