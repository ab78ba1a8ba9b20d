/*
 * Parses a balance reply. After the base parse, a successful reply's result.balance string is read
 * as a double and truncated to int, so 12.9 becomes 12.
 */
package talrinex.android.sdk.pay;

import talrinex.android.sdk.account.JsonResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceResponse  extends JsonResult
{
	public int balance;
	
	public void parser(JSONObject jsonDestObj) throws JSONException {
		super.parser(jsonDestObj);
		JSONObject resultObject = jsonDestObj.getJSONObject("result");
		if (isSuccess()) {
		  String balanceString = JsonResponseParser.getStringOrEmpty(resultObject, "balance");
	      this.balance = ((int)Double.valueOf(balanceString).doubleValue());
		}
	}
}
