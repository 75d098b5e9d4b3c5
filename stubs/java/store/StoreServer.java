/*
 * Stand-in for the app's "store" backend: the REST service that PolyDataClient talks to.
 * It is a small in-memory fake built only from what the client sends and reads, for running
 * the app and its tests locally. It is not the real backend.
 *
 * Every JSON answer is {"message": <string>, "data": <any>}. Paths:
 *   /store/<poly>/...   the store API (see route())
 *   /captcha?<any>      PNG captcha, its text is kept for the caller's session
 *   /img/<id>.png       solid-colour PNG for a document
 * Sessions are kept by the STORESESSION cookie. The seed file is only read; all changes stay
 * in memory.
 */
package store;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.codehaus.jackson.map.ObjectMapper;

@SuppressWarnings("unchecked")
public class StoreServer {

	static {
		System.setProperty("java.awt.headless", "true");
	}

	private static final String COOKIE_NAME = "STORESESSION";
	private static final DateTimeFormatter KEY_FORMAT = DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS");
	private static final Pattern KEY_PATTERN = Pattern.compile("\\d{17}");
	/** Captcha alphabet without look-alikes (0/O, 1/I/L). */
	private static final String CAPTCHA_CHARS = "ABCDEFGHJKMNPQRSTUVWXYZ23456789";
	private static final int DEFAULT_NEW_COUNT = 10;
	private static final int DEFAULT_RANDOM_COUNT = 1;
	private static final int TOP_LIMIT = 20;
	private static final int COMMENT_PAGE = 10;
	private static final int MAX_COMMENT_LENGTH = 200;

	private static final Comparator<Doc> NEWEST_FIRST = Comparator.comparing((Doc d) -> d.date).reversed();

	private final ObjectMapper mapper = new ObjectMapper();
	private final SecureRandom random = new SecureRandom();
	private final Object lock = new Object();

	private final String poly;
	private final Map<String, Doc> docs = new LinkedHashMap<>();
	private final Map<String, User> users = new LinkedHashMap<>();
	/** doc id -> comments of that doc */
	private final Map<String, List<Comment>> comments = new HashMap<>();
	/** doc id -> device ids that voted on it */
	private final Map<String, Set<String>> voters = new HashMap<>();
	private final Map<String, Session> sessions = new ConcurrentHashMap<>();
	private LocalDateTime lastKeyTime = LocalDateTime.MIN;
	private int commentCounter = 0;
	private volatile String lastCaptcha;

	private HttpServer server;
	private ExecutorService executor;

	private static final class Doc {
		String id, date, title, category;
		List<String> tags = new ArrayList<>();
		final int[] votes = new int[5]; // votes[0] = number of "1" votes ... votes[4] = "5" votes

		int totalVotes() {
			int n = 0;
			for (int v : votes)
				n += v;
			return n;
		}

		double ratio() {
			int total = totalVotes();
			if (total == 0)
				return 0d;
			int sum = 0;
			for (int i = 0; i < 5; i++)
				sum += (i + 1) * votes[i];
			return (double) sum / total;
		}
	}

	private static final class Comment {
		String id, date, text, user;
	}

	private static final class User {
		String login, pass, email;
	}

	private static final class Session {
		final String id;
		String user;
		String captcha;

		Session(String id) {
			this.id = id;
		}
	}

	/** A refusal: answered as {"message": message, "data": null} with the given status. */
	private static final class Refusal extends RuntimeException {
		final int status;

		Refusal(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private static final class Reply {
		final int status;
		final String contentType;
		final byte[] body;

		Reply(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}
	}

	// ------------------------------------------------------------------ start / stop

	private StoreServer(String seedPath) throws IOException {
		Map<String, Object> seed = mapper.readValue(new File(seedPath), Map.class);
		poly = requireString(seed, "poly");
		for (Object o : list(seed.get("users"))) {
			Map<String, Object> m = (Map<String, Object>) o;
			User u = new User();
			u.login = requireString(m, "login");
			u.pass = requireString(m, "pass");
			u.email = requireString(m, "email");
			users.put(u.login, u);
		}
		for (Object o : list(seed.get("docs"))) {
			Map<String, Object> m = (Map<String, Object>) o;
			Doc d = new Doc();
			d.id = requireString(m, "id");
			d.date = requireKey(m);
			d.title = requireString(m, "title");
			d.category = requireString(m, "category");
			for (Object t : list(m.get("tags")))
				d.tags.add(String.valueOf(t));
			Object votes = m.get("votes");
			if (votes instanceof Map) {
				for (Map.Entry<String, Object> e : ((Map<String, Object>) votes).entrySet()) {
					int star = Integer.parseInt(e.getKey());
					if (star < 1 || star > 5)
						throw new IllegalArgumentException("seed: bad vote key " + e.getKey() + " in doc " + d.id);
					d.votes[star - 1] = ((Number) e.getValue()).intValue();
				}
			}
			docs.put(d.id, d);
			noteKey(d.date);
		}
		for (Object o : list(seed.get("comments"))) {
			Map<String, Object> m = (Map<String, Object>) o;
			String docId = requireString(m, "doc");
			if (!docs.containsKey(docId))
				throw new IllegalArgumentException("seed: comment for unknown doc " + docId);
			Comment c = new Comment();
			c.id = requireString(m, "id");
			c.date = requireKey(m);
			c.text = requireString(m, "comment");
			c.user = requireString(m, "user");
			comments.computeIfAbsent(docId, k -> new ArrayList<>()).add(c);
			noteKey(c.date);
		}
	}

	/** Starts a server on 127.0.0.1; port 0 picks a free port. */
	public static StoreServer start(int port, String seedPath) {
		try {
			StoreServer s = new StoreServer(seedPath);
			s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
			s.executor = Executors.newFixedThreadPool(4);
			s.server.setExecutor(s.executor);
			s.server.createContext("/", s::handle);
			s.server.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The text of the captcha issued last (to any session), or null. */
	public String lastCaptcha() {
		return lastCaptcha;
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		String seed = args.length > 1 ? args[1] : "stubs/store-seed.json";
		StoreServer s = start(port, seed);
		System.out.println("Store stand-in listening on http://127.0.0.1:" + s.getPort() + "/store/" + s.poly + "/ (seed "
				+ seed + ")");
		// the HTTP server's dispatcher thread keeps the JVM running
	}

	// ------------------------------------------------------------------ HTTP plumbing

	private void handle(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod();
		String rawQuery = ex.getRequestURI().getRawQuery();
		String shown = ex.getRequestURI().getRawPath() + (rawQuery != null ? "?" + rawQuery : "");
		Reply reply;
		try {
			byte[] body = readAll(ex.getRequestBody());
			Session session = session(ex);
			synchronized (lock) {
				reply = route(ex, method, session, body);
			}
		} catch (Refusal r) {
			reply = json(r.status, r.getMessage(), null);
		} catch (Exception e) {
			e.printStackTrace();
			reply = json(500, "Internal error: " + e, null);
		}
		try {
			Headers h = ex.getResponseHeaders();
			h.set("Content-Type", reply.contentType);
			h.set("Cache-Control", "no-cache");
			ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(reply.body);
			}
		} finally {
			ex.close();
			System.out.println(method + " " + shown + " " + reply.status);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try (in) {
			return in.readAllBytes();
		}
	}

	/** Finds the caller's session by cookie, or opens a new one and sets the cookie. */
	private Session session(HttpExchange ex) {
		List<String> cookieHeaders = ex.getRequestHeaders().get("Cookie");
		if (cookieHeaders != null) {
			for (String header : cookieHeaders) {
				for (String part : header.split("[;,]")) {
					int eq = part.indexOf('=');
					if (eq < 0)
						continue;
					String name = part.substring(0, eq).trim();
					String value = part.substring(eq + 1).trim();
					if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\""))
						value = value.substring(1, value.length() - 1);
					if (COOKIE_NAME.equals(name) && sessions.containsKey(value))
						return sessions.get(value);
				}
			}
		}
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder id = new StringBuilder();
		for (byte b : bytes)
			id.append(String.format("%02x", b));
		Session s = new Session(id.toString());
		sessions.put(s.id, s);
		ex.getResponseHeaders().add("Set-Cookie", COOKIE_NAME + "=" + s.id + "; Path=/");
		return s;
	}

	private Reply json(int status, String message, Object data) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("message", message);
		m.put("data", data);
		try {
			return new Reply(status, "application/json;charset=UTF-8", mapper.writeValueAsBytes(m));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static Reply png(BufferedImage image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return new Reply(200, "image/png", out.toByteArray());
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> q = new HashMap<>();
		if (rawQuery == null || rawQuery.isEmpty())
			return q;
		for (String pair : rawQuery.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				q.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			} catch (IllegalArgumentException e) {
				throw new Refusal(400, "Malformed query string");
			}
		}
		return q;
	}

	private static boolean match(List<String> seg, String... pattern) {
		if (seg.size() != pattern.length)
			return false;
		for (int i = 0; i < pattern.length; i++)
			if (!pattern[i].equals("*") && !pattern[i].equals(seg.get(i)))
				return false;
		return true;
	}

	private static void allow(String method, String... allowed) {
		if (!Arrays.asList(allowed).contains(method))
			throw new Refusal(405, "Method " + method + " not allowed here");
	}

	// ------------------------------------------------------------------ routing

	private Reply route(HttpExchange ex, String method, Session session, byte[] body) {
		List<String> seg = new ArrayList<>();
		for (String s : ex.getRequestURI().getPath().split("/"))
			if (!s.isEmpty())
				seg.add(s);
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null || host.isEmpty())
			host = "127.0.0.1:" + getPort();

		if (match(seg, "captcha")) {
			allow(method, "GET");
			return captcha(session);
		}
		if (match(seg, "img", "*") && seg.get(1).endsWith(".png")) {
			allow(method, "GET");
			Doc d = docs.get(seg.get(1).substring(0, seg.get(1).length() - 4));
			if (d == null)
				throw new Refusal(404, "Image not found");
			return docImage(d);
		}
		if (seg.size() < 2 || !seg.get(0).equals("store"))
			throw new Refusal(404, "Not found");
		if (!seg.get(1).equals(poly))
			throw new Refusal(404, "Unknown poly: " + seg.get(1));
		List<String> p = seg.subList(2, seg.size());

		if (p.isEmpty()) {
			allow(method, "GET");
			return loginCheck(q);
		}
		if (match(p, "new")) {
			allow(method, "GET", "POST");
			return method.equals("GET") ? newDocs(null, q, host) : register(session, body);
		}
		if (match(p, "new", "startkey", "*")) {
			allow(method, "GET");
			return newDocs(key(p.get(2)), q, host);
		}
		if (match(p, "random")) {
			allow(method, "GET");
			return randomDocs(q, host);
		}
		if (match(p, "top", "ratio") || match(p, "top", "votes")) {
			allow(method, "GET");
			return topDocs(p.get(1).equals("ratio"), q, host);
		}
		if (match(p, "search")) {
			allow(method, "GET");
			return search(q, host);
		}
		if (match(p, "categories")) {
			allow(method, "GET");
			return categories();
		}
		if (match(p, "tags")) {
			allow(method, "GET");
			return tags();
		}
		if (match(p, "session")) {
			allow(method, "GET", "POST", "DELETE");
			switch (method) {
			case "GET":
				if (session.user == null)
					throw new Refusal(401, "Not logged in");
				return json(200, "Logged in as " + session.user, Map.of("login", session.user));
			case "POST":
				return login(session, body);
			default:
				session.user = null;
				return json(200, "Logged out", null);
			}
		}
		if (p.size() >= 2 && p.get(0).equals("doc")) {
			Doc d = docs.get(p.get(1));
			if (match(p, "doc", "*")) {
				allow(method, "GET");
				return json(200, "OK", docJson(requireDoc(d), host));
			}
			if (match(p, "doc", "*", "comment")) {
				allow(method, "GET");
				return listComments(requireDoc(d), null);
			}
			if (match(p, "doc", "*", "comment", "startkey", "*")) {
				allow(method, "GET");
				return listComments(requireDoc(d), key(p.get(4)));
			}
			if (match(p, "doc", "*", "comment", "add")) {
				allow(method, "POST");
				return addComment(requireDoc(d), session, body);
			}
			if (match(p, "doc", "*", "vote", "add")) {
				allow(method, "POST");
				return vote(requireDoc(d), body, host);
			}
		}
		throw new Refusal(404, "Not found");
	}

	// ------------------------------------------------------------------ documents

	private Reply newDocs(String startKey, Map<String, String> q, String host) {
		int count = count(q, DEFAULT_NEW_COUNT);
		List<Object> out = new ArrayList<>();
		for (Doc d : filtered(q, NEWEST_FIRST)) {
			if (out.size() >= count)
				break;
			if (startKey == null || d.date.compareTo(startKey) <= 0)
				out.add(docJson(d, host));
		}
		return json(200, "OK", out);
	}

	private Reply randomDocs(Map<String, String> q, String host) {
		int count = count(q, DEFAULT_RANDOM_COUNT);
		List<Doc> pool = filtered(q, NEWEST_FIRST);
		Collections.shuffle(pool, random);
		List<Object> out = new ArrayList<>();
		for (Doc d : pool.subList(0, Math.min(count, pool.size())))
			out.add(docJson(d, host));
		return json(200, "OK", out);
	}

	private Reply topDocs(boolean byRatio, Map<String, String> q, String host) {
		Comparator<Doc> byTotal = Comparator.comparingInt(Doc::totalVotes).reversed();
		Comparator<Doc> order = byRatio
				? Comparator.comparingDouble(Doc::ratio).reversed().thenComparing(byTotal).thenComparing(NEWEST_FIRST)
				: byTotal.thenComparing(NEWEST_FIRST);
		List<Object> out = new ArrayList<>();
		for (Doc d : filtered(q, order)) {
			if (out.size() >= TOP_LIMIT)
				break;
			out.add(docJson(d, host));
		}
		return json(200, "OK", out);
	}

	private Reply search(Map<String, String> q, String host) {
		String query = q.get("query");
		if (query == null || query.trim().isEmpty())
			throw new Refusal(400, "Search query is empty");
		String needle = query.trim().toLowerCase(Locale.ROOT);
		List<Object> out = new ArrayList<>();
		for (Doc d : filtered(Map.of(), NEWEST_FIRST)) {
			boolean hit = d.title.toLowerCase(Locale.ROOT).contains(needle);
			for (String t : d.tags)
				hit |= t.toLowerCase(Locale.ROOT).contains(needle);
			if (hit)
				out.add(docJson(d, host));
		}
		return json(200, out.isEmpty() ? "Nothing found" : "OK", out);
	}

	private Reply categories() {
		Set<String> names = new TreeSet<>();
		for (Doc d : docs.values())
			names.add(d.category);
		return json(200, "OK", new ArrayList<>(names));
	}

	private Reply tags() {
		Map<String, Integer> counts = new TreeMap<>();
		for (Doc d : docs.values())
			for (String t : d.tags)
				counts.merge(t, 1, Integer::sum);
		List<Map.Entry<String, Integer>> sorted = new ArrayList<>(counts.entrySet());
		sorted.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
		List<Object> out = new ArrayList<>();
		for (Map.Entry<String, Integer> e : sorted) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("id", e.getKey());
			m.put("title", e.getKey());
			m.put("count", e.getValue());
			out.add(m);
		}
		return json(200, "OK", out);
	}

	private List<Doc> filtered(Map<String, String> q, Comparator<Doc> order) {
		String category = q.get("category");
		String tag = q.get("tag");
		List<Doc> out = new ArrayList<>();
		for (Doc d : docs.values()) {
			if (category != null && !category.isEmpty() && !category.equals(d.category))
				continue;
			if (tag != null && !tag.isEmpty() && !d.tags.contains(tag))
				continue;
			out.add(d);
		}
		out.sort(order);
		return out;
	}

	private Map<String, Object> docJson(Doc d, String host) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", d.id);
		m.put("date", d.date);
		m.put("title", d.title);
		m.put("url", "http://" + host + "/img/" + d.id + ".png");
		m.put("category", d.category);
		m.put("tags", new ArrayList<>(d.tags));
		Map<String, Object> votes = new LinkedHashMap<>();
		for (int i = 0; i < 5; i++)
			votes.put(String.valueOf(i + 1), d.votes[i]);
		m.put("votes", votes);
		m.put("totalVotes", d.totalVotes());
		m.put("ratio", d.ratio());
		return m;
	}

	private static Doc requireDoc(Doc d) {
		if (d == null)
			throw new Refusal(404, "Document not found");
		return d;
	}

	private Reply vote(Doc d, byte[] body, String host) {
		Map<String, Object> m = bodyMap(body);
		Integer vote = intValue(m.get("vote"));
		if (vote == null || vote < 1 || vote > 5)
			throw new Refusal(400, "Vote must be a whole number from 1 to 5");
		String deviceId = stringValue(m.get("deviceId"));
		if (deviceId == null || deviceId.trim().isEmpty())
			throw new Refusal(400, "deviceId is required");
		Set<String> devices = voters.computeIfAbsent(d.id, k -> new HashSet<>());
		if (!devices.add(deviceId))
			throw new Refusal(409, "This device has already voted for this document");
		d.votes[vote - 1]++;
		return json(200, "Thank you for your vote", docJson(d, host));
	}

	// ------------------------------------------------------------------ comments

	private Reply listComments(Doc d, String startKey) {
		List<Comment> all = new ArrayList<>(comments.getOrDefault(d.id, List.of()));
		all.sort(Comparator.comparing((Comment c) -> c.date).reversed());
		List<Object> out = new ArrayList<>();
		for (Comment c : all) {
			if (out.size() >= COMMENT_PAGE)
				break;
			if (startKey == null || c.date.compareTo(startKey) <= 0)
				out.add(commentJson(c));
		}
		return json(200, "OK", out);
	}

	private Reply addComment(Doc d, Session session, byte[] body) {
		if (session.user == null)
			throw new Refusal(401, "Login required");
		Map<String, Object> m = bodyMap(body);
		String text = stringValue(m.get("comment"));
		text = text == null ? "" : text.trim();
		if (text.isEmpty())
			throw new Refusal(400, "Comment is empty");
		if (text.length() > MAX_COMMENT_LENGTH)
			throw new Refusal(400, "Comment is too long (at most " + MAX_COMMENT_LENGTH + " characters)");
		Comment c = new Comment();
		c.id = "n" + (++commentCounter);
		c.date = newKey();
		c.text = text;
		c.user = session.user;
		comments.computeIfAbsent(d.id, k -> new ArrayList<>()).add(c);
		return json(200, "Comment added", commentJson(c));
	}

	private static Map<String, Object> commentJson(Comment c) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", c.id);
		m.put("date", c.date);
		m.put("comment", c.text);
		m.put("user", c.user);
		return m;
	}

	// ------------------------------------------------------------------ users, sessions, captcha

	private Reply loginCheck(Map<String, String> q) {
		String login = q.get("login");
		if (login == null || login.trim().isEmpty())
			throw new Refusal(400, "login parameter is required");
		if (users.containsKey(login.trim()))
			return json(200, "Login is taken", null);
		throw new Refusal(404, "Login is free");
	}

	private Reply login(Session session, byte[] body) {
		Map<String, Object> m = bodyMap(body);
		String login = stringValue(m.get("login"));
		String pass = stringValue(m.get("pass"));
		User u = login == null ? null : users.get(login.trim());
		if (u == null || pass == null || !u.pass.equals(pass))
			throw new Refusal(401, "Invalid login or password");
		session.user = u.login;
		return json(200, "Welcome, " + u.login + "!", Map.of("login", u.login));
	}

	private Reply register(Session session, byte[] body) {
		Map<String, Object> m = bodyMap(body);
		String captcha = stringValue(m.get("captcha"));
		String issued = session.captcha;
		if (issued == null || captcha == null || !issued.equalsIgnoreCase(captcha.trim())) {
			session.captcha = null; // a wrong guess burns the captcha
			throw new Refusal(400, "Wrong captcha, please try again with a new one");
		}
		String login = trimmed(stringValue(m.get("login")));
		String pass = stringValue(m.get("pass"));
		String email = trimmed(stringValue(m.get("email")));
		if (login.isEmpty() || pass == null || pass.isEmpty() || email.isEmpty())
			throw new Refusal(400, "Login, password and email are required");
		if (users.containsKey(login))
			throw new Refusal(409, "Login \"" + login + "\" is already taken");
		User u = new User();
		u.login = login;
		u.pass = pass;
		u.email = email;
		users.put(login, u);
		session.captcha = null;
		return json(200, "Registration complete", null);
	}

	private Reply captcha(Session session) {
		int length = 5 + random.nextInt(2);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++)
			sb.append(CAPTCHA_CHARS.charAt(random.nextInt(CAPTCHA_CHARS.length())));
		String text = sb.toString();
		session.captcha = text;
		lastCaptcha = text;
		System.out.println("captcha for session " + session.id.substring(0, 8) + "...: " + text);

		int w = 180, h = 60;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(new Color(245, 245, 235));
		g.fillRect(0, 0, w, h);
		g.setStroke(new BasicStroke(1f));
		for (int i = 0; i < 6; i++) { // a little light noise
			g.setColor(new Color(180 + random.nextInt(50), 180 + random.nextInt(50), 180 + random.nextInt(50)));
			g.drawLine(random.nextInt(w), random.nextInt(h), random.nextInt(w), random.nextInt(h));
		}
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 30));
		int step = (w - 20) / length;
		for (int i = 0; i < length; i++) {
			AffineTransform saved = g.getTransform();
			int x = 12 + i * step, y = 42;
			g.rotate((random.nextDouble() - 0.5) * 0.4, x + step / 2.0, y - 12);
			g.setColor(new Color(20 + random.nextInt(60), 20 + random.nextInt(60), 60 + random.nextInt(80)));
			g.drawString(String.valueOf(text.charAt(i)), x, y);
			g.setTransform(saved);
		}
		g.dispose();
		return png(img);
	}

	private static Reply docImage(Doc d) {
		int hash = d.id.hashCode() * 0x9E3779B9;
		float hue = ((hash >>> 8) & 0xFFFF) / 65536f;
		BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor(hue, 0.55f, 0.85f));
		g.fillRect(0, 0, 120, 90);
		g.dispose();
		return png(img);
	}

	// ------------------------------------------------------------------ small helpers

	/** A fresh paging key for the current time, always newer than every key seen so far. */
	private String newKey() {
		LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.MILLIS);
		if (!now.isAfter(lastKeyTime))
			now = lastKeyTime.plus(1, ChronoUnit.MILLIS);
		lastKeyTime = now;
		return KEY_FORMAT.format(now);
	}

	private void noteKey(String key) {
		LocalDateTime t = LocalDateTime.parse(key, KEY_FORMAT);
		if (t.isAfter(lastKeyTime))
			lastKeyTime = t;
	}

	private static String key(String raw) {
		if (!KEY_PATTERN.matcher(raw).matches())
			throw new Refusal(400, "Invalid startkey (expected 17 digits yyyyMMddHHmmssSSS): " + raw);
		return raw;
	}

	private static int count(Map<String, String> q, int def) {
		String raw = q.get("count");
		if (raw == null || raw.isEmpty())
			return def;
		try {
			int n = Integer.parseInt(raw.trim());
			if (n >= 1)
				return n;
		} catch (NumberFormatException e) {
			// fall through
		}
		throw new Refusal(400, "count must be a positive whole number");
	}

	private Map<String, Object> bodyMap(byte[] body) {
		if (body.length == 0)
			throw new Refusal(400, "Request body is empty (JSON object expected)");
		try {
			Object o = mapper.readValue(body, Object.class);
			if (o instanceof Map)
				return (Map<String, Object>) o;
		} catch (IOException e) {
			// fall through
		}
		throw new Refusal(400, "Request body is not a JSON object");
	}

	private static String stringValue(Object o) {
		return o instanceof String ? (String) o : null;
	}

	private static String trimmed(String s) {
		return s == null ? "" : s.trim();
	}

	private static Integer intValue(Object o) {
		if (o instanceof Integer || o instanceof Long || o instanceof Short)
			return ((Number) o).intValue();
		if (o instanceof String) {
			try {
				return Integer.parseInt(((String) o).trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	private static List<Object> list(Object o) {
		return o instanceof List ? (List<Object>) o : List.of();
	}

	private static String requireString(Map<String, Object> m, String field) {
		Object v = m.get(field);
		if (v == null)
			throw new IllegalArgumentException("seed: missing \"" + field + "\" in " + m);
		return String.valueOf(v);
	}

	private static String requireKey(Map<String, Object> m) {
		String date = requireString(m, "date");
		if (!KEY_PATTERN.matcher(date).matches())
			throw new IllegalArgumentException("seed: bad date key " + date);
		LocalDateTime.parse(date, KEY_FORMAT); // must be a real time
		return date;
	}
}
