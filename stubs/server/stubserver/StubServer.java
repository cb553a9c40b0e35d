// Stand-in for the app's backend (the /v2/ API of Constant.java), its SMS gateway and its file host:
// a small in-memory server on 127.0.0.1, seeded from stubs/server/seed.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import javax.imageio.ImageIO;

public class StubServer {
	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private static final Map<String, String> CODES = new ConcurrentHashMap<>();
	private static final int PAGE = 3;
	private static HttpServer server;
	private static ExecutorService pool;

	private final Random random = new Random();
	private final JsonArray users, coaches, plans, history, tests, shares, releases;
	private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
	private String base;

	/** Starts the server (port 0 = any free port) with the seed named by stub.seed; answers the port. */
	public static synchronized int start(int port) throws IOException {
		stop();
		String seed = System.getProperty("stub.seed", "stubs/server/seed.json");
		// Each start builds a fresh server from the seed file, so accounts, history, shares and
		// uploads changed during an earlier run are gone.
		StubServer s = new StubServer(JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8)).getAsJsonObject());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", s::handle);
		pool = Executors.newCachedThreadPool();
		server.setExecutor(pool);
		server.start();
		s.base = "http://127.0.0.1:" + server.getAddress().getPort() + "/v2/";
		return server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			pool.shutdownNow();
			server = null;
		}
	}

	/** The last verification code sent to this mobile (what the SMS would have carried). */
	public static String lastCode(String mobile) {
		return CODES.get(mobile);
	}

	public static void main(String[] args) throws IOException {
		int port = start(Integer.getInteger("stub.port", 8090));
		System.out.println("Stub server on http://127.0.0.1:" + port + "/v2/");
	}

	private StubServer(JsonObject seed) {
		users = seed.getAsJsonArray("users");
		coaches = seed.getAsJsonArray("coaches");
		plans = seed.getAsJsonArray("plans");
		history = seed.getAsJsonArray("history");
		tests = seed.getAsJsonArray("tests");
		shares = seed.getAsJsonArray("shares");
		releases = seed.getAsJsonArray("releases");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			// Uploads stay only in this in-memory map and are lost when the server stops, whereas
			// OSS keeps stored objects; a later GET of the same path returns the uploaded bytes.
			if (path.startsWith("/image/") && "PUT".equals(ex.getRequestMethod())) {
				uploads.put(path, ex.getRequestBody().readAllBytes());
				send(ex, 200, "text/plain", new byte[0]);
				return;
			}
			if (path.startsWith("/image/")) {
				send(ex, 200, type(path), uploads.containsKey(path) ? uploads.get(path) : file(path));
				return;
			}
			if (path.startsWith("/v2/files/")) {
				String name = path.substring(10);
				send(ex, 200, type(name), file(name));
				return;
			}
			Map<String, String> p = params(ex);
			Object answer;
			synchronized (this) {
				answer = path.startsWith("/v2/share/page/") ? sharePage(path.substring(15)) : route(path.substring(4), p);
			}
			if (answer instanceof String) {
				send(ex, 200, "text/html; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json; charset=utf-8", GSON.toJson((JsonElement) answer).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8", GSON.toJson(err(String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
		}
	}

	private Object route(String path, Map<String, String> p) {
		long now = System.currentTimeMillis() / 1000 + Long.getLong("stub.skew", 0L);
		String token = p.getOrDefault("token", "");
		if (!token.equals(md5(String.valueOf(now / 60))) && !token.equals(md5(String.valueOf(now / 60 - 1)))) {
			JsonObject o = err("err token.");
			o.addProperty("time", now);
			return o;
		}
		switch (path) {
		case "user/login/xxid": return loginXxid(p);
		case "user/login": return login(p);
		case "sms/code": return sendCode(p);
		case "user/register":
		case "user/register/bind": return register(p);
		case "user/register/detail": return registerDetail(p);
		case "user/password/reset": return resetPassword(p);
		case "user/bind/mobile": return bindMobile(p);
		case "user/detail": return userDetail(p);
		case "user/update": return updateUser(p);
		case "user/purpose": return purpose(p);
		case "coach/list": return page(coaches, p, "coach/list", this::coachRow);
		case "coach/detail": return coachDetail(p);
		case "coach/ismy": return isMyCoach(p);
		case "coach/bind": return bindCoach(p);
		case "plan/list": return page(plans, p, "plan/list", this::planRow);
		case "plan/detail": return planDetail(p);
		case "plan/playlist": return playlist(p);
		case "plan/ismy": return isMyPlan(p);
		case "plan/bind": return bindPlan(p);
		case "test/score": return testScore(p);
		case "history/add": return addHistory(p);
		case "history/list": return historyList(p);
		case "share": return share(p);
		case "diet/page": return dietPage(p);
		case "ver/latest/user": return latestRelease();
		default: return err("not found");
		}
	}

	// ---- accounts ----

	private Object loginXxid(Map<String, String> p) {
		JsonObject u = find(users, "xxid", p.get("xxid"));
		if (u == null) {
			return err("xxid dose not exist");
		}
		return s(u, "name").isEmpty() ? ok(new JsonArray()) : ok(detail(u));
	}

	private Object login(Map<String, String> p) {
		JsonObject u = find(users, "mobile", p.get("mobile"));
		if (u == null) {
			return err("mobile dose not exist");
		}
		return s(u, "password").equals(p.get("password")) ? ok(s(u, "xxid")) : err("password wrong");
	}

	/**
	 * No SMS goes out, unlike a real gateway. The code is printed and kept in CODES for lastCode,
	 * and a newer code for the same mobile replaces the older one.
	 */
	private Object sendCode(Map<String, String> p) {
		String mobile = p.getOrDefault("mobile", "");
		String code = String.format("%06d", random.nextInt(1000000));
		CODES.put(mobile, code);
		System.out.println("SMS to " + mobile + ": code " + code);
		return ok("ok");
	}

	private boolean codeOk(Map<String, String> p) {
		String code = CODES.get(p.getOrDefault("mobile", ""));
		if (code == null || !code.equals(p.get("verify"))) {
			return false;
		}
		CODES.remove(p.get("mobile"));
		return true;
	}

	private Object register(Map<String, String> p) {
		if (find(users, "mobile", p.get("mobile")) != null) {
			return err("mobile exists");
		}
		if (!codeOk(p)) {
			return err("verify faild");
		}
		return ok(s(newUser(p.get("mobile"), p.get("password")), "xxid"));
	}

	private JsonObject newUser(String mobile, String password) {
		int id = nextId(users);
		JsonObject u = new JsonObject();
		u.addProperty("id", id);
		u.addProperty("mobile", mobile);
		u.addProperty("password", password);
		u.addProperty("xxid", UUID.randomUUID().toString());
		for (String k : new String[] {"name", "gender", "birthday", "figure", "purpose"}) {
			u.addProperty(k, "");
		}
		for (String k : new String[] {"height", "weight", "coach_id", "plan_id", "complete"}) {
			u.addProperty(k, 0);
		}
		JsonObject im = new JsonObject();
		im.addProperty("acc_id", "user_" + id);
		im.addProperty("token", UUID.randomUUID().toString().substring(0, 8));
		u.add("im_account", im);
		users.add(u);
		return u;
	}

	private Object registerDetail(Map<String, String> p) {
		JsonObject u = find(users, "xxid", p.get("xxid"));
		if (u == null) {
			return err("xxid dose not exist");
		}
		u.addProperty("name", p.getOrDefault("name", ""));
		u.addProperty("gender", p.getOrDefault("gender", ""));
		u.addProperty("birthday", p.getOrDefault("birthday", ""));
		u.addProperty("height", num(p.get("height")));
		u.addProperty("weight", num(p.get("weight")));
		return ok("ok");
	}

	private Object resetPassword(Map<String, String> p) {
		JsonObject u = find(users, "mobile", p.get("mobile"));
		if (u == null) {
			return err("mobile dose not exist");
		}
		if (!codeOk(p)) {
			return err("verify faild");
		}
		u.addProperty("password", p.get("password"));
		return ok("ok");
	}

	private Object bindMobile(Map<String, String> p) {
		JsonObject u = find(users, "id", p.get("user_id"));
		if (find(users, "mobile", p.get("mobile")) != null) {
			return err("mobile exists");
		}
		if (!codeOk(p)) {
			return err("verify faild");
		}
		if (u == null) {
			return err("user dose not exist");
		}
		u.addProperty("mobile", p.get("mobile"));
		u.addProperty("password", p.get("password"));
		return ok("ok");
	}

	private Object userDetail(Map<String, String> p) {
		JsonObject u = find(users, "id", p.get("id"));
		return u == null ? err("user dose not exist") : ok(detail(u));
	}

	private Object updateUser(Map<String, String> p) {
		JsonObject u = find(users, "id", p.get("id"));
		if (u == null) {
			return err("user dose not exist");
		}
		for (String k : new String[] {"figure", "birthday"}) {
			if (p.containsKey(k)) {
				u.addProperty(k, p.get(k));
			}
		}
		for (String k : new String[] {"height", "weight"}) {
			if (p.containsKey(k)) {
				u.addProperty(k, num(p.get(k)));
			}
		}
		return ok("ok");
	}

	private Object purpose(Map<String, String> p) {
		JsonObject u = find(users, "id", p.get("userId"));
		if (u == null) {
			return err("user dose not exist");
		}
		u.addProperty("purpose", p.getOrDefault("purpose", ""));
		return ok("ok");
	}

	/** The user's profile, plan, coach, IM account, phone pass, counts and the three diet weights. */
	private JsonObject detail(JsonObject u) {
		JsonObject d = new JsonObject();
		for (String k : new String[] {"id", "name", "gender", "height", "weight", "birthday", "purpose", "plan_id", "coach_id", "complete", "im_account"}) {
			d.add(k, u.get(k));
		}
		d.addProperty("figure", url(s(u, "figure")));
		JsonObject plan = find(plans, "id", s(u, "plan_id"));
		JsonObject pl = new JsonObject();
		pl.addProperty("id", plan == null ? 0 : n(plan, "id"));
		pl.addProperty("name", plan == null ? "" : s(plan, "name"));
		pl.addProperty("type", plan == null ? "" : s(plan, "type"));
		pl.addProperty("figure_preview", plan == null ? "" : url(s(plan, "figure_preview")));
		d.add("plan", pl);
		d.addProperty("schedule", plan == null ? "" : s(plan, "schedule"));
		d.addProperty("plan_count", plan == null ? 0 : n(plan, "default_count"));
		JsonObject coach = find(coaches, "id", s(u, "coach_id"));
		JsonObject c = new JsonObject();
		c.addProperty("id", coach == null ? 0 : n(coach, "id"));
		for (String k : new String[] {"name", "gender", "title", "specialty"}) {
			c.addProperty(k, coach == null ? "" : s(coach, k));
		}
		c.addProperty("figure", coach == null ? "" : url(s(coach, "figure")));
		c.add("im_account", coach == null ? GSON.toJsonTree(Map.of("acc_id", "", "token", "")) : coach.get("im_account"));
		d.add("coach", c);
		d.add("diet", diet(n(u, "weight"), s(u, "purpose")));
		JsonArray pass = new JsonArray();
		if (!s(u, "mobile").isEmpty()) {
			pass.add(GSON.toJsonTree(Map.of("type", "phone", "account", s(u, "mobile"))));
		}
		d.add("pass", pass);
		return d;
	}

	/** Grams per meal of staple food, protein food and fat: daily need per kg for the purpose, over three meals. */
	private static JsonArray diet(int weight, String purpose) {
		double[] perKg = "减脂".equals(purpose) ? new double[] {3, 1.8, 0.6}
				: "增加耐力".equals(purpose) ? new double[] {5, 1.4, 0.9}
				: "增强力量".equals(purpose) ? new double[] {4.5, 2.0, 1.0} : new double[] {4, 1.6, 0.8};
		double[] share = {0.25, 0.2, 1}; // nutrient share of cooked rice, lean meat, oil
		String[] types = {"staple", "protein", "fat"};
		JsonArray a = new JsonArray();
		for (int i = 0; i < 3; i++) {
			JsonObject o = new JsonObject();
			o.addProperty("type", types[i]);
			o.addProperty("weight", Math.round(weight * perKg[i] / share[i] / 3));
			a.add(o);
		}
		return a;
	}

	// ---- coaches and plans ----

	private JsonObject coachRow(JsonObject c) {
		JsonObject o = new JsonObject();
		for (String k : new String[] {"id", "name", "gender", "title", "specialty", "discription", "im_account"}) {
			o.add(k, c.get(k));
		}
		o.addProperty("figure", url(s(c, "figure")));
		JsonArray images = new JsonArray();
		for (JsonElement e : c.getAsJsonArray("image")) {
			images.add(GSON.toJsonTree(Map.of("url", url(e.getAsString()))));
		}
		o.add("image", images);
		return o;
	}

	private JsonObject planRow(JsonObject pl) {
		JsonObject o = new JsonObject();
		for (String k : new String[] {"id", "coach_id", "name", "type", "discription", "schedule", "default_count"}) {
			o.add(k, pl.get(k));
		}
		o.addProperty("figure_preview", url(s(pl, "figure_preview")));
		return o;
	}

	/** Page N of a list: {"data":[...],"next_page_url":url or null}, read at the top level by the app. */
	private JsonObject page(JsonArray all, Map<String, String> p, String path, Function<JsonObject, JsonObject> row) {
		int page = Math.max(1, num(p.get("page")));
		JsonArray data = new JsonArray();
		for (int i = (page - 1) * PAGE; i < Math.min(all.size(), page * PAGE); i++) {
			data.add(row.apply(all.get(i).getAsJsonObject()));
		}
		JsonObject o = new JsonObject();
		o.addProperty("status", "ok");
		o.addProperty("current_page", page);
		o.addProperty("total", all.size());
		o.add("data", data);
		o.add("next_page_url", page * PAGE < all.size() ? GSON.toJsonTree(base + path + (path.contains("?") ? "&" : "?") + "page=" + (page + 1)) : JsonNull.INSTANCE);
		return o;
	}

	private Object coachDetail(Map<String, String> p) {
		JsonObject c = find(coaches, "id", p.get("id"));
		return c == null ? err("coach dose not exist") : ok(coachRow(c));
	}

	private Object isMyCoach(Map<String, String> p) {
		JsonObject u = find(users, "id", p.get("userId"));
		return ok(GSON.toJsonTree(Map.of("res", u != null && s(u, "coach_id").equals(p.get("coachId")) ? "yes" : "no")));
	}

	private Object bindCoach(Map<String, String> p) {
		JsonObject u = find(users, "id", p.get("userId"));
		JsonObject c = find(coaches, "id", p.get("coachId"));
		if (u == null || c == null) {
			return err("user or coach dose not exist");
		}
		u.addProperty("coach_id", n(c, "id"));
		JsonObject content = new JsonObject();
		content.addProperty("name", s(c, "name"));
		content.addProperty("figure", s(c, "figure"));
		addEntry(n(u, "id"), "coach", content);
		return ok("ok");
	}

	private Object planDetail(Map<String, String> p) {
		JsonObject pl = find(plans, "id", p.get("id"));
		if (pl == null) {
			return err("plan dose not exist");
		}
		JsonObject o = planRow(pl);
		for (String part : new String[] {"warm", "main", "stretch"}) {
			JsonArray actions = new JsonArray();
			for (JsonElement e : pl.getAsJsonArray(part)) {
				JsonObject a = e.getAsJsonObject();
				JsonObject ao = new JsonObject();
				ao.add("id", a.get("id"));
				ao.add("name", a.get("name"));
				ao.addProperty("figure", url(s(a, "figure")));
				JsonArray medias = new JsonArray();
				int count = 0;
				for (JsonElement m : a.getAsJsonArray("medias")) {
					JsonObject mo = m.getAsJsonObject();
					count += n(mo, "count");
					medias.add(GSON.toJsonTree(Map.of("id", n(mo, "id"), "url", url(s(mo, "file")), "count", n(mo, "count"), "rest", n(mo, "rest"))));
				}
				ao.addProperty("count", count);
				ao.add("medias", medias);
				actions.add(ao);
			}
			o.add(part, actions);
		}
		return ok(o);
	}

	/** In order: a pos_start before each action, then each video with its count and a rest with its seconds. */
	private Object playlist(Map<String, String> p) {
		JsonObject pl = find(plans, "id", p.get("id"));
		if (pl == null) {
			return err("plan dose not exist");
		}
		JsonArray list = new JsonArray();
		for (String part : new String[] {"warm", "main", "stretch"}) {
			for (JsonElement e : pl.getAsJsonArray(part)) {
				JsonObject a = e.getAsJsonObject();
				list.add(entry(n(a, "id"), "pos_start", 0, list.size() + 1));
				for (JsonElement m : a.getAsJsonArray("medias")) {
					JsonObject mo = m.getAsJsonObject();
					list.add(entry(n(mo, "id"), "video", n(mo, "count"), list.size() + 1));
					if (n(mo, "rest") > 0) {
						list.add(entry(0, "rest", n(mo, "rest"), list.size() + 1));
					}
				}
			}
		}
		return ok(list);
	}

	private static JsonElement entry(int id, String type, int count, int seq) {
		return GSON.toJsonTree(Map.of("id", id, "type", type, "count", count, "seq", seq));
	}

	private Object isMyPlan(Map<String, String> p) {
		JsonObject u = find(users, "id", p.get("userId"));
		JsonObject pl = find(plans, "id", p.get("planId"));
		boolean mine = u != null && pl != null && s(u, "plan_id").equals(s(pl, "id"));
		return ok(GSON.toJsonTree(Map.of("res", mine ? "yes" : "no", "complete", mine ? n(u, "complete") : 0, "planCount", pl == null ? 0 : n(pl, "default_count"))));
	}

	private Object bindPlan(Map<String, String> p) {
		JsonObject u = find(users, "id", p.get("userId"));
		JsonObject pl = find(plans, "id", p.get("planId"));
		if (u == null || pl == null) {
			return err("user or plan dose not exist");
		}
		u.addProperty("plan_id", n(pl, "id"));
		u.addProperty("complete", 0);
		if ("custom".equals(s(pl, "type"))) {
			u.addProperty("coach_id", n(pl, "coach_id"));
		}
		return ok("ok");
	}

	// ---- tests, history, shares ----

	/** Scores heart (resting pulse), breath (hold seconds) and strength (reps in 30 s), each 0..100, by gender and age. */
	private Object testScore(Map<String, String> p) {
		boolean male = "male".equals(p.get("gender"));
		int age = age(p.getOrDefault("birth", ""));
		double ageFactor = age > 50 ? 0.7 : age > 40 ? 0.8 : age > 30 ? 0.9 : 1;
		int heartBase = (male ? 60 : 64) + (age > 40 ? 5 : 0);
		int heart = clamp(100 - 2 * Math.max(0, num(p.get("heart")) - heartBase));
		int breath = clamp((int) Math.round(100.0 * num(p.get("breath")) / ((male ? 60 : 45) * ageFactor)));
		int strength = clamp((int) Math.round(100.0 * num(p.get("strenth")) / ((male ? 30 : 25) * ageFactor)));
		int total = heart + breath + strength;
		int below = 0;
		for (JsonElement t : tests) {
			if (t.getAsInt() < total) {
				below++;
			}
		}
		int percent = tests.size() == 0 ? 100 : Math.round(100f * below / tests.size());
		tests.add(total);
		return ok(GSON.toJsonTree(Map.of("heart", heart, "breath", breath, "strenth", strength, "score", total, "percent", percent + "%")));
	}

	private static int age(String birth) {
		try {
			Calendar b = Calendar.getInstance();
			b.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birth));
			Calendar now = Calendar.getInstance();
			int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
			return now.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR) ? age - 1 : age;
		} catch (Exception e) {
			return 30;
		}
	}

	private static int clamp(int v) {
		return Math.max(0, Math.min(100, v));
	}

	private Object addHistory(Map<String, String> p) {
		JsonObject u = find(users, "id", p.get("userId"));
		if (u == null) {
			return err("user dose not exist");
		}
		String type = p.getOrDefault("type", "");
		if ("plan".equals(type)) {
			u.addProperty("complete", n(u, "complete") + 1);
		}
		return ok(addEntry(n(u, "id"), type, JsonParser.parseString(p.getOrDefault("content", "{}"))));
	}

	private int addEntry(int userId, String type, JsonElement content) {
		JsonObject h = new JsonObject();
		int id = nextId(history);
		h.addProperty("id", id);
		h.addProperty("user_id", userId);
		h.addProperty("type", type);
		h.add("content", content);
		h.addProperty("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		history.add(h);
		return id;
	}

	/** The user's history, newest first; plan entries carry the plan's name and cover, coach entries the coach's. */
	private Object historyList(Map<String, String> p) {
		JsonArray mine = new JsonArray();
		for (int i = history.size() - 1; i >= 0; i--) {
			JsonObject h = history.get(i).getAsJsonObject();
			if (!s(h, "user_id").equals(p.get("userId"))) {
				continue;
			}
			JsonObject o = h.deepCopy();
			JsonObject c = o.getAsJsonObject("content");
			if ("plan".equals(s(h, "type"))) {
				JsonObject pl = find(plans, "id", s(c, "id"));
				c.addProperty("name", pl == null ? "" : s(pl, "name"));
				c.addProperty("figure", pl == null ? "" : s(pl, "figure_preview"));
			}
			if (c.has("figure")) {
				c.addProperty("figure", url(s(c, "figure")));
			}
			mine.add(o);
		}
		return page(mine, p, "history/list?userId=" + p.get("userId"), o -> o);
	}

	private Object share(Map<String, String> p) {
		JsonObject s = new JsonObject();
		int id = nextId(shares);
		s.addProperty("id", id);
		s.addProperty("user_id", num(p.get("userId")));
		s.addProperty("type", p.getOrDefault("type", ""));
		s.add("content", JsonParser.parseString(p.getOrDefault("content", "{}")));
		shares.add(s);
		return ok(GSON.toJsonTree(Map.of("url", base + "share/page/" + id)));
	}

	private String sharePage(String id) {
		JsonObject s = find(shares, "id", id);
		if (s == null) {
			return html("分享不存在", "<p>没有这条分享</p>");
		}
		JsonObject u = find(users, "id", s(s, "user_id"));
		JsonObject c = s.getAsJsonObject("content");
		String who = u == null ? "" : s(u, "name");
		if ("test".equals(s(s, "type"))) {
			return html(who + "的体测结果", "<h1>" + who + "的体测总分: " + s(c, "score") + "</h1><ul>"
					+ "<li>平静心率 " + s(c, "heart") + " 次/分, 得分 " + s(c, "heart_score") + "</li>"
					+ "<li>屏息时间 " + s(c, "breath") + " 秒, 得分 " + s(c, "breath_score") + "</li>"
					+ "<li>力量专项 " + s(c, "strenth") + " 个, 得分 " + s(c, "strenth_score") + "</li></ul>");
		}
		JsonObject pl = find(plans, "id", s(c, "plan_id"));
		return html(who + "的训练", "<h1>" + who + " 完成了训练计划《" + (pl == null ? "" : s(pl, "name")) + "》</h1><p>第 "
				+ s(c, "complete") + " 次, 共 " + s(c, "plan_count") + " 次</p>");
	}

	private Object dietPage(Map<String, String> p) {
		String type = p.getOrDefault("type", "");
		int w = num(p.get("weight"));
		String[][] foods = "protein".equals(type) ? new String[][] {{"鸡胸肉", "1"}, {"牛肉", "0.9"}, {"鱼肉", "1.2"}, {"鸡蛋(个)", "0.02"}}
				: "fat".equals(type) ? new String[][] {{"植物油", "1"}, {"坚果", "2"}, {"牛油果", "6"}}
				: new String[][] {{"米饭", "1"}, {"馒头", "0.55"}, {"全麦面包", "0.6"}, {"红薯", "1.3"}};
		String title = "protein".equals(type) ? "肉类(蛋白质)" : "fat".equals(type) ? "油脂" : "主食";
		StringBuilder b = new StringBuilder("<h1>" + title + ": 每餐 " + w + "g</h1><p>可以换成:</p><ul>");
		for (String[] f : foods) {
			b.append("<li>").append(f[0]).append(" ").append(Math.round(w * Double.parseDouble(f[1]))).append(f[0].endsWith(")") ? "" : "g").append("</li>");
		}
		return html(title, b.append("</ul>").toString());
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
	}

	private Object latestRelease() {
		JsonObject latest = null;
		for (JsonElement e : releases) {
			if (latest == null || n(e.getAsJsonObject(), "id") > n(latest, "id")) {
				latest = e.getAsJsonObject();
			}
		}
		if (latest == null) {
			return err("no release");
		}
		JsonObject o = latest.deepCopy();
		o.addProperty("url", url(s(latest, "file")));
		return ok(o);
	}

	// ---- files: generated on request ----

	private static String type(String name) {
		return name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".mp4") ? "video/mp4" : "application/vnd.android.package-archive";
	}

	/**
	 * Instead of serving a stored file, this makes one up from the name's hash: a 64 by 64 image
	 * in one colour for .png and .jpg, otherwise 4096 random bytes seeded by the hash, so the same
	 * name always gives the same bytes.
	 */
	private static byte[] file(String name) throws IOException {
		int h = name.hashCode();
		if (name.endsWith(".png") || name.endsWith(".jpg")) {
			BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 64; x++) {
				for (int y = 0; y < 64; y++) {
					img.setRGB(x, y, new Color(h & 0xffffff).getRGB());
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, name.substring(name.length() - 3), out);
			return out.toByteArray();
		}
		byte[] b = new byte[4096];
		new Random(h).nextBytes(b);
		return b;
	}

	// ---- helpers ----

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		parse(ex.getRequestURI().getRawQuery(), p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (ct.startsWith("multipart/form-data")) {
			String boundary = "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "");
			for (String part : new String(body, StandardCharsets.ISO_8859_1).split(boundary)) {
				int name = part.indexOf("name=\""), split = part.indexOf("\r\n\r\n");
				if (name >= 0 && split > name) {
					String value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
					p.put(part.substring(name + 6, part.indexOf('"', name + 6)), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				}
			}
		} else {
			parse(new String(body, StandardCharsets.UTF_8), p);
		}
		return p;
	}

	private static void parse(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	private String url(String name) {
		return name.isEmpty() || name.startsWith("http") ? name : base + "files/" + name;
	}

	private static JsonObject find(JsonArray a, String key, String value) {
		for (JsonElement e : a) {
			JsonObject o = e.getAsJsonObject();
			if (value != null && o.has(key) && o.get(key).getAsString().equals(value)) {
				return o;
			}
		}
		return null;
	}

	private static int nextId(JsonArray a) {
		int max = 0;
		for (JsonElement e : a) {
			max = Math.max(max, n(e.getAsJsonObject(), "id"));
		}
		return max + 1;
	}

	private static String s(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
	}

	private static int n(JsonObject o, String k) {
		return num(s(o, k));
	}

	private static int num(String s) {
		try {
			return (int) Math.round(Double.parseDouble(s.trim()));
		} catch (Exception e) {
			return 0;
		}
	}

	private static JsonObject ok(Object data) {
		JsonObject o = new JsonObject();
		o.addProperty("status", "ok");
		o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
		return o;
	}

	private static JsonObject err(String reason) {
		JsonObject o = new JsonObject();
		o.addProperty("status", "err");
		o.addProperty("data", reason);
		return o;
	}

	private static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				b.append(String.format("%02x", x & 0xff));
			}
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
