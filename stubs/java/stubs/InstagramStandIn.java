// Stand-in for Instagram's retired v1 API and OAuth sign-in, for running Tiles and its
// tests on this machine. A small in-process HTTP server; every answer is computed from
// a JSON data file (see stubs/sample/instagram.json), pictures come from its folder.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class InstagramStandIn {
	private static final String[] SIZES = {"thumbnail", "low_resolution", "standard_resolution"};
	private static final int[] WIDTHS = {150, 320, 640};

	private static final Reply BAD_TOKEN = fail(400, "OAuthAccessTokenException", "The access_token provided is invalid.");
	private static final Reply UNKNOWN_MEDIA = fail(400, "APINotFoundError", "invalid media id");

	private final HttpServer server;
	private final File folder;
	private final JSONObject data;
	private final Set<String> codes = ConcurrentHashMap.newKeySet();
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private final List<String> requests = new CopyOnWriteArrayList<>();

	private record Reply(int code, String type, byte[] body, String location) {}

	private InstagramStandIn(File dataFile) throws IOException {
		try {
			data = new JSONObject(new JSONTokener(Files.readString(dataFile.toPath())));
		} catch (JSONException e) {
			throw new IOException("Bad data file " + dataFile + ": " + e.getMessage(), e);
		}
		folder = dataFile.getAbsoluteFile().getParentFile();
		// This stub answers plain HTTP on a random loopback port, whereas Instagram's API was
		// served over HTTPS.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "instagram-stand-in");
			t.setDaemon(true);
			return t;
		}));
	}

	public static InstagramStandIn start(File dataFile) throws IOException {
		InstagramStandIn standIn = new InstagramStandIn(dataFile);
		// Started from a daemon thread: the server's dispatcher thread inherits that, so a JVM can exit.
		Thread starter = new Thread(standIn.server::start, "instagram-stand-in-start");
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException("Interrupted while starting", e);
		}
		return standIn;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public JSONObject data() {
		return data;
	}

	public String issueToken() {
		String token = secret();
		tokens.add(token);
		return token;
	}

	public List<String> requests() {
		return requests;
	}

	private static String secret() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String raw = uri.getRawQuery();
			requests.add(ex.getRequestMethod() + " " + uri.getRawPath() + (raw != null ? "?" + raw : ""));
			byte[] body = ex.getRequestBody().readAllBytes();
			Reply reply;
			try {
				reply = route(ex.getRequestMethod(), uri.getPath(), parseForm(raw), body);
			} catch (IllegalArgumentException e) {
				reply = fail(400, "APIInvalidParametersError", "Invalid parameter: " + e.getMessage());
			} catch (Exception e) {
				reply = fail(500, "APIError", String.valueOf(e));
			}
			ex.getResponseHeaders().set("Content-Type", reply.type());
			if (reply.location() != null) {
				ex.getResponseHeaders().set("Location", reply.location());
			}
			boolean head = ex.getRequestMethod().equals("HEAD");
			ex.sendResponseHeaders(reply.code(), head ? -1 : reply.body().length);
			if (!head) {
				ex.getResponseBody().write(reply.body());
			}
		} finally {
			ex.close();
		}
	}

	private Reply route(String method, String path, Map<String, String> q, byte[] body) throws Exception {
		boolean get = method.equals("GET");
		if (get && path.startsWith("/pictures/")) {
			return picture(path.substring("/pictures/".length()));
		}
		if (get && (path.equals("/oauth/authorize/") || path.equals("/oauth/authorize"))) {
			return authorize(q);
		}
		if (method.equals("POST") && (path.equals("/oauth/access_token") || path.equals("/oauth/access_token/"))) {
			return accessToken(parseForm(new String(body, StandardCharsets.UTF_8)));
		}
		String[] p = path.startsWith("/v1/") ? path.substring(4).split("/") : new String[0];
		boolean token = tokens.contains(q.getOrDefault("access_token", ""));
		if (p.length == 4 && get && p[0].equals("users") && p[2].equals("media") && p[3].equals("recent")) {
			if (q.containsKey("access_token") && !token) {
				return BAD_TOKEN;
			}
			if (!token && q.getOrDefault("client_id", "").isEmpty()) {
				return fail(400, "OAuthParameterException", "Missing client_id or access_token URL parameter.");
			}
			return recentMedia(path, q, p[1]);
		}
		boolean feed = p.length == 3 && get && p[0].equals("users") && p[1].equals("self") && p[2].equals("feed");
		boolean follows = p.length == 3 && get && p[0].equals("users") && p[1].equals("self") && p[2].equals("follows");
		boolean media = p.length == 2 && get && p[0].equals("media");
		boolean likes = p.length == 3 && p[0].equals("media") && p[2].equals("likes")
				&& (method.equals("POST") || method.equals("DELETE"));
		if (!(feed || follows || media || likes)) {
			return fail(404, "APINotFoundError", "No such endpoint: " + method + " " + path);
		}
		if (!token) {
			return BAD_TOKEN;
		}
		if (feed) {
			return feed(path, q);
		}
		if (follows) {
			return follows(q);
		}
		return media ? mediaById(p[1]) : like(p[1], method.equals("POST"));
	}

	private Reply picture(String name) throws IOException {
		File file = new File(folder, name);
		if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.contains("..")
				|| !name.endsWith(".png") || !file.isFile()) {
			return fail(404, "APINotFoundError", "No such picture: " + name);
		}
		return new Reply(200, "image/png", Files.readAllBytes(file.toPath()), null);
	}

	/**
	 * Instagram showed a sign-in and consent page before redirecting. This stub redirects at once
	 * with a fresh code, ignoring client_id, response_type and scope.
	 */
	private Reply authorize(Map<String, String> q) throws JSONException {
		String redirect = q.get("redirect_uri");
		if (redirect == null || redirect.isEmpty()) {
			return fail(400, "OAuthException", "You must include a valid redirect_uri.");
		}
		String code = secret();
		codes.add(code);
		String location = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code;
		JSONObject answer = new JSONObject().put("meta", new JSONObject().put("code", 302));
		return new Reply(302, "application/json", bytes(answer), location);
	}

	/**
	 * This stub checks only the code, which works once. Instagram's exchange also required
	 * client_id, client_secret, grant_type and redirect_uri; here these are ignored.
	 */
	private Reply accessToken(Map<String, String> form) throws JSONException {
		String code = form.get("code");
		if (code == null || !codes.remove(code)) {
			return fail(400, "OAuthException", "Matching code was not found or was already used.");
		}
		String token = issueToken();
		synchronized (data) {
			return json(200, ok().put("access_token", token).put("user", userJson(selfId())));
		}
	}

	private Reply feed(String path, Map<String, String> q) throws JSONException {
		synchronized (data) {
			Set<String> owners = new HashSet<>();
			owners.add(selfId());
			JSONArray follows = data.optJSONArray("follows");
			for (int i = 0; follows != null && i < follows.length(); i++) {
				owners.add(follows.getString(i));
			}
			return mediaPage(path, q, owners);
		}
	}

	private Reply recentMedia(String path, Map<String, String> q, String id) throws JSONException {
		synchronized (data) {
			String user = id.equals("self") ? selfId() : id;
			if (findUser(user) == null) {
				return fail(400, "APINotFoundError", "this user does not exist");
			}
			return mediaPage(path, q, Set.of(user));
		}
	}

	/** Caller holds the lock on data. */
	private Reply mediaPage(String path, Map<String, String> q, Set<String> owners) throws JSONException {
		List<JSONObject> all = new ArrayList<>();
		JSONArray media = data.optJSONArray("media");
		for (int i = 0; media != null && i < media.length(); i++) {
			all.add(media.getJSONObject(i));
		}
		all.sort(Comparator.comparingLong(m -> -m.optLong("created_time")));
		int start = 0;
		String maxId = q.get("max_id");
		if (maxId != null) {
			start = all.size();
			for (int i = 0; i < all.size(); i++) {
				if (all.get(i).optString("id").equals(maxId)) {
					start = i + 1;
				}
			}
		}
		Long min = q.containsKey("min_timestamp") ? Long.parseLong(q.get("min_timestamp")) : null;
		Long max = q.containsKey("max_timestamp") ? Long.parseLong(q.get("max_timestamp")) : null;
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject m : all.subList(start, all.size())) {
			long time = m.optLong("created_time");
			if (owners.contains(m.optString("user")) && (min == null || time > min) && (max == null || time < max)) {
				found.add(m);
			}
		}
		int size = Math.min(pageSize(q), found.size());
		JSONArray page = new JSONArray();
		for (JSONObject m : found.subList(0, size)) {
			page.put(mediaJson(m));
		}
		JSONObject pagination = new JSONObject();
		if (found.size() > size && size > 0) {
			String last = found.get(size - 1).optString("id");
			StringBuilder next = new StringBuilder(url() + path + "?");
			for (Map.Entry<String, String> e : q.entrySet()) {
				if (!e.getKey().equals("max_id")) {
					next.append(encode(e.getKey())).append('=').append(encode(e.getValue())).append('&');
				}
			}
			next.append("max_id=").append(encode(last));
			pagination.put("next_url", next.toString()).put("next_max_id", last);
		}
		return json(200, ok().put("data", page).put("pagination", pagination));
	}

	private Reply mediaById(String id) throws JSONException {
		synchronized (data) {
			JSONObject m = byId(data.optJSONArray("media"), id);
			return m == null ? UNKNOWN_MEDIA : json(200, ok().put("data", mediaJson(m)));
		}
	}

	private Reply like(String id, boolean like) throws JSONException {
		synchronized (data) {
			JSONObject m = byId(data.optJSONArray("media"), id);
			if (m == null) {
				return UNKNOWN_MEDIA;
			}
			if (m.optBoolean("user_has_liked") != like) {
				m.put("user_has_liked", like);
				m.put("likes", m.optInt("likes") + (like ? 1 : -1));
			}
			return json(200, ok().put("data", JSONObject.NULL));
		}
	}

	private Reply follows(Map<String, String> q) throws JSONException {
		synchronized (data) {
			JSONArray follows = data.optJSONArray("follows");
			int total = follows == null ? 0 : follows.length();
			int cursor = Math.max(0, Math.min(total, Integer.parseInt(q.getOrDefault("cursor", "0"))));
			int end = Math.min(total, cursor + pageSize(q));
			JSONArray page = new JSONArray();
			for (int i = cursor; i < end; i++) {
				page.put(userJson(follows.getString(i)));
			}
			JSONObject pagination = new JSONObject();
			if (end < total) {
				pagination.put("next_url", url() + "/v1/users/self/follows?access_token="
						+ encode(q.get("access_token")) + "&cursor=" + end);
				pagination.put("next_cursor", String.valueOf(end));
			}
			return json(200, ok().put("data", page).put("pagination", pagination));
		}
	}

	/** Caller holds the lock on data. */
	private int pageSize(Map<String, String> q) {
		int pageSize = data.optInt("page_size", 20);
		int count = q.containsKey("count") ? Integer.parseInt(q.get("count")) : pageSize;
		return count > 0 ? Math.min(count, pageSize) : pageSize;
	}

	/** Caller holds the lock on data. */
	private String selfId() {
		JSONObject self = data.optJSONObject("self");
		return self == null ? "" : self.optString("id");
	}

	/** Caller holds the lock on data. */
	private JSONObject findUser(String id) throws JSONException {
		JSONObject self = data.optJSONObject("self");
		if (self != null && self.optString("id").equals(id)) {
			return self;
		}
		return byId(data.optJSONArray("users"), id);
	}

	private static JSONObject byId(JSONArray list, String id) throws JSONException {
		for (int i = 0; list != null && i < list.length(); i++) {
			if (list.getJSONObject(i).optString("id").equals(id)) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	/** Caller holds the lock on data. */
	private JSONObject userJson(String id) throws JSONException {
		JSONObject user = findUser(id);
		if (user == null) {
			user = new JSONObject().put("id", id);
		}
		return new JSONObject()
				.put("id", user.optString("id"))
				.put("username", user.optString("username"))
				.put("full_name", user.optString("full_name"))
				.put("profile_picture", pictureUrl(user.optString("profile_picture")));
	}

	/** Caller holds the lock on data. */
	private JSONObject mediaJson(JSONObject m) throws JSONException {
		JSONObject user = userJson(m.optString("user"));
		String time = String.valueOf(m.optLong("created_time"));
		Object caption = m.isNull("caption") ? JSONObject.NULL : new JSONObject()
				.put("text", m.optString("caption"))
				.put("created_time", time)
				.put("from", user);
		JSONObject names = m.optJSONObject("images");
		JSONObject images = new JSONObject();
		for (int i = 0; i < SIZES.length; i++) {
			images.put(SIZES[i], new JSONObject()
					.put("url", pictureUrl(names == null ? "" : names.optString(SIZES[i])))
					.put("width", WIDTHS[i])
					.put("height", WIDTHS[i]));
		}
		return new JSONObject()
				.put("id", m.optString("id"))
				.put("type", m.optString("type", "image"))
				.put("link", m.optString("link"))
				.put("created_time", time)
				.put("user", user)
				.put("user_has_liked", m.optBoolean("user_has_liked"))
				.put("likes", new JSONObject().put("count", m.optInt("likes")))
				.put("comments", new JSONObject().put("count", m.optInt("comments")))
				.put("caption", caption)
				.put("images", images);
	}

	private String pictureUrl(String name) {
		return name.isEmpty() ? "" : url() + "/pictures/" + name;
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("meta", new JSONObject().put("code", 200));
	}

	private static Reply fail(int code, String type, String message) {
		try {
			return json(code, new JSONObject().put("meta", new JSONObject()
					.put("code", code)
					.put("error_type", type)
					.put("error_message", message)));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Reply json(int code, JSONObject answer) {
		return new Reply(code, "application/json", bytes(answer), null);
	}

	private static byte[] bytes(JSONObject answer) {
		return answer.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static Map<String, String> parseForm(String raw) {
		Map<String, String> form = new LinkedHashMap<>();
		for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return form;
	}
}
