package talrinex.android.sdk.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.google.mgson.Gson;
import com.google.mgson.reflect.TypeToken;
import com.z.core.CoreUtils;

import talrinex.android.sdk.SdkConfig;
import talrinex.android.sdk.account.AccountUtils;
import talrinex.android.sdk.account.ApiEndpoints;
import talrinex.android.sdk.account.HttpEngine;
import talrinex.android.sdk.account.SignedRequest;
import talrinex.android.sdk.model.DownloadRecord;
import talrinex.android.sdk.model.GameInfo;
import talrinex.android.sdk.model.GsonResponseParser;
import talrinex.android.sdk.model.PagedResult;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The recommended games list and the stored download states of the user centre.
 */
public final class GameListManager {
	private GameListManager() {
	}

	/**
	 * The download records GameDetailFragment saved (JSON in the "download" file), or null.
	 */
	public static List<DownloadRecord> loadDownloadList(Context context) {
		File file = AccountUtils.getAppFile("download");
		if (!file.isFile()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			byte[] data = new byte[(int) file.length()];
			int n;
			try {
				n = in.read(data);
			} finally {
				in.close();
			}
			return new Gson().fromJson(new String(data, 0, Math.max(n, 0), "UTF-8"), new TypeToken<List<DownloadRecord>>() {
			}.getType());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Fetches the games list on the calling thread: a PagedResult, or the failure code / result.
	 */
	public static Object updateGameListCache(SdkConfig config) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("gamelist", "1");
		if (config.getToken() == null) {
			params.put("z", "");
		}
		GsonResponseParser parser = new GsonResponseParser(null, new GameListJsonType().getType(), null);
		parser.setKeys(config.getAppId(), config.getAppKey());
		return HttpEngine.requestSync(new SignedRequest(ApiEndpoints.PATH_MISC + ApiEndpoints.PATH_QUERY, params, config), parser, 0);
	}

	/**
	 * The list GxService last wrote to the "gameslist" file, or null.
	 */
	private static PagedResult<GameInfo> readCache() {
		try {
			File file = AccountUtils.getAppFile("gameslist");
			byte[] data = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			int n;
			try {
				n = in.read(data);
			} finally {
				in.close();
			}
			if (n <= 0) {
				return null;
			}
			byte[] text = AccountUtils.decryptAes(data, CoreUtils.toBytes(ApiEndpoints.CIPHER_KEY), CoreUtils.toBytes(ApiEndpoints.CIPHER_IV));
			return new Gson().fromJson(new String(text, "UTF-8").trim(), new GameListJsonType().getType());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Loads the games list (on the calling thread; the one GxService cached when the fetch fails)
	 * and hands it to handler as message what 1: games
	 * already installed move from result to items, with the intent that starts them.
	 */
	public static void refreshGameList(Context context, SdkConfig config, List<DownloadRecord> states, Handler handler) {
		Object result = updateGameListCache(config);
		if (!(result instanceof PagedResult<?>)) {
			result = readCache();
		}
		if (!(result instanceof PagedResult<?>)) {
			handler.obtainMessage(1, null).sendToTarget();
			return;
		}
		@SuppressWarnings("unchecked")
		PagedResult<GameInfo> games = (PagedResult<GameInfo>) result;
		games.items = new ArrayList<GameInfo>();
		if (games.result != null) {
			for (Iterator<GameInfo> it = games.result.iterator(); it.hasNext();) {
				GameInfo game = it.next();
				Intent launch = game.hasPackageName() ? context.getPackageManager().getLaunchIntentForPackage(game.getPackageName()) : null;
				if (launch != null) {
					game.launchIntent = launch;
					games.items.add(game);
					it.remove();
				}
			}
		}
		handler.obtainMessage(1, games).sendToTarget();
	}
}
