/*
 * Reads a top-level integer status after the base parse. The value is -1 until parsed, and a
 * missing key throws JSONException.
 */
package talrinex.android.sdk.pay;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusResponse extends JsonResult
{
	public int status = -1;
	
	@Override
	public void parser(JSONObject json)
		throws JSONException
	{
		super.parser(json);
		this.status = json.getInt("status");
	}
}
