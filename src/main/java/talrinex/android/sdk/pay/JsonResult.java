/*
 * Reads code and msg from a JSON response and counts code 1 as success. The whole object is kept
 * in data only if setAttch received Boolean true before parsing.
 */
package talrinex.android.sdk.pay;

import talrinex.android.sdk.account.Result;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResult implements Result {
	int code;

	String msg;

	private boolean keepData;

	public JSONObject data;

	private JSONObject getData() {
		return this.data;
	}

	private void clearData() {
		this.data = null;
	}

	public int getCode() {
		return this.code;
	}

	public String getMsg() {
		return this.msg;
	}

	public boolean isSuccess() {
		return code == 1;
	}

	public void parser(JSONObject json) throws JSONException {
		// getInt and getString throw JSONException if either key is missing.
		code = json.getInt("code");
		msg = json.getString("msg");
		if (keepData) {
			this.data = json;
		}
	}

	public void setAttch(Object attch) {
		if (attch instanceof Boolean) {
			this.keepData = ((Boolean) attch).booleanValue();
		}
	}
}
