/*
 * Parses an order list reply into OrderRecord objects and answers questions about the first
 * record's status. Each helper returns false or 0 when items is null or empty.
 */
package talrinex.android.sdk.pay;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListResponse extends JsonResult
{
	public String balance;
	public OrderRecord[] items;
	
	/**
	 * 第一条记录的状态是否为1
	 */
	public static boolean firstIsStatusOne(OrderListResponse response)
	{
		boolean flag = response.items != null && response.items.length > 0;
		if(flag)
			return OrderRecord.isStatusOne(response.items[0]);
		return flag;
	}
	
	/**
	 * 第一条记录的状态是否为2
	 */
	public static boolean firstIsStatusTwo(OrderListResponse response)
	{
		boolean flag = response.items != null && response.items.length > 0;
		if(flag)
		{
			OrderRecord orderRecord = response.items[0];
			flag = orderRecord != null && orderRecord.status == 2;
		}
		return flag;
	}
	
	private static float firstVirtualMoney(OrderListResponse response)
	{
		boolean flag = response.items != null && response.items.length > 0;
		if(flag)
		{
			OrderRecord orderRecord = response.items[0];
			return orderRecord != null ? orderRecord.virtualMoney : 0;
		}
		return 0;
	}
	
	public void parser(JSONObject json) throws JSONException {
		super.parser(json);
		if (!this.isSuccess()) {
		} else {
			// balance is optional and is read from the top level, not from result.
			if (json.has("balance")) {
				balance = json.getString("balance");
			}

			// On success, result must be an array. Each element becomes an OrderRecord, whose
			// constructor throws JSONException when status is missing.
			JSONArray jsonArray = json.getJSONArray("result");
			int len = jsonArray.length();
			items = new OrderRecord[len];
			JSONObject jsonObject;
			for (int i = 0; i < len; ++i) {
				jsonObject = jsonArray.getJSONObject(i);
				items[i] = new OrderRecord(jsonObject);
			}

			// Drops the formatter that the records created lazily, so the next parse starts with a
			// new one.
			talrinex.android.sdk.pay.OrderRecord.dateFormat = null;
		}
	}
}
