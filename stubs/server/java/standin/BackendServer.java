/*
 * Stand-in for the app's backend, the server behind HttpUrls.BaseUrl + "<name>.action" (form posts,
 * JSON answers {"result":"1","data":...} or {"result":"0","error":{"msg":...}}), which can't be had.
 * A small plain-JDK HTTP server on 127.0.0.1 serving /jinmuzhi/<name>.action. Its state (users,
 * passwords, verify codes, tokens, friends, carers with packages, periods and comments, orders,
 * dynamics and notices, paper tabs and papers, adverts, hot topics, experts, suggestions) lives in
 * memory, seeded from stubs/server/backend-seed.json, where "{media}" and "{html}" stand for
 * http://<media host>:8080 and :8093 (media host: system property jinmuzhi.media.host, as in HttpUrls).
 * passwd fields are DES/ECB/PKCS5 with Base64 text under the key "standin.des.key" (YOUR_KEY).
 * Each verify code it "texts" is printed as "[backend] SMS to <phone>: <code>".
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer {

	static final String TOKEN_MSG = "登录已失效，请重新登录";

	private final int port;
	private final String desKey;
	private final SecureRandom random = new SecureRandom();
	private HttpServer server;
	private ExecutorService executor;

	final JSONObject seed;
	final List<JSONObject> users, carers, comments, orders, dynamics, notices, tabs, papers;
	public final List<JSONObject> suggestions = new ArrayList<JSONObject>();
	private final Map<String, String[]> codes = new HashMap<String, String[]>(); // phone -> code, type, used
	private final Map<String, Set<String>> tokens = new HashMap<String, Set<String>>();
	private final Carers carerDesk = new Carers(this);

	/** Port 0 picks a free one (see getPort); seed and key from the system properties or defaults. */
	public BackendServer(int port) {
		this(port, System.getProperty("standin.backend.seed", "stubs/server/backend-seed.json"),
				System.getProperty("standin.des.key", "YOUR_KEY"));
	}

	public BackendServer(int port, String seedFile, String desKey) {
		this.port = port;
		this.desKey = desKey;
		String host = System.getProperty("jinmuzhi.media.host", "127.0.0.1");
		try {
			String text = new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8);
			seed = JSON.parseObject(text.replace("{media}", "http://" + host + ":8080")
					.replace("{html}", "http://" + host + ":8093"));
		} catch (java.io.IOException e) {
			throw new IllegalStateException("backend seed not readable: " + seedFile, e);
		}
		users = list("users");
		carers = list("carers");
		comments = list("comments");
		orders = list("orders");
		dynamics = list("dynamics");
		notices = list("notices");
		tabs = list("tabs");
		papers = list("papers");
		for (JSONObject d : dynamics) {
			d.put("ms", Carers.millis(d.getString("datetime")));
		}
	}

	public synchronized void start() throws java.io.IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("jinmuzhi.api.host", "127.0.0.1")), port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-standin");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/jinmuzhi/", this::handle);
		server.start();
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	public int getPort() {
		return server != null ? server.getAddress().getPort() : port;
	}

	/** The last verify code "texted" to this phone, or null. */
	public synchronized String lastCode(String phone) {
		String[] c = codes.get(phone);
		return c == null ? null : c[0];
	}

	/** True when the token was handed to this uid by a login. */
	public synchronized boolean checkToken(String uid, String token) {
		Set<String> set = tokens.get(uid);
		return set != null && token != null && set.contains(token);
	}

	/** uid, name, avatar and phone of a user, or null. */
	public synchronized Map<String, String> userInfo(String uid) {
		JSONObject u = byUid(uid);
		if (u == null) {
			return null;
		}
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (String k : new String[] { "uid", "name", "avatar", "phone" }) {
			m.put(k, u.getString(k));
		}
		return m;
	}

	/** Makes two users friends of each other (an agreed friend request). */
	public synchronized void addFriends(String uid1, String uid2) {
		JSONObject a = byUid(uid1), b = byUid(uid2);
		if (a != null && b != null) {
			friendsOf(a).add(uid2);
			friendsOf(b).add(uid1);
		}
	}

	private void handle(HttpExchange ex) throws java.io.IOException {
		int status = 200;
		Object answer;
		try {
			String path = ex.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			Map<String, String> p = new HashMap<String, String>();
			readForm(ex.getRequestURI().getRawQuery(), p);
			readForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
			synchronized (this) {
				answer = name.endsWith(".action") ? act(name.substring(0, name.length() - 7), p) : null;
			}
			if (answer == null) {
				status = 404;
				answer = err("没有这个接口：" + name);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			answer = err("服务器错误：" + e);
		}
		byte[] body = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private Object act(String action, Map<String, String> p) {
		switch (action) {
		case "registerCode": return registerCode(p);
		case "bindphone": return bindphone(p);
		case "login": return login(p);
		case "setPassword": return setPassword(p);
		case "modifyPassword": return modifyPassword(p);
		case "loginModifyPassword": return loginModifyPassword(p);
		case "shortvcard": return shortvcard(p);
		case "friendlist": return friendlist(p);
		case "expertlist": return expertlist();
		case "suggest": return suggest(p);
		case "searchperson": return searchperson(p);
		case "plazalist": return plazalist(p);
		case "plazasend": return plazasend(p);
		case "plazanotify": return plazanotify(p);
		default: return carerDesk.act(action, p);
		}
	}

	// ---- accounts ----

	/** type 0: forgotten password (known phone), 1: register (new phone), 2: login code (any phone). */
	private Object registerCode(Map<String, String> p) {
		String phone = s(p, "username"), type = s(p, "type");
		if (!phone.matches("1\\d{10}")) {
			return err("请输入正确的手机号");
		}
		boolean known = byPhone(phone) != null;
		if ("0".equals(type) && !known) {
			return err("该手机号未注册");
		} else if ("1".equals(type) && known) {
			return err("该手机号已注册");
		} else if (!type.matches("[012]")) {
			return err("验证码类型不正确");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, new String[] { code, type, "0" });
		System.out.println("[backend] SMS to " + phone + ": " + code);
		return ok(obj("verifyCode", code));
	}

	/** A live code of the given type (any type when null) sent to this phone, or null. */
	private String[] liveCode(String phone, String type) {
		String[] c = codes.get(phone);
		return c == null || "1".equals(c[2]) || (type != null && !type.equals(c[1])) ? null : c;
	}

	private Object bindphone(Map<String, String> p) {
		String phone = s(p, "phone");
		String[] c = liveCode(phone, null);
		if (c == null || !c[0].equals(s(p, "verifycode"))) {
			return err("验证码错误");
		}
		c[2] = "1";
		JSONObject u = byPhone(phone);
		if (u == null) {
			u = newUser(phone, String.format("%08d", random.nextInt(100000000)));
		}
		return ok(obj("uid", u.getString("uid"), "name", u.getString("name"), "passwd", u.getString("password")));
	}

	private Object login(Map<String, String> p) {
		JSONObject u = byPhone(s(p, "username"));
		if (u == null) {
			return err("该手机号未注册");
		}
		if (!u.getString("password").equals(decrypt(s(p, "passwd")))) {
			return err("密码错误");
		}
		return ok(session(u));
	}

	private Object setPassword(Map<String, String> p) {
		String phone = s(p, "username");
		String[] c = liveCode(phone, "1");
		if (c == null) {
			return err("请先获取验证码");
		}
		if (byPhone(phone) != null) {
			return err("该手机号已注册");
		}
		String pw = decrypt(s(p, "passwd"));
		if (pw == null || pw.isEmpty()) {
			return err("密码格式不正确");
		}
		c[2] = "1";
		return ok(session(newUser(phone, pw)));
	}

	private Object modifyPassword(Map<String, String> p) {
		String phone = s(p, "username");
		JSONObject u = byPhone(phone);
		String[] c = liveCode(phone, "0");
		if (u == null) {
			return err("该手机号未注册");
		}
		if (c == null) {
			return err("请先获取验证码");
		}
		String pw = decrypt(s(p, "passwd"));
		if (pw == null || pw.isEmpty()) {
			return err("密码格式不正确");
		}
		c[2] = "1";
		u.put("password", pw);
		return ok(session(u));
	}

	private Object loginModifyPassword(Map<String, String> p) {
		JSONObject u = byPhone(s(p, "username"));
		if (u == null) {
			return err("该手机号未注册");
		}
		if (!u.getString("password").equals(decrypt(s(p, "oldPassword")))) {
			return err("原密码错误");
		}
		String pw = decrypt(s(p, "passwd"));
		if (pw == null || pw.isEmpty()) {
			return err("新密码格式不正确");
		}
		u.put("password", pw);
		return ok(obj());
	}

	private JSONObject newUser(String phone, String password) {
		int max = 10000;
		for (JSONObject u : users) {
			max = Math.max(max, Integer.parseInt(u.getString("uid")));
		}
		JSONObject u = obj("uid", String.valueOf(max + 1), "phone", phone, "password", password,
				"name", "用户" + phone.substring(phone.length() - 4), "avatar", "", "address", "",
				"friends", new JSONArray());
		users.add(u);
		return u;
	}

	private JSONObject session(JSONObject u) {
		String token = hex(16);
		String uid = u.getString("uid");
		if (!tokens.containsKey(uid)) {
			tokens.put(uid, new HashSet<String>());
		}
		tokens.get(uid).add(token);
		return obj("uid", uid, "name", u.getString("name"), "avatar", u.getString("avatar"),
				"token", token, "refresh_token", hex(16));
	}

	// ---- people ----

	/** The user named by uid when token is one of theirs, else null. */
	JSONObject authed(Map<String, String> p) {
		return checkToken(s(p, "uid"), s(p, "token")) ? byUid(s(p, "uid")) : null;
	}

	private JSONObject card(JSONObject u, JSONObject viewer) {
		String uid = u.getString("uid");
		return obj("uid", uid, "userId", uid, "jid", uid + "@ai", "name", u.getString("name"),
				"avatar", u.getString("avatar"), "smallAvatar", u.getString("avatar"),
				"address", u.getString("address"),
				"isfriend", viewer != null && friendsOf(viewer).contains(uid) ? "1" : "0");
	}

	private Object shortvcard(Map<String, String> p) {
		JSONObject u = authed(p);
		return u == null ? err(TOKEN_MSG) : ok(card(u, null));
	}

	private Object friendlist(Map<String, String> p) {
		JSONObject u = authed(p);
		if (u == null) {
			return err(TOKEN_MSG);
		}
		JSONArray list = new JSONArray();
		for (Object f : friendsOf(u)) {
			JSONObject friend = byUid((String) f);
			if (friend != null) {
				list.add(card(friend, u));
			}
		}
		return ok(obj("list", list));
	}

	private Object expertlist() {
		JSONArray list = new JSONArray();
		for (JSONObject u : users) {
			if (u.getBooleanValue("expert")) {
				list.add(card(u, null));
			}
		}
		return ok(obj("list", list));
	}

	private Object suggest(Map<String, String> p) {
		JSONObject u = authed(p);
		if (u == null) {
			return err(TOKEN_MSG);
		}
		if (s(p, "content").trim().isEmpty()) {
			return err("请输入内容");
		}
		suggestions.add(obj("uid", u.getString("uid"), "content", s(p, "content"), "datetime", Carers.now("yyyy-MM-dd HH:mm")));
		return ok(obj());
	}

	/** People other than the asker whose name or phone holds personkey, a page at a time. */
	private Object searchperson(Map<String, String> p) {
		JSONObject me = authed(p);
		if (me == null) {
			return err(TOKEN_MSG);
		}
		String key = s(p, "personkey").trim();
		if (key.isEmpty()) {
			return err("输入为空");
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject u : users) {
			if (u != me && (u.getString("name").contains(key) || u.getString("phone").contains(key))) {
				found.add(card(u, me));
			}
		}
		int size = pageSize("persons"), page = page(p);
		return ok(obj("list", page(found, page, size), "more", found.size() > page * size));
	}

	// ---- dynamics ----

	private JSONObject dynamicJson(JSONObject d, JSONObject viewer) {
		JSONObject u = byUid(d.getString("uid"));
		JSONArray praisedBy = d.getJSONArray("praisedBy");
		return obj("id", d.getString("id"), "content", d.getString("content"), "datetime", d.getLongValue("ms"),
				"location", d.getString("location"), "commentcount", d.getIntValue("commentcount"),
				"praisecount", praisedBy.size(), "praised", praisedBy.contains(viewer.getString("uid")) ? 1 : 0,
				"sender", obj("uid", u.getString("uid"), "name", u.getString("name"),
						"smallavatar", u.getString("avatar"), "address", u.getString("address")));
	}

	/** searchperson: whose dynamics (all when empty); newest first, a page at a time. */
	private Object plazalist(Map<String, String> p) {
		JSONObject me = authed(p);
		if (me == null) {
			return err(TOKEN_MSG);
		}
		String who = s(p, "searchperson");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject d : dynamics) {
			if (who.isEmpty() || who.equals(d.getString("uid"))) {
				found.add(d);
			}
		}
		found.sort((a, b) -> Long.compare(b.getLongValue("ms"), a.getLongValue("ms")));
		JSONArray list = new JSONArray();
		for (JSONObject d : page(found, page(p), pageSize("dynamics"))) {
			list.add(dynamicJson(d, me));
		}
		return ok(list);
	}

	/** Publishes a dynamic of the user and tells each friend of it. */
	private Object plazasend(Map<String, String> p) {
		JSONObject me = authed(p);
		if (me == null) {
			return err(TOKEN_MSG);
		}
		String content = s(p, "content").trim();
		if (content.isEmpty()) {
			return err("请输入内容");
		}
		JSONObject d = obj("id", String.valueOf(nextId(dynamics)), "uid", me.getString("uid"), "content", content,
				"location", s(p, "location"), "ms", System.currentTimeMillis(), "commentcount", 0,
				"praisedBy", new JSONArray());
		dynamics.add(d);
		for (Object f : friendsOf(me)) {
			notices.add(obj("to", f, "from", me.getString("uid"), "content", "发布了新动态：" + content,
					"datetime", Carers.now("yyyy-MM-dd HH:mm")));
		}
		return ok(dynamicJson(d, me));
	}

	private Object plazanotify(Map<String, String> p) {
		JSONObject me = authed(p);
		if (me == null) {
			return err(TOKEN_MSG);
		}
		JSONArray list = new JSONArray();
		for (int i = notices.size() - 1; i >= 0; i--) {
			JSONObject n = notices.get(i);
			JSONObject from = byUid(n.getString("from"));
			if (me.getString("uid").equals(n.getString("to")) && from != null) {
				list.add(obj("avatar", from.getString("avatar"), "name", from.getString("name"),
						"content", n.getString("content"), "datetime", n.getString("datetime")));
			}
		}
		return ok(list);
	}

	// ---- helpers ----

	JSONObject byUid(String uid) {
		for (JSONObject u : users) {
			if (u.getString("uid").equals(uid)) {
				return u;
			}
		}
		return null;
	}

	private JSONObject byPhone(String phone) {
		for (JSONObject u : users) {
			if (u.getString("phone").equals(phone)) {
				return u;
			}
		}
		return null;
	}

	private static JSONArray friendsOf(JSONObject u) {
		JSONArray f = u.getJSONArray("friends");
		if (f == null) {
			u.put("friends", f = new JSONArray());
		}
		return f;
	}

	List<JSONObject> list(String key) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONArray a = seed.getJSONArray(key);
		for (int i = 0; a != null && i < a.size(); i++) {
			l.add(a.getJSONObject(i));
		}
		return l;
	}

	static int nextId(List<JSONObject> l) {
		int max = 0;
		for (JSONObject o : l) {
			max = Math.max(max, o.getIntValue("id"));
		}
		return max + 1;
	}

	int pageSize(String list) {
		return seed.getJSONObject("pageSize").getIntValue(list);
	}

	static int page(Map<String, String> p) {
		try {
			return Math.max(1, Integer.parseInt(s(p, "page").trim()));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	static <T> List<T> page(List<T> all, int page, int size) {
		int from = Math.min(all.size(), (page - 1) * size);
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
	}

	static String s(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v;
	}

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	static JSONObject ok(Object data) {
		return obj("result", "1", "data", data);
	}

	static JSONObject err(String msg) {
		return obj("result", "0", "error", obj("msg", msg));
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	/** The app's DES: Cipher "DES" (ECB, PKCS5), key = the key's first 8 bytes, Base64 text. */
	private String decrypt(String text) {
		try {
			Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(desKey.getBytes(StandardCharsets.UTF_8), 8), "DES"));
			return new String(c.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static void readForm(String text, Map<String, String> p) throws java.io.UnsupportedEncodingException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
