/*
 * Builds one order row from JSON and picks between two record shapes by whether goodsname is
 * empty. It also normalizes createdate to minute precision with a formatter shared across
 * instances.
 */
package talrinex.android.sdk.pay;

import android.text.TextUtils;

import talrinex.android.sdk.account.JsonResponseParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public final class OrderRecord
{
	/**
	 * Created by the first record that has a date, and reused by later records until
	 * OrderListResponse sets it back to null.
	 */
	static SimpleDateFormat dateFormat;
  public String chargeId, goodsName, createDate, money;
  public float virtualMoney;
  public int goodsNum, status;

  /**
   * Cuts at the last colon when there are at least two, so 10:20:30 becomes 10:20, then replaces T
   * with a space. It rewrites the field as well as returning it.
   */
  private String trimDate()
  {
	  if (!TextUtils.isEmpty(createDate))
	  {
		  int startIndex = createDate.indexOf(":");
		  int endIndex = createDate.lastIndexOf(":");
		  if (startIndex != endIndex)
			  createDate = createDate.substring(0, endIndex);
		  if (createDate.contains("T"))
			  createDate = createDate.replace("T", " ");
	  }
	  return createDate;
  }
  
  public OrderRecord(JSONObject json) throws JSONException {
		this.chargeId = JsonResponseParser.getStringOrEmpty(json, "chargeid", "payid");
		this.money = JsonResponseParser.getStringOrEmpty(json, "money");
		this.goodsName = JsonResponseParser.getStringOrEmpty(json, "goodsname");
		// Without goodsname, the record takes typename and a numeric virtualmoney. Any parse
		// failure is printed and leaves virtualMoney at 0.
		if (TextUtils.isEmpty(goodsName)) {
			goodsName = JsonResponseParser.getStringOrEmpty(json, "typename");
			try {
				this.virtualMoney = Float.valueOf(json.getString("virtualmoney"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Otherwise the virtualmoney string replaces the money value read above.
			this.money = JsonResponseParser.getStringOrEmpty(json, "virtualmoney");
		}
		createDate = JsonResponseParser.getStringOrEmpty(json, "createdate");
		if (!TextUtils.isEmpty(this.createDate)) {
			if (dateFormat == null)
				dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				// parse reads only the leading part that matches the pattern, so trailing seconds
				// are dropped. Text that does not match stays unchanged.
				this.createDate = dateFormat.format(dateFormat.parse(this.createDate));
			} catch (ParseException e) {
			}
	    }
		if (json.has("goodsnum")) {
		      this.goodsNum = json.getInt("goodsnum");
	    }
		// status is required and a missing key throws JSONException, while a missing goodsnum
		// leaves goodsNum at 0.
		this.status = json.getInt("status");
  }

  public static boolean isStatusOne(OrderRecord orderRecord)
  {
	  return orderRecord != null && orderRecord.status == 1;
  }

  private static boolean isStatusTwo(OrderRecord orderRecord)
  {
	  boolean bool = false;
	  if (orderRecord != null)
		  bool = orderRecord.status == 2;
	  return bool;
  }

  private static boolean checkStatusOne(OrderRecord orderRecord)
  {
	  return isStatusOne(orderRecord);
  }
}
