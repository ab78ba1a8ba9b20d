/*
 * Turns each account, phone, balance and score call into a parameter map, wraps it in a
 * SignedRequest to a path on the user host, and starts it through HttpEngine with a parser keyed
 * by the app id and key. Each call's flag is given to HttpEngine as the request type, and
 * JsonResponseParser passes the type it receives to the CallBack as the action code, so one
 * callback can tell requests apart. Calls that need no login add KEY_Z either always or, through
 * anonymous, only when no token is stored.
 */
package talrinex.android.sdk.account;

import android.text.TextUtils;

import talrinex.android.sdk.ConfigAccess;
import talrinex.android.sdk.model.Achievement;
import talrinex.android.sdk.model.CommandResult;
import talrinex.android.sdk.model.GsonResponseParser;
import talrinex.android.sdk.model.PagedResult;
import talrinex.android.sdk.model.PicList;
import talrinex.android.sdk.pay.BalanceResponse;
import talrinex.android.sdk.pay.JsonResult;

import com.google.mgson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.UUID;

/**
 * Builds the signed account requests for the user host. Requests made before login carry
 * RequestParams.KEY_Z, so SignedRequest leaves the token out.
 */
public class AccountApi {
	private static final String PATH_SCORES = ApiEndpoints.PATH_MISC + ApiEndpoints.PATH_QUERY;
	private ConfigAccess config;

	public AccountApi(ConfigAccess config) {
		this.config = config;
	}

	/**
	 * For Result classes: JsonResponseParser builds a new resultClass and fills it from the JSON;
	 * the returned task id can be passed to HttpEngine.cancel.
	 */
	private int send(String path, HashMap<String, String> params, Class<? extends Result> resultClass, CallBack cb, int flag) {
		JsonResponseParser parser = new JsonResponseParser(cb, resultClass);
		parser.setKeys(config.getAppId(), config.getAppKey());
		return HttpEngine.execute(new SignedRequest(path, params, config), parser, flag);
	}

	/**
	 * For generic types such as PagedResult<Achievement>, which a Class cannot express,
	 * GsonResponseParser reads the reply into resultType.
	 */
	private int send(String path, HashMap<String, String> params, Type resultType, CallBack cb, int flag) {
		GsonResponseParser parser = new GsonResponseParser(cb, resultType, null);
		parser.setKeys(config.getAppId(), config.getAppKey());
		return HttpEngine.execute(new SignedRequest(path, params, config), parser, flag);
	}

	private HashMap<String, String> params(String... keyValues) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Reads arguments as key, value pairs; an odd last key is dropped and a repeated key keeps
		// its last value, e.g. ("a","1","b") gives {a=1}.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	/**
	 * The channel id; "0" when none is configured (as AccountUtils.getChannelId).
	 */
	private String channel() {
		String channel = config.getChannelId();
		return TextUtils.isEmpty(channel) ? "0" : channel;
	}

	/**
	 * Marks a request made without a login (no token).
	 */
	private HashMap<String, String> anonymous(HashMap<String, String> map) {
		// Unlike the login and registration calls, which always set KEY_Z, the SMS and
		// password-reset requests add it only while logged out.
		if (TextUtils.isEmpty(config.getToken())) {
			map.put(RequestParams.KEY_Z, "1");
		}
		return map;
	}

	public int loginByAccount(int platform, String openId, CallBack cb, int flag) {
		return send(ApiEndpoints.PATH_AUTH + ApiEndpoints.PATH_LOGIN, params(RequestParams.KEY_TYPE, String.valueOf(platform),
				RequestParams.KEY_ID, openId, RequestParams.KEY_Z, "1"), Account.class, cb, flag);
	}

	/**
	 * type "3": account is the user id and secret the stored tag; "10": secret is the hashed password.
	 */
	public int loginByAccountWithType(String account, String secret, CallBack cb, int flag, String type) {
		return send(ApiEndpoints.PATH_ACCOUNT + ApiEndpoints.PATH_LOGIN, params(RequestParams.KEY_ACCOUNT, account,
				RequestParams.KEY_PWD, secret, RequestParams.KEY_TYPE, type, RequestParams.KEY_Z, "1"), Account.class, cb, flag);
	}

	public String generateRequestId() {
		// A UUID without its four hyphens: 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * Fast registration; the account has no phone yet (flag 7).
	 */
	public void loginByUsername(String user, String secret, CallBack cb) {
		send(ApiEndpoints.PATH_ACCOUNT + ApiEndpoints.PATH_FAST_REG, params(RequestParams.KEY_USER, user, RequestParams.KEY_PWD, secret,
				RequestParams.KEY_CHANNEL, channel(), RequestParams.KEY_Z, "1"), Account.class, cb, 7);
	}

	public void register(String user, String pwdHash, CallBack cb) {
		send(ApiEndpoints.PATH_ACCOUNT + ApiEndpoints.PATH_CREATE, params(RequestParams.KEY_USER, user, RequestParams.KEY_PWD, pwdHash,
				RequestParams.KEY_CHANNEL, channel(), RequestParams.KEY_Z, "1"), Account.class, cb, 7);
	}

	/**
	 * The phone is bound at once (flag 1).
	 */
	public void registerByPhone(String phone, String smsCode, String secret, CallBack cb) {
		send(ApiEndpoints.PATH_ACCOUNT + ApiEndpoints.PATH_CREATE, params(RequestParams.KEY_PHONE, phone, RequestParams.KEY_CODE, smsCode,
				RequestParams.KEY_PWD, secret, RequestParams.KEY_CHANNEL, channel(), RequestParams.KEY_Z, "1"), Account.class, cb, 1);
	}

	/**
	 * Sends an SMS code; type 1 login/register, 2 bind, 4 password.
	 */
	public void requestPhoneCode(String phone, int type, CallBack cb, int flag) {
		send(ApiEndpoints.PATH_ACCOUNT + ApiEndpoints.PATH_SEND_PHONE_CODE, anonymous(params(RequestParams.KEY_PHONE, phone,
				RequestParams.KEY_TYPE, String.valueOf(type))), JsonResult.class, cb, flag);
	}

	public void sendSmsCode(String phone, int type, CallBack cb, int flag) {
		requestPhoneCode(phone, type, cb, flag);
	}

	public void sendVerifyCode(String phone, int type, CallBack cb, int flag) {
		requestPhoneCode(phone, type, cb, flag);
	}

	public void bindPhone(String smsCode, String phone, CallBack cb) {
		// No KEY_Z here, as in updateNickName, syncBalance and the score queries, so these go out
		// as logged-in requests.
		send(ApiEndpoints.PATH_PROFILE + ApiEndpoints.PATH_BIND, params(RequestParams.KEY_PHONE, phone, RequestParams.KEY_CODE, smsCode),
				JsonResult.class, cb, 2);
	}

	public void modifyPassword(String phone, String code, String pwdHash, CallBack cb) {
		send(ApiEndpoints.PATH_ACCOUNT + ApiEndpoints.PATH_RESET_PWD, anonymous(params(RequestParams.KEY_PHONE, phone,
				RequestParams.KEY_CODE, code, RequestParams.KEY_NEW, pwdHash)), JsonResult.class, cb, 4);
	}

	public void updateNickName(String nickname, CallBack cb) {
		send(ApiEndpoints.ACCOUNT_BASE_URL + ApiEndpoints.NICKNAME_PATH, params(RequestParams.ACTION, "4", "nickname", nickname),
				JsonResult.class, cb, 1);
	}

	public void syncBalance(CallBack cb) {
		send(ApiEndpoints.QUERY_PATH + ApiEndpoints.BALANCE_PATH, params(), BalanceResponse.class, cb, 7);
	}

	public void requestMyScores(CallBack cb) {
		// The anonymous TypeToken subclass keeps the generic type PagedResult<Achievement> at
		// runtime for Gson.
		send(PATH_SCORES, params(), new TypeToken<PagedResult<Achievement>>() {
		}.getType(), cb, 0);
	}

	public void requestAchievementScores(String achievementId, CallBack cb, int requestId) {
		send(PATH_SCORES, params("achievementid", achievementId), new TypeToken<PagedResult<Achievement>>() {
		}.getType(), cb, requestId);
	}

	public void loadGamePictures(String gameId, CallBack cb) {
		// Same path as the score queries; only the gameid parameter and the CommandResult<PicList>
		// type differ.
		send(PATH_SCORES, params("gameid", gameId), new TypeToken<CommandResult<PicList>>() {
		}.getType(), cb, 0);
	}

	public void release() {
		// Any call that sends after release reads the null config and throws NullPointerException.
		config = null;
	}
}
