// Stand-in for the game SDK's sign-in service (the "user" host the account requests go to): a small HTTP server on
// this machine that speaks the SDK's own wire format through the SDK's own classes (AccountUtils AES, CoreUtils key
// and hash derivation, SignedRequest.signParams, the ApiEndpoints paths). It keeps registered accounts while it
// runs, checks passwords and login tags, issues and verifies tokens, sends "SMS" codes (kept here, readable with
// lastCode), and answers the user-centre calls (profile, nickname, phone binding, password change, balance,
// scores, game list); the pay host's calls go to its BillingDesk. Start: new SignInServer(appId, appKey).start(port) (port 0 = any free one; the SDK is
// pointed at it with the system properties talrinex.sdk.host / talrinex.sdk.port), or main(port, appId, appKey).
package talrinex.android.sdk.account;

import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.z.core.CoreUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public final class SignInServer implements HttpHandler {
	/** One registered account. */
	static final class Member {
		long userId;
		String userName = "";
		String phone = "";
		String nickname = "";
		String head = "";
		String secret;
		String third;
		final List<String> achievements = new ArrayList<String>();
		int highScore;
	}

	private final String appId;
	private final String appKey;
	private final Map<Long, Member> members = new HashMap<Long, Member>();
	private final Map<String, Long> tokens = new HashMap<String, Long>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final AtomicLong nextId = new AtomicLong(10001);
	private HttpServer server;
	private Desk desk;

	/** More calls in the same format (push messages, games list), answered before the session check. */
	public interface Desk {
		/** The reply to path, or null when it is not one of this desk's calls. */
		JSONObject answer(String path, Map<String, String> params) throws Exception;
	}

	public void mount(Desk desk) {
		this.desk = desk;
	}
	/** The pay host's stand-in, answering on the same port. */
	public final BillingDesk billing = new BillingDesk();

	public SignInServer(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public int start(int port) throws java.io.IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The last SMS code sent to phone (the phone's inbox). */
	public synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	public static void main(String[] args) throws Exception {
		int port = new SignInServer(args[1], args[2]).start(Integer.parseInt(args[0]));
		System.out.println("sign-in stand-in on 127.0.0.1:" + port);
	}

	@Override
	public void handle(HttpExchange exchange) throws java.io.IOException {
		byte[] answer;
		int status = 200;
		try {
			String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
			int at = body.lastIndexOf("&appid=");
			if (!body.startsWith("params=") || at < 0 || !appId.equals(body.substring(at + 7).trim())) {
				throw new IllegalArgumentException("unknown app");
			}
			byte[] key = CoreUtils.toKeyBytes(appId);
			byte[] iv = CoreUtils.toKeyBytes(appKey);
			byte[] plain = AccountUtils.decryptAes(Base64.decode(body.substring(7, at), Base64.DEFAULT), key, iv);
			HashMap<String, String> params = parse(new String(plain, "UTF-8").trim());
			JSONObject reply;
			String sign = params.remove("sign");
			HashMap<String, String> signed = new HashMap<String, String>(params);
			if (sign == null || !sign.equals(CoreUtils.encodeBytes(SignedRequest.signParams(signed, appKey)))) {
				reply = fail("签名错误");
			} else {
				synchronized (this) {
					reply = answer(exchange.getRequestURI().getPath(), params);
				}
			}
			answer = Base64.encode(AccountUtils.encrypt(reply.toString().getBytes("UTF-8"), key, iv), Base64.DEFAULT);
		} catch (Exception e) {
			status = 400;
			answer = String.valueOf(e.getMessage()).getBytes("UTF-8");
		}
		exchange.sendResponseHeaders(status, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static HashMap<String, String> parse(String text) throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	private static JSONObject fail(String msg) throws Exception {
		return new JSONObject().put("code", 0).put("msg", msg);
	}

	private static JSONObject ok(String msg) throws Exception {
		return new JSONObject().put("code", 1).put("msg", msg);
	}

	private Member byToken(Map<String, String> p) {
		Long id = tokens.get(p.get("token"));
		return id == null ? null : members.get(id);
	}

	private Member find(String account) {
		for (Member m : members.values()) {
			if (account.equals(m.userName) || account.equals(m.phone) || account.equals(String.valueOf(m.userId))) {
				return m;
			}
		}
		return null;
	}

	private Member create(String userName, String phone, String secret) {
		Member m = new Member();
		m.userId = nextId.getAndIncrement();
		m.userName = userName == null || userName.trim().length() == 0 ? "g" + m.userId : userName;
		m.phone = phone == null ? "" : phone;
		m.secret = secret;
		members.put(m.userId, m);
		return m;
	}

	/** The login tag the SDK keeps for an account whose password value is secret. */
	private static String tag(Member m) {
		return CoreUtils.hash((CoreUtils.hash(m.secret.getBytes()) + m.userId).getBytes());
	}

	private JSONObject session(Member m) throws Exception {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, m.userId);
		// the game holds the session the SDK derives from the token (Account.getSession)
		tokens.put(CoreUtils.encode(token.getBytes()), m.userId);
		JSONObject result = new JSONObject().put("token", token).put("username", m.userName).put("accounttype", m.third == null ? 1 : 2)
				.put("phone", m.phone).put("nickname", m.nickname).put("lastlogindate", "").put("head", m.head)
				.put("userid", m.userId).put("channelid", "0");
		return ok("").put("result", result);
	}

	private boolean codeMatches(Map<String, String> p) {
		String code = codes.get(p.get(RequestParams.KEY_PHONE));
		return code != null && code.equals(p.get(RequestParams.KEY_CODE));
	}

	private JSONObject answer(String path, Map<String, String> p) throws Exception {
		if (path.equals(ApiEndpoints.PATH_ACCOUNT + ApiEndpoints.PATH_LOGIN)) {
			Member m = find(String.valueOf(p.get(RequestParams.KEY_ACCOUNT)));
			String pwd = p.get(RequestParams.KEY_PWD);
			boolean good = m != null && m.third == null
					&& ("3".equals(p.get(RequestParams.KEY_TYPE)) ? tag(m).equals(pwd) : m.secret.equals(pwd));
			return good ? session(m) : fail("账号或密码错误");
		}
		if (path.equals(ApiEndpoints.PATH_AUTH + ApiEndpoints.PATH_LOGIN)) {
			String third = p.get(RequestParams.KEY_TYPE) + ":" + p.get(RequestParams.KEY_ID);
			for (Member m : members.values()) {
				if (third.equals(m.third)) {
					return session(m);
				}
			}
			Member m = create(null, null, "");
			m.third = third;
			return session(m);
		}
		if (path.equals(ApiEndpoints.PATH_ACCOUNT + ApiEndpoints.PATH_FAST_REG)) {
			return session(create(null, null, p.get(RequestParams.KEY_PWD)));
		}
		if (path.equals(ApiEndpoints.PATH_ACCOUNT + ApiEndpoints.PATH_CREATE)) {
			String phone = p.get(RequestParams.KEY_PHONE);
			if (phone != null) {
				if (!codeMatches(p)) {
					return fail("验证码错误");
				}
				return find(phone) != null ? fail("该手机号已注册") : session(create(null, phone, p.get(RequestParams.KEY_PWD)));
			}
			String user = p.get(RequestParams.KEY_USER);
			return find(user) != null ? fail("该账号已存在") : session(create(user, null, p.get(RequestParams.KEY_PWD)));
		}
		if (path.equals(ApiEndpoints.PATH_ACCOUNT + ApiEndpoints.PATH_SEND_PHONE_CODE)) {
			codes.put(p.get(RequestParams.KEY_PHONE), String.valueOf(100000 + (int) (Math.random() * 900000)));
			return ok("true");
		}
		if (path.equals(ApiEndpoints.PATH_ACCOUNT + ApiEndpoints.PATH_RESET_PWD)) {
			Member m = find(String.valueOf(p.get(RequestParams.KEY_PHONE)));
			if (m == null || !codeMatches(p)) {
				return fail("验证码错误");
			}
			m.secret = p.get(RequestParams.KEY_NEW);
			return ok("true");
		}
		if (path.equals("/auth/verifytoken")) {
			return tokens.containsKey(p.get("token")) ? ok("") : fail("token无效");
		}
		JSONObject mounted = desk == null ? null : desk.answer(path, p);
		if (mounted != null) {
			return mounted;
		}
		Member m = byToken(p);
		// the push service uploads the achievements it kept for the stored account by its userid, with no token
		if (m == null && path.equals(ApiEndpoints.PATH_MISC + ApiEndpoints.PATH_CREATE) && p.containsKey("userid")) {
			m = members.get(Long.valueOf(p.get("userid")));
		}
		JSONObject bill = billing.answer(path, p, m == null ? 0 : m.userId);
		if (bill != null) {
			return bill;
		}
		if (m == null) {
			return fail("请先登录");
		}
		if (path.equals(ApiEndpoints.PATH_PROFILE + ApiEndpoints.PATH_BIND)) {
			if (!codeMatches(p)) {
				return fail("验证码错误");
			}
			m.phone = p.get(RequestParams.KEY_PHONE);
			return ok("true");
		}
		if (path.equals(ApiEndpoints.ACCOUNT_BASE_URL + ApiEndpoints.NICKNAME_PATH)) {
			m.nickname = p.get("nickname");
			return ok("true");
		}
		if (path.equals("/profile/resethead")) {
			m.head = "head/" + m.userId + ".png";
			return ok("true");
		}
		if (path.equals(ApiEndpoints.PATH_MISC + ApiEndpoints.PATH_CREATE)) {
			if (p.containsKey("achievementid") && !m.achievements.contains(p.get("achievementid"))) {
				m.achievements.add(p.get("achievementid"));
			}
			if (p.containsKey("score")) {
				m.highScore = Math.max(m.highScore, Integer.parseInt(p.get("score")));
			}
			return ok("true");
		}
		if (path.equals(ApiEndpoints.PATH_MISC + ApiEndpoints.PATH_QUERY)) {
			JSONArray list = new JSONArray();
			if (!p.containsKey("gamelist")) {
				for (String a : m.achievements) {
					if (!p.containsKey("achievementid") || a.equals(p.get("achievementid"))) {
						list.put(new JSONObject().put("achievementname", a).put("achievementid", a).put("appid", appId)
								.put("status", 1).put("score", m.highScore).put("mypoint", m.achievements.size()));
					}
				}
			}
			return ok("").put("recordcount", list.length()).put("result", list).put("hot", new JSONArray())
					.put("reachrate", m.achievements.isEmpty() ? "0" : "1");
		}
		return fail("未知请求");
	}
}
