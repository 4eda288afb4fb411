/*
 * Stand-in for the app's web server, which cannot be had. It answers the /interface/* calls that the
 * app makes from the seed data in stubs/server/seed.json and from state
 * kept in memory (users, tokens, SMS codes, likes, play and agree counts), and serves the placeholder
 * files of stubs/server/files/ at /files/<name>. Paths are relative to the working directory (the
 * project root). It listens on 127.0.0.1 only. The SMS gateway is not rebuilt: a "sent" code is
 * written to stdout and can be read with smsCode(mobile).
 */
package stubs.server;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class StubServer {

	private static final Path SEED = Paths.get("stubs/server/seed.json");
	private static final Path FILES = Paths.get("stubs/server/files");
	private static final Map<String, String> TYPES = Map.of("png", "image/png", "mp4", "video/mp4",
			"ppt", "application/vnd.ms-powerpoint", "html", "text/html; charset=utf-8",
			"apk", "application/vnd.android.package-archive");

	// seed.json, read by Gson
	static class Seed {
		List<School> schools;
		List<Course> courses;
		List<Banner> banners;
		List<String> recommended;
		List<Ad> ads;
		Version version;
	}
	static class School { String schoolId, schoolName, key; }
	static class Course {
		String courseId, prodType, courseName, isProtectedCourse, picPath, videoPath, pptPath,
				description, partType, partModel, catalogId;
		int playTimes, agreeTimes;
		List<Question> questions;
	}
	static class Question { String title, items, answer; }
	static class Banner { String picPath, advertHref; }
	static class Ad { String title, subTime, desc, picPath, type, href, courseId; }
	static class Version { String osType, version, isForce, desc, url; int versionCode; }
	static class User { String mobile, password, name, email, schoolId, isVip = "0"; }

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Random random = new SecureRandom();
	private final Seed seed;
	private final Map<String, User> users = new HashMap<>();          // by mobile
	private final Map<String, String> tokens = new HashMap<>();       // token -> mobile
	private final Map<String, String> smsCodes = new HashMap<>();     // mobile -> last code sent
	private final Set<String> likes = new HashSet<>();                // "mobile/courseId"
	private final Map<String, Integer> playTimes = new HashMap<>();   // by courseId
	private final Map<String, Integer> agreeTimes = new HashMap<>();
	private int newestVersionCode;
	private HttpServer http;

	private StubServer() throws IOException {
		seed = gson.fromJson(Files.readString(SEED, UTF_8), Seed.class);
		for (Course c : seed.courses) {
			playTimes.put(c.courseId, c.playTimes);
			agreeTimes.put(c.courseId, c.agreeTimes);
		}
		newestVersionCode = seed.version.versionCode;
	}

	public static StubServer start(int port) throws IOException {
		StubServer s = new StubServer();
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.http.createContext("/", s::handle);
		s.http.start();
		return s;
	}

	public void stop() {
		http.stop(0);
	}

	/** The last code "sent" to this mobile, or null. */
	public synchronized String smsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	/** For tests: the version code of the newest app build (1 makes the app current). */
	public synchronized void setNewestVersionCode(int versionCode) {
		newestVersionCode = versionCode;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		start(port);
		System.out.println("Stand-in server on http://127.0.0.1:" + port);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.equals("/interface/courseStorPage")) {
				send(ex, 200, TYPES.get("html"), courseStorPage().getBytes(UTF_8));
			} else if (path.startsWith("/interface/")) {
				Map<String, Object> reply;
				try {
					reply = answer(path.substring("/interface/".length()), params(ex));
				} catch (JsonParseException | IllegalStateException e) {
					reply = result("1001001");
				} catch (NumberFormatException e) {
					reply = result("1001002");
				} catch (RuntimeException e) {
					e.printStackTrace();
					reply = result("1001111");
				}
				if (reply == null) {
					send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
				} else {
					send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(UTF_8));
				}
			} else {
				Path f = path.startsWith("/files/") ? FILES.resolve(path.substring(7)).normalize() : null;
				if (f == null || !f.startsWith(FILES) || !Files.isRegularFile(f)) {
					send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
				} else {
					String name = f.getFileName().toString();
					send(ex, 200, TYPES.getOrDefault(name.substring(name.lastIndexOf('.') + 1),
							"application/octet-stream"), Files.readAllBytes(f));
				}
			}
		} finally {
			ex.close();
		}
	}

	private Map<String, Object> answer(String name, Map<String, String> p) throws IOException {
		switch (name) {
		case "sendSMSCode": return sendSMSCode(p);
		case "regist": return regist(p);
		case "login": return login(p);
		case "findBackPwd": return findBackPwd(p);
		case "loginOut":
			tokens.remove(p.get("token"));
			return result("0");
		case "activeAccount": return activeAccount(p);
		case "getAllSchool": return getAllSchool();
		case "getIndexBanner": return getIndexBanner();
		case "getRcmCourse": return getRcmCourse();
		case "getAdList": return getAdList(p);
		case "getProdcourse": return getProdcourse(p);
		case "getCourseInfo": return getCourseInfo(p);
		case "getQuestionInfo": return getQuestionInfo(p);
		case "subAgree": return subAgree(p);
		case "checkVersion": return checkVersion(p);
		default: return null;
		}
	}

	private Map<String, Object> sendSMSCode(Map<String, String> p) {
		String mobile = p.get("mobile");
		if (empty(mobile)) return result("1001002");
		if ("1".equals(p.get("type")) && users.containsKey(mobile)) return result("10010013");
		if ("2".equals(p.get("type")) && !users.containsKey(mobile)) return result("1001004");
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(mobile, code);
		System.out.println("SMS to " + mobile + ": " + code);
		return result("0");
	}

	private Map<String, Object> regist(Map<String, String> p) {
		String mobile = p.get("mobile");
		if (empty(mobile) || empty(p.get("password"))) return result("1001002");
		if (users.containsKey(mobile)) return result("10010013");
		if (!codeMatches(mobile, p.get("validCode"))) return result("1001011");
		User u = new User();
		u.mobile = mobile;
		u.password = p.get("password");
		u.name = p.getOrDefault("name", "");
		u.email = p.getOrDefault("Email", "");
		u.schoolId = seed.schools.stream().filter(s -> s.schoolName.equals(p.get("schoolName")))
				.map(s -> s.schoolId).findFirst().orElse("");
		users.put(mobile, u);
		return result("0", "token", newToken(mobile));
	}

	private Map<String, Object> login(Map<String, String> p) {
		if (empty(p.get("mobile")) || empty(p.get("password"))) return result("1001002");
		User u = users.get(p.get("mobile"));
		if (u == null) return result("1001004");
		if (!u.password.equals(p.get("password"))) return result("1001003");
		return loggedIn(u);
	}

	private Map<String, Object> findBackPwd(Map<String, String> p) {
		if (empty(p.get("mobile")) || empty(p.get("npwd"))) return result("1001002");
		User u = users.get(p.get("mobile"));
		if (u == null) return result("1001004");
		if (!codeMatches(u.mobile, p.get("validCode"))) return result("1001011");
		u.password = p.get("npwd");
		return loggedIn(u);
	}

	private Map<String, Object> activeAccount(Map<String, String> p) {
		User u = user(p);
		if (u == null) return result("1001010");
		School school = seed.schools.stream().filter(s -> s.schoolId.equals(p.get("schoolId")))
				.findFirst().orElse(null);
		if (school == null || !school.key.equals(p.get("key"))) return result("1001013");
		u.isVip = "1";
		u.schoolId = school.schoolId;
		return result("0");
	}

	private Map<String, Object> getAllSchool() {
		List<Map<String, Object>> list = new ArrayList<>();
		for (School s : seed.schools) list.add(map("schoolId", s.schoolId, "schoolName", s.schoolName));
		return result("0", "schoolInfo", list);
	}

	// picPath and advertHref are paths: the app puts R.string.Url before them
	private Map<String, Object> getIndexBanner() {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Banner b : seed.banners) {
			list.add(map("picPath", b.picPath, "orderBy", String.valueOf(list.size() + 1), "advertHref", b.advertHref));
		}
		return result("0", "bannerInfo", list);
	}

	private Map<String, Object> getRcmCourse() {
		List<Map<String, Object>> list = new ArrayList<>();
		for (String id : seed.recommended) {
			Course c = course(id);
			list.add(map("courseId", c.courseId, "courseName", c.courseName, "picPath", c.picPath,
					"orderBy", String.valueOf(list.size() + 1)));
		}
		return result("0", "rcmInfo", list);
	}

	// ads newer than lastUpdateTime (yyyyMMddHHmmss, "0000" at first), newest first
	private Map<String, Object> getAdList(Map<String, String> p) {
		long since = Long.parseLong(p.getOrDefault("lastUpdateTime", "0"));
		List<Ad> list = new ArrayList<>();
		for (Ad a : seed.ads) if (Long.parseLong(a.subTime) > since) list.add(a);
		if (list.isEmpty()) return result("1003003");
		list.sort(Comparator.comparing((Ad a) -> a.subTime).reversed());
		return result("0", "adData", list);
	}

	private Map<String, Object> getProdcourse(Map<String, String> p) {
		if (empty(p.get("prodType"))) return result("1001002");
		List<Map<String, Object>> list = new ArrayList<>();
		for (Course c : seed.courses) {
			if (c.prodType.equals(p.get("prodType"))) {
				list.add(map("courseId", c.courseId, "courseName", c.courseName, "isProtectedCourse", c.isProtectedCourse));
			}
		}
		return result("0", "courseInfo", list);
	}

	// counts go as strings (the app parses them with Integer.parseInt((String) ...))
	private Map<String, Object> getCourseInfo(Map<String, String> p) {
		Course c = course(p.get("courseId"));
		if (c == null) return result("1001012");
		User u = user(p);
		if ("1".equals(c.isProtectedCourse) && (u == null || !"1".equals(u.isVip))) return result("1002222");
		int plays = playTimes.merge(c.courseId, 1, Integer::sum);
		return result("0", "courseName", c.courseName, "partType", c.partType, "partModel", c.partModel,
				"catalogId", c.catalogId, "videoPath", c.videoPath, "playTimes", String.valueOf(plays),
				"agreeTimes", String.valueOf(agreeTimes.get(c.courseId)), "courseDesc", c.description,
				"pptPath", c.pptPath);
	}

	private Map<String, Object> getQuestionInfo(Map<String, String> p) {
		Course c = course(p.get("courseId"));
		if (c == null || c.questions == null || c.questions.isEmpty()) return result("1001012");
		List<Map<String, Object>> list = new ArrayList<>();
		for (Question q : c.questions) {
			list.add(map("title", q.title, "items", q.items, "order", String.valueOf(list.size() + 1), "answer", q.answer));
		}
		return result("0", "questions", list);
	}

	private Map<String, Object> subAgree(Map<String, String> p) {
		User u = user(p);
		if (u == null) return result("1001010");
		Course c = course(p.get("courseId"));
		if (c == null) return result("1001012");
		if (!likes.add(u.mobile + "/" + c.courseId)) return result("1001112");
		agreeTimes.merge(c.courseId, 1, Integer::sum);
		return result("0");
	}

	// curVersion is the app's versionCode; url is a path the app puts R.string.Url before
	private Map<String, Object> checkVersion(Map<String, String> p) throws IOException {
		if (empty(p.get("curVersion"))) return result("1001002");
		Version v = seed.version;
		if (!v.osType.equals(p.get("osType")) || newestVersionCode <= Integer.parseInt(p.get("curVersion"))) {
			return result("1003002");
		}
		long size = Files.size(FILES.resolve(v.url.substring("/files/".length())));
		return result("1003001", "url", v.url, "desc", v.desc, "version", v.version, "isForce", v.isForce,
				"size", String.valueOf(size));
	}

	// the course library page of TinyClassFragment; its links call the app's JS interface
	private String courseStorPage() {
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>课程库</title>"
				+ "<script>function getCurPageTitle() { return document.title; }</script></head><body><ul>");
		for (Course c : seed.courses) {
			sb.append("<li><a href=\"#\" onclick=\"ClientInterfaces.goCourseDtail('").append(c.courseId).append("', '")
					.append(c.isProtectedCourse).append("'); return false;\">").append(c.courseName)
					.append("1".equals(c.isProtectedCourse) ? "（会员）" : "").append("</a></li>");
		}
		return sb.append("</ul></body></html>").toString();
	}

	private Map<String, Object> loggedIn(User u) {
		return result("0", "name", u.name, "token", newToken(u.mobile), "schoolId", u.schoolId,
				"email", u.email, "isVip", u.isVip);
	}

	private String newToken(String mobile) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, mobile);
		return token;
	}

	private boolean codeMatches(String mobile, String code) {
		return code != null && code.equals(smsCodes.get(mobile));
	}

	private User user(Map<String, String> p) {
		String mobile = tokens.get(p.get("token"));
		return mobile == null ? null : users.get(mobile);
	}

	private Course course(String courseId) {
		return seed.courses.stream().filter(c -> c.courseId.equals(courseId)).findFirst().orElse(null);
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}

	private static Map<String, Object> result(String resultCode, Object... keysAndValues) {
		Map<String, Object> m = map("resultCode", resultCode);
		m.putAll(map(keysAndValues));
		return m;
	}

	// query string and body: a JSON object (postJSON) or a form (post)
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		parseForm(ex.getRequestURI().getRawQuery(), p);
		String body = new String(ex.getRequestBody().readAllBytes(), UTF_8).trim();
		if (body.startsWith("{")) {
			for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
				if (!e.getValue().isJsonNull()) p.put(e.getKey(), e.getValue().getAsString());
			}
		} else {
			parseForm(body, p);
		}
		return p;
	}

	private static void parseForm(String s, Map<String, String> p) {
		if (empty(s)) return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) p.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
	}
}
