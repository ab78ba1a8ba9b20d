/*
 * Parses a charge reply. When the base parse reports success, chargeId and chargeUrl come from the
 * nested result object; otherwise both stay null.
 */
package talrinex.android.sdk.pay;

import talrinex.android.sdk.account.JsonResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeResult extends JsonResult
{
	public String chargeId, chargeUrl;
	
	public void parser(JSONObject json) throws JSONException
	{
		super.parser(json);
		if(isSuccess())
		{
			json = json.getJSONObject("result");
			chargeId = JsonResponseParser.getStringOrEmpty(json, "chargeid");
			chargeUrl = JsonResponseParser.getStringOrEmpty(json, "chargeurl");
		}
	}
}
