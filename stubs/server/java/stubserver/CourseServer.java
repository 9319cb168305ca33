/*
 * A small working replacement of the course platform's HTTP API, for tests and the start
 * command: it listens on 127.0.0.1, keeps real state (accounts and their sessions by cookie,
 * the catalogue read from server/catalogue.json, and what each area's Api class keeps) and
 * answers the app's requests from it in the JSON shapes the app reads.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CourseServer {

	/** One request: its path (without leading slashes), parameters, body and session. */
	public static class Request {
		public String path;
		public final Map<String, String> params = new HashMap<>();
		public byte[] body;
		public Map<String, List<String>> headers;
		public Account account;
		public final Map<String, String> setCookies = new LinkedHashMap<>();
		public String contentType = "application/json;charset=UTF-8";
		public int status = 200;

		public String param(String name) {
			return params.get(name);
		}

		public int intParam(String name, int def) {
			try {
				return Integer.parseInt(params.get(name));
			} catch (Exception e) {
				return def;
			}
		}
	}

	public interface Handler {
		/** Returns a String, a byte[] or a JSONObject. */
		Object handle(Request req) throws Exception;
	}

	public static class Account {
		public final String username;
		public String password;
		public final int accountId;
		public String photo;
		/** What each area keeps for this account. */
		public final Map<String, Object> data = new ConcurrentHashMap<>();

		Account(String username, String password, int accountId) {
			this.username = username;
			this.password = password;
			this.accountId = accountId;
		}
	}

	private static CourseServer instance;

	public final JSONObject catalogue;
	public final Map<String, JSONObject> courses = new LinkedHashMap<>();
	public final Map<String, Account> accounts = new ConcurrentHashMap<>();
	public final Map<String, Account> sessions = new ConcurrentHashMap<>();
	private final Map<String, Handler> routes = new HashMap<>();
	/** Uploaded pictures by path; other pictures are the placeholder. */
	public final Map<String, byte[]> photos = new ConcurrentHashMap<>();
	private final ServerSocket socket;
	private final ExecutorService workers = Executors.newFixedThreadPool(8);
	public final String base;

	/** The server for the address in the "veldelin.server" setting, started once per process. */
	public static synchronized CourseServer ensureStarted() throws Exception {
		if (instance == null) {
			String address = System.getProperty("veldelin.server", "http://127.0.0.1:18093");
			instance = new CourseServer(Integer.parseInt(address.substring(address.lastIndexOf(':') + 1)));
		}
		return instance;
	}

	public CourseServer(int port) throws Exception {
		catalogue = new JSONObject(new String(resource("catalogue.json"), StandardCharsets.UTF_8));
		JSONArray list = catalogue.getJSONArray("courses");
		for (int i = 0; i < list.length(); i++) {
			courses.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
		}
		JSONArray seeded = catalogue.getJSONArray("accounts");
		for (int i = 0; i < seeded.length(); i++) {
			JSONObject a = seeded.getJSONObject(i);
			accounts.put(a.getString("username"),
					new Account(a.getString("username"), a.getString("password"), a.getInt("accountId")));
		}
		base = "http://127.0.0.1:" + port + "/";
		HomeApi.register(this);
		AccountApi.register(this);
		DownloadApi.register(this);
		MessageApi.register(this);
		SchoolApi.register(this);
		SearchApi.register(this);
		FavoriteApi.register(this);
		ToolsApi.register(this);
		CourseApi.register(this);
		StudyCenterApi.register(this);
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread acceptor = new Thread(this::accept, "course-server");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public static byte[] resource(String name) throws Exception {
		try (InputStream in = CourseServer.class.getClassLoader().getResourceAsStream("server/" + name)) {
			return in.readAllBytes();
		}
	}

	/** Registers a handler for "path" or for "path" with ?action=..., and returns the one it replaces. */
	public Handler route(String path, String action, Handler handler) {
		return routes.put(action == null ? path : path + "#" + action, handler);
	}

	public synchronized Account createAccount(String username, String password) {
		Account account = new Account(username, password, 3000 + accounts.size());
		accounts.put(username, account);
		return account;
	}

	/** Starts a session for the account and sends its cookie. */
	public String startSession(Request req, Account account) {
		String id = UUID.randomUUID().toString();
		sessions.put(id, account);
		req.setCookies.put("JSESSIONID", id);
		return id;
	}

	public void endSession(Request req) {
		String id = sessionId(req);
		if (id != null) {
			sessions.remove(id);
		}
	}

	private String sessionId(Request req) {
		for (String header : req.headers.getOrDefault("Cookie", List.of())) {
			for (String part : header.split(";")) {
				String[] kv = part.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals("JSESSIONID")) {
					return kv[1];
				}
			}
		}
		return null;
	}

	/** An image address the server answers with its placeholder picture. */
	public String image(String name) {
		return base + "images/" + name + ".png";
	}

	/** A course as the app's lists read it, with its photo as an address of this server. */
	public JSONObject courseJson(JSONObject course) throws Exception {
		JSONObject o = new JSONObject(course.toString());
		o.put("coursePhoto", image("course" + course.getString("id")));
		return o;
	}

	/** {"result":{"list":[...],"totalCount":n}} */
	public static JSONObject resultList(List<?> items, int total) throws Exception {
		JSONObject result = new JSONObject();
		result.put("list", new JSONArray(items));
		result.put("totalCount", total);
		return new JSONObject().put("result", result);
	}

	public static JSONObject message(boolean success, String message) throws Exception {
		return new JSONObject().put("success", success).put("message", message);
	}

	public static <T> List<T> page(List<T> all, int start, int limit) {
		return new ArrayList<>(all.subList(Math.min(start, all.size()), Math.min(start + limit, all.size())));
	}

	private void accept() {
		while (!socket.isClosed()) {
			try {
				Socket connection = socket.accept();
				workers.execute(() -> serve(connection));
			} catch (Exception e) {
				return;
			}
		}
	}

	/** One HTTP/1.1 request a connection; the target's leading slashes are dropped, so "//x.do" is "x.do". */
	private void serve(Socket connection) {
		try (Socket c = connection) {
			InputStream in = new BufferedInputStream(c.getInputStream());
			String[] requestLine = line(in).split(" ");
			Request req = new Request();
			req.headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			for (String header = line(in); !header.isEmpty(); header = line(in)) {
				int colon = header.indexOf(':');
				req.headers.computeIfAbsent(header.substring(0, colon).trim(), k -> new ArrayList<>())
						.add(header.substring(colon + 1).trim());
			}
			String target = requestLine[1].replaceAll("^/+", "");
			int query = target.indexOf('?');
			req.path = query < 0 ? target : target.substring(0, query);
			parseParams(req.params, query < 0 ? null : target.substring(query + 1));
			List<String> length = req.headers.get("Content-Length");
			req.body = in.readNBytes(length == null ? 0 : Integer.parseInt(length.get(0)));
			List<String> contentType = req.headers.get("Content-Type");
			if (contentType != null && contentType.get(0).startsWith("application/x-www-form-urlencoded")) {
				parseParams(req.params, new String(req.body, StandardCharsets.UTF_8));
			}
			String session = sessionId(req);
			req.account = session == null ? null : sessions.get(session);

			Handler handler = routes.get(req.path + "#" + req.params.get("action"));
			if (handler == null) {
				handler = routes.get(req.path);
			}
			if (handler == null && (req.path.startsWith("images/") || req.path.startsWith("photo/"))) {
				handler = r -> {
					r.contentType = "image/png";
					return photos.containsKey(r.path) ? photos.get(r.path) : resource("placeholder.png");
				};
			}
			Object result;
			try {
				if (handler == null) {
					req.status = 404;
					result = message(false, "no such action");
				} else {
					result = handler.handle(req);
				}
			} catch (Exception e) {
				e.printStackTrace();
				req.status = 500;
				result = new byte[0];
			}
			byte[] body = result instanceof byte[] ? (byte[]) result
					: String.valueOf(result).getBytes(StandardCharsets.UTF_8);
			StringBuilder head = new StringBuilder("HTTP/1.1 " + req.status + " \r\n");
			for (Map.Entry<String, String> cookie : req.setCookies.entrySet()) {
				head.append("Set-Cookie: ").append(cookie.getKey()).append('=').append(cookie.getValue()).append("; Path=/\r\n");
			}
			head.append("Content-Type: ").append(req.contentType).append("\r\n");
			head.append("Content-Length: ").append(body.length).append("\r\nConnection: close\r\n\r\n");
			OutputStream out = c.getOutputStream();
			out.write(head.toString().getBytes(StandardCharsets.UTF_8));
			out.write(body);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String line(InputStream in) throws Exception {
		StringBuilder line = new StringBuilder();
		for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
			if (b != '\r') {
				line.append((char) b);
			}
		}
		return line.toString();
	}

	private static void parseParams(Map<String, String> params, String query) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
	}

	/** The request body read as text. */
	public static String text(Request req) {
		return new String(req.body, StandardCharsets.UTF_8);
	}
}
