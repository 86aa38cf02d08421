/*
 * Stand-in for the product's REST API server (the host of AppConstants.API_URL, paths v1/... and v2/...),
 * which can't be had here. It runs in-process on 127.0.0.1 at a free port and keeps what the app sends in
 * memory, answering from that: created things get ids, lists and finds return what was stored, counts are
 * computed. Tokens are issued only for accounts registered with it and checked on every call that acts for
 * an account (401, code 100, without). Errors have the shape HBException reads plus the X-Bratelin-Status
 * header; GET answers carry an ETag and give 304 to a matching If-None-Match. Codes it "sends" (SMS, image
 * captcha, invitations) are kept in an outbox the test reads.
 * This file is the core: routing, auth, the store and JSON helpers; each area of the API is a handler class
 * beside it that registers its routes.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiServer {

	private static ApiServer shared;

	/**
	 * The server of this class loader, started on first call; the app's API setting (system property
	 * bratelin.api.url) is pointed at it, so call this before the app's classes load.
	 */
	public static synchronized ApiServer get() {
		if (shared == null) {
			shared = new ApiServer();
			System.setProperty("bratelin.api.url", shared.url + "/v1");
		}
		return shared;
	}

	/** Scheme, host and port, e.g. http://127.0.0.1:40123. */
	public final String url;

	// ---- the store ----
	static final class Account {
		long id;
		String password;
		String wechat;
		int failures;
		/** Password sign-ins also need a code sent to the phone (secondary validation). */
		boolean smsCheck;
		final JsonObject json = new JsonObject();
	}

	static final class Token {
		final long userId;
		final long expires;

		Token(long userId, long expires) {
			this.userId = userId;
			this.expires = expires;
		}
	}

	final Map<Long, Account> accounts = new LinkedHashMap<>();
	final Map<String, Account> byLogin = new HashMap<>();
	final Map<String, Account> trialAccounts = new HashMap<>();
	final Map<Long, JsonObject> packages = new LinkedHashMap<>();
	final Map<String, Token> tokens = new HashMap<>();
	final Map<String, Long> refreshTokens = new HashMap<>();
	final Map<String, String> codes = new HashMap<>();
	final Map<String, String> outbox = new HashMap<>();
	final Map<Long, JsonObject> spaces = new LinkedHashMap<>();
	final Map<Long, JsonObject> members = new LinkedHashMap<>();
	final Map<String, JsonArray> navigation = new HashMap<>();
	final Map<Long, JsonObject> tables = new LinkedHashMap<>();
	final Map<Long, JsonObject> layouts = new HashMap<>();
	final Map<Long, JsonObject> items = new LinkedHashMap<>();
	/** Deleted items (item_id, table_id, title, created_on, deleted_by_id, deleted_on), for the daily paper. */
	final List<JsonObject> deletedItems = new ArrayList<>();
	final Map<Long, JsonObject> views = new LinkedHashMap<>();
	final Map<Long, JsonObject> applications = new LinkedHashMap<>();
	final Map<Long, JsonObject> apps = new LinkedHashMap<>();
	final Map<String, JsonObject> tickets = new HashMap<>();
	final List<JsonObject> notices = new ArrayList<>();
	final List<JsonObject> notifications = new ArrayList<>();
	final List<JsonElement> eventLogs = new ArrayList<>();
	final List<JsonObject> feedback = new ArrayList<>();
	final Map<String, JsonObject> devices = new HashMap<>();
	/** Files served as they are to a GET of their path (a * stands for any text), with or without a token. */
	final Map<String, byte[]> files = new LinkedHashMap<>();
	final Map<Long, JsonObject> uploads = new HashMap<>();
	JsonObject appRelease;
	JsonObject marketRelease;
	final Map<Long, JsonObject> companies = new LinkedHashMap<>();
	final Map<Long, JsonObject> departments = new LinkedHashMap<>();
	final Map<Long, JsonObject> companyMembers = new LinkedHashMap<>();
	private long lastId = 1000;
	private final SecureRandom random = new SecureRandom();

	long nextId() {
		return ++lastId;
	}

	String digits(int n) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < n; i++) {
			s.append(random.nextInt(10));
		}
		return s.toString();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Sends a code or link to an account, as an SMS or mail would; the test reads it with {@link #lastSent}. */
	void send(String account, String key, String code) {
		codes.put(account + "|" + key, code);
		outbox.put(account, code);
	}

	/** True once: a code sent to the account for key is used up by the check. */
	boolean takeCode(String account, String key, String code) {
		return code != null && code.equals(codes.get(account + "|" + key)) && codes.remove(account + "|" + key) != null;
	}

	// ---- what the tests call ----

	/** The last code (captcha, invitation token) the server sent to this phone or mail account. */
	public synchronized String lastSent(String account) {
		return outbox.get(account);
	}

	/** The account an access token was issued to; 0 for an unknown or client token. */
	public synchronized long userOf(String accessToken) {
		Token t = accessToken == null ? null : tokens.get(accessToken);
		return t == null ? 0 : t.userId;
	}

	private UploadApi uploadApi;

	/** Whether the account has an upload in parts open (initialized, not completed). */
	public synchronized boolean uploading(String login) {
		return uploadApi.uploading(byLogin.get(login).id);
	}

	/** The account's sessions end, as they do when its password is reset elsewhere. */
	public synchronized void endSessions(String login) {
		long id = byLogin.get(login).id;
		tokens.values().removeIf(t -> t.userId == id);
		refreshTokens.values().removeIf(u -> u == id);
	}

	/** The event log batches the app uploaded, oldest first. */
	public synchronized List<JsonElement> eventLogs() {
		return new ArrayList<>(eventLogs);
	}

	/** The feedback sent last (content, email, user_id), or null. */
	public synchronized JsonObject lastFeedback() {
		return feedback.isEmpty() ? null : feedback.get(feedback.size() - 1);
	}

	/** Registers an account the way the register call does, without the captcha round. */
	public synchronized long register(String phone, String password, String name) {
		return AuthApi.newAccount(this, phone, password, name).id;
	}

	/** Publishes an app release with its APK: the update check offers it to older versions, or refuses them if forced. */
	public synchronized void publishApp(int versionCode, String versionName, String description, boolean forced, byte[] apk) {
		UpgradeApi.publishApp(this, versionCode, versionName, description, forced, apk);
	}

	/** Publishes a market page bundle (a zip), offered to apps holding an older one. */
	public synchronized void publishMarket(int versionCode, byte[] zip) {
		UpgradeApi.publishMarket(this, versionCode, zip);
	}

	/** Takes the published app release and market bundle back. */
	public synchronized void withdrawReleases() {
		appRelease = null;
		marketRelease = null;
	}

	/** Turns on the account's secondary validation: password sign-ins then also need an SMS code. */
	public synchronized void requireSmsCheck(String login) {
		byLogin.get(login).smsCheck = true;
	}

	/** Publishes a template package to the market, made of tables with these names; returns its id. */
	public synchronized long publishPackage(String name, String... tables) {
		return MarketApi.publish(this, name, tables);
	}

	private synchronized byte[] file(String path) {
		for (Map.Entry<String, byte[]> f : files.entrySet()) {
			if (path.matches(Pattern.quote(f.getKey()).replace("*", "\\E.*\\Q"))) {
				return f.getValue();
			}
		}
		return null;
	}

	/** Publishes an application to the market (its JSON: name, version, description, urls...); returns its id. */
	public synchronized long publishApplication(String json) {
		return AppsApi.publish(this, json);
	}

	/** Makes a company, as the product's web console does, with this registered account as its administrator. */
	public synchronized long addCompany(String ownerAccount, String name) {
		return CompanyApi.create(this, byLogin.get(ownerAccount), name);
	}

	/** Publishes a notice to every user, as the product's operators do, shown until each user reads it. */
	public synchronized void publishNotice(String title, String kind, String link) {
		notices.add(obj("notice_id", String.valueOf(nextId()), "title", title, "type", obj("name", kind, "color", "a"), "link", link));
	}

	/** A reminder the user set on the web on an item's date field comes due; refType "item" opens the item, "app" its table. */
	public synchronized void remind(String account, long itemId, String fieldId, String refType) {
		NotificationApi.remind(this, byLogin.get(account), itemId, fieldId, refType);
	}

	/** Adds a tab to a space's home, as the web console's navigation settings do; config is its JSON. */
	public synchronized void addNavigation(long spaceId, String name, String type, String config) {
		NavigationApi.add(this, "space", spaceId, name, type, new JsonParser().parse(config).getAsJsonObject());
	}

	/** Paths (a * stands for any text) whose answers wait, with the latch that lets them go. */
	private final Map<String, CountDownLatch> held = new ConcurrentHashMap<>();

	/** Holds the answers to calls of this path (a * stands for any text), as a slow network would, until the returned Runnable runs. */
	public Runnable hold(String path) {
		CountDownLatch go = new CountDownLatch(1);
		held.put(path, go);
		return () -> {
			held.remove(path);
			go.countDown();
		};
	}

	// ---- routing ----
	interface Handler {
		JsonElement handle(Call call);
	}

	private static final class Route {
		final String method;
		final String[] parts;
		final boolean open;
		final Handler handler;

		Route(String spec, boolean open, Handler handler) {
			String[] s = spec.split(" ");
			this.method = s[0];
			this.parts = s[1].split("/");
			this.open = open;
			this.handler = handler;
		}

		boolean matches(String method, String[] path) {
			if (!this.method.equals(method) || path.length != parts.length) {
				return false;
			}
			for (int i = 0; i < parts.length; i++) {
				if (!parts[i].equals("*") && !parts[i].equals(path[i])) {
					return false;
				}
			}
			return true;
		}
	}

	private final List<Route> routes = new ArrayList<>();

	/** A call that acts for the signed-in account, e.g. on("GET v2/space/x/members", ...) with * for ids. */
	void on(String spec, Handler handler) {
		routes.add(new Route(spec, false, handler));
	}

	/** A call anyone may make (token calls, captchas, register, checks). */
	void open(String spec, Handler handler) {
		routes.add(new Route(spec, true, handler));
	}

	static final class ApiError extends RuntimeException {
		final int status;
		final int code;

		ApiError(int status, int code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}
	}

	static ApiError error(int status, String message) {
		return new ApiError(status, status, message);
	}

	static final class Call {
		final String method;
		final String[] path;
		final Map<String, String> query = new HashMap<>();
		final JsonElement body;
		Account me;

		Call(String method, String uri, JsonElement body) {
			URI u = URI.create(uri.startsWith("/") ? uri : "/" + uri);
			this.method = method;
			this.path = u.getRawPath().replaceAll("/+", "/").replaceAll("^/|/$", "").split("/");
			this.body = body == null ? JsonNull.INSTANCE : body;
			if (u.getRawQuery() != null) {
				for (String pair : u.getRawQuery().split("&")) {
					String[] kv = pair.split("=", 2);
					query.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
				}
			}
		}

		long id(int segment) {
			try {
				return Long.parseLong(path[segment]);
			} catch (NumberFormatException e) {
				throw error(404, "找不到 " + path[segment]);
			}
		}

		JsonObject obj() {
			return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
		}

		String str(String key) {
			return ApiServer.str(obj(), key);
		}
	}

	static final class Reply {
		int status;
		int code;
		JsonElement body;
		String etag;
	}

	synchronized Reply dispatch(String method, String uri, String ifNoneMatch, JsonElement body, String token) {
		Reply reply = new Reply();
		try {
			Call call = new Call(method, uri, body);
			if (call.path.length == 2 && call.path[1].equals("batch") && method.equals("POST")) {
				reply.body = batch(call, token);
			} else {
				Route route = null;
				for (Route r : routes) {
					if (r.matches(method, call.path)) {
						route = r;
						break;
					}
				}
				if (route == null) {
					throw error(404, "没有这个接口: " + method + " " + String.join("/", call.path));
				}
				Token t = token == null ? null : tokens.get(token);
				if (t != null && t.expires > System.currentTimeMillis()) {
					call.me = accounts.get(t.userId);
				}
				if (!route.open && call.me == null) {
					throw new ApiError(401, 100, "登录已失效，请重新登录");
				}
				reply.body = route.handler.handle(call);
			}
			reply.status = reply.body == null ? 204 : 200;
			if (method.equals("GET") && reply.body != null) {
				reply.etag = "\"" + Integer.toHexString(reply.body.toString().hashCode()) + "\"";
				if (reply.etag.equals(ifNoneMatch)) {
					reply.status = 304;
					reply.body = null;
				}
			}
		} catch (RuntimeException e) {
			ApiError a = e instanceof ApiError ? (ApiError) e : new ApiError(500, 500, String.valueOf(e));
			reply.status = a.status;
			reply.code = a.code;
			reply.body = obj("error_type", "WEB_API", "message", a.getMessage(), "code", a.code, "errors", new JsonArray());
		}
		return reply;
	}

	/** v2/batch: runs each sub-request in turn with the caller's token and answers their results in order. */
	private JsonElement batch(Call call, String token) {
		JsonArray responses = new JsonArray();
		for (JsonElement e : arr(call.obj(), "requests")) {
			JsonObject request = e.getAsJsonObject();
			JsonObject header = request.has("header") && request.get("header").isJsonObject()
					? request.getAsJsonObject("header") : new JsonObject();
			JsonElement body = request.get("body");
			if (body != null && body.isJsonPrimitive()) {
				body = new JsonParser().parse(body.getAsString());
			}
			Reply r = dispatch(str(request, "method"), str(request, "uri"), str(header, "If-None-Match"), body, token);
			JsonObject h = obj("Content-Type", "application/json; charset=UTF-8");
			if (r.etag != null) {
				h.addProperty("Etag", r.etag);
			}
			if (r.code != 0) {
				h.addProperty("X-Bratelin-Status", String.valueOf(r.code));
			}
			responses.add(obj("code", r.status, "header", h, "body", r.body));
		}
		return obj("responses", responses);
	}

	private void exchange(HttpExchange ex) throws IOException {
		try {
			for (Map.Entry<String, CountDownLatch> h : held.entrySet()) {
				if (ex.getRequestURI().getPath().matches(Pattern.quote(h.getKey()).replace("*", "\\E.*\\Q"))) {
					h.getValue().await();
				}
			}
			byte[] file = ex.getRequestMethod().equals("GET") ? file(ex.getRequestURI().getPath()) : null;
			if (file != null) {
				ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
				ex.sendResponseHeaders(200, file.length);
				try (OutputStream o = ex.getResponseBody()) {
					o.write(file);
				}
				return;
			}
			byte[] raw = readAll(ex.getRequestBody());
			String text = new String(raw, StandardCharsets.UTF_8).trim();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			JsonElement body;
			try {
				body = type != null && type.startsWith("multipart/form-data") ? form(raw, type.replaceAll(".*boundary=", ""))
						: text.isEmpty() ? null : new JsonParser().parse(text);
			} catch (RuntimeException notJson) {
				body = new JsonPrimitive(text);
			}
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
			Reply r = dispatch(ex.getRequestMethod(), ex.getRequestURI().toString(),
					ex.getRequestHeaders().getFirst("If-None-Match"), body, token);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			if (r.etag != null) {
				ex.getResponseHeaders().set("ETag", r.etag);
			}
			if (r.code != 0) {
				ex.getResponseHeaders().set("X-Bratelin-Status", String.valueOf(r.code));
			}
			byte[] out = r.body == null ? new byte[0] : r.body.toString().getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(r.status, out.length == 0 ? -1 : out.length);
			try (OutputStream o = ex.getResponseBody()) {
				o.write(out);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			ex.close();
		}
	}

	/** A multipart form as an object: text fields as strings, a file as {filename, base64}. */
	private static JsonObject form(byte[] raw, String boundary) {
		JsonObject form = new JsonObject();
		Pattern disposition = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?");
		for (String part : new String(raw, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = disposition.matcher(part);
			if (head < 0 || !name.find() || name.start() > head) {
				continue;
			}
			byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			form.add(name.group(1), name.group(3) == null ? new JsonPrimitive(new String(value, StandardCharsets.UTF_8))
					: obj("filename", new String(name.group(3).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8),
							"base64", Base64.getEncoder().encodeToString(value)));
		}
		return form;
	}

	private ApiServer() {
		new AuthApi(this);
		new UserApi(this);
		new SpaceApi(this);
		new NavigationApi(this);
		new TableApi(this);
		new ItemApi(this);
		new MobileApi(this);
		new NoticeApi(this);
		new ViewApi(this);
		new RevisionApi(this);
		new FollowApi(this);
		new CommentApi(this);
		new ItemShareApi(this);
		new ConfigApi(this);
		uploadApi = new UploadApi(this);
		new UpgradeApi(this);
		new FileApi(this);
		new MarketApi(this);
		new PermissionApi(this);
		new TableShareApi(this);
		new AppsApi(this);
		new DashboardApi(this);
		new CompanyApi(this);
		new StreamApi(this);
		new BITableApi(this);
		new NotificationApi(this);
		HttpServer[] server = new HttpServer[1];
		// started from a daemon thread, so the server's threads don't keep the JVM alive
		Thread starter = new Thread(() -> {
			try {
				server[0] = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
				server[0].createContext("/", this::exchange);
				server[0].setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "api-server");
					t.setDaemon(true);
					return t;
				}));
				server[0].start();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		});
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		url = "http://127.0.0.1:" + server[0].getAddress().getPort();
	}

	// ---- JSON helpers ----

	static JsonObject obj(Object... keyValues) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < keyValues.length; i += 2) {
			o.add((String) keyValues[i], json(keyValues[i + 1]));
		}
		return o;
	}

	static JsonElement json(Object value) {
		if (value == null) {
			return JsonNull.INSTANCE;
		} else if (value instanceof JsonElement) {
			return (JsonElement) value;
		} else if (value instanceof Number) {
			return new JsonPrimitive((Number) value);
		} else if (value instanceof Boolean) {
			return new JsonPrimitive((Boolean) value);
		}
		return new JsonPrimitive(value.toString());
	}

	static JsonArray arr(Object... values) {
		JsonArray a = new JsonArray();
		for (Object v : values) {
			a.add(json(v));
		}
		return a;
	}

	/** The array under key, or an empty one. */
	static JsonArray arr(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	/** The text of a primitive under key, or null. */
	static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
	}

	static long num(JsonObject o, String key) {
		String s = str(o, key);
		try {
			return s == null ? 0 : Long.parseLong(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IOException e) {
			return s;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
