package talrinex.android.sdk.push;

import android.content.Context;

import talrinex.android.sdk.SdkConfig;
import talrinex.android.sdk.account.ApiEndpoints;
import talrinex.android.sdk.account.HttpEngine;
import talrinex.android.sdk.account.JsonResponseParser;
import talrinex.android.sdk.account.SignedRequest;
import talrinex.android.sdk.pay.JsonResult;

import java.util.HashMap;

/**
 * Reports the game's achievements and high scores for the active account.
 */
public final class AchievementSync {
	private AchievementSync() {
	}

	private static void send(SdkConfig config, HashMap<String, String> params) {
		JsonResponseParser parser = new JsonResponseParser(null, JsonResult.class);
		parser.setKeys(config.getAppId(), config.getAppKey());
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
	 * Remembers that the notice for messageId was shown.
	 */
	public static void saveAchievement(Context context, SdkConfig config, String messageId) {
		context.getSharedPreferences("achievement", Context.MODE_PRIVATE).edit().putBoolean(messageId, true).apply();
	}
}
