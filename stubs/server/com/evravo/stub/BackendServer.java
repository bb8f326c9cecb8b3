/*
 * Stand-in for the app's backend server (Constants.HOST, http://api.v1.sportsapp.example/) and for its
 * picture and download host (http://photos.sportsapp.example/). The real service cannot be had; this
 * one answers every call the app makes from an in-memory store seeded from stubs/server/backend-data.json
 * (-Dbackend.data=PATH overrides), so each reply is computed from the request and every write changes later
 * replies. Both host names resolve to 127.0.0.1 through stubs/hosts; one server on 127.0.0.1:80 serves both
 * (routing by path). The SMS gateway is not rebuilt: verification codes go to the log (log(), lastCode()).
 * Manual start: mvn -q test-compile exec:java -Dexec.mainClass=com.evravo.stub.BackendServer -Dexec.classpathScope=test
 */
package com.evravo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {

	static final String PHOTOS = "http://photos.sportsapp.example/";
	static final String[] USER_KEYS = {"uid", "token", "nickName", "gender", "hobby", "icon", "phone"};
	static final String[] BATCH_KEYS = {"id", "myBatchId", "payStatus", "stars", "courseDate", "autoConfirmTime",
			"regTime", "commentInfo", "statusInfo", "appealcontent"};

	private static HttpServer server;
	private static final List<String> LOG = new ArrayList<String>();
	private static final Random RANDOM = new Random();

	// the store
	private static JSONObject seed;
	private static List<JSONObject> users, coaches, courses, userBatches, classCodes, comments, articles;
	private static final List<JSONObject> feedbacks = new ArrayList<JSONObject>();
	private static final Map<String, String> smsCodes = new HashMap<String, String>();
	private static final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private static final Map<String, byte[]> pictureCache = new HashMap<String, byte[]>();
	private static final Set<String> pictures = new HashSet<String>();
	private static int seq;

	public static synchronized void start() {
		if (server != null) return;
		System.setProperty("java.awt.headless", "true");
		try {
			load();
			server = bind();
			server.createContext("/", BackendServer::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "backend-stand-in");
				t.setDaemon(true);
				return t;
			}));
			server.start();
		} catch (Exception e) {
			server = null;
			throw new RuntimeException("backend stand-in could not start", e);
		}
	}

	/** Waits (up to 10 minutes) while another test run on this machine holds port 80. */
	private static HttpServer bind() throws Exception {
		for (int i = 0;; i++) {
			try {
				return HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			} catch (java.net.BindException e) {
				if (i >= 600) throw e;
				Thread.sleep(1000);
			}
		}
	}

	public static synchronized void reset() {
		try {
			load();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		synchronized (LOG) {
			LOG.clear();
		}
	}

	public static synchronized void stop() {
		if (server != null) server.stop(0);
		server = null;
	}

	public static List<String> log() {
		synchronized (LOG) {
			return new ArrayList<String>(LOG);
		}
	}

	/** The last verification code "sent" to mobile, read from the log; null when none. */
	public static String lastCode(String mobile) {
		List<String> lines = log();
		for (int i = lines.size() - 1; i >= 0; i--) {
			if (lines.get(i).startsWith("SMS " + mobile + " ")) return lines.get(i).substring(5 + mobile.length());
		}
		return null;
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("backend stand-in listening on 127.0.0.1:80");
		Thread.currentThread().join();
	}

	private static void log(String line) {
		synchronized (LOG) {
			LOG.add(line);
		}
		System.out.println("[backend] " + line);
	}

	// ---------------------------------------------------------------- store

	private static void load() throws IOException, JSONException {
		String file = System.getProperty("backend.data", "stubs/server/backend-data.json");
		JSONObject s = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
		seed = s;
		users = list(s, "users");
		coaches = list(s, "coaches");
		courses = list(s, "courses");
		userBatches = list(s, "userBatches");
		classCodes = list(s, "classCodes");
		comments = list(s, "comments");
		articles = list(s, "articles");
		feedbacks.clear();
		smsCodes.clear();
		uploads.clear();
		pictures.clear();
		collectPictures(s);
		seq = 1000;
	}

	private static List<JSONObject> list(JSONObject s, String key) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONArray a = s.getJSONArray(key);
		for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
		return l;
	}

	/** Every picture address named in the seed is a picture the stand-in can serve. */
	private static void collectPictures(Object o) throws JSONException {
		if (o instanceof String && ((String) o).startsWith(PHOTOS)) {
			pictures.add("/" + ((String) o).substring(PHOTOS.length()));
		} else if (o instanceof JSONObject) {
			for (Iterator<String> it = ((JSONObject) o).keys(); it.hasNext();) collectPictures(((JSONObject) o).get(it.next()));
		} else if (o instanceof JSONArray) {
			for (int i = 0; i < ((JSONArray) o).length(); i++) collectPictures(((JSONArray) o).get(i));
		}
	}

	private static JSONObject find(List<JSONObject> l, String key, long value) {
		for (JSONObject o : l) if (o.optLong(key, Long.MIN_VALUE) == value) return o;
		return null;
	}

	private static JSONObject userByPhone(String phone) {
		for (JSONObject u : users) if (u.optString("phone").equals(phone)) return u;
		return null;
	}

	private static boolean has(JSONObject o, String key, long value) {
		JSONArray a = o == null ? null : o.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++) if (a.optLong(i) == value) return true;
		return false;
	}

	private static List<JSONObject> boughtCourses(JSONObject u) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject c : courses) if (has(u, "bought", c.optInt("courseId"))) l.add(c);
		return l;
	}

	private static List<JSONObject> batchesOf(int uid, int courseId) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject b : userBatches)
			if (b.optInt("uid") == uid && b.optInt("courseId") == courseId) l.add(b);
		return l;
	}

	/** Classes of a course the user has confirmed. */
	private static int currentHours(int uid, int courseId) {
		int n = 0;
		for (JSONObject b : batchesOf(uid, courseId)) if (b.optInt("payStatus") == 1) n++;
		return n;
	}

	private static List<JSONObject> commentsOf(int courseId) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject c : comments) if (c.optInt("courseId") == courseId) l.add(c);
		l.sort(Comparator.comparingLong((JSONObject c) -> c.optLong("createtime")).reversed());
		return l;
	}

	private static double averageStars(List<JSONObject> l) {
		double sum = 0;
		for (JSONObject c : l) sum += c.optInt("stars");
		return l.isEmpty() ? 0 : Math.round(sum / l.size() * 10) / 10.0;
	}

	private static JSONObject pick(JSONObject src, String... keys) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : keys) if (src.has(k)) o.put(k, src.get(k));
		return o;
	}

	private static JSONObject coachJson(JSONObject c) throws JSONException {
		String latest = "";
		int latestId = -1;
		for (JSONObject co : courses) {
			if (co.optInt("coachId") == c.optInt("coachid") && co.optInt("courseId") > latestId) {
				latestId = co.optInt("courseId");
				latest = co.optString("coursename");
			}
		}
		return pick(c, "coachid", "uid", "real_name", "icon", "signature", "main_project", "lat", "lng")
				.put("latestCourse", latest);
	}

	private static JSONObject courseJson(JSONObject co, int uid) throws JSONException {
		JSONObject coach = find(coaches, "coachid", co.optInt("coachId"));
		return pick(co, "courseId", "coursename", "mainPhoto", "price", "teachway", "coachId", "simpleInfo", "info",
				"course_hours", "course_desc", "simpleGoal", "course_longitude", "course_latitude")
				.put("uid", coach == null ? 0 : coach.optInt("uid"))
				.put("current_hours", currentHours(uid, co.optInt("courseId")));
	}

	/** The chat SDK's view of a user or a coach: {UserId, Name, PortraitUri}. */
	private static JSONObject imUser(long uid) throws JSONException {
		JSONObject u = find(users, "uid", uid), c = find(coaches, "uid", uid);
		if (u == null && c == null) return null;
		return new JSONObject().put("UserId", String.valueOf(uid))
				.put("Name", u != null ? u.optString("nickName") : c.optString("real_name"))
				.put("PortraitUri", (u != null ? u : c).optString("icon"));
	}

	private static JSONArray array(List<JSONObject> l) {
		JSONArray a = new JSONArray();
		for (JSONObject o : l) a.put(o);
		return a;
	}

	private static long now() {
		return Instant.now().getEpochSecond();
	}

	private static String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) sb.append(RANDOM.nextInt(10));
		return sb.toString();
	}

	private static long num(Map<String, String> p, String key) {
		try {
			return Long.parseLong(p.get(key).trim());
		} catch (Exception e) {
			return -1;
		}
	}

	private static double dbl(Map<String, String> p, String key) {
		try {
			return Double.parseDouble(p.get(key).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static String str(Map<String, String> p, String key) {
		return p.containsKey(key) ? p.get(key) : "";
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("state", 0);
	}

	private static JSONObject fail(String info) throws JSONException {
		return new JSONObject().put("state", 1).put("info", info);
	}

	// ---------------------------------------------------------------- HTTP

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			String query = ex.getRequestURI().getRawQuery();
			Map<String, String> p = new LinkedHashMap<String, String>();
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			StringBuilder line = new StringBuilder(ex.getRequestMethod()).append(' ').append(path);
			if (query != null) {
				form(query, p);
				line.append('?').append(decode(query));
			}
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				multipart(body, type, p, files);
				for (Map.Entry<String, String> f : p.entrySet()) line.append(' ').append(f.getKey()).append('=').append(f.getValue());
				for (Map.Entry<String, byte[]> f : files.entrySet())
					line.append(' ').append(f.getKey()).append("=<").append(f.getValue().length).append(" bytes>");
			} else if (body.length > 0) {
				String text = new String(body, StandardCharsets.ISO_8859_1);
				form(text, p);
				line.append(' ').append(decode(text));
			}
			log(line.toString());
			Object reply;
			synchronized (BackendServer.class) {
				reply = route(path, p, files);
			}
			if (reply instanceof JSONObject) {
				byte[] json = reply.toString().getBytes(StandardCharsets.UTF_8);
				String enc = ex.getRequestHeaders().getFirst("Accept-Encoding");
				if (enc != null && enc.contains("gzip")) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
						gz.write(json);
					}
					json = out.toByteArray();
					ex.getResponseHeaders().set("Content-Encoding", "gzip");
				}
				send(ex, 200, "application/json; charset=utf-8", json);
			} else if (reply instanceof byte[]) {
				byte[] b = (byte[]) reply;
				String ct = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(b));
				send(ex, 200, ct == null ? "application/octet-stream" : ct, b);
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Percent-decoding to UTF-8 (query strings and x-www-form-urlencoded bodies). */
	private static String decode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+') {
				out.write(' ');
			} else if (c == '%' && isHex(s, i + 1) && isHex(s, i + 2)) {
				out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				out.writeBytes(String.valueOf(c).getBytes(c < 0x100 ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8));
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static boolean isHex(String s, int i) {
		return i < s.length() && Character.digit(s.charAt(i), 16) >= 0;
	}

	private static void form(String s, Map<String, String> p) {
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			p.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	/** multipart/form-data as httpmime's MultipartEntity sends it: text fields into p, file parts into files. */
	private static void multipart(byte[] body, String type, Map<String, String> p, Map<String, byte[]> files) {
		String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		Pattern name = Pattern.compile("; ?name=\"([^\"]*)\"");
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int end = headEnd < 0 ? -1 : indexOf(body, next, headEnd + 4);
			if (end < 0) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, end);
			Matcher m = name.matcher(head);
			if (m.find()) {
				if (head.contains("filename=")) files.put(m.group(1), data);
				else p.put(m.group(1), new String(data, StandardCharsets.UTF_8));
			}
			pos = end + 2;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	/** A small solid PNG, one colour per picture name. */
	private static byte[] picture(String path) throws IOException {
		byte[] b = pictureCache.get(path);
		if (b == null) {
			BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			Color c = Color.getHSBColor((path.hashCode() & 0xffff) / 65536f, 0.55f, 0.85f);
			for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, c.getRGB());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			b = out.toByteArray();
			pictureCache.put(path, b);
		}
		return b;
	}

	private static String downloadUrl() {
		return PHOTOS + "download/evravo-" + seed.optJSONObject("version").optString("versionName") + ".apk";
	}

	// ---------------------------------------------------------------- endpoints

	private static Object route(String path, Map<String, String> p, Map<String, byte[]> files) throws Exception {
		JSONObject u = find(users, "uid", num(p, "uid"));
		int uid = (int) num(p, "uid");
		switch (path) {
		case "/user/login": {
			JSONObject found = userByPhone(str(p, "name"));
			if (found == null || !found.optString("password").equalsIgnoreCase(str(p, "password")))
				return fail("用户名或密码错误");
			return ok().put("user", pick(found, USER_KEYS));
		}
		case "/sm/sendverifycode": {
			String mobile = str(p, "mobile");
			long typeId = num(p, "typeId");
			if (!mobile.matches("1\\d{10}")) return fail("手机号码格式不正确");
			if (typeId == 1 && userByPhone(mobile) != null) return fail("该手机号已注册");
			if (typeId == 2 && userByPhone(mobile) == null) return fail("该手机号尚未注册");
			String code = digits(6);
			smsCodes.put(mobile, code);
			log("SMS " + mobile + " " + code);
			return ok();
		}
		case "/user/register": {
			String mobile = str(p, "mobile");
			if (userByPhone(mobile) != null) return fail("该手机号已注册");
			if (!str(p, "vcode").equals(smsCodes.get(mobile))) return fail("验证码错误");
			smsCodes.remove(mobile);
			int newUid = 1;
			for (JSONObject o : users) newUid = Math.max(newUid, o.optInt("uid") + 1);
			JSONObject n = new JSONObject().put("uid", newUid).put("phone", mobile).put("password", str(p, "password"))
					.put("token", "token-u" + newUid + "-" + UUID.randomUUID().toString().substring(0, 6))
					.put("nickName", "").put("gender", 0).put("hobby", "").put("icon", "")
					.put("bought", new JSONArray()).put("follows", new JSONArray())
					.put("favCourses", new JSONArray()).put("friends", new JSONArray());
			users.add(n);
			return ok().put("user", pick(n, USER_KEYS));
		}
		case "/user/ChangePassword": {
			String mobile = str(p, "mobile");
			JSONObject found = userByPhone(mobile);
			if (found == null) return fail("该手机号尚未注册");
			if (!str(p, "vcode").equals(smsCodes.get(mobile))) return fail("验证码错误");
			smsCodes.remove(mobile);
			found.put("password", str(p, "password"));
			return ok().put("user_id", found.optInt("uid")).put("user", pick(found, USER_KEYS));
		}
		case "/user/ChangeInfo": {
			if (u == null) return fail("用户不存在");
			if (!str(p, "nickname").isEmpty()) u.put("nickName", p.get("nickname"));
			if (num(p, "gender") >= 0) u.put("gender", num(p, "gender"));
			if (!str(p, "hobby").isEmpty()) u.put("hobby", p.get("hobby"));
			if (num(p, "usertype") >= 0) u.put("usertype", num(p, "usertype"));
			return ok().put("user", pick(u, USER_KEYS));
		}
		case "/user/SetUserIcon": {
			byte[] photo = files.get("photo");
			if (u == null || photo == null || photo.length == 0) return fail("上传失败");
			String name = "upload/icon/u" + uid + "_" + (++seq) + ".jpg";
			uploads.put("/" + name, photo);
			u.put("icon", PHOTOS + name);
			return ok().put("icon", PHOTOS + name);
		}
		case "/QA/CreateFeedBack":
			feedbacks.add(new JSONObject().put("uid", uid).put("info", str(p, "info")).put("createtime", now()));
			return ok();
		case "/coach/search": {
			String kw = str(p, "keywords").trim();
			long sport = num(p, "sporttype"), city = num(p, "cityid");
			long page = Math.max(1, num(p, "p"));
			List<JSONObject> hits = new ArrayList<JSONObject>();
			for (JSONObject c : coaches) {
				if (sport > 0 && c.optInt("sporttype") != sport) continue;
				if (city > 0 && c.optInt("cityid") != city) continue;
				String text = c.optString("real_name") + " " + c.optString("main_project") + " "
						+ c.optString("projects") + " " + c.optString("signature") + " " + coachJson(c).optString("latestCourse");
				if (!kw.isEmpty() && !text.contains(kw)) continue;
				hits.add(coachJson(c));
			}
			int from = (int) Math.min(hits.size(), (page - 1) * 10);
			return ok().put("coaches", array(hits.subList(from, Math.min(hits.size(), from + 10))));
		}
		case "/coach/getmycoach": {
			Set<Integer> mine = new HashSet<Integer>();
			for (JSONObject co : boughtCourses(u)) mine.add(co.optInt("coachId"));
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject c : coaches) if (mine.contains(c.optInt("coachid"))) l.add(coachJson(c));
			return ok().put("coaches", array(l));
		}
		case "/coach/getMyAttentionCoaches": {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject c : coaches) if (has(u, "follows", c.optInt("coachid"))) l.add(coachJson(c));
			return ok().put("coaches", array(l));
		}
		case "/coach/getcoachdetail": {
			JSONObject c = find(coaches, "coachid", num(p, "cid"));
			if (c == null) return fail("教练不存在");
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject co : courses) if (co.optInt("coachId") == c.optInt("coachid")) l.add(courseJson(co, uid));
			return ok().put("is_attention", has(u, "follows", c.optInt("coachid")) ? 1 : 0)
					.put("coach", pick(c, "coachid", "uid", "real_name", "projects", "icon", "gender", "cityName",
							"venue_name", "signature", "coach_desc", "address", "telnum", "main_project"))
					.put("courses", array(l));
		}
		case "/coach/getcoacharticles": {
			JSONObject c = find(coaches, "coachid", num(p, "cid"));
			if (c == null) return fail("教练不存在");
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject a : articles) {
				if (a.optInt("coachid") != c.optInt("coachid")) continue;
				l.add(pick(a, "title", "artmainphoto", "createtime", "summary", "praiseCount").put("userId", c.optInt("uid"))
						.put("icon", c.optString("icon")).put("cityName", c.optString("cityName"))
						.put("real_name", c.optString("real_name")));
			}
			l.sort(Comparator.comparing((JSONObject a) -> a.optString("createtime")).reversed());
			return ok().put("articles", array(l));
		}
		case "/course/getcoursedetail": {
			JSONObject co = find(courses, "courseId", num(p, "courseid"));
			if (co == null) return fail("课程不存在");
			JSONObject coach = find(coaches, "coachid", co.optInt("coachId"));
			List<JSONObject> buyers = new ArrayList<JSONObject>();
			for (JSONObject b : users)
				if (has(b, "bought", co.optInt("courseId"))) buyers.add(pick(b, "uid", "icon"));
			List<JSONObject> cs = commentsOf(co.optInt("courseId"));
			List<JSONObject> photos = new ArrayList<JSONObject>();
			JSONArray ph = co.optJSONArray("photos");
			for (int i = 0; ph != null && i < ph.length(); i++) photos.add(new JSONObject().put("photo", ph.getString(i)));
			JSONObject course = new JSONObject().put("courseId", co.optInt("courseId"))
					.put("courseName", co.optString("coursename")).put("courseHours", co.optInt("course_hours"))
					.put("price", co.optDouble("price")).put("teachway", co.optString("teachway"))
					.put("courseTime", co.optString("courseTime")).put("address", co.optString("address"))
					.put("des", co.optString("course_desc")).put("realCount", buyers.size())
					.put("maxstuCount", co.optInt("maxstuCount")).put("starCount", averageStars(cs))
					.put("commentCount", cs.size()).put("real_name", coach == null ? "" : coach.optString("real_name"))
					.put("coachId", co.optInt("coachId")).put("uid", coach == null ? 0 : coach.optInt("uid"));
			return ok().put("favorited", has(u, "favCourses", co.optInt("courseId"))).put("courseUser", array(buyers))
					.put("course", course).put("photos", array(photos));
		}
		case "/order/changeorder": {
			JSONObject co = find(courses, "courseId", num(p, "courseid"));
			if (u == null || co == null) return fail("订单信息有误");
			int courseId = co.optInt("courseId");
			if (!has(u, "bought", courseId)) {
				u.getJSONArray("bought").put(courseId);
				JSONArray batches = co.optJSONArray("batches");
				for (int i = 0; batches != null && i < batches.length(); i++) {
					JSONObject cb = batches.getJSONObject(i);
					int id = ++seq;
					userBatches.add(new JSONObject().put("id", id).put("uid", uid).put("courseId", courseId)
							.put("myBatchId", cb.optInt("myBatchId")).put("courseDate", cb.optLong("courseDate"))
							.put("autoConfirmTime", cb.optLong("courseDate") + 3 * 86400).put("regTime", now())
							.put("payStatus", 0).put("stars", 0).put("commentInfo", "").put("statusInfo", "待确认")
							.put("appealcontent", ""));
					classCodes.add(new JSONObject().put("uid", uid).put("courseId", courseId).put("batch", id)
							.put("class_code", digits(8)).put("status", 0).put("createtime", now())
							.put("deadtime", now() + 180 * 86400).put("consumetime", 0));
				}
			}
			return ok().put("groupId", co.optString("groupId")).put("groupName", co.optString("groupName"));
		}
		case "/course/getMyCourse": {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject co : boughtCourses(u)) l.add(courseJson(co, uid));
			return ok().put("courses", array(l));
		}
		case "/course/getmycourseinfo": {
			JSONObject co = find(courses, "courseId", num(p, "courseid"));
			if (co == null || !has(u, "bought", co.optInt("courseId"))) return fail("没有购买该课程");
			int courseId = co.optInt("courseId");
			JSONArray forConfirm = new JSONArray(), confirmed = new JSONArray();
			for (JSONObject b : batchesOf(uid, courseId))
				(b.optInt("payStatus") == 0 ? forConfirm : confirmed).put(pick(b, BATCH_KEYS));
			JSONObject info = new JSONObject().put("courseId", courseId).put("courseName", co.optString("coursename"))
					.put("currentCourseHours", currentHours(uid, courseId)).put("totalCourseHours", co.optInt("course_hours"))
					.put("groupId", co.optString("groupId")).put("groupName", co.optString("groupName"))
					.put("icon", co.optString("mainPhoto"));
			return ok().put("courseInfo", info).put("batchesForConfirm", forConfirm).put("batchesConfirmed", confirmed);
		}
		case "/course/courseConfirm":
		case "/course/createAppeal": {
			JSONObject b = find(userBatches, "id", num(p, "id"));
			if (b == null || b.optInt("uid") != uid || b.optInt("courseId") != num(p, "courseid") || b.optInt("payStatus") != 0)
				return fail("该课时不能操作");
			if (path.endsWith("createAppeal")) {
				b.put("payStatus", 2).put("statusInfo", "申请已提交,待受理").put("appealcontent", str(p, "content"));
				return ok();
			}
			long stars = num(p, "stars");
			if (stars < 1 || stars > 5 || str(p, "commentinfo").isEmpty()) return fail("请评价后再确认上课");
			b.put("payStatus", 1).put("stars", stars).put("commentInfo", p.get("commentinfo")).put("statusInfo", "已确认");
			JSONObject code = find(classCodes, "batch", b.optInt("id"));
			if (code != null) code.put("status", 1).put("consumetime", now());
			return ok();
		}
		case "/course/getclasscode": {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject c : classCodes) {
				if (c.optInt("uid") != uid || c.optInt("courseId") != num(p, "courseid")) continue;
				JSONObject co = find(courses, "courseId", c.optInt("courseId"));
				l.add(pick(c, "class_code", "status", "createtime", "deadtime", "consumetime")
						.put("coursename", co == null ? "" : co.optString("coursename")));
			}
			return ok().put("info", array(l));
		}
		case "/comment/getCourseComments": {
			JSONObject co = find(courses, "courseId", num(p, "courseid"));
			if (co == null) return fail("课程不存在");
			List<JSONObject> cs = commentsOf(co.optInt("courseId"));
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject c : cs) {
				JSONObject who = find(users, "uid", c.optInt("uid"));
				l.add(pick(c, "uid", "stars", "commentinfo", "createtime")
						.put("nickName", who == null ? "" : who.optString("nickName"))
						.put("icon", who == null ? "" : who.optString("icon")));
			}
			return ok().put("courseName", co.optString("coursename")).put("coursestars", averageStars(cs))
					.put("comments", array(l));
		}
		case "/comment/create": {
			JSONObject co = find(courses, "courseId", num(p, "courseid"));
			long stars = num(p, "stars");
			if (u == null || co == null) return fail("课程或用户不存在");
			if (stars < 1 || stars > 5 || str(p, "commentinfo").isEmpty()) return fail("请填写评价并打分");
			comments.add(new JSONObject().put("courseId", co.optInt("courseId")).put("uid", uid).put("stars", stars)
					.put("commentinfo", p.get("commentinfo")).put("createtime", now()));
			return ok();
		}
		case "/user/setCoordinates":
			if (u == null) return fail("用户不存在");
			u.put("lat", dbl(p, "lat")).put("lng", dbl(p, "lng"));
			return ok();
		case "/version/Check": {
			JSONObject v = seed.getJSONObject("version");
			return ok().put("newversion", num(p, "versionid") < v.optInt("versionCode") ? 1 : 0)
					.put("versionCode", v.optInt("versionCode")).put("versionName", v.optString("versionName"))
					.put("minVersion", v.optInt("minVersion")).put("updatecontent", v.optString("updatecontent"))
					.put("downloadurl", downloadUrl());
		}
		case "/user/getFriendsInfoForIMProvider": {
			if (u == null) return fail("用户不存在");
			List<JSONObject> l = new ArrayList<JSONObject>();
			JSONArray f = u.optJSONArray("friends");
			for (int i = 0; f != null && i < f.length(); i++) {
				JSONObject o = imUser(f.optLong(i));
				if (o != null) l.add(o);
			}
			return ok().put("friends", array(l));
		}
		case "/user/getUserInfoForIMProvider": {
			JSONObject o = imUser(num(p, "uid"));
			return o == null ? fail("用户不存在") : ok().put("userInfo", o);
		}
		case "/user/getToken":
			return u == null ? fail("用户不存在") : ok().put("token", u.optString("token"));
		case "/group/getmygroups": {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject co : boughtCourses(u))
				l.add(new JSONObject().put("groupId", co.optString("groupId")).put("groupName", co.optString("groupName"))
						.put("icon", co.optString("mainPhoto")));
			return ok().put("groups", array(l));
		}
		default:
			if (uploads.containsKey(path)) return uploads.get(path);
			if (pictures.contains(path)) return picture(path);
			if (downloadUrl().equals(PHOTOS + path.substring(1))) {
				// The download is 8 KB of filler bytes, not an installable APK as the real
				// download host would serve, so installing the update cannot succeed.
				byte[] apk = new byte[8 * 1024];
				for (int i = 0; i < apk.length; i++) apk[i] = (byte) (i % 251);
				return apk;
			}
			return null;
		}
	}
}
