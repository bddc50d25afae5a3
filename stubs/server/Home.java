// Stands in for the salon's web service: the calls of the start and home screens (location data,
// push tokens, staff, about/contact/hours, contact form, newsletter, settings, push history,
// last-minute slots, version check, beacon info).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class Home {

	static final String EMAIL = "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$";

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
	}

	static void register(final SalonServer s) {

		// GET: the location's configuration, in the order SpaHome reads it.
		s.on("all_salon_data", (id, more, q, f) -> {
			JsonObject salon = s.salon(id);
			if (salon == null) return null;
			JsonObject c = salon.getAsJsonObject("config"), o = new JsonObject();
			for (String k : new String[] { "config_phone", "config_emailid", "config_hours", "salon_latitude", "salon_longitude" })
				o.addProperty(k, SalonServer.str(c, k));
			// social_media, Reviews and beacons travel as JSON text inside a string.
			o.addProperty("social_media", SalonServer.str(c, "social_media"));
			o.addProperty("Reviews", SalonServer.str(c, "Reviews"));
			o.addProperty("online_booking_url", SalonServer.str(c, "online_booking_url"));
			o.addProperty("beacons", SalonServer.json(SalonServer.array(salon, "beacons")));
			o.addProperty("gift_card_url", SalonServer.str(c, "gift_card_url"));
			o.addProperty("appointment_booking_types", SalonServer.str(c, "appointment_booking_types"));
			o.addProperty("salon_name", SalonServer.str(salon, "name"));
			return SalonServer.json(o);
		});

		// POST .../<regId>/2/ uniqueAddress: keeps one token per device.
		s.on("push_token", (id, more, q, f) -> {
			if (s.salon(id) == null || more.isEmpty() || more.get(0).trim().isEmpty()) return SalonServer.json("status", false);
			String device = f.containsKey("uniqueAddress") ? f.get("uniqueAddress") : "";
			String type = more.size() > 1 && more.get(1).equals("2") ? "android" : more.size() > 1 ? more.get(1) : "";
			List<Map<String, String>> l = s.list("push_tokens", id);
			synchronized (l) {
				l.removeIf(r -> r.get("token").equals(more.get(0)) || (device.length() > 0 && r.get("device").equals(device)));
			}
			Map<String, String> r = new LinkedHashMap<String, String>();
			r.put("token", more.get(0));
			r.put("device", device);
			r.put("device_type", type);
			r.put("registered", now());
			s.record("push_tokens", id, r);
			return SalonServer.json("status", true);
		});

		// GET: the bare array of active staff, in staff_order.
		s.on("staff2_url", (id, more, q, f) -> {
			JsonObject salon = s.salon(id);
			return salon == null ? null : SalonServer.json(staff(salon, null));
		});

		// POST slc_id: the stylists this client has been booked with (seed history and bookings made here).
		s.on("integration_mystylists", (id, more, q, f) -> {
			JsonObject salon = s.salon(id);
			if (salon == null) return null;
			String slc = f.containsKey("slc_id") ? f.get("slc_id") : "";
			Set<String> staffIds = new LinkedHashSet<String>();
			boolean known = s.find("clients", id, "slc_id", slc) != null;
			for (JsonElement e : SalonServer.array(salon, "clients")) {
				JsonObject c = e.getAsJsonObject();
				if (!slc.isEmpty() && SalonServer.str(c, "slc_id").equals(slc)) {
					known = true;
					for (JsonElement h : SalonServer.array(c, "history")) staffIds.add(SalonServer.str(h.getAsJsonObject(), "staff_id"));
				}
			}
			List<Map<String, String>> bookings = s.list("bookings", id);
			synchronized (bookings) {
				for (Map<String, String> b : bookings)
					if (slc.equals(b.get("slc_id")) && b.get("EmployeeIds") != null)
						for (String e : b.get("EmployeeIds").split(",")) staffIds.add(e.trim());
			}
			if (!known) return SalonServer.json("status", false, "message", "Client not found", "stylists", new ArrayList<Object>());
			return SalonServer.json("status", true, "stylists", staff(salon, staffIds));
		});

		s.on("about_us", (id, more, q, f) -> {
			JsonObject salon = s.salon(id);
			// AboutUs shows config_aboutus as plain text: paragraphs become blank lines, tags go.
			return salon == null ? null : SalonServer.json("config_aboutus", SalonServer.str(salon, "about")
					.replaceAll("(?i)</p>\\s*<p>|<br\\s*/?>", "\n\n").replaceAll("<[^>]+>", ""));
		});

		s.on("contact_us", (id, more, q, f) -> {
			JsonObject salon = s.salon(id);
			return salon == null ? null : SalonServer.json("config_contactus", SalonServer.str(salon, "contact"),
					"config_emailid", SalonServer.str(salon.getAsJsonObject("config"), "config_emailid"));
		});

		s.on("hours", (id, more, q, f) -> {
			JsonObject salon = s.salon(id);
			return salon == null ? null : SalonServer.json("config_hours", SalonServer.str(salon.getAsJsonObject("config"), "config_hours"));
		});

		// POST name, email, phone, subject, message: kept for the salon to read.
		s.on("contact_form", (id, more, q, f) -> {
			if (s.salon(id) == null) return null;
			String email = f.containsKey("email") ? f.get("email").trim() : "";
			String message = f.containsKey("message") ? f.get("message").trim() : "";
			if (!email.matches(EMAIL) || message.isEmpty()) return SalonServer.json("status", false, "msg", "E-mail and message are required");
			Map<String, String> r = new LinkedHashMap<String, String>();
			for (String k : new String[] { "name", "email", "phone", "subject", "message" }) r.put(k, f.containsKey(k) ? f.get(k) : "");
			r.put("received", now());
			s.record("contact", id, r);
			return SalonServer.json("status", true, "msg", "Message received");
		});

		// POST email: msg 1 = added, 0 = not an e-mail address, 2 = already signed up.
		s.on("salon_newsletter", (id, more, q, f) -> {
			if (s.salon(id) == null) return null;
			String email = f.containsKey("email") ? f.get("email").trim() : "";
			if (!email.matches(EMAIL)) return SalonServer.json("msg", 0);
			synchronized (s.list("newsletter", id)) {
				if (s.find("newsletter", id, "email", email) != null) return SalonServer.json("msg", 2);
				Map<String, String> r = new LinkedHashMap<String, String>();
				r.put("email", email);
				r.put("added", now());
				s.record("newsletter", id, r);
			}
			return SalonServer.json("msg", 1);
		});

		// POST email, email_option, text_option ("1"/"0"): that client's opt-ins.
		s.on("save_settings", (id, more, q, f) -> {
			if (s.salon(id) == null) return null;
			String email = f.containsKey("email") ? f.get("email").trim() : "";
			String eo = f.get("email_option"), to = f.get("text_option");
			if (!email.matches(EMAIL) || !"1".equals(eo) && !"0".equals(eo) || !"1".equals(to) && !"0".equals(to))
				return SalonServer.json("status", false);
			synchronized (s.list("settings", id)) {
				Map<String, String> r = s.find("settings", id, "email", email);
				if (r == null) {
					r = new LinkedHashMap<String, String>();
					r.put("email", email);
					r = s.record("settings", id, r);
				}
				r.put("email_option", eo);
				r.put("text_option", to);
				r.put("updated", now());
			}
			return SalonServer.json("status", true);
		});

		// GET: the salon's push history (seed plus pushes sent since), newest first.
		s.on("url_notifications", (id, more, q, f) -> {
			JsonObject salon = s.salon(id);
			if (salon == null) return null;
			List<Map<String, String>> all = new ArrayList<Map<String, String>>();
			for (JsonElement e : SalonServer.array(salon, "notifications")) {
				Map<String, String> m = new LinkedHashMap<String, String>();
				for (String k : new String[] { "type", "push_message", "sent_on" }) m.put(k, SalonServer.str(e.getAsJsonObject(), k));
				all.add(m);
			}
			for (Map<String, String> p : s.records("pushes", id)) {
				Map<String, String> m = new LinkedHashMap<String, String>();
				for (String k : new String[] { "type", "push_message", "sent_on" }) m.put(k, p.containsKey(k) ? p.get(k) : "");
				all.add(m);
			}
			all.sort((a, b) -> b.get("sent_on").compareTo(a.get("sent_on")));
			return SalonServer.json("status", !all.isEmpty(), "notifications", all);
		});

		// GET: open short-notice slots (seed slots from tomorrow on, minus those already taken).
		s.on("lastmin_appts", (id, more, q, f) -> {
			JsonObject salon = s.salon(id);
			if (salon == null) return null;
			List<Map<String, String>> open = new ArrayList<Map<String, String>>();
			SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
			for (JsonElement e : SalonServer.array(salon, "lastmin")) {
				JsonObject slot = e.getAsJsonObject();
				String slotId = SalonServer.str(slot, "avail_appts_id");
				if (s.find("lastmin_bookings", id, "avail_appts_id", slotId) != null) continue;
				Calendar day = Calendar.getInstance();
				day.add(Calendar.DAY_OF_MONTH, slot.get("day").getAsInt());
				Map<String, String> m = new LinkedHashMap<String, String>();
				m.put("avail_appts_id", slotId);
				m.put("date", df.format(day.getTime()));
				for (String k : new String[] { "time", "service", "with", "notes" }) m.put(k, SalonServer.str(slot, k));
				open.add(m);
			}
			return SalonServer.json("msg", open.isEmpty() ? "false" : "true", "appt_list", open);
		});

		s.on("url_check_version", (id, more, q, f) ->
				SalonServer.json("status", true, "current_version", SalonServer.str(s.seed.getAsJsonObject("app"), "current_version")));

		// POST major, minor: the beacon's name and the special it announces.
		s.on("get_beacon_info", (id, more, q, f) -> {
			JsonObject salon = s.salon(id);
			if (salon == null) return null;
			for (JsonElement e : SalonServer.array(salon, "beacons")) {
				JsonObject b = e.getAsJsonObject();
				if (SalonServer.str(b, "major").equals(f.get("major")) && SalonServer.str(b, "minor").equals(f.get("minor"))) {
					JsonObject sp = special(salon, SalonServer.str(b, "specials_id"));
					if (sp != null)
						return SalonServer.json("status", true, "beacon_name", SalonServer.str(b, "name"),
								"special_title", SalonServer.str(sp, "specials_title"), "special_image", SalonServer.str(sp, "specials_image"));
				}
			}
			return SalonServer.json("status", false);
		});
	}

	/** Active staff in staff_order (only the given ids when ids is not null); password is always "". */
	static JsonArray staff(JsonObject salon, Set<String> ids) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : SalonServer.array(salon, "staff")) {
			JsonObject st = e.getAsJsonObject();
			if (SalonServer.str(st, "status").equals("1") && (ids == null || ids.contains(SalonServer.str(st, "staff_id")))) l.add(st);
		}
		l.sort((a, b) -> Integer.parseInt(SalonServer.str(a, "staff_order")) - Integer.parseInt(SalonServer.str(b, "staff_order")));
		JsonArray out = new JsonArray();
		for (JsonObject st : l) {
			JsonObject o = st.deepCopy();
			o.addProperty("password", "");
			out.add(o);
		}
		return out;
	}

	/** A special of the location by id, from any of its specials lists. */
	static JsonObject special(JsonObject salon, String specialsId) {
		JsonObject all = salon.has("specials") ? salon.getAsJsonObject("specials") : new JsonObject();
		for (String list : all.keySet())
			for (JsonElement e : all.getAsJsonArray(list))
				if (SalonServer.str(e.getAsJsonObject(), "specials_id").equals(specialsId)) return e.getAsJsonObject();
		return null;
	}
}
