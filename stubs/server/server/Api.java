/*
 * Part of the Food Chain backend stand-in (see BackendServer): the APIs, each computing its reply from the
 * stand-in's state and the request's vars, as ../shared/backend-api.md sets out.
 */
package server;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Api {
	private Api() throws JSONException {
	}

	static JSONObject call(BackendServer s, String php, Map<String, String> v, String host) throws JSONException {
		switch (php) {
		case "appChecking.php":
			return appChecking(s, v, host);
		case "get_shop_location_dratanor2.php":
			return shopLocation(s, v);
		case "doLoginByToken.php":
			return doLoginByToken(s, v, host);
		default:
			return BackendServer.result("500");
		}
	}

	/** Point records from the seed's purchases (credits) and debits; coupons and records get their lists. */
	static void seedMember(BackendServer s, JSONObject member) throws JSONException {
		JSONArray records = new JSONArray();
		for (JSONObject purchase : BackendServer.list(member.optJSONArray("purchases"))) {
			records.put(new JSONObject().put("restaurant_id", purchase.getString("restaurant_id"))
					.put("point", purchase.getInt("point")).put("coupon_name", JSONObject.NULL)
					.put("create_dt", purchase.getString("create_dt")));
		}
		for (JSONObject debit : BackendServer.list(member.optJSONArray("debits"))) {
			records.put(debit);
		}
		member.put("point_record", records);
		for (String key : new String[] {"purchases", "coupons", "reservations", "orders", "tickets", "favorite"}) {
			if (!member.has(key)) {
				member.put(key, new JSONArray());
			}
		}
	}

	// ------------------------------------------------------------------ start-up, shops, news

	static JSONObject appChecking(BackendServer s, Map<String, String> v, String host) throws JSONException {
		JSONObject reply = BackendServer.ok().put("uok", s.config.getString("uok")).put("terms", s.config.getJSONObject("terms"));
		String now = s.now().format(BackendServer.DATETIME);
		JSONArray banners = new JSONArray();
		for (JSONObject banner : s.banners) {
			if (banner.getString("create_dt").compareTo(now) <= 0 && now.compareTo(banner.getString("expire_dt")) <= 0) {
				banners.put(new JSONObject(banner.toString()).put("image", host + "/newsImage/" + banner.getString("image")));
			}
		}
		reply.put("banner", banners);
		String version = v.getOrDefault("version", "");
		if (compareVersions(version, s.config.getString("latest_version")) < 0) {
			boolean must = compareVersions(version, s.config.getString("min_version")) < 0;
			reply.put("needupdate", new JSONObject().put("must_update", must ? "Y" : "N")
					.put("link", s.config.getString("update_link")).put("alert_msg", s.config.getString("update_message")));
		}
		return reply;
	}

	/** Compares dotted version numbers; text that is not a number counts as 0. */
	static int compareVersions(String a, String b) throws JSONException {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(number(x, i), number(y, i));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int number(String[] parts, int i) throws JSONException {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static JSONObject shopLocation(BackendServer s, Map<String, String> v) throws JSONException {
		double[] position = BackendServer.position(v);
		JSONArray carousel = new JSONArray();
		for (JSONObject item : s.news) {
			if (item.optBoolean("carousel")) {
				carousel.put(newsJson(item));
			}
		}
		return BackendServer.ok().put("location", s.shopList(position)).put("mgm", s.config.getInt("mgm")).put("news", carousel);
	}

	/** N: a news item's public fields. */
	static JSONObject newsJson(JSONObject item) throws JSONException {
		JSONObject n = new JSONObject();
		for (String field : new String[] {"id", "restaurant_id", "title", "content", "video", "image", "image_thumb"}) {
			n.put(field, item.getString(field));
		}
		return n;
	}

	// ------------------------------------------------------------------ members

	static JSONObject doLoginByToken(BackendServer s, Map<String, String> v, String host) throws JSONException {
		JSONObject member = s.authorised(v);
		if (member == null) {
			return BackendServer.result("100");
		}
		if (!v.getOrDefault("pushkey", "").isEmpty()) {
			member.put("pushkey", v.get("pushkey"));
		}
		return memberBlock(s, member, host, null);
	}

	/** M: the member block of the login replies, with the favourites as S. */
	static JSONObject memberBlock(BackendServer s, JSONObject member, String host, double[] position) throws JSONException {
		int balance = balance(member);
		JSONObject m = BackendServer.ok().put("name", member.getString("name")).put("mobile", member.getString("mobile"))
				.put("email", member.optString("email")).put("card_no", member.getString("card_no"))
				.put("point", String.valueOf(balance)).put("mgm", String.valueOf(s.config.getInt("mgm")))
				.put("mgm_invitation_code", member.getString("mgm_invitation_code"))
				.put("is_facebook", member.optString("is_facebook", "0"));
		JSONObject expiry = recentExpiry(s, member, balance);
		if (expiry != null) {
			m.put("recent_exp", expiry);
		}
		JSONArray paths = member.optJSONArray("hkparttime");
		if (paths != null) {
			JSONArray full = new JSONArray();
			for (JSONObject path : BackendServer.list(paths)) {
				full.put(new JSONObject().put("path", host + path.getString("path")).put("tab", path.getString("tab")));
			}
			m.put("hkparttime", new JSONObject().put("result", "1").put("path", full).put("token", member.getString("token")));
		}
		JSONArray favorites = new JSONArray();
		JSONArray ids = member.getJSONArray("favorite");
		for (int i = 0; i < ids.length(); i++) {
			favorites.put(s.shopJson(s.shops.get(ids.getString(i)), position));
		}
		return m.put("favorite", favorites);
	}

	static int balance(JSONObject member) throws JSONException {
		int sum = 0;
		for (JSONObject record : BackendServer.list(member.getJSONArray("point_record"))) {
			sum += record.getInt("point");
		}
		return sum;
	}

	/**
	 * The soonest-expiring credits still held: debits use up the oldest credits first, and what is
	 * left of the oldest unexpired credit, capped at the balance, expires point_valid_days after it
	 * was earned. Null at a balance of 0.
	 */
	static JSONObject recentExpiry(BackendServer s, JSONObject member, int balance) throws JSONException {
		if (balance <= 0) {
			return null;
		}
		List<JSONObject> credits = new ArrayList<JSONObject>();
		int debits = 0;
		for (JSONObject record : BackendServer.list(member.getJSONArray("point_record"))) {
			if (record.getInt("point") > 0) {
				credits.add(record);
			} else {
				debits -= record.getInt("point");
			}
		}
		credits.sort((a, b) -> a.optString("create_dt").compareTo(b.optString("create_dt")));
		int validDays = s.config.getInt("point_valid_days");
		for (JSONObject credit : credits) {
			int left = credit.getInt("point") - debits;
			debits = Math.max(0, -left);
			LocalDate expiry = LocalDateTime.parse(credit.getString("create_dt"), BackendServer.DATETIME).toLocalDate().plusDays(validDays);
			if (left > 0 && !expiry.isBefore(s.now().toLocalDate())) {
				return new JSONObject().put("point", String.valueOf(Math.min(left, balance))).put("expiry", expiry.format(BackendServer.DATE));
			}
		}
		return null;
	}
}
