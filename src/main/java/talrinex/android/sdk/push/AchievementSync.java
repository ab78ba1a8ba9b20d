/*
 * Sends achievement and score reports to the misc create endpoint and asks the push endpoint for
 * new messages, each through a SignedRequest whose parser gets its keys from the same config.
 * saveAchievement only stores an achievement id as a key in the private "achievement" preferences.
 * syncPending later sends one blocking request per stored key and removes each key the server
 * accepts. The static upload methods hand their request to HttpEngine.execute and return nothing.
 */
package talrinex.android.sdk.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.mgson.reflect.TypeToken;

import talrinex.android.sdk.SdkConfig;
import talrinex.android.sdk.account.ApiEndpoints;
import talrinex.android.sdk.account.HttpEngine;
import talrinex.android.sdk.account.JsonResponseParser;
import talrinex.android.sdk.account.SignedRequest;
import talrinex.android.sdk.model.GsonResponseParser;
import talrinex.android.sdk.model.NotifyCache;
import talrinex.android.sdk.model.NotifyMessage;
import talrinex.android.sdk.pay.JsonResult;

import java.util.HashMap;

/**
 * Reports the game's achievements and high scores for the active account.
 */
public final class AchievementSync {
	/** Where the push service asks for new messages. */
	static final String PATH_PUSH = "/push/query";
	SdkConfig session;
	private Context context;

	private AchievementSync() {
	}

	public AchievementSync(String appId, String appKey, Context context, boolean fastRefresh) {
		// Every request made through this instance uses this one session, built from the
		// constructor's app id, key and flag.
		this.session = new SdkConfig(context, appId, appKey, fastRefresh);
		this.context = context;
	}

	/**
	 * Uploads the achievements saveAchievement kept, on the calling thread; the ones the server
	 * took are dropped from the queue.
	 */
	public void syncPending(long userId) {
		SharedPreferences prefs = context.getSharedPreferences("achievement", Context.MODE_PRIVATE);
		// Stored keys are sent one at a time, in turn, each waiting for its own reply before the
		// next request goes out.
		for (String key : prefs.getAll().keySet()) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("achievementid", key);
			params.put("userid", String.valueOf(userId));
			// With no token in the session, an empty "z" parameter is added; fetchPushConfig and
			// GameListManager apply the same rule.
			if (session.getToken() == null) {
				params.put("z", "");
			}
			JsonResponseParser parser = new JsonResponseParser(null, JsonResult.class);
			parser.setKeys(session.getAppId(), session.getAppKey());
			Object result = HttpEngine.requestSync(new SignedRequest(ApiEndpoints.PATH_MISC + ApiEndpoints.PATH_CREATE, params, session), parser, 0);
			// Any other outcome, such as an HTTP code, a failure result or null, leaves the key in
			// place, so that achievement is sent again on the next call.
			if (result instanceof JsonResult && ((JsonResult) result).isSuccess()) {
				prefs.edit().remove(key).apply();
			}
		}
	}

	/**
	 * The messages after lastMsgId (NotifyCache), the HTTP code (Integer) or a failure result.
	 */
	public Object fetchPushConfig(String channelId, int lastMsgId, int interval, long userId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("channelid", String.valueOf(channelId));
		params.put("lastid", String.valueOf(lastMsgId));
		params.put("interval", String.valueOf(interval));
		params.put("userid", String.valueOf(userId));
		if (session.getToken() == null) {
			params.put("z", "");
		}
		// The anonymous TypeToken subclass keeps the generic type NotifyCache<NotifyMessage> at
		// runtime, so Gson can build that nested type.
		GsonResponseParser parser = new GsonResponseParser(null, new TypeToken<NotifyCache<NotifyMessage>>() {
		}.getType(), null);
		parser.setKeys(session.getAppId(), session.getAppKey());
		return HttpEngine.requestSync(new SignedRequest(PATH_PUSH, params, session), parser, 0);
	}

	private static void send(SdkConfig config, HashMap<String, String> params) {
		JsonResponseParser parser = new JsonResponseParser(null, JsonResult.class);
		parser.setKeys(config.getAppId(), config.getAppKey());
		// The method hands off the request and returns at once; its caller gets no result back.
		HttpEngine.execute(new SignedRequest(ApiEndpoints.PATH_MISC + ApiEndpoints.PATH_CREATE, params, config), parser, 0);
	}

	public static void uploadAchievementAsync(Context context, SdkConfig config, String achievement) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("achievementid", achievement);
		send(config, params);
	}

	public static void uploadScoreAsync(Context context, SdkConfig config, int score) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("score", String.valueOf(score));
		send(config, params);
	}

	/**
	 * Keeps the achievement whose notice was shown until syncPending uploads it.
	 */
	public static void saveAchievement(Context context, SdkConfig config, String messageId) {
		// The value true only marks the key. syncPending reads nothing but the key names, and
		// saving the same id again still leaves one entry.
		context.getSharedPreferences("achievement", Context.MODE_PRIVATE).edit().putBoolean(messageId, true).apply();
	}
}
