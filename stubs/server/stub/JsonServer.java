// Stand-in for the app's JSON server: in-memory state seeded from stubs/server/seed.json.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs an HTTP server on the given port that answers app calls from one JSON tree, which is read
 * from seed.json and changed in place, plus in-memory file bytes served under files/. Under the
 * server's lock, each request bumps a per-path hit count and records its raw query. Other paths
 * merge query and form-body parameters and dispatch by path name. The reply is a resultCode 1000
 * envelope, or 1001 with a message when a check fails or anything throws, and 404 for an unknown
 * path or file. New records and uploads share one id counter that starts at 1000.
 */
public class JsonServer {
	private static final String DIR = "stubs/server/";
	private final HttpServer http;
	private final String base;
	private final JSONObject st;
	private final Map<String, Integer> hits = new HashMap<String, Integer>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, String> queries = new HashMap<String, String>();
	private long nextId = 1000;

	public static JsonServer start(int port) {
		try {
			return new JsonServer(port);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void main(String[] a) throws Exception {
		start(8080);
		System.out.println("JsonServer on http://localhost:8080/");
		Thread.currentThread().join();
	}

	private JsonServer(int port) throws Exception {
		base = "http://localhost:" + port + "/files/";
		st = new JSONObject(new String(Files.readAllBytes(Paths.get(DIR + "seed.json")), StandardCharsets.UTF_8));
		files.put("release.apk", Files.readAllBytes(Paths.get(DIR + "release.apk")));
		JSONArray asks = arr("asks");
		for (int i = 0, n = 0; i < asks.length(); i++) {
			JSONObject ask = asks.getJSONObject(i);
			if (ask.optLong("doctor_user_id") <= 0)
				ask.put("last_date", date(System.currentTimeMillis() - (++n) * 3 * 60000L));
		}
		http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized int hits(String path) {
		Integer n = hits.get(path);
		return n == null ? 0 : n;
	}

	/** The raw URL query of the last request to the path ("" for none). */
	public synchronized String lastQuery(String path) {
		return queries.get(path);
	}

	/** The code last texted to the mobile: the server sends it by SMS, never in a reply. */
	public synchronized String sms(String mobile) {
		return codes.get(mobile);
	}

	/** The live state: districts, hospitals, positions, users, doctors, tests, asks, messages, suggests, says, release. */
	public JSONObject state() {
		return st;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		byte[] out;
		int status = 200;
		String type = "application/json; charset=utf-8";
		synchronized (this) {
			hits.put(path, hits(path) + 1);
			String raw = ex.getRequestURI().getRawQuery();
			queries.put(path, raw == null ? "" : raw);
			if (path.startsWith("files/")) {
				out = files.get(path.substring(6));
				type = "application/octet-stream";
			} else {
				JSONObject r;
				try {
					Map<String, String> q = query(raw);
					String ct = ex.getRequestHeaders().getFirst("Content-Type");
					if (ct != null && ct.startsWith("application/x-www-form-urlencoded"))
						q.putAll(query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
					r = route(path, q, ex);
				} catch (Exception e) {
					r = err("参数错误：" + e);
				}
				out = r == null ? null : r.toString().getBytes(StandardCharsets.UTF_8);
			}
		}
		if (out == null) {
			status = 404;
			out = "not found".getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private JSONObject route(String path, Map<String, String> q, HttpExchange ex) throws Exception {
		switch (path) {
		case "app_send_mobilecode": {
			String code = String.format("%04d", new Random().nextInt(10000));
			codes.put(q.get("mobile"), code);
			System.out.println("SMS to " + q.get("mobile") + ": " + code);
			return ok("");
		}
		case "app_check_mobilecode":
			return q.get("code") != null && q.get("code").equals(codes.get(q.get("mobile"))) ? ok("") : err("验证码错误");
		case "doctor_registe": {
			if (find("users", "mobile", q.get("mobile")) != null)
				return err("该手机号已注册");
			JSONObject u = new JSONObject().put("id", nextId++).put("mobile", q.get("mobile")).put("password", q.get("password"))
					.put("name", q.get("name")).put("nickname", q.get("name")).put("avatar", "").put("gender", 0).put("type", 2)
					.put("status", 1).put("can_see", 1).put("push_user_id", "").put("created_at", now()).put("updated_at", now());
			JSONObject d = new JSONObject().put("id", nextId++).put("user_id", u.getLong("id")).put("doctor_name", q.get("name"))
					.put("description", q.get("description")).put("skill", q.get("skill")).put("hospital_id", num(q, "hospital_id"))
					.put("position_id", num(q, "position_id")).put("gender", 0).put("follow_count", 0).put("doctor_avatar", "");
			arr("users").put(u);
			arr("doctors").put(d);
			return ok(doctorOut(d));
		}
		case "doctor_login": {
			JSONObject u = find("users", "mobile", q.get("mobile"));
			JSONObject d = u == null ? null : find("doctors", "user_id", u.getLong("id"));
			if (d == null)
				return err("该手机号未注册");
			if (!u.getString("password").equals(q.get("password")))
				return err("密码错误");
			return ok(doctorOut(d));
		}
		case "user_resetpassword": {
			JSONObject u = find("users", "mobile", q.get("mobile"));
			if (u == null)
				return err("该手机号未注册");
			u.put("password", q.get("password"));
			return ok("");
		}
		case "user_updatepassword": {
			JSONObject u = find("users", "id", num(q, "user_id"));
			if (u == null)
				return err("用户不存在");
			if (!u.getString("password").equals(q.get("oldpassword")))
				return err("原密码错误");
			u.put("password", q.get("newpassword"));
			return ok("");
		}
		case "user_logout":
			return find("users", "id", num(q, "user_id")) == null ? err("用户不存在") : ok("");
		case "doctor_update":
		case "doctor_updateavatar": {
			JSONObject d = find("doctors", "user_id", num(q, "user_id"));
			if (d == null)
				return err("医生不存在");
			if (path.equals("doctor_updateavatar"))
				d.put("doctor_avatar", store(ex));
			String[][] keys = { { "name", "doctor_name" }, { "skill", "skill" }, { "desc", "description" } };
			for (String[] k : keys)
				if (q.containsKey(k[0]))
					d.put(k[1], q.get(k[0]));
			for (String k : new String[] { "hospital_id", "position_id" })
				if (q.containsKey(k))
					d.put(k, num(q, k));
			return ok(new JSONArray().put(doctorOut(d)));
		}
		case "district_list":
			return ok(arr("districts"));
		case "hospital_list":
			return ok(filter("hospitals", "area_id", num(q, "area_id")));
		case "position_list":
			return ok(arr("positions"));
		case "ask_list_no_doctor": {
			JSONArray open = new JSONArray();
			for (JSONObject a : list(filter("asks", "doctor_user_id", -1)))
				open.put(askOut(a));
			return ok(page(open, q));
		}
		case "user_loadRefUsersWithNoDoctor": {
			long uid = num(q, "user_id");
			Set<Long> ids = new LinkedHashSet<Long>();
			for (JSONObject a : list(arr("asks")))
				if (a.optLong("doctor_user_id") <= 0 || a.optLong("doctor_user_id") == uid)
					ids.add(a.getLong("user_id"));
			JSONArray out = new JSONArray();
			for (Long id : ids)
				if (brief(id) != null)
					out.put(brief(id));
			return ok(out);
		}
		case "user_loadUserBrief": {
			JSONObject b = brief(num(q, "user_id"));
			return b == null ? err("用户不存在") : ok(b);
		}
		case "user_loadDetail": {
			JSONObject u = find("users", "id", num(q, "user_id"));
			if (u == null)
				return err("用户不存在");
			JSONObject out = new JSONObject(u.toString());
			out.remove("password");
			return ok(out);
		}
		case "user_test_list":
			return ok(page(filter("tests", "user_id", num(q, "user_id")), q));
		case "ask_list_with_doctor": {
			JSONArray asks = filter("asks", "doctor_user_id", num(q, "doctor_user_id")), msgs = new JSONArray();
			for (JSONObject a : list(asks))
				for (JSONObject m : list(filter("messages", "session_id", a.getLong("session_id"))))
					msgs.put(m);
			return ok3(asks, msgs, "");
		}
		case "asksession_add": {
			JSONObject a = find("asks", "ask_id", num(q, "ask_id"));
			if (a == null)
				return err("问诊单不存在");
			if (a.optLong("doctor_user_id") > 0)
				return err("该问诊已被其他医生接诊");
			long doctorUser = num(q, "doctor_user");
			a.put("doctor_user_id", doctorUser).put("session_id", nextId++);
			JSONObject m = message(a, a.getLong("user_id"), doctorUser, a.getString("ask_content"), a.optString("ask_attachment"), 1);
			return ok3(m, brief(a.getLong("user_id")), askOut(a));
		}
		case "asksessionmessage_add_get":
		case "asksessionmessage_add_post":
		case "asksuggest_add_get": {
			JSONObject a = find("asks", "session_id", num(q, "session_id"));
			if (a == null)
				return err("会话不存在");
			boolean suggest = path.equals("asksuggest_add_get"), post = path.endsWith("_post");
			long from = num(q, suggest ? "doctor_user" : "userid");
			String text = suggest ? "#99999#" + q.get("content") : q.containsKey("msg") ? q.get("msg") : "";
			if (suggest) {
				JSONObject s = new JSONObject().put("id", nextId++).put("doctor_id", num(q, "doctor_id")).put("doctor_user", from)
						.put("content", q.get("content")).put("attachment", "").put("status", 0).put("created_at", now()).put("updated_at", now());
				arr("suggests").put(s);
				a.put("last_suggest_id", s.getLong("id"));
			}
			JSONObject m = message(a, from, num(q, "target_user"), text, post ? store(ex) : "", suggest ? 3 : post ? 2 : 1);
			return ok3(m, brief(from), askOut(a));
		}
		case "say_list":
			return ok(filter("says", "user_id", num(q, "userid")));
		case "say_add": {
			JSONObject s = new JSONObject().put("id", nextId++).put("user_id", num(q, "user_id")).put("content", q.get("content"));
			arr("says").put(s);
			return ok(s);
		}
		case "say_update": {
			JSONObject s = find("says", "id", num(q, "say_id"));
			if (s == null || s.getLong("user_id") != num(q, "user_id"))
				return err("短语不存在");
			return ok(s.put("content", q.get("content")));
		}
		case "user_bind": {
			JSONObject u = find("users", "id", num(q, "user_id"));
			if (u == null)
				return err("用户不存在");
			u.put("push_user_id", q.get("bd_userid")).put("channel_id", q.get("channel_id")).put("device_type", q.get("device_type"));
			return ok(new JSONObject().put("bd_userid", q.get("bd_userid")));
		}
		case "app_release": {
			JSONObject r = st.getJSONObject("release");
			return ok(new JSONObject().put("version_code", r.getInt("version_code")).put("url", base + r.getString("file")));
		}
		default:
			return null;
		}
	}

	// ---- replies and records

	private static JSONObject ok(Object data) throws JSONException {
		return ok3(data, "", "");
	}

	private static JSONObject ok3(Object data, Object r1, Object r2) throws JSONException {
		return new JSONObject().put("resultCode", 1000).put("error", "").put("data", data).put("dataReserve1", r1).put("dataReserve2", r2);
	}

	private static JSONObject err(String error) {
		try {
			return new JSONObject().put("resultCode", 1001).put("error", error).put("data", "").put("dataReserve1", "").put("dataReserve2", "");
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	private JSONObject doctorOut(JSONObject d) throws JSONException {
		JSONObject out = new JSONObject(d.toString());
		JSONObject u = find("users", "id", d.getLong("user_id"));
		JSONObject h = find("hospitals", "id", d.optLong("hospital_id")), p = find("positions", "id", d.optLong("position_id"));
		out.put("mobile", u.getString("mobile")).put("push_user_id", u.optString("push_user_id"));
		out.put("hospital_name", h == null ? "" : h.getString("name")).put("position_name", p == null ? "" : p.getString("name"));
		return out;
	}

	/** The brief of a user (a doctor's carries doctor_id, name, avatar, hospital and position); null when unknown. */
	private JSONObject brief(long userId) throws JSONException {
		JSONObject u = find("users", "id", userId);
		if (u == null)
			return null;
		JSONObject b = new JSONObject().put("user_id", userId).put("nickname", u.optString("nickname")).put("avatar", u.optString("avatar"))
				.put("type", u.optInt("type")).put("updated_at", u.optString("updated_at"));
		JSONObject d = find("doctors", "user_id", userId);
		if (d != null) {
			JSONObject o = doctorOut(d);
			b.put("doctor_id", d.getLong("id")).put("nickname", o.getString("doctor_name")).put("avatar", o.getString("doctor_avatar"))
					.put("hospital_name", o.getString("hospital_name")).put("position_name", o.getString("position_name"));
		}
		return b;
	}

	private JSONObject askOut(JSONObject a) throws JSONException {
		JSONObject b = brief(a.getLong("user_id"));
		return new JSONObject(a.toString()).put("user_nickname", b == null ? "" : b.getString("nickname"))
				.put("user_avatar", b == null ? "" : b.getString("avatar"));
	}

	/** Adds a message to the ask's session and makes it the ask's last message. */
	private JSONObject message(JSONObject a, long from, long to, String msg, String img, int type) throws JSONException {
		JSONObject m = new JSONObject().put("id", nextId++).put("session_id", a.getLong("session_id")).put("user_id", from)
				.put("target_user", to).put("msg", msg).put("status", 0).put("type", type).put("image_url", img)
				.put("created_at", now()).put("updated_at", now());
		arr("messages").put(m);
		a.put("last_message_id", m.getLong("id")).put("last_message_txt", msg).put("last_message_img", img).put("last_date", now());
		return m;
	}

	/** Stores the multipart body's file part and returns the URL it is served at. */
	private String store(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		String bound = "--" + ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
		String s = new String(body, StandardCharsets.ISO_8859_1);
		int p = s.indexOf("filename=\"");
		if (p < 0)
			throw new IOException("no file part");
		String fname = s.substring(p + 10, s.indexOf('"', p + 10));
		int start = s.indexOf("\r\n\r\n", p) + 4, end = s.indexOf("\r\n" + bound, start);
		String name = "f" + (nextId++) + (fname.contains(".") ? fname.substring(fname.lastIndexOf('.')) : "");
		files.put(name, Arrays.copyOfRange(body, start, end));
		return base + name;
	}

	// ---- state helpers

	private JSONArray arr(String name) throws JSONException {
		return st.getJSONArray(name);
	}

	private static Iterable<JSONObject> list(JSONArray a) throws JSONException {
		java.util.List<JSONObject> l = new java.util.ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++)
			l.add(a.getJSONObject(i));
		return l;
	}

	/** First record of the list whose key equals the value (numbers compared as longs). */
	private JSONObject find(String name, String key, Object value) throws JSONException {
		for (JSONObject o : list(arr(name)))
			if (value instanceof Long ? o.optLong(key, Long.MIN_VALUE) == (Long) value : String.valueOf(value).equals(o.optString(key, null)))
				return o;
		return null;
	}

	/** Records whose numeric key equals value; a value of -1 matches keys <= 0 (no doctor yet). */
	private JSONArray filter(String name, String key, long value) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject o : list(arr(name)))
			if (value == -1 ? o.optLong(key) <= 0 : o.optLong(key) == value)
				out.put(o);
		return out;
	}

	private static JSONArray page(JSONArray a, Map<String, String> q) throws JSONException {
		int from = (q.containsKey("page") ? Integer.parseInt(q.get("page")) - 1 : 0) * 10;
		JSONArray out = new JSONArray();
		for (int i = from; i < a.length() && i < from + 10; i++)
			out.put(a.get(i));
		return out;
	}

	private static long num(Map<String, String> q, String key) {
		return Long.parseLong(q.get(key).trim());
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null)
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
				try {
					v = URLDecoder.decode(v, "UTF-8");
				} catch (Exception e) {
					// not encoded: keep as sent
				}
				q.put(k, v);
			}
		return q;
	}

	private static String date(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(millis));
	}

	private static String now() {
		return date(System.currentTimeMillis());
	}
}
