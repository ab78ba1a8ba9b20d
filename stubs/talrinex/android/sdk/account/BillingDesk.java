// Stand-in for the game SDK's billing service (the pay host of pay.ApiClient), mounted in the sign-in
// stand-in (SignInServer), which decrypts each request and checks its signature. It lists the pay
// channels, takes charge orders (every charge stays unpaid: no money moves here; only a test's own
// markPaid call marks one paid and credits its 盛米), sells goods against the 盛米 balance, records
// SMS purchases Upay reported, and answers balance, order status and the record pages. Paths are
// the ApiEndpoints constants ApiClient uses.
package talrinex.android.sdk.account;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class BillingDesk {
	/** One charge or purchase. */
	static final class Entry {
		final String id;
		final long userId;
		final JSONObject record;

		Entry(String id, long userId, JSONObject record) {
			this.id = id;
			this.userId = userId;
			this.record = record;
		}
	}

	/** Open pay channels by server key, with their premium (盛米 per 10 元); a test may change it. */
	public final Map<String, Integer> channels = new LinkedHashMap<String, Integer>();
	/** The SMS purchase switch /sms/smsdirectstatus answers (0 = closed). */
	public int smsStatus = 1;
	private final Map<Long, Integer> balances = new LinkedHashMap<Long, Integer>();
	private final List<Entry> charges = new ArrayList<Entry>();
	private final List<Entry> pays = new ArrayList<Entry>();
	/** The web pay pages (bank, mo9) sit on this machine. */
	private static final String PAGE_BASE = "http://127.0.0.1/";

	public BillingDesk() {
		for (String key : new String[] { "a_quick", "e_mobile", "sms_upay", "mo9", "e_unicom", "e_telecom", "e_szx",
				"e_qqcard", "e_sndacard", "e_wanmei", "e_netease", "e_sohu", "e_jiuyou", "e_zhengtu", "e_junnet",
				"e_zongyou", "e_tianxia" }) {
			channels.put(key, 100);
		}
	}

	/** The test's own call: the charge was paid, its 盛米 go to the account. */
	public synchronized void markPaid(String chargeId) throws Exception {
		for (Entry e : charges) {
			if (e.id.equals(chargeId) && e.record.getInt("status") != 1) {
				e.record.put("status", 1);
				balances.put(e.userId, balance(e.userId) + (int) e.record.getDouble("virtualmoney"));
			}
		}
	}

	/** The charge orders taken so far, oldest first: id, type and money of each. */
	public synchronized List<JSONObject> charges() {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Entry e : charges) {
			list.add(e.record);
		}
		return list;
	}

	private int balance(long userId) {
		Integer b = balances.get(userId);
		return b == null ? 0 : b;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("code", 1).put("msg", "");
	}

	private static JSONArray find(List<Entry> list, String ids, long userId) {
		JSONArray found = new JSONArray();
		for (String id : ids.split(";")) {
			for (Entry e : list) {
				if (e.id.equals(id) && e.userId == userId) {
					found.put(e.record);
				}
			}
		}
		return found;
	}

	private static JSONArray page(List<Entry> list, Map<String, String> p, long userId) {
		int size = Integer.parseInt(p.get("size"));
		int index = Math.max(1, Integer.parseInt(p.get("index")));
		JSONArray mine = new JSONArray();
		int skip = (index - 1) * size;
		for (int i = list.size() - 1; i >= 0 && mine.length() < size; i--) {
			Entry e = list.get(i);
			if (e.userId == userId && skip-- <= 0) {
				mine.put(e.record);
			}
		}
		return mine;
	}

	/**
	 * The answer to a pay-host request, or null when path is none of the billing ones. userId is
	 * the signed-in account (0 without a valid token).
	 */
	synchronized JSONObject answer(String path, Map<String, String> p, long userId) throws Exception {
		if (path.equals("/sms/smsdirectstatus")) {
			return ok().put("status", smsStatus);
		}
		if (path.equals(ApiEndpoints.DIRECT_PATH + ApiEndpoints.DIRECT_PATH + "directpay")) {
			if (p.get("tradeid") == null || p.get("tradeid").length() == 0) {
				return new JSONObject().put("code", 0).put("msg", "缺少交易号");
			}
			String id = "S" + (pays.size() + 1);
			pays.add(new Entry(id, Long.parseLong(p.get("userid")), new JSONObject().put("payid", id)
					.put("goodsname", p.get("goodsname")).put("goodsnum", Integer.parseInt(p.get("goodsnum")))
					.put("virtualmoney", p.get("money")).put("createdate", now()).put("status", 1)));
			return ok();
		}
		String[] known = { ApiEndpoints.STATUS_ROOT_PATH + ApiEndpoints.CHARGE_RESULT_PATH,
				ApiEndpoints.QUERY_PATH + ApiEndpoints.BALANCE_PATH, ApiEndpoints.CHARGE_PATH + ApiEndpoints.SUBMIT_PATH,
				ApiEndpoints.PAY_PATH + ApiEndpoints.SUBMIT_PATH, ApiEndpoints.QUERY_PATH + ApiEndpoints.CHARGE_STATUS_PATH,
				ApiEndpoints.QUERY_PATH + ApiEndpoints.PAY_STATUS_PATH, ApiEndpoints.QUERY_PATH + ApiEndpoints.PAGE_LIST_PATH,
				ApiEndpoints.QUERY_PATH + ApiEndpoints.PAY_HISTORY_PATH };
		boolean billing = false;
		for (String k : known) {
			billing |= k.equals(path);
		}
		if (!billing) {
			return null;
		}
		if (userId == 0) {
			return new JSONObject().put("code", 0).put("msg", "请先登录");
		}
		if (path.equals(ApiEndpoints.STATUS_ROOT_PATH + ApiEndpoints.CHARGE_RESULT_PATH)) {
			JSONObject result = new JSONObject();
			for (Map.Entry<String, Integer> c : channels.entrySet()) {
				result.put(c.getKey(), new JSONObject().put("status", 1).put("premium", String.valueOf(c.getValue())));
			}
			return ok().put("result", result);
		}
		if (path.equals(ApiEndpoints.QUERY_PATH + ApiEndpoints.BALANCE_PATH)) {
			return ok().put("result", new JSONObject().put("balance", String.valueOf(balance(userId))));
		}
		if (path.equals(ApiEndpoints.CHARGE_PATH + ApiEndpoints.SUBMIT_PATH)) {
			String type = p.get("type");
			String key = "2".equals(p.get("category")) && p.containsKey("cardno") ? type
					: "WS_SECURE_PAY".equals(type) ? "a_quick" : "Y_MOBILE".equals(type) ? "e_mobile"
							: "SMS_UPAY".equals(type) ? "sms_upay" : type;
			Integer premium = channels.get(key);
			if (premium == null) {
				return new JSONObject().put("code", 0).put("msg", "该充值方式未开放");
			}
			double money = Double.parseDouble(p.get("money"));
			long receiver = p.containsKey("receiverid") ? Long.parseLong(p.get("receiverid")) : userId;
			String id = "C" + (charges.size() + 1);
			JSONObject record = new JSONObject().put("chargeid", id).put("type", type).put("money", p.get("money"))
					.put("typename", type).put("virtualmoney", String.valueOf((int) (money * premium / 10)))
					.put("createdate", now()).put("status", 0);
			if (p.containsKey("cardno")) {
				record.put("cardno", p.get("cardno"));
			}
			charges.add(new Entry(id, receiver, record));
			String url = "WS_SECURE_PAY".equals(type) ? "out_trade_no=\"" + id + "\"&total_fee=\"" + p.get("money") + "\""
					: PAGE_BASE + "charge/" + id;
			return ok().put("result", new JSONObject().put("chargeid", id).put("chargeurl", url));
		}
		if (path.equals(ApiEndpoints.PAY_PATH + ApiEndpoints.SUBMIT_PATH)) {
			int price = Integer.parseInt(p.get("virtualmoney"));
			int balance = balance(userId);
			if (balance < price) {
				return new JSONObject().put("code", 30008).put("msg", "盛米余额不足");
			}
			balances.put(userId, balance - price);
			String id = "P" + (pays.size() + 1);
			pays.add(new Entry(id, userId, new JSONObject().put("payid", id).put("goodsname", p.get("goodsname"))
					.put("goodsnum", Integer.parseInt(p.get("goodsnum"))).put("virtualmoney", String.valueOf(price))
					.put("createdate", now()).put("status", 1)));
			return ok().put("result", new JSONObject().put("payid", id).put("balance", String.valueOf(balance - price))
					.put("detail", "购买成功"));
		}
		JSONArray result;
		if (path.equals(ApiEndpoints.QUERY_PATH + ApiEndpoints.CHARGE_STATUS_PATH)) {
			result = find(charges, p.get("chargeids"), userId);
		} else if (path.equals(ApiEndpoints.QUERY_PATH + ApiEndpoints.PAY_STATUS_PATH)) {
			result = find(pays, p.get("payids"), userId);
		} else if (path.equals(ApiEndpoints.QUERY_PATH + ApiEndpoints.PAGE_LIST_PATH)) {
			result = page(charges, p, userId);
		} else if (path.equals(ApiEndpoints.QUERY_PATH + ApiEndpoints.PAY_HISTORY_PATH)) {
			result = page(pays, p, userId);
		} else {
			return new JSONObject().put("code", 0).put("msg", "未知请求");
		}
		return ok().put("result", result).put("balance", String.valueOf(balance(userId)));
	}
}
