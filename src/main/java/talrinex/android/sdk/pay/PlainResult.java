/*
 * Result type whose parsing is exactly the base JsonResult parse.
 */
package talrinex.android.sdk.pay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 不需要特殊解析的通用返回值
 */
public final class PlainResult extends JsonResult
{
	public final void parser(JSONObject json)
		throws JSONException
	{
		super.parser(json);
	}
}
