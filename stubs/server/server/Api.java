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
		case "userRecord.php":
			return userRecord(s, v);
		case "updateFavorite.php":
			return updateFavorite(s, v);
		case "doLogin.php":
			return doLogin(s, v, host);
		case "fbLogin.php":
			return fbLogin(s, v, host);
		case "doRegistration2.php":
			return doRegistration(s, v);
		case "requestResendSMS.php":
			return requestResendSms(s, v);
		case "doActivation2.php":
			return doActivation(s, v);
		case "forgotpassword.php":
			return forgotPassword(s, v);
		case "changePassword.php":
			return changePassword(s, v);
		case "updateEmail.php":
			return updateEmail(s, v);
		case "getPointRecord.php":
			return getPointRecord(s, v);
		case "getDiscountChain.php":
			return couponChain(s, v, "discount");
		case "getRedemptionChain.php":
			return couponChain(s, v, "redemption");
		case "getDiscountById.php":
			return getDiscountById(s, v);
		case "downloadCoupon.php":
			return downloadCoupon(s, v);
		case "getMyCoupon.php":
			return getMyCoupon(s, v);
		case "useCoupon.php":
			return useCoupon(s, v);
		case "getDiscountByQRcode.php":
			return getDiscountByQRcode(s, v);
		case "getLuckyDrawStatus.php":
			return getLuckyDrawStatus(s, v);
		case "getLuckyDrawCoupon.php":
			return getLuckyDrawCoupon(s, v, host);
		case "downloadLuckyDrawCoupon.php":
			return downloadLuckyDrawCoupon(s, v);
		case "getEarnPointRedemption.php":
			return getEarnPointRedemption(s, v);
		case "getEarnPointRedemptionCenter.php":
			return getEarnPointRedemptionCenter(s, v);
		case "memberRedeemCoupon.php":
			return memberRedeemCoupon(s, v);
		case "checkRemoteAvailable.php":
			return checkRemoteAvailable(s, v);
		case "getRemoteTicket.php":
			return getRemoteTicket(s, v);
		case "updateUserTicket.php":
			return updateUserTicket(s, v);
		case "checkReservationAvailable.php":
			return checkReservationAvailable(s, v);
		case "doReservation.php":
			return doReservation(s, v);
		case "getTakeawayItem.php":
			return getTakeawayItem(s, v);
		case "makeTakeAwayOrder.php":
			return makeTakeAwayOrder(s, v);
		case "getTakeawayRecord.php":
			return getTakeawayRecord(s, v);
		case "getSingleNews.php":
			return getSingleNews(s, v);
		case "get_news_dratanor.php":
			return getNews(s);
		case "getRatingRecord.php":
			return getRatingRecord(s, v);
		case "doRating.php":
			return doRating(s, v);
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
				banners.put(new JSONObject(banner.toString()).put("image", host + "/newsImage/" + banner.getString("image"))
						.put("url", host + banner.getString("url")));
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

	// ------------------------------------------------------------------ visits and favourites

	static JSONObject userRecord(BackendServer s, Map<String, String> v) throws JSONException {
		String id = v.getOrDefault("restaurant_id", "");
		if (!s.shops.containsKey(id)) {
			return BackendServer.result("500");
		}
		boolean member = "1".equals(v.get("is_member")) && s.authorised(v) != null;
		s.visits.add(id + " " + v.getOrDefault("action", "") + (member ? " member" : ""));
		return BackendServer.ok();
	}

	static JSONObject updateFavorite(BackendServer s, Map<String, String> v) throws JSONException {
		JSONObject member = s.authorised(v);
		if (member == null) {
			return BackendServer.result("200");
		}
		JSONArray ids = new JSONArray(v.getOrDefault("restaurant_ids", ""));
		JSONArray stored = new JSONArray();
		List<String> seen = new ArrayList<String>();
		for (int i = 0; i < ids.length(); i++) {
			String id = ids.getString(i);
			if (s.shops.containsKey(id) && !seen.contains(id)) {
				seen.add(id);
				stored.put(id);
			}
		}
		member.put("favorite", stored);
		JSONArray favorites = new JSONArray();
		for (String id : seen) {
			favorites.put(s.shopJson(s.shops.get(id), null));
		}
		return BackendServer.ok().put("favorite", favorites);
	}

	// ------------------------------------------------------------------ login and registration

	private static String newToken(BackendServer s, JSONObject member) throws JSONException {
		String token = "token-" + member.getString("mobile") + "-" + s.nextId();
		member.put("token", token);
		return token;
	}

	static JSONObject doLogin(BackendServer s, Map<String, String> v, String host) throws JSONException {
		JSONObject member = s.member(v.getOrDefault("loginid", ""));
		if (member == null || !member.getString("password").equals(v.getOrDefault("password", ""))) {
			return BackendServer.result("100");
		}
		member.put("pushkey", v.getOrDefault("pushkey", "")).put("is_facebook", "0");
		String token = newToken(s, member);
		return memberBlock(s, member, host, null).put("token", token)
				.put("firstlogin", member.optBoolean("temporary_password") ? "1" : "0");
	}

	static JSONObject fbLogin(BackendServer s, Map<String, String> v, String host) throws JSONException {
		String fbUser = v.getOrDefault("fb_user_id", "");
		if (fbUser.isEmpty() || v.getOrDefault("fb_access_token", "").isEmpty()) {
			return BackendServer.result("100");
		}
		for (JSONObject member : s.members) {
			if (fbUser.equals(member.optString("fb_user_id"))) {
				member.put("pushkey", v.getOrDefault("pushkey", "")).put("is_facebook", "1");
				String token = newToken(s, member);
				return memberBlock(s, member, host, null).put("token", token);
			}
		}
		return BackendServer.result("100");
	}

	static final String SMS_PREFIX = "Your DineLink login password is ";

	private static boolean validMobile(String mobile) {
		return mobile.matches("[0-9]{8}");
	}

	private static boolean validEmail(String email) {
		return email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	/** A new 6-digit code for the pending registration, sent by SMS; false over the daily limit. */
	private static boolean sendCode(BackendServer s, JSONObject pending) throws JSONException {
		String today = s.now().toLocalDate().format(BackendServer.DATE);
		int sent = today.equals(pending.optString("sms_day")) ? pending.optInt("sms_count") : 0;
		if (sent >= s.config.getInt("sms_daily_limit")) {
			return false;
		}
		String code = String.format("%06d", new java.security.SecureRandom().nextInt(1000000));
		pending.put("code", code).put("sms_day", today).put("sms_count", sent + 1)
				.put("code_expires", s.now().plusMinutes(s.config.getInt("sms_code_minutes")).format(BackendServer.DATETIME));
		s.sendSms(pending.getString("mobile"), SMS_PREFIX + code);
		return true;
	}

	static JSONObject doRegistration(BackendServer s, Map<String, String> v) throws JSONException {
		String name = v.getOrDefault("name", "").trim();
		String mobile = v.getOrDefault("mobile", "");
		String email = v.getOrDefault("email", "");
		if (name.isEmpty() || !validMobile(mobile) || (!email.isEmpty() && !validEmail(email))) {
			return BackendServer.result("500");
		}
		if (s.member(mobile) != null) {
			return BackendServer.result("100");
		}
		String invitation = v.getOrDefault("invitationCode", "");
		if (!invitation.isEmpty()) {
			boolean known = false;
			for (JSONObject member : s.members) {
				known |= invitation.equals(member.optString("mgm_invitation_code"));
			}
			if (!known) {
				return BackendServer.result("300");
			}
		}
		JSONObject pending = s.pending.get(mobile);
		if (pending == null) {
			pending = new JSONObject().put("mobile", mobile);
			s.pending.put(mobile, pending);
		}
		pending.put("name", name).put("email", email).put("pushkey", v.getOrDefault("pushkey", "")).put("invitation", invitation);
		return sendCode(s, pending) ? BackendServer.ok() : BackendServer.result("200");
	}

	static JSONObject requestResendSms(BackendServer s, Map<String, String> v) throws JSONException {
		String mobile = v.getOrDefault("loginid", "");
		if (!validMobile(mobile)) {
			return BackendServer.result("500");
		}
		if (s.member(mobile) != null) {
			return BackendServer.result("100");
		}
		JSONObject pending = s.pending.get(mobile);
		if (pending == null) {
			return BackendServer.result("201");
		}
		return sendCode(s, pending) ? BackendServer.ok() : BackendServer.result("200");
	}

	static JSONObject doActivation(BackendServer s, Map<String, String> v) throws JSONException {
		String mobile = v.getOrDefault("loginid", "");
		String password = v.getOrDefault("password", "");
		if (!validMobile(mobile) || password.length() < 6) {
			return BackendServer.result("500");
		}
		JSONObject pending = s.pending.get(mobile);
		if (pending == null || !pending.getString("code").equals(v.getOrDefault("vcode", ""))
				|| s.now().format(BackendServer.DATETIME).compareTo(pending.getString("code_expires")) > 0) {
			return BackendServer.result("100");
		}
		s.pending.remove(mobile);
		String id = s.nextId();
		JSONObject member = new JSONObject().put("mobile", mobile).put("password", password).put("name", pending.getString("name"))
				.put("email", pending.getString("email")).put("card_no", "FC" + String.format("%08d", Integer.parseInt(id)))
				.put("mgm_invitation_code", "INV" + id).put("pushkey", v.getOrDefault("pushkey", ""));
		seedMember(s, member);
		s.members.add(member);
		return BackendServer.ok().put("name", member.getString("name")).put("token", newToken(s, member));
	}

	static JSONObject forgotPassword(BackendServer s, Map<String, String> v) throws JSONException {
		JSONObject member = s.member(v.getOrDefault("mobile", ""));
		if (member == null) {
			return BackendServer.result("100");
		}
		if (member.optString("email").isEmpty()) {
			return BackendServer.result("200");
		}
		if (!member.getString("email").equalsIgnoreCase(v.getOrDefault("email", "").trim())) {
			return BackendServer.result("500");
		}
		String password = String.format("%06d", new java.security.SecureRandom().nextInt(1000000));
		member.put("password", password).put("temporary_password", true);
		s.sendMail(member.getString("email"), "Your temporary Food Chain password is " + password);
		return BackendServer.ok();
	}

	static JSONObject changePassword(BackendServer s, Map<String, String> v) throws JSONException {
		JSONObject member = s.member(v.getOrDefault("loginid", ""));
		if (member == null || !member.getString("password").equals(v.getOrDefault("password", ""))) {
			return BackendServer.result("100");
		}
		String newPassword = v.getOrDefault("newpassword", "");
		if (newPassword.length() < 6) {
			return BackendServer.result("500");
		}
		member.put("password", newPassword).put("temporary_password", false);
		return BackendServer.ok();
	}

	static JSONObject updateEmail(BackendServer s, Map<String, String> v) throws JSONException {
		JSONObject member = s.member(v.getOrDefault("loginid", ""));
		if (member == null || !member.getString("password").equals(v.getOrDefault("password", ""))) {
			return BackendServer.result("100");
		}
		String email = v.getOrDefault("email", "").trim();
		if (!validEmail(email)) {
			return BackendServer.result("500");
		}
		for (JSONObject other : s.members) {
			if (other != member && email.equalsIgnoreCase(other.optString("email"))) {
				return BackendServer.result("200");
			}
		}
		member.put("email", email);
		return BackendServer.ok();
	}

	static JSONObject getPointRecord(BackendServer s, Map<String, String> v) throws JSONException {
		JSONObject member = s.authorised(v);
		if (member == null) {
			return BackendServer.result("200");
		}
		List<JSONObject> records = BackendServer.list(member.getJSONArray("point_record"));
		records.sort((a, b) -> b.optString("create_dt").compareTo(a.optString("create_dt")));
		JSONArray list = new JSONArray();
		for (JSONObject record : records) {
			list.put(new JSONObject().put("name", s.shops.get(record.getString("restaurant_id")).getString("shop_name"))
					.put("point", String.valueOf(record.getInt("point"))).put("coupon_name", record.opt("coupon_name"))
					.put("create_dt", record.getString("create_dt")));
		}
		JSONObject reply = BackendServer.ok();
		return list.length() == 0 ? reply : reply.put("point_record", list);
	}

	// ------------------------------------------------------------------ coupons

	private static String today(BackendServer s) {
		return s.now().toLocalDate().format(BackendServer.DATE);
	}

	private static boolean valid(BackendServer s, JSONObject template) throws JSONException {
		String today = today(s);
		return template.getString("valid_date").compareTo(today) <= 0 && today.compareTo(template.getString("expire_date")) <= 0;
	}

	/** C: a template's public fields, with the held coupon's id when there is one. */
	static JSONObject couponJson(JSONObject template, JSONObject held) throws JSONException {
		JSONObject c = new JSONObject();
		for (String field : new String[] {"coupon_id", "restaurant_id", "title", "content", "terms_n_conds", "valid_date",
				"expire_date", "video", "image", "need_show_qrcode"}) {
			c.put(field, template.get(field));
		}
		return held == null ? c : c.put("user_coupon_id", held.getString("user_coupon_id"));
	}

	private static JSONObject held(JSONObject member, String key, String value) throws JSONException {
		for (JSONObject coupon : BackendServer.list(member.getJSONArray("coupons"))) {
			if (coupon.getString(key).equals(value)) {
				return coupon;
			}
		}
		return null;
	}

	/** Gives the member a coupon of the template, counted against its quota. */
	private static JSONObject issue(BackendServer s, JSONObject member, JSONObject template, String status) throws JSONException {
		JSONObject coupon = new JSONObject().put("user_coupon_id", s.nextId()).put("coupon_id", template.getString("coupon_id"))
				.put("status", status).put("create_dt", s.now().format(BackendServer.DATETIME));
		member.getJSONArray("coupons").put(coupon);
		template.put("issued", template.getInt("issued") + 1);
		return coupon;
	}

	/** Valid templates of a kind, nearest shop first, split at 1 km into nearby and location. */
	static JSONObject couponChain(BackendServer s, Map<String, String> v, String kind) throws JSONException {
		double[] position = BackendServer.position(v);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject template : s.templates.values()) {
			if (template.getString("kind").equals(kind) && valid(s, template)) {
				list.add(template);
			}
		}
		list.sort((a, b) -> Double.compare(s.shopDistance(s.shops.get(a.optString("restaurant_id")), position),
				s.shopDistance(s.shops.get(b.optString("restaurant_id")), position)));
		JSONArray nearby = new JSONArray();
		JSONArray other = new JSONArray();
		for (JSONObject template : list) {
			boolean near = s.shopDistance(s.shops.get(template.getString("restaurant_id")), position) < 1;
			(near ? nearby : other).put(couponJson(template, null));
		}
		return BackendServer.ok().put("nearby", nearby).put("location", other);
	}

	static JSONObject getDiscountById(BackendServer s, Map<String, String> v) throws JSONException {
		BackendServer.position(v);
		JSONArray list = new JSONArray();
		for (JSONObject template : s.templates.values()) {
			if (template.getString("kind").equals("discount") && valid(s, template)
					&& template.getString("restaurant_id").equals(v.getOrDefault("restaurant_id", ""))) {
				list.put(couponJson(template, null));
			}
		}
		return BackendServer.ok().put("coupon", list);
	}

	static JSONObject downloadCoupon(BackendServer s, Map<String, String> v) throws JSONException {
		JSONObject member = s.authorised(v);
		if (member == null) {
			return BackendServer.result("200");
		}
		JSONObject template = s.templates.get(v.getOrDefault("coupon_id", ""));
		if (template == null || !valid(s, template) || !(template.getString("kind").equals("discount") || template.getString("kind").equals("redemption"))) {
			return BackendServer.result("100");
		}
		if (template.getInt("issued") >= template.getInt("quota")) {
			return BackendServer.result("101");
		}
		if (held(member, "coupon_id", template.getString("coupon_id")) != null) {
			return BackendServer.result("102");
		}
		return BackendServer.ok().put("coupon", couponJson(template, issue(s, member, template, "owned")));
	}

	static JSONObject getMyCoupon(BackendServer s, Map<String, String> v) throws JSONException {
		JSONObject member = s.authorised(v);
		double[] position = BackendServer.position(v);
		if (member == null) {
			return BackendServer.result("200");
		}
		JSONArray nearby = new JSONArray();
		JSONArray other = new JSONArray();
		for (JSONObject coupon : BackendServer.list(member.getJSONArray("coupons"))) {
			JSONObject template = s.templates.get(coupon.getString("coupon_id"));
			if (coupon.getString("status").equals("owned") && today(s).compareTo(template.getString("expire_date")) <= 0) {
				boolean near = s.shopDistance(s.shops.get(template.getString("restaurant_id")), position) < 1;
				(near ? nearby : other).put(couponJson(template, coupon));
			}
		}
		return BackendServer.ok().put("coupon", nearby).put("coupon_other", other);
	}

	static JSONObject useCoupon(BackendServer s, Map<String, String> v) throws JSONException {
		JSONObject member = s.authorised(v);
		if (member == null) {
			return BackendServer.result("200");
		}
		JSONObject coupon = held(member, "user_coupon_id", v.getOrDefault("user_coupon_id", ""));
		if (coupon == null || coupon.getString("status").equals("won")) {
			return BackendServer.result("100");
		}
		if (coupon.getString("status").equals("used")) {
			return BackendServer.result("101");
		}
		if (today(s).compareTo(s.templates.get(coupon.getString("coupon_id")).getString("expire_date")) > 0) {
			return BackendServer.result("102");
		}
		String refNo = "R" + s.nextId();
		coupon.put("status", "used").put("used_dt", s.now().format(BackendServer.DATETIME)).put("ref_no", refNo);
		return BackendServer.ok().put("ref_no", refNo).put("qrcode", "FOODCHAIN-USED-" + coupon.getString("user_coupon_id") + "-" + refNo);
	}

	static JSONObject getDiscountByQRcode(BackendServer s, Map<String, String> v) throws JSONException {
		JSONObject member = s.authorised(v);
		if (member == null) {
			return BackendServer.result("500");
		}
		double[] position = BackendServer.position(v);
		JSONObject template = null;
		for (JSONObject candidate : s.templates.values()) {
			if (candidate.optString("qr_text").equals(v.getOrDefault("qrcode", "")) && !v.getOrDefault("qrcode", "").isEmpty() && valid(s, candidate)) {
				template = candidate;
			}
		}
		if (template == null) {
			return BackendServer.result("201");
		}
		if (s.shopDistance(s.shops.get(template.getString("restaurant_id")), position) > s.config.getDouble("qr_max_km")) {
			return BackendServer.result("202");
		}
		if (template.getInt("issued") >= template.getInt("quota")) {
			return BackendServer.result("101");
		}
		if (held(member, "coupon_id", template.getString("coupon_id")) != null) {
			return BackendServer.result("102");
		}
		return BackendServer.ok().put("coupon", couponJson(template, issue(s, member, template, "owned")));
	}

	/** The shop's valid lucky-draw template with quota left, or null. */
	private static JSONObject luckyDrawTemplate(BackendServer s, String restaurantId) throws JSONException {
		for (JSONObject template : s.templates.values()) {
			if (template.getString("kind").equals("luckydraw") && template.getString("restaurant_id").equals(restaurantId)
					&& valid(s, template) && template.getInt("issued") < template.getInt("quota")) {
				return template;
			}
		}
		return null;
	}

	/** A draw window is one day: whether the member already drew from the template today. */
	private static boolean drewToday(BackendServer s, JSONObject member, JSONObject template) throws JSONException {
		for (JSONObject coupon : BackendServer.list(member.getJSONArray("coupons"))) {
			if (coupon.getString("coupon_id").equals(template.getString("coupon_id")) && coupon.getString("create_dt").startsWith(today(s))) {
				return true;
			}
		}
		return false;
	}

	static JSONObject getLuckyDrawStatus(BackendServer s, Map<String, String> v) throws JSONException {
		JSONObject member = s.authorised(v);
		if (member == null) {
			return BackendServer.result("103");
		}
		JSONObject template = luckyDrawTemplate(s, v.getOrDefault("restaurant_id", ""));
		if (template == null) {
			return BackendServer.result("101");
		}
		if (drewToday(s, member, template)) {
			return BackendServer.result("102").put("next_section", "Next draw " + s.now().toLocalDate().plusDays(1).format(BackendServer.DATE));
		}
		return BackendServer.ok();
	}

	static JSONObject getLuckyDrawCoupon(BackendServer s, Map<String, String> v, String host) throws JSONException {
		JSONObject member = s.authorised(v);
		if (member == null) {
			return BackendServer.result("200");
		}
		JSONObject template = luckyDrawTemplate(s, v.getOrDefault("restaurant_id", ""));
		if (template == null || drewToday(s, member, template)) {
			return BackendServer.result("101");
		}
		JSONObject coupon = couponJson(template, issue(s, member, template, "won"));
		return BackendServer.ok().put("coupon", coupon.put("image", host + "/couponImage/" + template.getString("image")));
	}

	static JSONObject downloadLuckyDrawCoupon(BackendServer s, Map<String, String> v) throws JSONException {
		JSONObject member = s.authorised(v);
		if (member == null) {
			return BackendServer.result("200");
		}
		JSONObject coupon = held(member, "user_coupon_id", v.getOrDefault("user_coupon_id", ""));
		if (coupon == null || !s.templates.get(coupon.getString("coupon_id")).getString("kind").equals("luckydraw")) {
			return BackendServer.result("100");
		}
		if (coupon.getString("status").equals("won")) {
			coupon.put("status", "owned");
		}
		return BackendServer.ok();
	}

	// ------------------------------------------------------------------ point offers

	private static boolean current(BackendServer s, JSONObject item) throws JSONException {
		String now = s.now().format(BackendServer.DATETIME);
		return item.getString("effective_start_dt").compareTo(now) <= 0 && now.compareTo(item.getString("effective_end_dt")) <= 0;
	}

	/** P: an offer's fields, with its shop's when a position is given (distance in metres). */
	static JSONObject itemJson(BackendServer s, JSONObject item, double[] position) throws JSONException {
		JSONObject p = new JSONObject();
		for (String field : new String[] {"earn_point_redemption_id", "title", "content", "terms_n_conds", "image",
				"effective_start_dt", "effective_end_dt"}) {
			p.put(field, item.getString(field));
		}
		p.put("point_need", String.valueOf(item.getInt("point_need")));
		if (position != null) {
			JSONObject shop = s.shops.get(item.getString("restaurant_id"));
			p.put("restaurant_id", item.getString("restaurant_id")).put("shop_name", shop.getString("shop_name"))
					.put("shop_name_eng", shop.getString("shop_name_eng")).put("distance", Math.round(s.shopDistance(shop, position) * 1000));
		}
		return p;
	}

	static JSONObject getEarnPointRedemption(BackendServer s, Map<String, String> v) throws JSONException {
		JSONObject shop = s.shops.get(v.getOrDefault("restaurant_id", ""));
		if (shop == null) {
			return BackendServer.result("500");
		}
		if (s.authorised(v) == null) {
			return BackendServer.result("200");
		}
		JSONArray items = new JSONArray();
		for (JSONObject item : s.pointItems) {
			if (item.getString("restaurant_id").equals(shop.getString("restaurant_id")) && current(s, item)) {
				items.put(itemJson(s, item, null));
			}
		}
		if (shop.optInt("can_earn_point") != 1 || items.length() == 0) {
			return BackendServer.result("100");
		}
		return BackendServer.ok().put("earn_point_restaurant", new JSONObject().put("terms", shop.optString("earn_point_terms")))
				.put("earn_point_redemption", items);
	}

	static JSONObject getEarnPointRedemptionCenter(BackendServer s, Map<String, String> v) throws JSONException {
		double[] position = BackendServer.position(v);
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject item : s.pointItems) {
			if (current(s, item)) {
				items.add(itemJson(s, item, position));
			}
		}
		items.sort((a, b) -> Long.compare(a.optLong("distance"), b.optLong("distance")));
		return BackendServer.ok().put("earn_point_redemption", new JSONArray(items));
	}

	static JSONObject memberRedeemCoupon(BackendServer s, Map<String, String> v) throws JSONException {
		JSONObject member = s.authorised(v);
		if (member == null) {
			return BackendServer.result("200");
		}
		JSONObject item = null;
		for (JSONObject candidate : s.pointItems) {
			if (candidate.getString("earn_point_redemption_id").equals(v.getOrDefault("earn_point_redemption_id", ""))) {
				item = candidate;
			}
		}
		if (item == null || !current(s, item)) {
			return BackendServer.result("100");
		}
		if (balance(member) < item.getInt("point_need")) {
			return BackendServer.result("101");
		}
		JSONObject template = s.templates.get(item.getString("coupon_id"));
		if (template.getInt("issued") >= template.getInt("quota") || held(member, "coupon_id", template.getString("coupon_id")) != null) {
			return BackendServer.result("102");
		}
		member.getJSONArray("point_record").put(new JSONObject().put("restaurant_id", item.getString("restaurant_id"))
				.put("point", -item.getInt("point_need")).put("coupon_name", item.getString("title"))
				.put("create_dt", s.now().format(BackendServer.DATETIME)));
		JSONObject coupon = issue(s, member, template, "owned");
		return BackendServer.ok().put("coupon", couponJson(template, coupon)).put("point", String.valueOf(balance(member)));
	}

	// ------------------------------------------------------------------ queue tickets

	/** The leading integer of a party-size text such as "3 persons", or -1. */
	static int leadingInt(String text) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("^\\s*(\\d+)").matcher(text);
		return m.find() ? Integer.parseInt(m.group(1)) : -1;
	}

	private static int maxReserve(JSONObject shop) throws JSONException {
		if (shop.has("max_reserve")) {
			return shop.getInt("max_reserve");
		}
		int max = 0;
		for (JSONObject section : BackendServer.list(shop.getJSONArray("sections"))) {
			max = Math.max(max, section.getInt("section_end"));
		}
		return max;
	}

	/**
	 * Brings the shop's queue up to now: counters start again each day, and each section calls one
	 * more ticket per call_interval_sec, up to the last issued.
	 */
	static void advanceQueue(BackendServer s, JSONObject shop) throws JSONException {
		long now = s.now().atZone(s.zone).toEpochSecond();
		String today = today(s);
		long interval = shop.getLong("call_interval_sec");
		for (JSONObject section : BackendServer.list(shop.getJSONArray("sections"))) {
			if (!today.equals(section.optString("day", today))) {
				section.put("issued", 0).put("called", 0);
			}
			section.put("day", today);
			long clock = section.optLong("clock", now);
			long steps = (now - clock) / interval;
			int called = (int) Math.min(section.getInt("issued"), section.getInt("called") + steps);
			section.put("called", called).put("clock", called >= section.getInt("issued") ? now : clock + steps * interval);
		}
	}

	private static boolean queueOpen(BackendServer s, JSONObject shop) throws JSONException {
		String time = s.now().format(java.time.format.DateTimeFormatter.ofPattern("HH:mm"));
		return shop.optInt("can_remote_ticket") == 1 && shop.getString("queue_open").compareTo(time) <= 0
				&& time.compareTo(shop.getString("queue_close")) <= 0;
	}

	private static String ticketNumber(JSONObject section, int number) throws JSONException {
		return section.getString("section_name") + String.format("%03d", number);
	}

	/** The section's fields and counters as ticket_status and T carry them. */
	private static JSONObject sectionJson(JSONObject section) throws JSONException {
		int issued = section.getInt("issued");
		int called = section.getInt("called");
		return new JSONObject().put("section_name", section.getString("section_name"))
				.put("section_start", String.valueOf(section.getInt("section_start"))).put("section_end", String.valueOf(section.getInt("section_end")))
				.put("range_name", section.getInt("section_start") + "-" + section.getInt("section_end"))
				.put("last_ticket", issued > 0 ? ticketNumber(section, issued) : "")
				.put("current_checkin_ticket", called > 0 ? ticketNumber(section, called) : "")
				.put("next_ticket", called < issued ? ticketNumber(section, called + 1) : JSONObject.NULL);
	}

	private static JSONObject shopDetail(JSONObject shop) throws JSONException {
		return new JSONObject().put("restaurant_id", shop.getString("restaurant_id")).put("shop_name", shop.getString("shop_name"))
				.put("shop_contact", shop.getString("shop_contact"));
	}

	private static JSONObject section(JSONObject shop, String name) throws JSONException {
		for (JSONObject section : BackendServer.list(shop.getJSONArray("sections"))) {
			if (section.getString("section_name").equals(name)) {
				return section;
			}
		}
		return null;
	}

	/** T: a stored ticket with its section's counters now. */
	static JSONObject ticketJson(BackendServer s, JSONObject ticket) throws JSONException {
		JSONObject shop = s.shops.get(ticket.getString("restaurant_id"));
		JSONObject t = sectionJson(section(shop, ticket.getString("section_name")));
		for (String field : new String[] {"remote_ticket_user_id", "get_ticket_dt", "no_of_ppl", "contact", "contact_person", "ticket"}) {
			t.put(field, ticket.getString(field));
		}
		return t.put("server_dt", s.now().format(BackendServer.DATETIME)).put("shop_detail", shopDetail(shop));
	}

	private static boolean waiting(BackendServer s, JSONObject ticket) throws JSONException {
		JSONObject section = section(s.shops.get(ticket.getString("restaurant_id")), ticket.getString("section_name"));
		return ticket.getString("status").equals("waiting") && ticket.getString("get_ticket_dt").startsWith(today(s))
				&& section.getInt("called") < ticket.getInt("number");
	}

	static JSONObject checkRemoteAvailable(BackendServer s, Map<String, String> v) throws JSONException {
		JSONObject member = s.authorised(v);
		JSONObject shop = s.shops.get(v.getOrDefault("restaurant_id", ""));
		if (shop == null || !queueOpen(s, shop)) {
			return BackendServer.result("100");
		}
		if (member == null) {
			return BackendServer.result("200");
		}
		advanceQueue(s, shop);
		JSONArray status = new JSONArray();
		for (JSONObject section : BackendServer.list(shop.getJSONArray("sections"))) {
			status.put(sectionJson(section).put("need_contact", shop.getString("need_contact")).put("max_reserve", String.valueOf(maxReserve(shop))));
		}
		boolean holding = false;
		for (JSONObject ticket : BackendServer.list(member.getJSONArray("tickets"))) {
			holding |= ticket.getString("restaurant_id").equals(shop.getString("restaurant_id")) && waiting(s, ticket);
		}
		JSONArray keys = new JSONArray();
		for (int people : new int[] {2, 4, 6}) {
			keys.put(Math.min(people, maxReserve(shop)) + " persons");
		}
		return BackendServer.result(holding ? "202" : "0").put("ticket_status", status).put("quick_key", keys);
	}

	static JSONObject getRemoteTicket(BackendServer s, Map<String, String> v) throws JSONException {
		JSONObject member = s.authorised(v);
		JSONObject shop = s.shops.get(v.getOrDefault("restaurant_id", ""));
		if (shop == null || !queueOpen(s, shop)) {
			return BackendServer.result("100");
		}
		if (member == null) {
			return BackendServer.result("200");
		}
		int people = leadingInt(v.getOrDefault("no_of_ppl", ""));
		if (people < 1) {
			return BackendServer.result("201");
		}
		if (people > maxReserve(shop)) {
			return BackendServer.result("202");
		}
		advanceQueue(s, shop);
		JSONObject section = null;
		for (JSONObject candidate : BackendServer.list(shop.getJSONArray("sections"))) {
			if (candidate.getInt("section_start") <= people && people <= candidate.getInt("section_end")) {
				section = candidate;
			}
		}
		if (section == null) {
			return BackendServer.result("100");
		}
		for (JSONObject ticket : BackendServer.list(member.getJSONArray("tickets"))) {
			if (ticket.getString("restaurant_id").equals(shop.getString("restaurant_id")) && waiting(s, ticket)) {
				ticket.put("status", "given up");
			}
		}
		if (section.getInt("called") >= section.getInt("issued")) {
			section.put("clock", s.now().atZone(s.zone).toEpochSecond());
		}
		int number = section.getInt("issued") + 1;
		section.put("issued", number);
		JSONObject ticket = new JSONObject().put("remote_ticket_user_id", s.nextId()).put("restaurant_id", shop.getString("restaurant_id"))
				.put("section_name", section.getString("section_name")).put("number", number).put("ticket", ticketNumber(section, number))
				.put("no_of_ppl", String.valueOf(people)).put("contact", v.getOrDefault("contact", ""))
				.put("contact_person", v.getOrDefault("contact_person", "")).put("get_ticket_dt", s.now().format(BackendServer.DATETIME))
				.put("status", "waiting");
		member.getJSONArray("tickets").put(ticket);
		return BackendServer.ok().put("remote_ticket", ticketJson(s, ticket));
	}

	static JSONObject updateUserTicket(BackendServer s, Map<String, String> v) throws JSONException {
		JSONObject member = s.authorised(v);
		if (member == null) {
			return BackendServer.result("200");
		}
		List<JSONObject> tickets = new ArrayList<JSONObject>();
		for (JSONObject ticket : BackendServer.list(member.getJSONArray("tickets"))) {
			advanceQueue(s, s.shops.get(ticket.getString("restaurant_id")));
			if (!ticket.getString("status").equals("given up") && ticket.getString("get_ticket_dt").startsWith(today(s))) {
				tickets.add(ticket);
			}
		}
		JSONArray userTickets = new JSONArray();
		for (int i = tickets.size() - 1; i >= 0; i--) {
			userTickets.put(ticketJson(s, tickets.get(i)));
		}
		return BackendServer.ok().put("user_ticket", userTickets).put("reservation_record", reservations(s, member));
	}

	// ------------------------------------------------------------------ reservations

	/** Decides pending reservations whose reply is due: accepted while the hour has room, else rejected. */
	private static void decideReservations(BackendServer s) throws JSONException {
		String now = s.now().format(BackendServer.DATETIME);
		for (JSONObject member : s.members) {
			for (JSONObject r : BackendServer.list(member.getJSONArray("reservations"))) {
				JSONObject shop = s.shops.get(r.getString("restaurant_id"));
				String due = LocalDateTime.parse(r.getString("submit_dt"), BackendServer.DATETIME)
						.plusSeconds(shop.optInt("reply_delay_sec")).format(BackendServer.DATETIME);
				if (r.getString("reservation_status").equals("1") && due.compareTo(now) <= 0) {
					int taken = 0;
					for (JSONObject other : s.members) {
						for (JSONObject o : BackendServer.list(other.getJSONArray("reservations"))) {
							if (o.getString("reservation_status").equals("2") && o.getString("restaurant_id").equals(r.getString("restaurant_id"))
									&& o.getString("booking_date").equals(r.getString("booking_date"))
									&& o.getString("booking_time").substring(0, 2).equals(r.getString("booking_time").substring(0, 2))) {
								taken += o.getInt("no_of_ppl");
							}
						}
					}
					boolean room = taken + r.getInt("no_of_ppl") <= shop.getInt("reservation_capacity");
					r.put("reservation_status", room ? "2" : "3").put(room ? "accept_dt" : "reject_dt", now);
				}
			}
		}
	}

	/** R: a stored reservation with its shop. */
	static JSONObject reservationJson(BackendServer s, JSONObject r) throws JSONException {
		JSONObject json = new JSONObject();
		for (String field : new String[] {"reservation_user_record_id", "restaurant_id", "no_of_ppl", "contact", "contact_person",
				"booking_date", "booking_time", "submit_dt", "reservation_status"}) {
			json.put(field, r.get(field));
		}
		return json.put("accept_dt", r.opt("accept_dt") == null ? JSONObject.NULL : r.get("accept_dt"))
				.put("reject_dt", r.opt("reject_dt") == null ? JSONObject.NULL : r.get("reject_dt"))
				.put("server_dt", s.now().format(BackendServer.DATETIME)).put("shop_detail", shopDetail(s.shops.get(r.getString("restaurant_id"))));
	}

	private static JSONArray reservations(BackendServer s, JSONObject member) throws JSONException {
		decideReservations(s);
		List<JSONObject> list = BackendServer.list(member.getJSONArray("reservations"));
		list.sort((a, b) -> b.optString("submit_dt").compareTo(a.optString("submit_dt")));
		JSONArray array = new JSONArray();
		for (JSONObject r : list) {
			array.put(reservationJson(s, r));
		}
		return array;
	}

	static JSONObject checkReservationAvailable(BackendServer s, Map<String, String> v) throws JSONException {
		JSONObject shop = s.shops.get(v.getOrDefault("restaurant_id", ""));
		if (shop == null || shop.optInt("can_reservation") != 1) {
			return BackendServer.result("100");
		}
		if (s.authorised(v) == null) {
			return BackendServer.result("200");
		}
		return BackendServer.ok().put("reservation_status", new JSONObject().put("max_reserve", String.valueOf(shop.getInt("max_reserve")))
				.put("start_time", shop.getString("start_time")).put("end_time", shop.getString("end_time"))
				.put("day_prior", String.valueOf(shop.getInt("day_prior"))).put("restaurant_id", shop.getString("restaurant_id")));
	}

	static JSONObject doReservation(BackendServer s, Map<String, String> v) throws JSONException {
		JSONObject shop = s.shops.get(v.getOrDefault("restaurant_id", ""));
		if (shop == null || shop.optInt("can_reservation") != 1) {
			return BackendServer.result("100");
		}
		JSONObject member = s.authorised(v);
		if (member == null) {
			return BackendServer.result("200");
		}
		int people = leadingInt(v.getOrDefault("no_of_ppl", ""));
		if (people < 1) {
			return BackendServer.result("201");
		}
		if (people > shop.getInt("max_reserve")) {
			return BackendServer.result("202");
		}
		LocalDate date;
		String time;
		try {
			date = LocalDate.parse(v.getOrDefault("booking_date", ""), java.time.format.DateTimeFormatter.ofPattern("yyyy-M-d"));
			String[] parts = v.getOrDefault("booking_time", "").split(":");
			time = String.format("%02d:%02d", Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
		} catch (RuntimeException e) {
			return BackendServer.result("100");
		}
		LocalDate today = s.now().toLocalDate();
		String name = v.getOrDefault("contact_person", "").trim();
		if (date.isBefore(today) || date.isAfter(today.plusDays(shop.getInt("day_prior"))) || time.compareTo(shop.getString("start_time")) < 0
				|| time.compareTo(shop.getString("end_time")) > 0 || !validMobile(v.getOrDefault("contact", "")) || name.isEmpty()) {
			return BackendServer.result("100");
		}
		JSONObject r = new JSONObject().put("reservation_user_record_id", s.nextId()).put("restaurant_id", shop.getString("restaurant_id"))
				.put("no_of_ppl", String.valueOf(people)).put("contact", v.get("contact")).put("contact_person", name)
				.put("booking_date", date.format(BackendServer.DATE)).put("booking_time", time)
				.put("submit_dt", s.now().format(BackendServer.DATETIME)).put("reservation_status", "1");
		member.getJSONArray("reservations").put(r);
		return BackendServer.ok().put("reservation", reservationJson(s, r));
	}

	// ------------------------------------------------------------------ takeaway

	private static JSONObject menuItem(JSONObject shop, String id) throws JSONException {
		for (String list : new String[] {"foods", "drinks"}) {
			for (JSONObject item : BackendServer.list(shop.optJSONArray(list))) {
				if (item.getString("takeaway_food_id").equals(id)) {
					return item;
				}
			}
		}
		return null;
	}

	static JSONObject getTakeawayItem(BackendServer s, Map<String, String> v) throws JSONException {
		JSONObject shop = s.shops.get(v.getOrDefault("restaurant_id", ""));
		if (shop == null || shop.optInt("can_takeaway") != 1 || shop.optJSONArray("foods") == null) {
			return BackendServer.result("100");
		}
		return BackendServer.ok().put("takeaway_food", shop.getJSONArray("foods")).put("takeaway_drink", shop.getJSONArray("drinks"))
				.put("remark", shop.getString("remark")).put("takeaway_method", shop.getString("takeaway_method"));
	}

	/** O: a stored order, its text made from the shop's item prices. */
	static JSONObject orderJson(BackendServer s, JSONObject order) throws JSONException {
		JSONObject shop = s.shops.get(order.getString("restaurant_id"));
		StringBuilder content = new StringBuilder();
		int total = 0;
		for (JSONObject line : BackendServer.list(order.getJSONArray("orderlist"))) {
			JSONObject item = menuItem(shop, line.getString("takeaway_food_id"));
			int subtotal = item.getInt("price") * line.getInt("qty");
			total += subtotal;
			content.append(item.getString("name")).append(" x").append(line.getInt("qty")).append("  $").append(subtotal).append("\n");
		}
		content.append("Total: $").append(total).append("\nContact: ").append(order.getString("contact_person"))
				.append("\nPhone: ").append(order.getString("contact_number")).append("\nAddress: ").append(order.getString("contact_address"));
		return new JSONObject().put("takeaway_order_id", order.getString("takeaway_order_id"))
				.put("title", "Order " + order.getString("takeaway_order_id")).put("content", content.toString())
				.put("create_dt", order.getString("create_dt")).put("shop_name", shop.getString("shop_name"))
				.put("shop_contact", shop.getString("shop_contact"));
	}

	private static JSONArray orders(BackendServer s, JSONObject member) throws JSONException {
		List<JSONObject> list = BackendServer.list(member.getJSONArray("orders"));
		list.sort((a, b) -> b.optString("create_dt").compareTo(a.optString("create_dt")));
		JSONArray array = new JSONArray();
		for (JSONObject order : list) {
			array.put(orderJson(s, order));
		}
		return array;
	}

	static JSONObject makeTakeAwayOrder(BackendServer s, Map<String, String> v) throws JSONException {
		JSONObject member = s.authorised(v);
		if (member == null) {
			return BackendServer.result("200");
		}
		JSONObject shop = s.shops.get(v.getOrDefault("restaurant_id", ""));
		JSONArray lines;
		try {
			lines = new JSONArray(v.getOrDefault("orderlist", ""));
		} catch (JSONException e) {
			return BackendServer.result("500");
		}
		String number = v.getOrDefault("contact_number", "");
		if (shop == null || shop.optInt("can_takeaway") != 1 || lines.length() == 0 || !number.matches("[0-9]{8,}")
				|| v.getOrDefault("contact_person", "").trim().isEmpty() || v.getOrDefault("contact_address", "").trim().isEmpty()) {
			return BackendServer.result("500");
		}
		JSONArray stored = new JSONArray();
		for (JSONObject line : BackendServer.list(lines)) {
			int qty = line.optInt("qty", 0);
			if (qty < 1 || qty > 20) {
				return BackendServer.result("500");
			}
			if (menuItem(shop, line.optString("takeaway_food_id")) == null) {
				return BackendServer.result("101");
			}
			stored.put(new JSONObject().put("takeaway_food_id", line.getString("takeaway_food_id")).put("qty", qty));
		}
		JSONObject order = new JSONObject().put("takeaway_order_id", s.nextId()).put("restaurant_id", shop.getString("restaurant_id"))
				.put("contact_person", v.get("contact_person").trim()).put("contact_number", number)
				.put("contact_address", v.get("contact_address").trim()).put("create_dt", s.now().format(BackendServer.DATETIME))
				.put("orderlist", stored);
		member.getJSONArray("orders").put(order);
		return BackendServer.ok().put("orderlist", orders(s, member));
	}

	static JSONObject getTakeawayRecord(BackendServer s, Map<String, String> v) throws JSONException {
		JSONObject member = s.authorised(v);
		return member == null ? BackendServer.result("200") : BackendServer.ok().put("orderlist", orders(s, member));
	}

	// ------------------------------------------------------------------ single records, news, ratings

	static JSONObject getSingleNews(BackendServer s, Map<String, String> v) throws JSONException {
		String type = v.getOrDefault("type", "");
		String id = v.getOrDefault("message_id", "");
		if (type.equals("news")) {
			for (JSONObject item : s.news) {
				if (item.getString("id").equals(id)) {
					return BackendServer.ok().put("news", newsJson(item));
				}
			}
			return BackendServer.result("100");
		}
		JSONObject member = s.authorised(v);
		if (member == null) {
			return BackendServer.result("200");
		}
		String[][] kinds = {{"reservation", "reservations", "reservation_user_record_id"}, {"remoteticket", "tickets", "remote_ticket_user_id"},
				{"takeaway", "orders", "takeaway_order_id"}, {"coupon", "coupons", "user_coupon_id"}};
		for (String[] kind : kinds) {
			if (kind[0].equals(type)) {
				if (type.equals("reservation")) {
					decideReservations(s);
				}
				for (JSONObject record : BackendServer.list(member.getJSONArray(kind[1]))) {
					if (record.getString(kind[2]).equals(id)) {
						JSONObject json = type.equals("reservation") ? reservationJson(s, record) : type.equals("remoteticket") ? ticketJson(s, record)
								: type.equals("takeaway") ? orderJson(s, record) : couponJson(s.templates.get(record.getString("coupon_id")), record);
						return BackendServer.ok().put(type, json);
					}
				}
			}
		}
		return BackendServer.result("100");
	}

	static JSONObject getNews(BackendServer s) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>(s.news);
		list.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
		JSONArray array = new JSONArray();
		for (JSONObject item : list) {
			array.put(newsJson(item));
		}
		return BackendServer.ok().put("news", array);
	}

	static JSONObject getRatingRecord(BackendServer s, Map<String, String> v) throws JSONException {
		JSONObject member = s.authorised(v);
		if (member == null) {
			return BackendServer.result("200");
		}
		List<JSONObject> list = BackendServer.list(member.getJSONArray("purchases"));
		list.sort((a, b) -> b.optString("create_dt").compareTo(a.optString("create_dt")));
		JSONArray array = new JSONArray();
		for (JSONObject purchase : list) {
			array.put(new JSONObject().put("membership_rating_record_id", purchase.getString("id"))
					.put("name", s.shops.get(purchase.getString("restaurant_id")).getString("shop_name"))
					.put("rating_dt", purchase.isNull("rating_dt") ? JSONObject.NULL : purchase.get("rating_dt"))
					.put("create_dt", purchase.getString("create_dt"))
					.put("rating", purchase.isNull("rating") ? JSONObject.NULL : purchase.get("rating"))
					.put("point", String.valueOf(purchase.getInt("point"))));
		}
		return BackendServer.ok().put("rating", array);
	}

	static JSONObject doRating(BackendServer s, Map<String, String> v) throws JSONException {
		JSONObject member = s.authorised(v);
		if (member == null) {
			return BackendServer.result("200");
		}
		int rating = leadingInt(v.getOrDefault("rating", ""));
		if (rating < 1 || rating > 5 || !v.getOrDefault("rating", "").trim().matches("\\d+")) {
			return BackendServer.result("500");
		}
		for (JSONObject purchase : BackendServer.list(member.getJSONArray("purchases"))) {
			if (purchase.getString("id").equals(v.getOrDefault("membership_rating_record_id", ""))) {
				if (!purchase.isNull("rating")) {
					return BackendServer.result("101");
				}
				purchase.put("rating", String.valueOf(rating)).put("rating_dt", s.now().format(BackendServer.DATETIME));
				return BackendServer.ok();
			}
		}
		return BackendServer.result("100");
	}
}
