// Stand-in for the game SDK's push and games-list service: the calls AchievementSync.fetchPushConfig,
// GameListManager.updateGameListCache and AccountApi.loadGamePictures make, answered in the SDK's own
// format once mounted on the sign-in stand-in (new SignInServer(appId, appKey).mount(desk)). The operator
// sends messages (send) and lists games with their text and screenshots (addGame); each fetch hands back
// the messages after the client's last id.
package talrinex.android.sdk.push;

import org.json.JSONArray;
import org.json.JSONObject;

import talrinex.android.sdk.account.ApiEndpoints;
import talrinex.android.sdk.account.SignInServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public final class PushDesk implements SignInServer.Desk {
	private final List<JSONObject> messages = new ArrayList<JSONObject>();
	private final JSONArray games = new JSONArray();
	/** The poll interval handed to the clients, in ms. */
	public long interval = 3600000L;
	/** How many push fetches came in. */
	public int fetches;

	/** A message for every client: action 1 opens openPage when tapped, 0 opens the app. */
	public synchronized int send(int action, String content, String openPage) throws Exception {
		int id = messages.size() + 1;
		messages.add(new JSONObject().put("id", id).put("action", action).put("content", content)
				.put("openpage", openPage == null ? "" : openPage)
				.put("sendtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
		return id;
	}

	public synchronized void addGame(String name, String packageName, String downUrl, String note, String... screenshots) throws Exception {
		games.put(new JSONObject().put("appname", name).put("gameid_jiyouce", String.valueOf(games.length() + 1))
				.put("packagename", packageName).put("downurl", downUrl).put("pic", "").put("ad_pic", "").put("note", note)
				.put("PicUrls", String.join(",", screenshots)));
	}

	@Override
	public synchronized JSONObject answer(String path, Map<String, String> p) throws Exception {
		if (path.equals(AchievementSync.PATH_PUSH)) {
			fetches++;
			int last = Integer.parseInt(p.get("lastid"));
			JSONArray result = new JSONArray();
			for (JSONObject m : messages) {
				if (m.getInt("id") > last) {
					result.put(m);
				}
			}
			return new JSONObject().put("id", messages.size()).put("interval", interval).put("result", result);
		}
		if (path.equals(ApiEndpoints.PATH_MISC + ApiEndpoints.PATH_QUERY) && p.containsKey("gameid")) {
			String pictures = "";
			for (int i = 0; i < games.length(); i++) {
				if (games.getJSONObject(i).getString("gameid_jiyouce").equals(p.get("gameid"))) {
					pictures = games.getJSONObject(i).getString("PicUrls");
				}
			}
			return new JSONObject().put("cmd", 0).put("rtn", 0).put("data", new JSONObject().put("PicUrls", pictures));
		}
		if (path.equals(ApiEndpoints.PATH_MISC + ApiEndpoints.PATH_QUERY) && p.containsKey("gamelist")) {
			JSONArray hot = new JSONArray();
			if (games.length() > 0) {
				hot.put(games.get(0));
			}
			return new JSONObject().put("code", 1).put("msg", "").put("recordcount", games.length())
					.put("result", new JSONArray(games.toString())).put("hot", hot).put("time", System.currentTimeMillis());
		}
		return null;
	}
}
