/*
 * Parses a payment reply and reads the nested result object whenever it is present, whether the
 * call succeeded or not. getMsg prefers the detail text over the base message when detail is
 * non-empty.
 */
package talrinex.android.sdk.pay;

import android.text.TextUtils;

import talrinex.android.sdk.account.JsonResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResponse extends JsonResult
{
	public static final int ERROR_CODE = 30008; 
	public String payId, detail;
	public int balance = 0;
	public Object attach;
	
	@Override
	public String getMsg()
	{
		return !TextUtils.isEmpty(detail) ? detail : super.getMsg();
	}
	
	public void parser(JSONObject jsonObject) throws JSONException {
		super.parser(jsonObject);
		if (jsonObject.has("result")) {
			JSONObject resultObject = jsonObject.getJSONObject("result");
			this.payId = JsonResponseParser.getStringOrEmpty(resultObject, "payid");
			this.detail = JsonResponseParser.getStringOrEmpty(resultObject, "detail");
			String balanceString = JsonResponseParser.getStringOrEmpty(resultObject, "balance");
			// An empty balance keeps 0. Otherwise the text is parsed as a double and truncated, so
			// 7.8 gives 7.
			if (!TextUtils.isEmpty(balanceString))
				this.balance = (int)Double.valueOf(balanceString).doubleValue();
		}
	}

	@Override
	public void setAttch(Object attach)
	{
		this.attach = attach;
	}
}
