// Stands in for the salon's web service: loyalty punch cards, the scratch-off lottery, referrals and reviews.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class Rewards {

	/** The lottery's draws; real randomness unless a test seeds it. */
	private static Random draw = new Random();

	/** Makes the following lottery draws repeatable (a test's own call). */
	public static synchronized void seedLottery(long seed) {
		draw = new Random(seed);
	}

	static final String STAMP = "MMM dd, yyyy hh:mm a", DAY = "MMM dd, yyyy";

	static String date(String pattern, int daysFromNow) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, daysFromNow);
		return new SimpleDateFormat(pattern, Locale.ENGLISH).format(c.getTime());
	}

	static String today() {
		return date("yyyy-MM-dd", 0);
	}

	static String f(Map<String, String> form, String k) {
		return form.containsKey(k) && form.get(k) != null ? form.get(k).trim() : "";
	}

	private static final Set<Integer> loaded = new HashSet<Integer>();

	/** Copies the location's seed members, referrers, referrals and rewards into the records once. */
	static void load(SalonServer s, int id) {
		synchronized (loaded) {
			JsonObject salon = s.salon(id);
			if (salon == null || !loaded.add(id)) return;
			for (JsonElement e : SalonServer.array(salon.getAsJsonObject("loyalty"), "members")) {
				Map<String, String> m = row(e.getAsJsonObject());
				m.put("last_punch", date("yyyy-MM-dd", -Integer.parseInt(m.remove("last_punch_days_ago"))));
				s.record("loyalty_members", id, m);
			}
			JsonObject ref = salon.getAsJsonObject("referral");
			for (JsonElement e : SalonServer.array(ref, "referrers")) s.record("referrers", id, row(e.getAsJsonObject()));
			for (String kind : new String[] { "referrals", "rewards" })
				for (JsonElement e : SalonServer.array(ref, kind)) {
					Map<String, String> m = row(e.getAsJsonObject());
					int ago = Integer.parseInt(m.remove("days_ago"));
					m.put("added", date(STAMP, -ago));
					m.put("expiry", date(DAY, ref.get("expiry_days").getAsInt() - ago));
					s.record("referral_" + kind, id, m);
				}
		}
	}

	static Map<String, String> row(JsonObject o) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (String k : o.keySet()) m.put(k, SalonServer.str(o, k));
		return m;
	}

	static List<Map<String, String>> where(SalonServer s, String kind, int id, String field, String value) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : s.list(kind, id).toArray(new Map[0])) if (value.equalsIgnoreCase(r.get(field))) out.add(r);
		return out;
	}

	static String code(String prefix, int id) {
		return prefix + id + "-" + (1000 + new Random().nextInt(9000));
	}

	public static void register(final SalonServer s) {
		lottery(s);
		loyalty(s);
		referrals(s);
		reviews(s);
	}

	// ---------------------------------------------------------------- scratch-off lottery

	static void lottery(final SalonServer s) {
		// POST unique_device_id: may this device play today?
		s.on("url_lottery_trail", (id, more, q, form) -> {
			JsonObject salon = s.salon(id);
			if (salon == null) return null;
			String refusal = refusal(s, id, salon, f(form, "unique_device_id"));
			return refusal != null ? SalonServer.json("status", false, "message", refusal) : SalonServer.json("status", true);
		});

		// POST unique_device_id: one draw a day from the location's odds and prizes in stock.
		s.on("url_lottery_check", (id, more, q, form) -> {
			JsonObject salon = s.salon(id);
			if (salon == null) return null;
			String device = f(form, "unique_device_id");
			JsonObject lot = salon.getAsJsonObject("lottery");
			Map<String, String> play = new LinkedHashMap<String, String>();
			synchronized (s.list("lottery_plays", id)) {
				String refusal = refusal(s, id, salon, device);
				if (refusal != null) return SalonServer.json("status", false, "message", refusal);
				String gift = null;
				synchronized (Rewards.class) {
					if (draw.nextInt(lot.get("one_in").getAsInt()) == 0) {
						List<String> left = new ArrayList<String>();
						for (JsonElement e : SalonServer.array(lot, "prizes")) {
							String g = SalonServer.str(e.getAsJsonObject(), "gift");
							int stock = e.getAsJsonObject().get("stock").getAsInt() - where(s, "lottery_plays", id, "gift", g).size();
							for (int i = 0; i < stock; i++) left.add(g);
						}
						if (!left.isEmpty()) gift = left.get(draw.nextInt(left.size()));
					}
				}
				play.put("device", device);
				play.put("day", today());
				play.put("gift", gift == null ? "" : gift);
				play.put("random_number", gift == null ? "" : "" + (s.nextId() * 1000 + new Random().nextInt(1000)));
				play.put("claimed", "0");
				s.record("lottery_plays", id, play);
			}
			if (play.get("gift").isEmpty()) return SalonServer.json("status", false, "message", "Sorry, no prize this time. Try again tomorrow!");
			return SalonServer.json("status", true, "random_number", play.get("random_number"), "gift", play.get("gift"));
		});

		// POST name, email, random_number: the bare text 1 when the unclaimed win is now claimed.
		s.on("url_lottery_submit_winner", (id, more, q, form) -> {
			if (s.salon(id) == null) return null;
			String number = f(form, "random_number"), email = f(form, "email");
			synchronized (s.list("lottery_plays", id)) {
				Map<String, String> play = number.isEmpty() ? null : s.find("lottery_plays", id, "random_number", number);
				if (play == null || !"0".equals(play.get("claimed")) || f(form, "name").isEmpty() || !email.matches(Home.EMAIL)) return "0";
				play.put("claimed", "1");
				play.put("name", f(form, "name"));
				play.put("email", email);
				play.put("voucher", code("LOT", id));
			}
			return "1";
		});
	}

	/** Why this device may not play now, or null. */
	static String refusal(SalonServer s, int id, JsonObject salon, String device) {
		if (device.isEmpty()) return "This device could not be identified.";
		int today = 0;
		for (Map<String, String> p : where(s, "lottery_plays", id, "device", device)) if (today().equals(p.get("day"))) today++;
		if (today >= salon.getAsJsonObject("lottery").get("plays_per_day").getAsInt())
			return "You have already played today. Please come back tomorrow.";
		return null;
	}

	// ---------------------------------------------------------------- loyalty punch card

	static void loyalty(final SalonServer s) {
		// POST salon_id, user_name, user_email, user_phone, user_zip, user_mac: find or create the member.
		s.on("loyalty_register", (id, more, q, form) -> {
			if (s.salon(id) == null) return null;
			load(s, id);
			String email = f(form, "user_email"), phone = f(form, "user_phone").replaceAll("\\D", "");
			if (!String.valueOf(id).equals(f(form, "salon_id")) || f(form, "user_name").isEmpty() || !email.matches(Home.EMAIL)
					|| phone.length() < 7 || f(form, "user_zip").length() < 4)
				return SalonServer.json("user_id", "", "status", "false", "msg", "Please check your name, e-mail, phone and zip code.");
			synchronized (s.list("loyalty_members", id)) {
				Map<String, String> m = s.find("loyalty_members", id, "email", email);
				if (m != null && !m.get("phone").replaceAll("\\D", "").equals(phone))
					return SalonServer.json("user_id", "", "status", "false", "msg", "This e-mail address is already a member with another phone number.");
				if (m != null) return SalonServer.json("user_id", m.get("user_id"), "status", "true", "msg", "Welcome back, " + m.get("name") + "!");
				m = new LinkedHashMap<String, String>();
				m.put("user_id", "" + s.nextId());
				m.put("name", f(form, "user_name"));
				m.put("email", email);
				m.put("phone", f(form, "user_phone"));
				m.put("zip", f(form, "user_zip"));
				m.put("device", f(form, "user_mac"));
				m.put("punch", "0");
				m.put("last_punch", "");
				m = s.record("loyalty_members", id, m);
				return SalonServer.json("user_id", m.get("user_id"), "status", "true", "msg", "Welcome to the loyalty program!");
			}
		});

		// POST .../<user_id>/: the member's punches, the punches required and the offer.
		s.on("loyalty_user_punch", (id, more, q, form) -> {
			JsonObject salon = s.salon(id);
			if (salon == null) return null;
			load(s, id);
			JsonObject l = salon.getAsJsonObject("loyalty");
			Map<String, String> m = more.isEmpty() ? null : s.find("loyalty_members", id, "user_id", more.get(0));
			return SalonServer.json("status", m == null ? "false" : "true", "msg", m == null ? "Member not found" : "",
					"punch", m == null ? "0" : m.get("punch"), "offer", SalonServer.str(l, "offer"),
					"punch_req", SalonServer.str(l, "punch_req"), "prize", SalonServer.str(l, "prize"));
		});

		// POST .../<user_id>/<code>/: one punch a day with the front-desk code; a full card is redeemed and starts over.
		s.on("loyalty_set_user_punch", (id, more, q, form) -> {
			JsonObject salon = s.salon(id);
			if (salon == null) return null;
			load(s, id);
			JsonObject l = salon.getAsJsonObject("loyalty");
			Map<String, String> m = more.isEmpty() ? null : s.find("loyalty_members", id, "user_id", more.get(0));
			String code = more.size() > 1 ? more.get(1).trim() : "";
			boolean known = false;
			for (JsonElement e : SalonServer.array(l, "codes")) known |= e.getAsString().equalsIgnoreCase(code);
			if (m == null) return SalonServer.json("punch_equal", "0", "status", "false", "msg", "Member not found");
			if (!known) return SalonServer.json("punch_equal", "0", "status", "false", "msg", "This authorization code is not valid.");
			synchronized (m) {
				if (today().equals(m.get("last_punch")))
					return SalonServer.json("punch_equal", "0", "status", "false", "msg", "You have already received a punch today.");
				int punch = Integer.parseInt(m.get("punch")) + 1;
				m.put("last_punch", today());
				if (punch >= Integer.parseInt(SalonServer.str(l, "punch_req"))) {
					Map<String, String> r = new LinkedHashMap<String, String>();
					r.put("user_id", m.get("user_id"));
					r.put("email", m.get("email"));
					r.put("prize", SalonServer.str(l, "prize"));
					r.put("code", code("LOY", id));
					r.put("issued", Home.now());
					s.record("loyalty_redemptions", id, r);
					punch = 0;
				}
				m.put("punch", "" + punch);
				return SalonServer.json("punch_equal", punch == 0 ? "1" : "0", "status", "true", "msg", "Punch added");
			}
		});
	}

	// ---------------------------------------------------------------- referrals

	static final Map<String, String> SOURCES = new LinkedHashMap<String, String>();
	static {
		SOURCES.put("m", "mail");
		SOURCES.put("s", "sms");
		SOURCES.put("f", "facebook");
		SOURCES.put("t", "twitter");
		SOURCES.put("o", "other");
	}

	static void referrals(final SalonServer s) {
		// POST SlcId, ClientId: the signed-in client's referrer record, totals and the programme's texts.
		s.on("referrar_add", (id, more, q, form) -> {
			JsonObject salon = s.salon(id);
			if (salon == null) return null;
			JsonObject ref = salon.getAsJsonObject("referral");
			Map<String, String> r = referrer(s, id, f(form, "SlcId"), f(form, "ClientId"));
			if (r == null) return SalonServer.json("status", false, "message", "Please sign in to refer your friends.");
			if (!ref.get("enabled").getAsBoolean()) return SalonServer.json("status", false, "message", "The referral programme is not available.");
			int amount = 0;
			for (Map<String, String> w : where(s, "referral_rewards", id, "referrer_id", r.get("id"))) amount += Integer.parseInt(w.get("amount"));
			JsonObject settings = new JsonObject();
			for (String k : new String[] { "referrals_title", "referrals_description", "reward_description", "terms_conditions" })
				settings.addProperty(k, SalonServer.str(ref, k));
			Map<String, String> who = new LinkedHashMap<String, String>();
			who.put("email", r.get("email"));
			who.put("name", r.get("name"));
			return SalonServer.json("status", true, "id", Integer.parseInt(r.get("id")),
					"total_referrals_count", "" + where(s, "referral_referrals", id, "referrer_id", r.get("id")).size(),
					"rewards_total_amount", "" + amount, "referrer_details", who, "referral_settings", settings);
		});

		s.on("referrals_slc_users", (id, more, q, form) -> {
			if (s.salon(id) == null) return null;
			Map<String, String> r = referrer(s, id, f(form, "SlcId"), f(form, "ClientId"));
			if (r == null) return SalonServer.json("status", false, "message", "Please sign in to see your referrals.");
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, String> x : where(s, "referral_referrals", id, "referrer_id", r.get("id"))) {
				Map<String, Object> o = new LinkedHashMap<String, Object>();
				o.put("isRemindButton", !"Yes".equals(x.get("redeemed")));
				o.put("recepient_name", x.get("name"));
				o.put("recepient_email", x.get("email"));
				o.put("dateAdded", x.get("added"));
				o.put("isRedeemed", x.get("redeemed"));
				out.add(o);
			}
			return SalonServer.json("status", true, "message", out.isEmpty() ? "No friend has used your link yet." : "", "referral_details", out);
		});

		s.on("referral_rewards_slc_users", (id, more, q, form) -> {
			JsonObject salon = s.salon(id);
			if (salon == null) return null;
			Map<String, String> r = referrer(s, id, f(form, "SlcId"), f(form, "ClientId"));
			if (r == null) return SalonServer.json("status", false, "message", "Please sign in to see your rewards.");
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> w : where(s, "referral_rewards", id, "referrer_id", r.get("id"))) {
				Map<String, String> o = new LinkedHashMap<String, String>();
				o.put("voucherCode", w.get("voucher"));
				o.put("RewardAmount", w.get("amount"));
				o.put("dateAdded", w.get("added"));
				o.put("reward_title", "$" + w.get("amount") + " referral reward");
				o.put("reward_description", "Thank you for referring a friend to " + SalonServer.str(salon, "name") + ".");
				o.put("rewardExpiryDate", w.get("expiry"));
				out.add(o);
			}
			return SalonServer.json("status", true, "message", out.isEmpty() ? "You have no rewards yet." : "", "reward_details", out);
		});

		// POST name, email (first referral screens): the referrer id for this e-mail.
		s.on("url_referal_get_refid", (id, more, q, form) -> {
			if (s.salon(id) == null) return null;
			load(s, id);
			String email = f(form, "email");
			if (f(form, "name").length() < 2 || !email.matches(Home.EMAIL)) return SalonServer.json("status", false, "msg", "Please enter your name and a valid e-mail address.");
			synchronized (s.list("referrers", id)) {
				Map<String, String> r = s.find("referrers", id, "email", email);
				if (r == null) {
					r = new LinkedHashMap<String, String>();
					r.put("id", "" + s.nextId());
					r.put("slc_id", "");
					r.put("client_id", "");
					r.put("name", f(form, "name"));
					r.put("email", email);
					r = s.record("referrers", id, r);
				}
				return SalonServer.json("status", true, "id", Integer.parseInt(r.get("id")));
			}
		});

		// The friend's landing pages of both link kinds: a form, and on POST the referral with the friend's voucher.
		s.on("url_referal_link", (id, more, q, form) -> landing(s, more.isEmpty() ? "" : more.get(0), form));
		s.onPath("getData/referral2_voucherCode", (id, more, q, form) -> landing(s, more.isEmpty() ? "" : more.get(0), form));

		s.on("url_referal_check_voucher", (id, more, q, form) -> {
			JsonObject salon = s.salon(id);
			if (salon == null) return null;
			if (f(form, "voucher_code").isEmpty()) return SalonServer.json("status", false, "msg", "Please enter a voucher code.");
			return SalonServer.json("status", true, "success", valid(s, id, f(form, "voucher_code")) != null ? 1 : 0);
		});

		// POST voucher_codes=["A","B"]: the still valid ones with their titles.
		s.on("url_referal_check_multiple_vouchers", (id, more, q, form) -> {
			JsonObject salon = s.salon(id);
			if (salon == null) return null;
			JsonArray codes;
			try {
				codes = JsonParser.parseString(f(form, "voucher_codes")).getAsJsonArray();
			} catch (Exception e) {
				return SalonServer.json("status", false, "vouchers", new ArrayList<Object>());
			}
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (JsonElement c : codes) {
				Map<String, String> x = valid(s, id, c.getAsString());
				if (x == null) continue;
				Map<String, String> r = s.find("referrers", id, "id", x.get("referrer_id"));
				Map<String, String> o = new LinkedHashMap<String, String>();
				o.put("voucher", x.get("voucher"));
				o.put("title", "$" + SalonServer.str(salon.getAsJsonObject("referral"), "friend_amount") + " off your first visit");
				o.put("desc", "Referred by " + (r == null ? "a friend" : r.get("name")) + ". Valid until " + x.get("expiry") + ".");
				out.add(o);
			}
			return SalonServer.json("status", true, "vouchers", out);
		});

		// POST email: the friends referred by the referrer with this e-mail.
		s.on("url_refered_friend_list", (id, more, q, form) -> {
			if (s.salon(id) == null) return null;
			load(s, id);
			String email = f(form, "email");
			if (!email.matches(Home.EMAIL)) return SalonServer.json("status", false, "msg", "Please enter a valid e-mail address.");
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> r : where(s, "referrers", id, "email", email))
				for (Map<String, String> x : where(s, "referral_referrals", id, "referrer_id", r.get("id"))) {
					Map<String, String> o = new LinkedHashMap<String, String>();
					o.put("redeemed", "" + "Yes".equals(x.get("redeemed")));
					o.put("added_on", x.get("added"));
					o.put("referred_email", x.get("email"));
					o.put("referred_name", x.get("name"));
					o.put("source", x.get("source"));
					out.add(o);
				}
			return SalonServer.json("status", true, "msg", out.isEmpty() ? "You have not referred any friends yet." : "", "referred_persons", out);
		});

		s.on("url_referral_info", (id, more, q, form) -> page(s, id, "referral_info"));
	}

	static String page(SalonServer s, int id, String name) {
		JsonObject salon = s.salon(id);
		if (salon == null || !salon.getAsJsonObject("pages").has(name)) return null;
		return "<html><head><meta charset=\"utf-8\"></head><body><h2>" + SalonServer.str(salon, "name") + "</h2>"
				+ SalonServer.str(salon.getAsJsonObject("pages"), name) + "</body></html>";
	}

	/** The referrer record of a signed-in client (created on first use), or null for an unknown client. */
	static Map<String, String> referrer(SalonServer s, int id, String slc, String clientId) {
		load(s, id);
		if (slc.isEmpty()) return null;
		String name = null, email = null;
		for (JsonElement e : SalonServer.array(s.salon(id), "clients")) {
			JsonObject c = e.getAsJsonObject();
			if (SalonServer.str(c, "slc_id").equals(slc) && SalonServer.str(c, "clientid").equals(clientId)) {
				name = SalonServer.str(c, "firstname") + " " + SalonServer.str(c, "lastname");
				email = SalonServer.str(c, "email");
			}
		}
		Map<String, String> c = s.find("clients", id, "slc_id", slc);
		if (name == null && c != null) {
			name = (c.containsKey("firstname") ? c.get("firstname") + " " + c.getOrDefault("lastname", "") : c.getOrDefault("name", "")).trim();
			email = c.getOrDefault("email", "");
		}
		if (name == null) return null;
		synchronized (s.list("referrers", id)) {
			Map<String, String> r = s.find("referrers", id, "slc_id", slc);
			if (r == null) {
				r = new LinkedHashMap<String, String>();
				r.put("id", "" + s.nextId());
				r.put("slc_id", slc);
				r.put("client_id", clientId);
				r.put("name", name);
				r.put("email", email);
				r = s.record("referrers", id, r);
			}
			return r;
		}
	}

	/** An unredeemed, unexpired friend voucher, or null. */
	static Map<String, String> valid(SalonServer s, int id, String code) {
		load(s, id);
		Map<String, String> x = s.find("referral_referrals", id, "voucher", code.trim());
		try {
			if (x == null || "Yes".equals(x.get("redeemed"))) return null;
			Date end = new SimpleDateFormat(DAY, Locale.ENGLISH).parse(x.get("expiry"));
			return end.getTime() + 86400000L > System.currentTimeMillis() ? x : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** token = URL-encoded base64(base64(base64("SALON-referrerId[-tag]"))), as the app builds it. */
	static String landing(SalonServer s, String token, Map<String, String> form) {
		String plain;
		try {
			plain = token;
			for (int i = 0; i < 3; i++) plain = new String(Base64.getMimeDecoder().decode(plain), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
		String[] p = plain.split("-");
		JsonObject salon = p.length >= 2 && p[0].matches("\\d+") ? s.salon(Integer.parseInt(p[0])) : null;
		if (salon == null) return null;
		int id = Integer.parseInt(p[0]);
		load(s, id);
		Map<String, String> r = s.find("referrers", id, "id", p[1]);
		if (r == null) return null;
		String head = "<html><head><meta charset=\"utf-8\"></head><body><h2>" + SalonServer.str(salon, "name") + "</h2>";
		String email = f(form, "email");
		if (form.isEmpty())
			return head + "<p>" + r.get("name") + " referred you. Fill in your details to get your voucher by e-mail.</p>"
					+ "<form method=\"post\"><input name=\"name\" placeholder=\"Name\"><input name=\"email\" placeholder=\"E-mail\"><input type=\"submit\" value=\"Submit\"></form></body></html>";
		if (f(form, "name").isEmpty() || !email.matches(Home.EMAIL)) return head + "<p>Please enter your name and a valid e-mail address.</p></body></html>";
		synchronized (s.list("referral_referrals", id)) {
			Map<String, String> x = s.find("referral_referrals", id, "email", email);
			if (x == null) {
				x = new LinkedHashMap<String, String>();
				x.put("referrer_id", r.get("id"));
				x.put("name", f(form, "name"));
				x.put("email", email);
				x.put("source", p.length > 2 && SOURCES.containsKey(p[2]) ? SOURCES.get(p[2]) : "link");
				x.put("voucher", code("REF", id));
				x.put("added", date(STAMP, 0));
				x.put("expiry", date(DAY, salon.getAsJsonObject("referral").get("expiry_days").getAsInt()));
				x.put("redeemed", "No");
				x = s.record("referral_referrals", id, x);
			} else if (!x.get("referrer_id").equals(r.get("id"))) {
				return head + "<p>This e-mail address has already been referred.</p></body></html>";
			}
			return head + "<p>Thank you! Your voucher code " + x.get("voucher") + " has been e-mailed to " + email + ".</p></body></html>";
		}
	}

	// ---------------------------------------------------------------- reviews

	static void reviews(final SalonServer s) {
		// GET: the location's reviews, newest first (seed reviews and those written in the app).
		s.on("url_get_reviews", (id, more, q, form) -> {
			JsonObject salon = s.salon(id);
			if (salon == null) return null;
			List<Map<String, String>> all = new ArrayList<Map<String, String>>();
			for (JsonElement e : SalonServer.array(salon, "reviews")) all.add(row(e.getAsJsonObject()));
			all.addAll(s.records("reviews", id));
			SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
			all.sort((a, b) -> {
				try {
					return df.parse(b.get("date")).compareTo(df.parse(a.get("date")));
				} catch (Exception e) {
					return 0;
				}
			});
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, String> r : all) {
				Map<String, Object> o = new LinkedHashMap<String, Object>();
				for (String k : new String[] { "title", "name", "date", "description" }) o.put(k, r.get(k));
				o.put("rating", Integer.parseInt(r.get("rating")));
				out.add(o);
			}
			return SalonServer.json("ratings", out);
		});

		// POST salon_id, title, name, email, description, rating [, review_id]: stores or updates the review.
		s.on("url_review_save", (id, more, q, form) -> {
			if (s.salon(id) == null) return null;
			String rating = f(form, "rating");
			if (!String.valueOf(id).equals(f(form, "salon_id")) || !rating.matches("[1-5]") || !f(form, "email").matches(Home.EMAIL))
				return SalonServer.json("status", false);
			for (String k : new String[] { "title", "name", "description" }) if (f(form, k).isEmpty()) return SalonServer.json("status", false);
			synchronized (s.list("reviews", id)) {
				Map<String, String> r = f(form, "review_id").isEmpty() ? null : s.find("reviews", id, "review_id", f(form, "review_id"));
				if (r == null) {
					r = new LinkedHashMap<String, String>();
					r.put("review_id", "" + s.nextId());
					r = s.record("reviews", id, r);
				}
				for (String k : new String[] { "title", "name", "email", "description", "rating" }) r.put(k, f(form, k));
				r.put("date", new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(new Date()));
				return SalonServer.json("status", true, "review_id", r.get("review_id"));
			}
		});

		s.on("url_reviews_tnc", (id, more, q, form) -> page(s, id, "reviews_tnc"));
	}
}
