/*
 * Stand-in for the Food Chain backend (the server behind manager/HttpManager, which does not exist here).
 * A JDK HttpServer on 127.0.0.1 at the port of the foodchain.server setting: POST /api/interface.php takes
 * the AES-encrypted fields php and vars, and answers the AES-encrypted JSON that the named API computes from
 * the in-memory state, seeded from seed.json; GET /shopImage/, /couponImage/ and /newsImage/ serve the seed's
 * pictures, and /parttime/ and /promo/ the small pages that the part-time tabs and banners link to. It also
 * stands in for the SMS and mail gateways: what it "sends" is logged and kept in outboxes.
 */
package server;

import com.dratanor.foodchain.manager.AES;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds all state once in the constructor, before the server starts: the seed is read from the
 * classpath, its numeric day offsets under date keys become dates counted from now in the seed's
 * time zone, and Api.seedMember runs on each member. Each API request is form-decoded, its php and
 * vars fields are decrypted, and it goes to handle, which is synchronized like the outbox, visit
 * and member accessors, so they never touch the shared collections at once. A failing call, such
 * as position without lat and log, ends as result 500, still encrypted and sent with status 200.
 */
public class BackendServer {
	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final DateTimeFormatter DATETIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final Set<String> DATE_KEYS = Set.of("booking_date", "valid_date", "expire_date");
	private static final Set<String> DATETIME_KEYS = Set.of("create_dt", "rating_dt", "used_dt", "submit_dt",
			"effective_start_dt", "effective_end_dt", "expire_dt", "date");
	private static final String[] SHOP_FIELDS = {"restaurant_id", "shop_name", "shop_name_eng", "shop_address",
			"shop_address_eng", "shop_contact", "shop_food", "shop_description", "shop_description_cht",
			"shop_description_eng", "shop_open", "shop_seat", "shop_price", "latitude", "longitude", "status",
			"cuisine_id", "cuisine_secondary", "rank", "image1", "image2", "image3", "image4", "have_coupon",
			"have_luckydraw", "can_takeaway", "can_earn_point", "can_reservation", "can_remote_ticket"};

	private final AES aes = new AES();
	private final HttpServer http;

	JSONObject config;
	ZoneId zone;
	JSONObject cuisines;
	final Map<String, JSONObject> shops = new LinkedHashMap<String, JSONObject>();
	final List<JSONObject> members = new ArrayList<JSONObject>();
	final List<JSONObject> news = new ArrayList<JSONObject>();
	final List<JSONObject> banners = new ArrayList<JSONObject>();
	final Map<String, JSONObject> templates = new LinkedHashMap<String, JSONObject>();
	final List<JSONObject> pointItems = new ArrayList<JSONObject>();
	final List<String> visits = new ArrayList<String>();
	final Map<String, JSONObject> pending = new HashMap<String, JSONObject>();
	private final Map<String, String> smsOutbox = new HashMap<String, String>();
	private final Map<String, String> mailOutbox = new HashMap<String, String>();
	private int nextId = 10000;

	/** Starts the stand-in on the port of the foodchain.server setting. */
	public static BackendServer start() throws IOException {
		URI uri = URI.create(System.getProperty("foodchain.server", "http://127.0.0.1:18080"));
		return new BackendServer(uri.getPort());
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Backend stand-in listening on " + System.getProperty("foodchain.server", "http://127.0.0.1:18080"));
	}

	public BackendServer(int port) throws IOException {
		try {
			load();
		} catch (JSONException e) {
			throw new IOException("seed.json: " + e.getMessage(), e);
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/api/interface.php", this::serveApi);
		for (String folder : new String[] {"shopImage", "couponImage", "newsImage"}) {
			http.createContext("/" + folder + "/", this::serveImage);
		}
		http.createContext("/parttime/", this::servePage);
		http.createContext("/promo/", this::servePage);
		http.start();
	}

	private void load() throws IOException, JSONException {
		JSONObject seed = readSeed();
		config = seed.getJSONObject("config");
		zone = ZoneId.of(config.getString("time_zone"));
		cuisines = seed.getJSONObject("cuisines");
		for (JSONObject shop : list(seed.getJSONArray("shops"))) {
			shops.put(shop.getString("restaurant_id"), shop);
		}
		members.addAll(list(seed.getJSONArray("members")));
		news.addAll(list(seed.getJSONArray("news")));
		banners.addAll(list(seed.getJSONArray("banners")));
		for (JSONObject template : list(seed.getJSONArray("coupon_templates"))) {
			templates.put(template.getString("coupon_id"), template);
		}
		pointItems.addAll(list(seed.getJSONArray("point_items")));
		for (JSONObject member : members) {
			Api.seedMember(this, member);
		}
	}

	public void stop() {
		http.stop(0);
	}

	private JSONObject readSeed() throws IOException, JSONException {
		try (InputStream in = BackendServer.class.getResourceAsStream("/seed.json")) {
			JSONObject seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			resolveDates(seed, ZoneId.of(seed.getJSONObject("config").getString("time_zone")));
			return seed;
		}
	}

	/** Turns the seed's day offsets (numbers under date keys) into dates from today. */
	private void resolveDates(Object node, ZoneId seedZone) throws JSONException {
		if (node instanceof JSONArray) {
			JSONArray array = (JSONArray) node;
			for (int i = 0; i < array.length(); i++) {
				resolveDates(array.opt(i), seedZone);
			}
		} else if (node instanceof JSONObject) {
			JSONObject object = (JSONObject) node;
			for (Iterator<String> keys = object.keys(); keys.hasNext();) {
				String key = keys.next();
				Object value = object.opt(key);
				if (value instanceof Number && (DATE_KEYS.contains(key) || DATETIME_KEYS.contains(key))) {
					LocalDateTime when = LocalDateTime.now(seedZone).plusDays(((Number) value).intValue());
					object.put(key, DATE_KEYS.contains(key) ? when.format(DATE) : when.format(DATETIME));
				} else {
					resolveDates(value, seedZone);
				}
			}
		}
	}

	static List<JSONObject> list(JSONArray array) throws JSONException {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (int i = 0; array != null && i < array.length(); i++) {
			result.add(array.getJSONObject(i));
		}
		return result;
	}

	// ------------------------------------------------------------------ transport

	private void serveApi(HttpExchange exchange) throws IOException {
		String reply;
		try {
			Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String php = aes.decrypt(form.getOrDefault("php", ""));
			String vars = form.containsKey("vars") ? aes.decrypt(form.get("vars")) : "";
			String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
			reply = handle(php, parseVars(vars), host).toString();
		} catch (RuntimeException | JSONException e) {
			reply = "{\"result\":\"500\"}";
		}
		send(exchange, 200, "text/plain; charset=utf-8", aes.encrypt(reply.getBytes(StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
	}

	private void serveImage(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		InputStream in = path.contains("..") ? null : BackendServer.class.getResourceAsStream(path);
		if (in == null || path.endsWith("/")) {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		try (in) {
			send(exchange, 200, "image/png", in.readAllBytes());
		}
	}

	/** A small HTML page naming what it stands for, such as "Food Chain promo: noodles". */
	private void servePage(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().split("/");
		String title = "Food Chain " + path[1] + (path.length > 2 ? ": " + path[path.length - 1].replaceAll("[^A-Za-z0-9_-]", "") : "");
		String page = "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>";
		send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	/** "k1=v1&k2" as the app builds it: values are not URL-encoded, a key without "=" is empty. */
	static Map<String, String> parseVars(String vars) {
		Map<String, String> result = new HashMap<String, String>();
		for (String token : vars.split("&")) {
			if (token.isEmpty()) {
				continue;
			}
			int eq = token.indexOf('=');
			String value = eq < 0 ? "" : token.substring(eq + 1);
			result.put(eq < 0 ? token : token.substring(0, eq), value.equals("null") ? "" : value);
		}
		return result;
	}

	synchronized JSONObject handle(String php, Map<String, String> vars, String host) throws JSONException {
		try {
			return Api.call(this, php, vars, host);
		} catch (IllegalArgumentException e) {
			return result("500");
		}
	}

	// ------------------------------------------------------------------ state helpers for the APIs

	LocalDateTime now() {
		return LocalDateTime.now(zone);
	}

	String nextId() {
		return String.valueOf(nextId++);
	}

	JSONObject member(String mobile) {
		for (JSONObject member : members) {
			if (member.optString("mobile").equals(mobile)) {
				return member;
			}
		}
		return null;
	}

	/** The member whose current token is this one, or null. */
	JSONObject authorised(Map<String, String> vars) {
		JSONObject member = member(vars.getOrDefault("loginid", ""));
		String token = vars.getOrDefault("token", "");
		return member != null && !token.isEmpty() && token.equals(member.optString("token")) ? member : null;
	}

	void sendSms(String mobile, String text) {
		System.out.println("[sms to " + mobile + "] " + text);
		smsOutbox.put(mobile, text);
	}

	void sendMail(String email, String text) {
		System.out.println("[mail to " + email + "] " + text);
		mailOutbox.put(email, text);
	}

	/** The last SMS the stand-in sent to this mobile, or null. */
	public synchronized String lastSms(String mobile) {
		return smsOutbox.get(mobile);
	}

	/** The last e-mail the stand-in sent to this address, or null. */
	public synchronized String lastMail(String email) {
		return mailOutbox.get(email);
	}

	/** The seed's settings (versions, limits, terms), which a test may change. */
	public JSONObject config() {
		return config;
	}

	/** A shop as the stand-in holds it, which a test may change. */
	public JSONObject shop(String id) {
		return shops.get(id);
	}

	/** The visits userRecord.php logged, as "restaurant_id action". */
	public synchronized List<String> visits() {
		return new ArrayList<String>(visits);
	}

	/** A member's stored record, for a test to read. */
	public synchronized JSONObject memberRecord(String mobile) {
		return member(mobile);
	}

	// ------------------------------------------------------------------ shared shapes

	static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** The position in vars lat and log; throws IllegalArgumentException when there is none. */
	static double[] position(Map<String, String> vars) {
		try {
			return new double[] {Double.parseDouble(vars.get("lat")), Double.parseDouble(vars.get("log"))};
		} catch (NullPointerException | NumberFormatException e) {
			throw new IllegalArgumentException("no location");
		}
	}

	double shopDistance(JSONObject shop, double[] position) {
		return position == null ? 0 : distanceKm(position[0], position[1], shop.optDouble("latitude"), shop.optDouble("longitude"));
	}

	/** S: the shop's public fields and its distance in km from the position. */
	JSONObject shopJson(JSONObject shop, double[] position) throws JSONException {
		JSONObject s = new JSONObject();
		for (String field : SHOP_FIELDS) {
			if (shop.has(field)) {
				s.put(field, shop.get(field));
			}
		}
		s.put("name_cht", cuisines.getString(String.valueOf(shop.getInt("cuisine_id"))));
		s.put("distance", String.format(java.util.Locale.US, "%.3f", shopDistance(shop, position)));
		return s;
	}

	/** All shops as S, nearest first. */
	JSONArray shopList(double[] position) throws JSONException {
		List<JSONObject> sorted = new ArrayList<JSONObject>(shops.values());
		sorted.sort((a, b) -> Double.compare(shopDistance(a, position), shopDistance(b, position)));
		JSONArray array = new JSONArray();
		for (JSONObject shop : sorted) {
			array.put(shopJson(shop, position));
		}
		return array;
	}

	static JSONObject ok() throws JSONException {
		return new JSONObject().put("result", "0");
	}

	static JSONObject result(String code) throws JSONException {
		return new JSONObject().put("result", code);
	}
}
