// Stand-in for the app's content server (and for the plain URLs the app fetches: the update check and the
// fun-games list), which can't be had. A small working replacement on the JDK's HTTP server: it answers every
// command code ServerDao sends from the seed data in seed.json (a class-path resource beside this class),
// keeps users, followed interests, comments and uploads while it runs, and serves plain placeholder images
// and small stand-in APK files (with Range) for the download manager. Literal URLs on other hosts reach it
// through the JVM's http.proxyHost/http.proxyPort settings; it answers by path.
package com.talrinex.jiyouce.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class ContentServer {

	/** The port R.string.server_url names. */
	public static final int DEFAULT_PORT = 18630;

	private static HttpServer server;
	private static String base;
	private static JsonObject seed;
	private static final Map<Integer, JsonObject> users = new HashMap<>();
	private static final Map<Integer, Set<Integer>> focus = new HashMap<>();
	private static final List<JsonObject> comments = new ArrayList<>();
	private static final Map<String, byte[]> uploads = new HashMap<>();

	private ContentServer() {
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("Content server on " + base);
	}

	/** Starts on 127.0.0.1:port with fresh seed data; port 0 picks a free port. Returns the port. */
	public static synchronized int start(int port) throws IOException {
		stop();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		try (InputStream in = ContentServer.class.getResourceAsStream("seed.json")) {
			String text = new String(readAll(in), StandardCharsets.UTF_8).replace("{base}", base);
			seed = JsonParser.parseString(text).getAsJsonObject();
		}
		users.clear();
		focus.clear();
		comments.clear();
		uploads.clear();
		for (JsonElement c : seed.getAsJsonArray("comments")) {
			comments.add(c.getAsJsonObject());
		}
		server.createContext("/", ContentServer::serve);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "ContentServer");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		return server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.equals("/jiyouce/api") && "POST".equals(ex.getRequestMethod())) {
				JsonObject req = JsonParser.parseString(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8))
						.getAsJsonObject();
				int cmd = req.get("cmd").getAsInt();
				JsonObject data = req.has("data") ? req.getAsJsonObject("data") : new JsonObject();
				JsonObject reply = new JsonObject();
				reply.addProperty("cmd", cmd);
				reply.addProperty("rtn", 0);
				synchronized (ContentServer.class) {
					reply.add("data", command(cmd, data));
				}
				send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.endsWith("/update.jsp")) {
				send(ex, 200, "application/json; charset=utf-8", seed.get("update").toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.endsWith("/jiyouce_fun_2.jsp")) {
				JsonObject data = new JsonObject();
				data.add("FoundList", seed.get("funGames"));
				JsonObject reply = new JsonObject();
				reply.add("data", data);
				send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/img/")) {
				send(ex, 200, "image/png", png(path.hashCode()));
			} else if (path.startsWith("/upload/") && uploads.containsKey(path)) {
				send(ex, 200, "image/jpeg", uploads.get(path));
			} else if (path.matches("/apk/\\d+\\.apk")) {
				sendRange(ex, apk(path.substring(5, path.length() - 4)));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** The reply's data for one command, computed from the request's data. */
	private static JsonObject command(int cmd, JsonObject d) {
		JsonObject out = new JsonObject();
		switch (cmd) {
		case 1001: // the installed package names (UploadPackageName)
			return status(out, "成功");
		case 1009: // warm-up after the first start
			out.add("GameList", page(games(), d));
			return out;
		case 1002: {
			JsonArray list = new JsonArray();
			for (JsonElement e : seed.getAsJsonArray("collects")) {
				JsonObject c = e.getAsJsonObject().deepCopy();
				StringBuilder pics = new StringBuilder();
				for (JsonElement g : c.remove("Games").getAsJsonArray()) {
					pics.append(pics.length() == 0 ? "" : ",").append(game(g.getAsInt()).get("GLogo").getAsString());
				}
				c.addProperty("PicUrls", pics.toString());
				list.add(c);
			}
			out.add("CollectList", list);
			return out;
		}
		case 1003:
			out.add("GameList", page(games(find("collects", "CollectID", d.get("CollectID").getAsInt())), d));
			return out;
		case 1004:
			return game(d.get("GID").getAsInt()).deepCopy();
		case 1005: {
			JsonObject g = game(d.get("GID").getAsInt());
			for (String k : new String[] { "Content", "PackVersion", "UpdateDesc", "Packsize", "ClassName", "DateTime",
					"Require", "Company", "Sources" }) {
				out.add(k, g.get(k));
			}
			return out;
		}
		case 1006: {
			JsonArray list = new JsonArray();
			for (int i = comments.size() - 1; i >= 0; i--) {
				if (comments.get(i).get("GID").getAsInt() == d.get("GID").getAsInt()) {
					list.add(comments.get(i));
				}
			}
			out.add("CommentList", page(list, d));
			return out;
		}
		case 1007: { // writes a comment
			JsonObject c = new JsonObject();
			c.add("GID", d.get("GID"));
			JsonObject user = users.get(intOf(d, "UserID"));
			c.addProperty("UserName", user != null && user.has("NickName") ? user.get("NickName").getAsString() : "游客");
			c.addProperty("CreateTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
			c.add("Content", d.get("Content"));
			comments.add(c);
			return status(out, "评论成功");
		}
		case 1008: {
			JsonObject g = game(d.get("GID").getAsInt());
			JsonArray same = new JsonArray(), other = new JsonArray();
			for (JsonElement e : games()) {
				if (e.getAsJsonObject().get("GID").equals(g.get("GID"))) {
					continue;
				}
				(e.getAsJsonObject().get("ClassName").equals(g.get("ClassName")) ? same : other).add(e);
			}
			out.add("RecommendList", first(same, intOf(d, "RecommendCount")));
			out.add("HelpChooseList", first(other, intOf(d, "HelpChooseCount")));
			return out;
		}
		case 1011:
			return seed.getAsJsonObject("recommend").deepCopy();
		case 1012: {
			Set<Integer> mine = focus.getOrDefault(intOf(d, "UserID"), new HashSet<>());
			JsonArray list = new JsonArray();
			for (JsonElement e : seed.getAsJsonArray("interests")) {
				JsonObject it = e.getAsJsonObject().deepCopy();
				it.remove("Games");
				it.addProperty("IsFocus", mine.contains(it.get("IntereID").getAsInt()));
				list.add(it);
			}
			out.add("IntereList", page(list, d));
			return out;
		}
		case 1013: {
			if (!users.containsKey(intOf(d, "UserID"))) {
				out.addProperty("Status", 1);
				out.addProperty("Msg", "用户不存在");
				return out;
			}
			Set<Integer> mine = new HashSet<>();
			for (JsonElement e : d.getAsJsonArray("FocusIntereIDs")) {
				mine.add(e.getAsInt());
			}
			focus.put(intOf(d, "UserID"), mine);
			return status(out, "关注成功");
		}
		case 1014: {
			JsonArray list = new JsonArray();
			for (JsonElement e : seed.getAsJsonArray("founds")) {
				JsonObject f = e.getAsJsonObject().deepCopy();
				f.addProperty("GameCount", f.remove("Games").getAsJsonArray().size());
				list.add(f);
			}
			out.add("FoundList", page(list, d));
			return out;
		}
		case 1015: {
			JsonObject f = find("founds", "FoundID", d.get("FoundID").getAsInt());
			out.add("Title", f.get("Title"));
			out.add("GameList", page(games(f), d));
			return out;
		}
		case 1016:
			out.add("ClassList", page(seed.getAsJsonArray("classes"), d));
			return out;
		case 1017: // games of a class (ClassID): matched on the class name, like a tag search
		case 1018:
		case 1019:
		case 1033: {
			String key = cmd == 1017 ? find("classes", "ClassID", intOf(d, "ClassID")).get("ClassName").getAsString()
					: d.has("Keyword") ? d.get("Keyword").getAsString().trim().toLowerCase() : "";
			boolean byClass = cmd == 1017 || d.has("IsTag") && d.get("IsTag").getAsBoolean();
			JsonArray list = new JsonArray();
			if (cmd == 1019) { // games of the followed interests first
				for (int id : focus.getOrDefault(intOf(d, "UserID"), new HashSet<>())) {
					addNew(list, games(find("interests", "IntereID", id)));
				}
			}
			for (JsonElement e : games()) {
				if (byClass ? e.getAsJsonObject().get("ClassName").getAsString().equals(key)
						: e.getAsJsonObject().get("GName").getAsString().toLowerCase().contains(key)) {
					addNew(list, e);
				}
			}
			out.add("GameList", page(list, d));
			return out;
		}
		case 1020:
			out.add("PicUrls", game(d.get("GID").getAsInt()).get("PicUrls"));
			return out;
		case 1021: { // device registration: one user per Mac
			for (Map.Entry<Integer, JsonObject> u : users.entrySet()) {
				if (d.has("Mac") && d.get("Mac").equals(u.getValue().get("Mac"))) {
					out.addProperty("UserID", u.getKey());
					return out;
				}
			}
			int id = newUser(d);
			out.addProperty("UserID", id);
			return out;
		}
		case 1024: { // sign-in with an outside account: the user is kept under its OpenID
			JsonObject u = userByOpenId(d.get("OpenID").getAsString());
			int id = u != null ? u.get("UserID").getAsInt() : intOf(d, "UserID") > 0 ? intOf(d, "UserID") : newUser(d);
			JsonObject user = users.computeIfAbsent(id, k -> new JsonObject());
			if (u == null && user.has("OpenID")) { // the device's user is another account's: that one moves to an id of its own
				JsonObject moved = user.deepCopy();
				moved.remove("Mac");
				int other = newUser(moved);
				moved.addProperty("UserID", other);
				users.put(other, moved);
			}
			for (String k : d.keySet()) {
				user.add(k, d.get(k));
			}
			user.addProperty("UserID", id);
			user.addProperty("OpenID", d.get("OpenID").getAsString());
			return status(out, "登录成功");
		}
		case 1025: {
			JsonObject user = users.get(intOf(d, "UserID"));
			if (user == null) {
				out.addProperty("Status", 1);
				out.addProperty("Msg", "用户不存在");
				return out;
			}
			for (String k : d.keySet()) {
				user.add(k, d.get(k));
			}
			return status(out, "修改成功");
		}
		case 1026: {
			JsonObject u = userByOpenId(d.get("OpenID").getAsString());
			out.addProperty("IsExistUser", u != null);
			if (u != null) {
				for (String k : new String[] { "OpenID", "NickName", "Gender", "Avatar", "UserID", "Source", "Birthday" }) {
					out.add(k, u.has(k) ? u.get(k) : JsonParser.parseString("\"\""));
				}
				out.addProperty("UserID", u.get("UserID").getAsInt());
				out.addProperty("Source", intOf(u, "Source"));
			}
			return out;
		}
		case 1028: {
			String path = "/upload/" + (uploads.size() + 1) + "." + d.get("FileExt").getAsString();
			uploads.put(path, Base64.getMimeDecoder().decode(d.get("ContentByte").getAsString()));
			out.addProperty("FilePath", base + path);
			return status(out, "上传成功");
		}
		case 1031: {
			JsonArray results = seed.getAsJsonArray("testResults");
			int score = intOf(d, "GameType") == 1 ? 60 + Math.abs(d.get("Name").getAsString().hashCode()) % 40
					: intOf(d, "Score");
			out.addProperty("Score", score);
			out.add("Result", results.get(Math.min(results.size() - 1, Math.max(0, score) * results.size() / 100)));
			return out;
		}
		case 1032: {
			int pick = intOf(d, "ExamSudokuId");
			JsonArray cards = seed.getAsJsonArray("jiugong");
			if (pick > 0) { // the game behind a "游戏" card
				JsonObject card = find("jiugong", "ExamSudokuId", pick);
				JsonObject g = game(card.get("GID").getAsInt());
				for (String k : new String[] { "GName", "GID", "PackageName", "DownLoadUrl" }) {
					out.add(k, g.get(k));
				}
				return out;
			}
			JsonArray list = new JsonArray();
			for (int i = 0; i < intOf(d, "Number"); i++) {
				list.add(cards.get(i % cards.size()));
			}
			out.add("DataList", list);
			return out;
		}
		case 1035:
			out.add("SearchList", page(seed.getAsJsonArray("hotwords"), d));
			return out;
		case 1036:
			out.add("AlbumList", page(strip(seed.getAsJsonArray("albums")), d));
			return out;
		case 1037:
			out.add("GameList", page(games(find("albums", "AlbumID", d.get("AlbumID").getAsInt())), d));
			return out;
		case 1038: {
			int card = intOf(d, "MatchCardID"), interest = intOf(d, "InterestID");
			if (card == 0 && interest == 0) {
				out.add("CardList", page(strip(seed.getAsJsonArray("cards")), d));
			} else {
				// an interest card sends its own KeyID as InterestID: the games are that card's
				out.add("GameList", page(games(find("cards", "KeyID", card != 0 ? card : interest)), d));
			}
			return out;
		}
		default:
			throw new IllegalArgumentException("unknown command " + cmd);
		}
	}

	private static JsonObject status(JsonObject out, String msg) {
		out.addProperty("Status", 0);
		out.addProperty("Msg", msg);
		return out;
	}

	private static int intOf(JsonObject o, String key) {
		try {
			return o.has(key) ? o.get(key).getAsInt() : 0;
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static int newUser(JsonObject d) {
		int id = 1000 + users.size() + 1;
		JsonObject user = new JsonObject();
		user.addProperty("UserID", id);
		if (d.has("Mac")) {
			user.add("Mac", d.get("Mac"));
		}
		users.put(id, user);
		return id;
	}

	private static JsonObject userByOpenId(String openId) {
		for (JsonObject u : users.values()) {
			if (u.has("OpenID") && u.get("OpenID").getAsString().equals(openId)) {
				return u;
			}
		}
		return null;
	}

	/** All games, each with its download link. */
	private static JsonArray games() {
		JsonArray list = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("games")) {
			JsonObject g = e.getAsJsonObject();
			g.addProperty("DownLoadUrl", base + "/apk/" + g.get("GID").getAsInt() + ".apk");
			list.add(g);
		}
		return list;
	}

	private static JsonObject game(int gid) {
		for (JsonElement e : games()) {
			if (e.getAsJsonObject().get("GID").getAsInt() == gid) {
				return e.getAsJsonObject();
			}
		}
		throw new IllegalArgumentException("no game " + gid);
	}

	/** The games a card, interest, topic, album or folder lists under "Games". */
	private static JsonArray games(JsonObject holder) {
		JsonArray list = new JsonArray();
		for (JsonElement id : holder.getAsJsonArray("Games")) {
			list.add(game(id.getAsInt()));
		}
		return list;
	}

	private static JsonObject find(String table, String key, int id) {
		for (JsonElement e : seed.getAsJsonArray(table)) {
			if (e.getAsJsonObject().get(key).getAsInt() == id) {
				return e.getAsJsonObject();
			}
		}
		throw new IllegalArgumentException("no " + key + " " + id);
	}

	private static JsonArray strip(JsonArray in) {
		JsonArray list = new JsonArray();
		for (JsonElement e : in) {
			JsonObject o = e.getAsJsonObject().deepCopy();
			o.remove("Games");
			list.add(o);
		}
		return list;
	}

	private static void addNew(JsonArray list, JsonElement e) {
		if (e.isJsonArray()) {
			for (JsonElement x : e.getAsJsonArray()) {
				addNew(list, x);
			}
		} else if (!list.contains(e)) {
			list.add(e);
		}
	}

	private static JsonArray first(JsonArray in, int n) {
		JsonArray list = new JsonArray();
		for (int i = 0; i < in.size() && i < n; i++) {
			list.add(in.get(i));
		}
		return list;
	}

	/** One page by PageSize and PageIndex (from 1); all when there is no PageSize. */
	private static JsonArray page(JsonArray all, JsonObject d) {
		int size = intOf(d, "PageSize");
		if (size <= 0) {
			return all;
		}
		int from = (Math.max(1, intOf(d, "PageIndex")) - 1) * size;
		JsonArray list = new JsonArray();
		for (int i = from; i < all.size() && i < from + size; i++) {
			list.add(all.get(i));
		}
		return list;
	}

	/** A small stand-in APK (a zip) for one game; the same bytes every time. */
	private static byte[] apk(String gid) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bos)) {
			zip.setLevel(Deflater.NO_COMPRESSION);
			zip.putNextEntry(new ZipEntry("assets/game.txt"));
			byte[] line = ("stand-in game " + gid + "\n").getBytes(StandardCharsets.UTF_8);
			for (int i = 0; i < 64 * 1024 / line.length; i++) {
				zip.write(line);
			}
			zip.closeEntry();
		}
		return bos.toByteArray();
	}

	private static void sendRange(HttpExchange ex, byte[] body) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.matches("bytes=\\d+-")) {
			int from = Integer.parseInt(range.substring(6, range.length() - 1));
			if (from < body.length) {
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
				byte[] part = new byte[body.length - from];
				System.arraycopy(body, from, part, 0, part.length);
				send(ex, 206, "application/vnd.android.package-archive", part);
				return;
			}
		}
		send(ex, 200, "application/vnd.android.package-archive", body);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** A 48x48 PNG of one solid colour taken from the seed. */
	private static byte[] png(int seedValue) throws IOException {
		int rgb = 0x404040 | (seedValue & 0xBFBFBF);
		int w = 48;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < w; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(rgb >> 16 & 0xFF);
				raw.write(rgb >> 8 & 0xFF);
				raw.write(rgb & 0xFF);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		byte[] buf = new byte[8192];
		int n = deflater.deflate(buf);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		chunk(png, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0 });
		byte[] idat = new byte[n];
		System.arraycopy(buf, 0, idat, 0, n);
		chunk(png, "IDAT", idat);
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		writeInt(out, data.length);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16 & 0xFF);
		out.write(v >>> 8 & 0xFF);
		out.write(v & 0xFF);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}
}
