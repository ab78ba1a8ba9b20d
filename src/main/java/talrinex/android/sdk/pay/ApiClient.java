/*
 * Builds signed HTTP requests for the pay and account services and hands each one to HttpEngine
 * together with a JSON parser that reports to a CallBack. The constructor computes a host name
 * once and stores it in the static baseUrl, which the static buildUrl joins with each endpoint
 * path. Each request method fills a parameter map and wraps the URL, map and ConfigAccess in a
 * SignedRequest. It then either calls send or builds the same parser inline, passing the Result
 * class to parse into and an int tag for HttpEngine.execute. The parser is keyed with the app id
 * and app key read from the same ConfigAccess.
 */
package talrinex.android.sdk.pay;

import talrinex.android.sdk.ConfigAccess;
import talrinex.android.sdk.Order;
import talrinex.android.sdk.account.Account;
import talrinex.android.sdk.account.ApiEndpoints;
import talrinex.android.sdk.account.CallBack;
import talrinex.android.sdk.account.HttpEngine;
import talrinex.android.sdk.account.HttpRequest;
import talrinex.android.sdk.account.JsonResponseParser;
import talrinex.android.sdk.account.RequestParams;
import talrinex.android.sdk.account.ResponseParser;
import talrinex.android.sdk.account.Result;
import talrinex.android.sdk.account.SignedRequest;
import talrinex.android.sdk.pay2.PayResult;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public final class ApiClient {
	/**
	 * Static, so every new ApiClient overwrites it for all instances, and buildUrl always uses the
	 * host of the most recently constructed client.
	 */
	public static String baseUrl;

	public static final int REQ_CHARGE_IDS = 3;

	public static final int REQ_NICKNAME = 1;

	public static final int REQ_PAY_LIST = 2;

	public static final int REQ_SMS = 5;

	private ConfigAccess configAccess;

	public ApiClient(ConfigAccess configAccess) {
		this.configAccess = configAccess;
		StringBuilder url = new StringBuilder();
		// substring(1) drops the first character of PAY_PATH, so a path such as "/x" yields the
		// host "x.payhost-one.example".
		url.append(ApiEndpoints.PAY_PATH.substring(1));
		String app = "payhost-one";
		// Bit 1 << 1 (value 2) of hasFlag2 selects the second host; with the bit clear the first
		// host is kept.
		boolean flag = configAccess.hasFlag2(1 << 1);
		if (flag) {
			app = "payhost-two";
		}
		url.append('.').append(app).append(".example");
		baseUrl = url.toString();
	}

	private talrinex.android.sdk.ConfigAccess getSession() {
		return this.configAccess;
	}

	/**
	 * Combines the https scheme, the baseUrl host and the given path. On MalformedURLException it
	 * prints the stack trace and returns null, which the callers pass into SignedRequest as is.
	 */
	private static URL buildUrl(String path) {
		URL url;
		try {
			url = new URL("https", baseUrl, path);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			url = null;
		}
		return url;
	}

	protected final void queryChargeStatus(CallBack listener) {
		Class<PayResult> resultClass = PayResult.class;
		HashMap<String, String> extra = new HashMap<String, String>();
		ConfigAccess param = this.configAccess;
		HttpRequest request = new SignedRequest(buildUrl(new StringBuilder()
				.append(ApiEndpoints.STATUS_ROOT_PATH).append(ApiEndpoints.CHARGE_RESULT_PATH).toString()),
				extra, param);
		// Values like this go to HttpEngine.execute as its third argument beside the parser;
		// queryPageList names that argument messageWhat.
		int flag = 1048581;
		send(resultClass, param, listener, request, flag);
	}

	protected final void querySmsStatus(CallBack listener) {
		HashMap map = new HashMap();
		map.put("z", "");
		Class<StatusResponse> resultClass = StatusResponse.class;
		ConfigAccess param = this.configAccess;
		HttpRequest request = new SignedRequest(buildUrl("/sms/smsdirectstatus"),
				map, param);
		int flag = 1048582;
		send(resultClass, param, listener, request, flag);
	}

	/**
	 * The caller picks the tag, and the request carries an empty parameter map created with
	 * capacity 0.
	 */
	public final void queryInfo(CallBack listener, int flag) {
		Class<BalanceResponse> resultClass = BalanceResponse.class;
		ConfigAccess param = this.configAccess;
		HashMap<String, String> extra = new HashMap<String, String>(0);
		HttpRequest request = new SignedRequest(buildUrl(new StringBuilder()
				.append(ApiEndpoints.QUERY_PATH).append(ApiEndpoints.BALANCE_PATH).toString()),
				extra, param);
		send(resultClass, param, listener, request, flag);
	}

	/**
	 * The page size is fixed at 12 and index is the page asked for. The parser is built inline in
	 * the same way that send builds it.
	 */
	protected final void queryPageList(CallBack listener, int index,
			int messageWhat) {
		HashMap map = new HashMap();
		map.put("size", String
				.valueOf(12));
		map.put("index", String.valueOf(index));
		JsonResponseParser parser = new JsonResponseParser(listener,
				OrderListResponse.class);
		parser.setKeys(configAccess.getAppId(), configAccess.getAppKey());
		HttpRequest request = new SignedRequest(buildUrl(new StringBuilder()
				.append(ApiEndpoints.QUERY_PATH).append(ApiEndpoints.PAGE_LIST_PATH).toString()), map,
				configAccess);
		HttpEngine.execute(request, parser, messageWhat);
	}

	/**
	 * Same request shape as queryPageList, with i as the page index and j as the tag, but sent to
	 * the pay-history path.
	 */
	public final void queryPayHistory(CallBack resultlistener, int i,
			int j) {
		HashMap map = new HashMap();
		map.put("size", String
				.valueOf(12));
		map.put("index", String.valueOf(i));
		JsonResponseParser parser = new JsonResponseParser(resultlistener,
				OrderListResponse.class);
		parser.setKeys(configAccess.getAppId(), configAccess.getAppKey());
		HttpRequest request = new SignedRequest(buildUrl(new StringBuilder()
				.append(ApiEndpoints.QUERY_PATH).append(ApiEndpoints.PAY_HISTORY_PATH).toString()), map,
				configAccess);
		HttpEngine.execute(request, parser, j);
	}

	/**
	 * The amount is sent both as money and as cardamt, and category is fixed at "2". A receiver of
	 * 0 or less leaves receiverid out of the map.
	 */
	protected final void submitCardPay(CallBack listener, String amount,
			String payId, String cardNo, String payPwd, long receiver) {
		HashMap map = new HashMap();
		map.put("clienttype", "2");
		map.put("money", amount);
		map.put("category", "2");
		map.put("type", payId);
		map.put("cardamt", amount);
		map.put("cardno", cardNo);
		map.put("cardpwd", payPwd);
		if (receiver > 0) {
			map.put("receiverid", String.valueOf(receiver));
		}
		Class<ChargeResult> resultClass = ChargeResult.class;
		ConfigAccess param = this.configAccess;
		HttpRequest request = new SignedRequest(buildUrl(new StringBuilder()
				.append(ApiEndpoints.CHARGE_PATH).append(ApiEndpoints.SUBMIT_PATH).toString()), map,
				param);
		int flag = 524288;
		send(resultClass, param, listener, request, flag);
	}

	protected final void payWithSecure(CallBack listener, String money,
			long userid) {
		// Delegates to submitPay with category 1 and tag 65536, so the request goes to the same
		// charge submit path as submitCardPay.
		submitPay(listener, money, "WS_SECURE_PAY", 1, 65536, userid);
	}

	protected final void sendDirectPay(Order order, String payId,
			CallBack listener) {
		HashMap map = new HashMap();
		Account account = configAccess.getActive();
		// With no active account the request carries userid "0".
		long userId = 0L;
		if (account != null) {
			userId = account.getUserId();
		}
		int count = order.getCount();
		map.put("userid", String.valueOf(userId));
		map.put("tradeid", payId);
		map.put("customerpayid", order.getSN());
		map.put("gameid", "");
		map.put("serverid", order.getServerId());
		map.put("goodsid", order.getProduceId());
		// For a name "Gem" and count 3 this gives "Gem X3", and for count 1 it gives just "Gem".
		// goodsnum still carries the count separately.
		map.put("goodsname", new StringBuilder(String.valueOf(order.getName()))
				.append(count > 1 ? " X" + count : "").toString());
		map.put("goodsnum", String.valueOf(order.getCount()));
		map.put("money", order.getRmb());
		map.put("z", "");
		JsonResponseParser parser = new JsonResponseParser(listener,
				JsonResult.class);
		parser.setKeys(configAccess.getAppId(), configAccess.getAppKey());
		HttpRequest request = new SignedRequest(
				buildUrl(ApiEndpoints.DIRECT_PATH + ApiEndpoints.DIRECT_PATH + "directpay"), map, configAccess);
		int messageWhat = 1048583;
		HttpEngine.execute(request, parser, messageWhat);
	}

	public final void setNickname(String nickName, CallBack listener) {
		HashMap map = new HashMap();
		map.put(RequestParams.ACTION, "4");
		map.put("nickname", nickName);
		Class<JsonResult> resultClass = JsonResult.class;
		ConfigAccess param = this.configAccess;
		// Uses the full ACCOUNT_BASE_URL string instead of buildUrl, so the host chosen in the
		// constructor does not apply here.
		HttpRequest request = new SignedRequest(new StringBuilder().append(
				ApiEndpoints.ACCOUNT_BASE_URL).append(ApiEndpoints.NICKNAME_PATH).toString(), map,
				param);
		int flag = 1<<0;
		send(resultClass, param, listener, request, flag);
	}

	public final void submitOrder(CallBack listener, Order order) {
		HashMap params = new HashMap();
		// The order fills the map with its own fields before it is signed.
		order.writeTo(params);
		Class<PayResponse> resultClass = PayResponse.class;
		ConfigAccess param = this.configAccess;
		HttpRequest request = new SignedRequest(buildUrl(new StringBuilder()
				.append(ApiEndpoints.PAY_PATH).append(ApiEndpoints.SUBMIT_PATH).toString()),
				params, param);
		// 1 << 20 | 1 << 0 | 2 evaluates to 1048576 + 1 + 2 = 1048579.
		int i = 1 << 20 | 1 << 0 | REQ_PAY_LIST;
		send(resultClass, param, listener, request, i);
	}

	private void requestPayIds(CallBack listener,
			int messageWhat, String... payIds) {
		StringBuilder ids = new StringBuilder();
		for (String id : payIds) {
			ids.append(id).append(";");
		}
		// Joining {"a","b"} gives "a;b;", and dropping the last character gives "a;b". With no ids
		// the builder is empty, so substring(0, -1) throws StringIndexOutOfBoundsException.
		String param = ids.substring(0, ids.length() - 1);
		HashMap params = new HashMap();
		params.put("payids", param);
		Class<OrderListResponse> resultClass = OrderListResponse.class;
		ConfigAccess param2 = this.configAccess;
		HttpRequest request = new SignedRequest(buildUrl(new StringBuilder()
				.append(ApiEndpoints.QUERY_PATH).append(ApiEndpoints.PAY_STATUS_PATH).toString()),
				params, param2);
		send(resultClass, param2, listener, request, messageWhat);
	}

	private boolean hasSession() {
		boolean isSession = configAccess != null;
		isSession = false;
		return isSession;
	}

	protected final void submitChargeIds(CallBack listener,
			int messageWhat, String... chargeIds) {
		StringBuilder ids = new StringBuilder();
		for (String id : chargeIds) {
			ids.append(id).append(";");
		}
		// Same join as requestPayIds, sent as chargeids: {"c1"} becomes "c1". An empty array
		// throws here as well.
		String param = ids.substring(0, ids.length() - 1);
		HashMap params = new HashMap();
		params.put("chargeids", param);
		Class<OrderListResponse> resultClass = OrderListResponse.class;
		ConfigAccess param2 = this.configAccess;
		HttpRequest request = new SignedRequest(buildUrl(new StringBuilder()
				.append(ApiEndpoints.QUERY_PATH).append(ApiEndpoints.CHARGE_STATUS_PATH).toString()),
				params, param2);
		send(resultClass, param2, listener, request, messageWhat);
	}

	/**
	 * param1 is the money, param2 the type, param3 the category and param4 the tag for HttpEngine.
	 * receiverid is added only for a positive curid.
	 */
	protected final void submitPay(CallBack listener, String param1,
			String param2, int param3, int param4, long curid) {
		HashMap params = new HashMap();
		params.put("clienttype", "2");
		params.put("money", param1);
		params.put("category", String.valueOf(param3));
		params.put("type", param2);
		HttpRequest request = new SignedRequest(buildUrl(new StringBuilder()
				.append(ApiEndpoints.CHARGE_PATH).append(ApiEndpoints.SUBMIT_PATH).toString()),
				params, configAccess);
		if (curid > 0) {
			params.put("receiverid", String.valueOf(curid));
		}
		send(ChargeResult.class, configAccess, listener, request, param4);
	}

	/**
	 * Returns the int from HttpEngine.execute, which send itself does not read.
	 */
	private static int dispatch(ResponseParser parser, HttpRequest request,
			int flag) {
		return HttpEngine.execute(request, parser, flag);
	}

	private static void send(
			Class<? extends Result> classType, ConfigAccess session,
			CallBack listener, HttpRequest request, int flag) {
		// The parser parses the response into classType and reports to listener. Its keys are the
		// app id and app key from the ConfigAccess passed in.
		JsonResponseParser parser = new JsonResponseParser(listener, classType);
		parser.setKeys(session.getAppId(), session.getAppKey());
		HttpEngine.execute(request, parser, flag);
	}
}
