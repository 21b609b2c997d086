// A stand-in for the app's back-end server, written from the app's calls: the system list, login,
// tokens, version, festival picture, user photo, an echo for the pages' own API calls, and static
// files from the data file's folder. Its users and settings are read from one JSON data file on
// every request; tokens and uploaded photos live in memory.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class StubServer {
	private static final String API = "/xhdl-e/api/v1/";
	private static final String PICTURES = "/XHMonitoringServer/";

	private final Path dataFile;
	private final Path folder;
	private final Map<String, Session> sessions = new ConcurrentHashMap<>();
	private final Map<String, byte[]> photos = new ConcurrentHashMap<>();      // path -> picture
	private final Map<String, String> photoPaths = new ConcurrentHashMap<>();  // phone -> path
	private final AtomicInteger photoCount = new AtomicInteger();
	private HttpServer server;
	private ExecutorService executor;

	private static class Session {
		final String phone;
		volatile long expires;

		Session(String phone, long expires) {
			this.phone = phone;
			this.expires = expires;
		}
	}

	public StubServer(Path dataFile) {
		this.dataFile = dataFile.toAbsolutePath().normalize();
		this.folder = this.dataFile.getParent();
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Marks every current token expired (they can still be renewed at /token). */
	public void expireTokens() {
		for (Session s : sessions.values()) {
			s.expires = 0;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
			if (path.startsWith(API)) {
				api(ex, path);
			} else if (path.startsWith(PICTURES) && photos.containsKey(path.substring(1))) {
				send(ex, 200, contentType(path), photos.get(path.substring(1)));
			} else {
				Path file = folder.resolve(path.startsWith(PICTURES) ? path.substring(PICTURES.length()) : path.substring(1));
				if (Files.isRegularFile(file)) {
					send(ex, 200, contentType(path), Files.readAllBytes(file));
				} else {
					error(ex, 404, "not found");
				}
			}
		} catch (JSONException e) {
			error(ex, 400, "请求参数格式错误");
		} catch (Exception e) {
			error(ex, 500, "服务器内部错误: " + e);
		} finally {
			ex.close();
		}
	}

	private void api(HttpExchange ex, String path) throws Exception {
		String api = path.substring(API.length());
		String method = ex.getRequestMethod();
		JSONObject data = JSON.parseObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
		JSONObject query = query(ex.getRequestURI().getRawQuery());
		String body = readBody(ex);

		if (api.equals("user/system") && method.equals("GET")) {
			JSONObject user = user(data, query.getString("phoneNumber"));
			ok(ex, user == null ? new JSONArray() : user.getJSONArray("systems"));
			return;
		}
		if (api.equals("user/login") && method.equals("POST")) {
			JSONObject req = JSON.parseObject(body);
			JSONObject user = user(data, req.getString("phoneNumber"));
			if (user == null || !md5(user.getString("password")).equalsIgnoreCase(req.getString("userPassword"))) {
				error(ex, 400, "手机号码或密码错误");
			} else if (!user.getBooleanValue("enabled")) {
				error(ex, 403, "该账号已被停用，请联系管理员");
			} else if (!hasSystem(user, req.getString("userAccount"), req.getString("tas5db"))) {
				error(ex, 400, "该账号没有所选系统的使用权限");
			} else {
				String token = newToken(user.getString("phoneNumber"), data);
				JSONObject r = new JSONObject(true);
				r.put("token", token);
				r.put("phoneNumber", user.getString("phoneNumber"));
				r.put("userAccount", req.getString("userAccount"));
				r.put("userPhotoPath", photoPath(user));
				r.put("accessType", user.getString("accessType"));
				r.put("thresholdStatus", user.getIntValue("thresholdStatus"));
				r.put("isHasTeleCtrl", user.getBooleanValue("isHasTeleCtrl"));
				ok(ex, r);
			}
			return;
		}

		if (api.equals("version") && method.equals("GET")) {
			JSONObject r = new JSONObject(true);
			r.put("currentVersion", data.getString("currentVersion"));
			r.put("apkUrl", data.getString("apkPath"));
			JSONObject answer = new JSONObject(true);
			answer.put("currentVersion", data.getString("currentVersion"));
			answer.put("data", r);
			send(ex, 200, answer);
			return;
		}

		// Every other call needs a token; the app may send the header more than once.
		String token = null;
		List<String> auth = ex.getRequestHeaders().get("Authorization");
		if (auth != null) {
			for (String a : auth) {
				if (sessions.containsKey(a)) {
					token = a;
				}
			}
		}
		if (token == null) {
			error(ex, 401, "登录已失效，请重新登录");
			return;
		}
		Session session = sessions.get(token);
		JSONObject user = user(data, session.phone);
		if (user == null || !user.getBooleanValue("enabled")) {
			error(ex, 403, "该账号已被停用，请联系管理员");
			return;
		}
		if (api.equals("token") && method.equals("GET")) {
			sessions.remove(token);
			ok(ex, newToken(session.phone, data));
			return;
		}
		if (session.expires < System.currentTimeMillis()) {
			error(ex, 401, "登录已过期，请重新登录");
			return;
		}

		if (api.equals("user/logout") && method.equals("POST")) {
			sessions.remove(token);
			ok(ex, true);
		} else if (api.equals("festival") && method.equals("GET")) {
			ok(ex, new JSONObject().fluentPut("photo", data.getString("festivalPhoto")));
		} else if (api.equals("user/photo") && method.equals("GET")) {
			ok(ex, new JSONObject().fluentPut("userPhotoPath", photoPath(user)));
		} else if (api.equals("user/photo") && method.equals("POST")) {
			byte[] picture = Base64.getMimeDecoder().decode(JSON.parseObject(body).getString("userPhotoBase64"));
			String p = "XHMonitoringServer/photo/" + session.phone + "-" + photoCount.incrementAndGet() + ".png";
			photos.put(p, picture);
			photoPaths.put(session.phone, p);
			ok(ex, new JSONObject().fluentPut("userPhotoPath", p));
		} else if (method.equals("GET") || method.equals("POST") || method.equals("PUT")) {
			JSONObject r = new JSONObject(true);
			r.put("path", path);
			r.put("method", method);
			r.put("params", method.equals("GET") ? query : body.trim().isEmpty() ? new JSONObject() : JSON.parse(body));
			ok(ex, r);
		} else {
			error(ex, 404, "not found");
		}
	}

	private JSONObject user(JSONObject data, String phone) {
		for (Object o : data.getJSONArray("users")) {
			JSONObject u = (JSONObject) o;
			if (u.getString("phoneNumber").equals(phone)) {
				return u;
			}
		}
		return null;
	}

	private boolean hasSystem(JSONObject user, String account, String tas5db) {
		for (Object o : user.getJSONArray("systems")) {
			JSONObject s = (JSONObject) o;
			if (s.getString("userAccount").equals(account) && s.getString("tas5db").equals(tas5db)) {
				return true;
			}
		}
		return false;
	}

	private String photoPath(JSONObject user) {
		String p = photoPaths.get(user.getString("phoneNumber"));
		return p != null ? p : user.getString("userPhotoPath");
	}

	private String newToken(String phone, JSONObject data) {
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, new Session(phone, System.currentTimeMillis() + data.getLongValue("tokenLifetimeSeconds") * 1000));
		return token;
	}

	private static JSONObject query(String raw) throws IOException {
		JSONObject q = new JSONObject(true);
		if (raw != null) {
			for (String pair : raw.split("&")) {
				if (!pair.isEmpty()) {
					int i = pair.indexOf('=');
					String key = i < 0 ? pair : pair.substring(0, i);
					q.put(URLDecoder.decode(key, "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
				}
			}
		}
		return q;
	}

	private static String readBody(HttpExchange ex) throws IOException {
		try (InputStream in = ex.getRequestBody()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String md5(String text) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, d));
	}

	private static String contentType(String path) {
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		switch (ext) {
			case "html": return "text/html; charset=utf-8";
			case "js": return "application/javascript; charset=utf-8";
			case "css": return "text/css; charset=utf-8";
			case "json": return "application/json; charset=utf-8";
			case "svg": return "image/svg+xml";
			case "png": return "image/png";
			case "jpg": case "jpeg": return "image/jpeg";
			case "gif": return "image/gif";
			case "apk": return "application/vnd.android.package-archive";
			default: return "application/octet-stream";
		}
	}

	private static void ok(HttpExchange ex, Object data) throws IOException {
		send(ex, 200, new JSONObject().fluentPut("data", data));
	}

	private static void error(HttpExchange ex, int status, String message) throws IOException {
		send(ex, status, new JSONObject().fluentPut("message", message));
	}

	private static void send(HttpExchange ex, int status, JSONObject json) throws IOException {
		send(ex, status, "application/json; charset=utf-8", JSON.toJSONString(json).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(status, head ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			if (!head) {
				out.write(body);
			}
		}
	}
}
