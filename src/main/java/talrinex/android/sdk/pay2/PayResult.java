/*
 * Parses a payment channel query response. It reads "code" and "msg" first, and only when the code
 * is 1 does it turn the "result" object into a flag-to-DataItem map through
 * PayChannelRegistry.parseChannels, also keeping that object's JSON text.
 */
package talrinex.android.sdk.pay2;

import android.util.SparseArray;

import com.z.core.DataItem;

import talrinex.android.sdk.account.Result;
import talrinex.android.sdk.account.JsonResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayResult implements Result {

	private int statusCode;
	private String message;
	public SparseArray<DataItem> payChannels;
	public String resultJson;
	@Override
	public int getCode() {
		return statusCode;
	}

	@Override
	public String getMsg() {
		return message;
	}

	@Override
	public boolean isSuccess() {
		return statusCode == 1;
	}

	@Override
	public void parser(JSONObject json) throws JSONException {
		statusCode = json.getInt("code");
		message = JsonResponseParser.getStringOrEmpty(json, new String[] { "msg" });
		// On failure, payChannels and resultJson are not touched, so callers must check isSuccess
		// before reading them.
		if(!isSuccess()) return;
		JSONObject result = json.getJSONObject("result");
		if(result != null) {
			payChannels = PayChannelRegistry.parseChannels(result);
			resultJson = result.toString();
		}
	}

	@Override
	public void setAttch(Object obj) {
		
	}

}
