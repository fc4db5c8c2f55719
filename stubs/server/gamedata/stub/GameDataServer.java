// Stands in for the app's game-data backend (the *.example hosts): game lists, database categories
// and entries, comments, search, version check, feedback, offline data packages and images. It
// answers by path whatever the host; the app reaches it through http.proxyHost/http.proxyPort.
// Data: <dataDir>/<mg_name>.json for each game and <dataDir>/version.json.
package gamedata.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameDataServer {
	static final String CATE_URL = "http://api.gamedata.example/databaseCate/?mg_name=";
	// InformationBankDetailActivity and InformationBankDetaileOnClick request details on these hosts
	static final String[] DETAIL_HOSTS = {"http://mgd.data.gamedata.example", "http://data.gamedata.example"};
	static final String[] FILTER_KEYS = {"filter", "filter2", "orderby"};

	public volatile boolean down;
	public volatile int versionCode;
	public volatile int zipDelayMs; // test hook: a pause after each KB of a zip sent
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> feedback = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, JSONObject> games = new LinkedHashMap<String, JSONObject>();
	private final Map<String, List<JSONObject>> comments = new HashMap<String, List<JSONObject>>();
	private final Map<String, byte[]> zips = new HashMap<String, byte[]>();
	private final Set<String> imagePaths = new HashSet<String>();
	private HttpServer server;
	private ExecutorService pool;

	public static GameDataServer start(int port, File dataDir) throws Exception {
		GameDataServer s = new GameDataServer();
		File[] files = dataDir.listFiles();
		Arrays.sort(files);
		for (File f : files) {
			JSONObject json = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
			if (f.getName().equals("version.json")) {
				s.versionCode = json.getInt("version_code");
			} else if (f.getName().endsWith(".json")) {
				s.games.put(f.getName().replace(".json", ""), json);
				JSONObject seed = json.has("comments") ? json.getJSONObject("comments") : new JSONObject();
				for (Iterator<String> it = seed.keys(); it.hasNext();) {
					String id = it.next();
					List<JSONObject> list = new ArrayList<JSONObject>();
					for (int i = 0; i < seed.getJSONArray(id).length(); i++) list.add(seed.getJSONArray(id).getJSONObject(i));
					Collections.sort(list, (a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
					s.comments.put(id, list);
				}
				for (String url : imageUrls(json, new LinkedHashSet<String>())) s.imagePaths.add(URI.create(url).getPath());
			}
		}
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; });
		s.server.setExecutor(s.pool);
		s.server.createContext("/", s::handle);
		s.server.start();
		return s;
	}

	public int port() { return server.getAddress().getPort(); }

	public void stop() { server.stop(0); pool.shutdownNow(); }

	public void setDataVersion(String mg, String v) throws Exception { games.get(mg).getJSONObject("attribute").put("data_version", v); }

	public List<String> feedback() { synchronized (feedback) { return new ArrayList<String>(feedback); } }

	public static void main(String[] args) throws Exception {
		GameDataServer s = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("GameDataServer on 127.0.0.1:" + s.port());
		Thread.currentThread().join();
	}

	void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		requests.add(uri.toString());
		try {
			if (down) { send(ex, 500, "text/plain", new byte[0]); return; }
			String path = uri.getPath();
			Map<String, String> q = query(uri.getRawQuery());
			String mg = q.get("mg_name");
			JSONObject result = null;
			if (path.equals("/list/")) {
				result = list(mg);
			} else if (path.equals("/databaseCate/")) {
				result = cate(q);
			} else if (path.equals("/databaseDetail/") || path.equals("/suitDetaile/")) {
				result = detail(mg, q.get("id"));
			} else if (path.equals("/getComment/")) {
				result = reply(comments(q.get("id"), num(q.get("page"), 1), num(q.get("num"), 20)));
			} else if (path.equals("/setComment/")) {
				result = addComment(q.get("id"), q.get("con"));
			} else if (path.equals("/search/")) {
				result = search(mg, q.get("k") == null ? "" : q.get("k").toLowerCase());
			} else if (path.equals("/version/")) {
				result = reply(new JSONObject().put("version_code", versionCode));
			} else if (path.equals("/local/")) {
				result = local(q.get("packages") == null ? "" : q.get("packages"));
			} else if (path.equals("/bin/set_mgd_view.php")) {
				result = new JSONObject().put("error_code", "0");
			} else if (path.equals("/question/") && ex.getRequestMethod().equals("POST")) {
				feedback.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				result = new JSONObject().put("error_code", "0");
			} else if (path.equals("/detail/") && findArticle(q.get("id")) != null) {
				send(ex, 200, "text/html; charset=utf-8", html(q.get("id"), "1".equals(q.get("simple")), false).getBytes(StandardCharsets.UTF_8));
				return;
			} else if (path.startsWith("/data/") && path.endsWith(".zip")) {
				sendZip(ex, path);
				return;
			} else if (imagePaths.contains(path)) {
				send(ex, 200, "image/png", png(path));
				return;
			}
			if (result == null) send(ex, 404, "text/plain", "not found".getBytes());
			else send(ex, 200, "application/json; charset=utf-8", result.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", new byte[0]);
		} finally {
			ex.close();
		}
	}

	// ---- replies ----

	static JSONObject reply(Object result) throws Exception {
		return new JSONObject().put("error_code", "0").put("result", result);
	}

	static JSONObject error(String msg) throws Exception {
		return new JSONObject().put("error_code", "1").put("msg", msg);
	}

	JSONObject list(String mg) throws Exception {
		JSONObject g = games.get(mg);
		if (g == null) return error("unknown game");
		JSONArray articles = new JSONArray();
		for (int i = 0; i < g.getJSONArray("article").length(); i++) {
			JSONObject cate = g.getJSONArray("article").getJSONObject(i);
			JSONArray content = new JSONArray();
			for (int j = 0; j < cate.getJSONArray("content").length(); j++) {
				JSONObject a = cate.getJSONArray("content").getJSONObject(j);
				content.put(new JSONObject().put("id", a.getString("id")).put("con", a.getString("con"))
						.put("brief", a.optString("brief")).put("type", a.getString("con").startsWith("http://") ? "1" : "0")
						.put("c_count", count(a)).put("time", a.optLong("time")));
			}
			articles.put(new JSONObject().put("cate", cate.getString("cate")).put("img", cate.optString("img")).put("content", content));
		}
		JSONArray gifts = new JSONArray();
		for (int i = 0; i < g.getJSONArray("gift").length(); i++) {
			JSONObject a = g.getJSONArray("gift").getJSONObject(i);
			gifts.put(new JSONObject().put("id", a.getString("id")).put("con", a.getString("con"))
					.put("brief", a.optString("brief")).put("img", a.optString("img")).put("c_count", count(a)));
		}
		JSONObject db = g.getJSONObject("database");
		JSONArray top = new JSONArray();
		for (int i = 0; i < db.getJSONArray("top").length(); i++) {
			String c = db.getJSONArray("top").getString(i);
			top.put(new JSONObject().put("con", db.getJSONObject("cates").getJSONObject(c).getString("name"))
					.put("action", CATE_URL + mg + "&cate=" + c).put("type", "2").put("id", ""));
		}
		return reply(new JSONObject().put("attribute", g.getJSONObject("attribute")).put("article", articles)
				.put("database", new JSONObject().put("name", db.getString("name")).put("cate", db.getString("cate")).put("content", top))
				.put("gift", gifts));
	}

	// A category: its sub-categories, then its items filtered by filter (index into filters.values,
	// matched against the item's attr of key filters.attr), filter2 likewise, ordered by orderby
	// (index into orderbys, the attr key, numbers descending). Each option's action is this
	// category's URL with that one parameter changed.
	JSONObject cate(Map<String, String> q) throws Exception {
		String mg = q.get("mg_name");
		JSONObject g = games.get(mg);
		JSONObject c = g == null ? null : g.getJSONObject("database").getJSONObject("cates").optJSONObject(q.get("cate"));
		if (c == null) return error("unknown category");
		JSONObject items = g.getJSONObject("database").getJSONObject("items");
		String base = CATE_URL + mg + "&cate=" + q.get("cate");
		JSONArray rows = new JSONArray();
		JSONArray sub = c.optJSONArray("cates");
		for (int i = 0; sub != null && i < sub.length(); i++) {
			rows.put(new JSONObject().put("name", g.getJSONObject("database").getJSONObject("cates").getJSONObject(sub.getString(i)).getString("name"))
					.put("action", CATE_URL + mg + "&cate=" + sub.getString(i)));
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray ids = c.optJSONArray("items");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject item = new JSONObject(items.getJSONObject(ids.getString(i)).toString()).put("id", ids.getString(i));
			if (matches(item, c.optJSONObject("filters"), q.get("filter")) && matches(item, c.optJSONObject("filters2"), q.get("filter2"))) list.add(item);
		}
		final String order = q.get("orderby") == null ? null : c.getJSONArray("orderbys").getString(Integer.parseInt(q.get("orderby")));
		if (order != null) Collections.sort(list, (a, b) -> Double.compare(number(attr(b, order)), number(attr(a, order))));
		for (JSONObject item : list) {
			rows.put(new JSONObject().put("name", item.getString("name")).put("img", item.optString("img"))
					.put("attr", attr(item, order != null ? order : item.getJSONArray("attr").getJSONObject(0).getString("key")))
					.put(item.optBoolean("suit") ? "suit_detaile_id" : "id", item.getString("id")));
		}
		JSONObject r = new JSONObject().put("cate_content", rows);
		String[] arrays = {"filters", "filters2", "orderbys"}, currents = {"filter", "filter2", "orderby_type"};
		String[] labels = {"全部", "全部", "默认排序"};
		for (int k = 0; k < FILTER_KEYS.length; k++) {
			JSONArray values = k < 2 ? (c.has(arrays[k]) ? c.getJSONObject(arrays[k]).getJSONArray("values") : null) : c.optJSONArray(arrays[k]);
			if (values == null) continue;
			JSONArray options = new JSONArray();
			String current = labels[k];
			for (int i = -1; i < values.length(); i++) {
				String name = i < 0 ? labels[k] : values.getString(i);
				Map<String, String> p = new HashMap<String, String>(q);
				if (i < 0) p.remove(FILTER_KEYS[k]); else p.put(FILTER_KEYS[k], String.valueOf(i));
				options.put(new JSONObject().put("id", name).put("name", name).put("action", cateUrl(base, p)));
				if (String.valueOf(i).equals(q.get(FILTER_KEYS[k]))) current = name;
			}
			r.put(arrays[k], options).put(currents[k], current);
		}
		return reply(r);
	}

	static String cateUrl(String base, Map<String, String> p) {
		for (String key : FILTER_KEYS) if (p.get(key) != null) base += "&" + key + "=" + p.get(key);
		return base;
	}

	static boolean matches(JSONObject item, JSONObject filter, String index) throws Exception {
		return filter == null || index == null || filter.getJSONArray("values").getString(Integer.parseInt(index)).equals(attr(item, filter.getString("attr")));
	}

	static String attr(JSONObject item, String key) {
		JSONArray attrs = item.optJSONArray("attr");
		for (int i = 0; i < attrs.length(); i++) {
			if (attrs.optJSONObject(i).optString("key").equals(key)) return attrs.optJSONObject(i).optString("value");
		}
		return "";
	}

	static double number(String s) {
		try { return Double.parseDouble(s); } catch (NumberFormatException e) { return 0; }
	}

	JSONObject detail(String mg, String id) throws Exception {
		JSONObject item = games.containsKey(mg) && id != null ? games.get(mg).getJSONObject("database").getJSONObject("items").optJSONObject(id) : null;
		if (item == null) return error("unknown entry");
		return reply(new JSONObject().put("img", item.optString("img")).put("title", item.getString("name"))
				.put("attr", item.getJSONArray("attr")).put("des", item.optString("des")).put("attr_ext", item.optJSONArray("attr_ext")));
	}

	JSONArray comments(String id, int page, int num) {
		JSONArray r = new JSONArray();
		synchronized (comments) {
			List<JSONObject> list = comments.containsKey(id) ? comments.get(id) : Collections.<JSONObject>emptyList();
			for (int i = (page - 1) * num; i >= 0 && i < list.size() && i < page * num; i++) r.put(list.get(i));
		}
		return r;
	}

	JSONObject addComment(String id, String con) throws Exception {
		if (id == null || con == null || con.trim().equals("")) return error("empty comment");
		synchronized (comments) {
			if (!comments.containsKey(id)) comments.put(id, new ArrayList<JSONObject>());
			comments.get(id).add(0, new JSONObject().put("uname", "游客").put("time", System.currentTimeMillis() / 1000).put("con", con));
		}
		return new JSONObject().put("error_code", "0");
	}

	int count(JSONObject article) throws Exception {
		synchronized (comments) {
			return comments.containsKey(article.getString("id")) ? comments.get(article.getString("id")).size() : 0;
		}
	}

	JSONObject search(String mg, String k) throws Exception {
		JSONObject g = games.get(mg);
		if (g == null) return error("unknown game");
		JSONArray articles = new JSONArray(), database = new JSONArray();
		for (JSONObject a : articles(g)) {
			if ((a.getString("con") + "\n" + a.optString("brief")).toLowerCase().contains(k)) {
				articles.put(new JSONObject().put("id", a.getString("id")).put("con", a.getString("con")).put("brief", a.optString("brief")).put("c_count", count(a)));
			}
		}
		JSONObject cates = g.getJSONObject("database").getJSONObject("cates"), items = g.getJSONObject("database").getJSONObject("items");
		for (Iterator<String> it = cates.keys(); it.hasNext();) {
			String c = it.next();
			if (cates.getJSONObject(c).getString("name").toLowerCase().contains(k)) database.put(new JSONObject().put("name", cates.getJSONObject(c).getString("name")).put("action", CATE_URL + mg + "&cate=" + c));
		}
		for (Iterator<String> it = items.keys(); it.hasNext();) {
			String id = it.next();
			JSONObject item = items.getJSONObject(id);
			if (item.getString("name").toLowerCase().contains(k)) database.put(new JSONObject().put("name", item.getString("name")).put(item.optBoolean("suit") ? "suit_detaile_id" : "id", id));
		}
		return reply(new JSONObject().put("article", articles).put("database", database));
	}

	// Installed packages the server knows, and the three newest text articles of each of those games.
	JSONObject local(String packages) throws Exception {
		List<String> wanted = Arrays.asList(packages.split(","));
		JSONArray local = new JSONArray(), update = new JSONArray();
		for (Map.Entry<String, JSONObject> e : games.entrySet()) {
			JSONObject g = e.getValue(), at = g.getJSONObject("attribute");
			if (!wanted.contains(g.getString("package_name"))) continue;
			local.put(new JSONObject().put("package_name", g.getString("package_name")).put("mg_name", e.getKey())
					.put("name", at.getString("name")).put("logo", at.getString("logo")).put("data_version", at.getString("data_version")));
			List<JSONObject> newest = new ArrayList<JSONObject>();
			for (JSONObject a : articles(g)) if (!a.getString("con").startsWith("http://")) newest.add(a);
			Collections.sort(newest, (a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
			for (JSONObject a : newest.subList(0, Math.min(3, newest.size()))) {
				update.put(new JSONObject().put("mg_name", e.getKey()).put("name", at.getString("name")).put("logo", at.getString("logo"))
						.put("id", a.getString("id")).put("con", a.getString("con")).put("c_count", count(a)));
			}
		}
		return reply(new JSONObject().put("local", local).put("update", update));
	}

	static List<JSONObject> articles(JSONObject g) throws Exception {
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (int i = 0; i < g.getJSONArray("article").length(); i++) {
			JSONArray content = g.getJSONArray("article").getJSONObject(i).getJSONArray("content");
			for (int j = 0; j < content.length(); j++) r.add(content.getJSONObject(j));
		}
		return r;
	}

	// Articles and gifts (gifts open as articles too).
	JSONObject findArticle(String id) throws Exception {
		for (JSONObject g : games.values()) {
			List<JSONObject> all = articles(g);
			for (int i = 0; i < g.getJSONArray("gift").length(); i++) all.add(g.getJSONArray("gift").getJSONObject(i));
			for (JSONObject a : all) if (a.getString("id").equals(id)) return a;
		}
		return null;
	}

	// The article page; offline pages (base URL is the game's package folder) name images by images/<md5>.
	String html(String id, boolean simple, boolean offline) throws Exception {
		JSONObject a = findArticle(id);
		String img = a.getString("con").startsWith("http://") ? a.getString("con") : a.optString("img");
		String title = a.getString("con").startsWith("http://") ? a.optString("brief") : a.getString("con");
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>"
				+ (simple || img.equals("") ? "" : "<img src=\"" + (offline ? "images/" + md5(img) : img) + "\">")
				+ "<p>" + a.optString("text") + "</p>"
				+ (a.has("video") ? "<a href=\"javascript:mgd.playVideo('" + a.getString("video") + "')\">播放视频</a>" : "")
				+ "</body></html>";
	}

	// ---- offline package ----

	void sendZip(HttpExchange ex, String path) throws Exception {
		String[] parts = path.split("/"); // "", "data", M, "V.zip"
		JSONObject g = parts.length == 4 ? games.get(parts[2]) : null;
		if (g == null || !parts[3].equals(g.getJSONObject("attribute").getString("data_version") + ".zip")) {
			send(ex, 404, "text/plain", "not found".getBytes());
			return;
		}
		byte[] zip;
		synchronized (zips) {
			if (!zips.containsKey(path)) zips.put(path, zip(parts[2], g));
			zip = zips.get(path);
		}
		String range = ex.getRequestHeaders().getFirst("Range");
		// Only the start of the Range header is read, and the reply always runs from there to the
		// last byte. An HTTP/1.1 server honouring "bytes=0-99" would send just those 100 bytes;
		// this stub sends everything from byte 0 to the end of the zip.
		int from = range != null && range.startsWith("bytes=") ? Integer.parseInt(range.substring(6, range.indexOf('-'))) : 0;
		if (from >= zip.length && from > 0) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + zip.length);
			send(ex, 416, "text/plain", new byte[0]);
			return;
		}
		if (range != null) {
			requests.add("Range: " + range);
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (zip.length - 1) + "/" + zip.length);
		}
		byte[] body = Arrays.copyOfRange(zip, from, zip.length);
		if (zipDelayMs == 0) { send(ex, range != null ? 206 : 200, "application/zip", body); return; }
		ex.getResponseHeaders().set("Content-Type", "application/zip");
		ex.sendResponseHeaders(range != null ? 206 : 200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			for (int i = 0; i < body.length; i += 1024) { out.write(body, i, Math.min(1024, body.length - i)); out.flush(); Thread.sleep(zipDelayMs); }
		} catch (IOException e) { } // the client stopped reading
	}

	// json/list.json; database/json/<md5(url)>.json for every category action reachable from the list
	// (sub-categories and every filter/order option) and for both detail URL forms of every entry;
	// html/<c0>/<c1>/<md5(id)>.html for articles and gifts; images/<md5(url)> for every image URL.
	byte[] zip(String mg, JSONObject g) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(bytes);
		JSONObject list = list(mg);
		entry(z, "json/list.json", list.toString().getBytes(StandardCharsets.UTF_8));
		Deque<String> todo = new ArrayDeque<String>();
		Set<String> seen = new HashSet<String>();
		JSONArray top = list.getJSONObject("result").getJSONObject("database").getJSONArray("content");
		for (int i = 0; i < top.length(); i++) todo.add(top.getJSONObject(i).getString("action"));
		while (!todo.isEmpty()) {
			String action = todo.poll();
			if (!seen.add(action)) continue;
			JSONObject r = cate(query(URI.create(action).getRawQuery()));
			entry(z, "database/json/" + md5(action) + ".json", r.toString().getBytes(StandardCharsets.UTF_8));
			for (String key : new String[] {"cate_content", "filters", "filters2", "orderbys"}) {
				JSONArray arr = r.getJSONObject("result").optJSONArray(key);
				for (int i = 0; arr != null && i < arr.length(); i++) if (arr.getJSONObject(i).has("action")) todo.add(arr.getJSONObject(i).getString("action"));
			}
		}
		JSONObject items = g.getJSONObject("database").getJSONObject("items");
		for (Iterator<String> it = items.keys(); it.hasNext();) {
			String id = it.next();
			byte[] body = detail(mg, id).toString().getBytes(StandardCharsets.UTF_8);
			for (String host : DETAIL_HOSTS) {
				String url = host + (items.getJSONObject(id).optBoolean("suit") ? "/suitDetaile/" : "/databaseDetail/") + "?mg_name=" + mg + "&id=" + id;
				entry(z, "database/json/" + md5(url) + ".json", body);
			}
		}
		List<JSONObject> pages = articles(g);
		for (int i = 0; i < g.getJSONArray("gift").length(); i++) pages.add(g.getJSONArray("gift").getJSONObject(i));
		for (JSONObject a : pages) {
			String h = md5(a.getString("id"));
			entry(z, "html/" + h.charAt(0) + "/" + h.charAt(1) + "/" + h + ".html", html(a.getString("id"), false, true).getBytes(StandardCharsets.UTF_8));
		}
		for (String url : imageUrls(g, new LinkedHashSet<String>())) entry(z, "images/" + md5(url), png(URI.create(url).getPath()));
		z.close();
		return bytes.toByteArray();
	}

	static void entry(ZipOutputStream z, String name, byte[] data) throws IOException {
		ZipEntry e = new ZipEntry(name);
		e.setTime(1700000000000L);
		z.putNextEntry(e);
		z.write(data);
		z.closeEntry();
	}

	// Every http:// URL under /uploads/ or /images/ that the game's data names.
	static Set<String> imageUrls(Object json, Set<String> out) throws Exception {
		if (json instanceof JSONObject) {
			for (Iterator<String> it = ((JSONObject) json).keys(); it.hasNext();) imageUrls(((JSONObject) json).get(it.next()), out);
		} else if (json instanceof JSONArray) {
			for (int i = 0; i < ((JSONArray) json).length(); i++) imageUrls(((JSONArray) json).get(i), out);
		} else if (json instanceof String && ((String) json).startsWith("http://")) {
			String path = URI.create((String) json).getPath();
			if (path.startsWith("/uploads/") || path.startsWith("/images/")) out.add((String) json);
		}
		return out;
	}

	// ---- helpers ----

	static Map<String, String> query(String raw) throws Exception {
		Map<String, String> q = new LinkedHashMap<String, String>();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return q;
	}

	static int num(String s, int fallback) {
		try { return Integer.parseInt(s); } catch (NumberFormatException e) { return fallback; }
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	public static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// An 8x8 PNG of one colour taken from the seed.
	static byte[] png(String seed) throws IOException {
		int rgb = seed.hashCode();
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < 8; y++) {
			raw.write(0);
			for (int x = 0; x < 8; x++) { raw.write(rgb >> 16); raw.write(rgb >> 8); raw.write(rgb); }
		}
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		DeflaterOutputStream d = new DeflaterOutputStream(idat);
		d.write(raw.toByteArray());
		d.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", new byte[] {0, 0, 0, 8, 0, 0, 0, 8, 8, 2, 0, 0, 0});
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] head = {(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length};
		out.write(head);
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		out.write(type.getBytes(StandardCharsets.US_ASCII));
		out.write(data);
		long c = crc.getValue();
		out.write(new byte[] {(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
	}
}
