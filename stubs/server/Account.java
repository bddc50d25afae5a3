// Stands in for the salon's web service: the client account: sign-in, registration, receipts, confirmed and past appointments, prescriptions, book online.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class Account {

	static final String[] CLIENT_KEYS = { "clientid", "slc_id", "firstname", "lastname", "email", "password", "zipcode", "mobile",
			"gender", "birthday", "fb_id", "google", "twitter", "gc_bal", "loyalty_pts" };

	static String f(Map<String, String> form, String k) {
		return form.containsKey(k) && form.get(k) != null ? form.get(k).trim() : "";
	}

	static SimpleDateFormat fmt(String p) {
		return new SimpleDateFormat(p, Locale.ENGLISH);
	}

	/** The location's clients: the seed's, copied into the records once, and those registered since. */
	static List<Map<String, String>> clients(SalonServer s, int id) {
		List<Map<String, String>> l = s.list("clients", id);
		synchronized (l) {
			if (s.list("clients_seeded", id).isEmpty()) {
				s.record("clients_seeded", id, new LinkedHashMap<String, String>());
				for (JsonElement e : SalonServer.array(s.salon(id), "clients")) {
					Map<String, String> c = new LinkedHashMap<String, String>();
					for (String k : CLIENT_KEYS) c.put(k, SalonServer.str(e.getAsJsonObject(), k));
					s.record("clients", id, c);
				}
			}
		}
		return l;
	}

	static Map<String, String> client(SalonServer s, int id, String field, String value) {
		if (value == null || value.isEmpty()) return null;
		clients(s, id);
		return s.find("clients", id, field, value);
	}

	static JsonObject seedClient(JsonObject salon, String clientid) {
		for (JsonElement e : SalonServer.array(salon, "clients"))
			if (SalonServer.str(e.getAsJsonObject(), "clientid").equals(clientid)) return e.getAsJsonObject();
		return new JsonObject();
	}

	static JsonObject service(JsonObject salon, String key, String value) {
		for (JsonElement e : SalonServer.array(salon.getAsJsonObject("booking"), "services"))
			if (SalonServer.str(e.getAsJsonObject(), key).equalsIgnoreCase(value)) return e.getAsJsonObject();
		return null;
	}

	static JsonObject provider(JsonObject salon, String empId) {
		for (JsonElement e : SalonServer.array(salon.getAsJsonObject("booking"), "providers"))
			if (SalonServer.str(e.getAsJsonObject(), "employee_iid").equals(empId)) return e.getAsJsonObject();
		return null;
	}

	static String staffName(JsonObject salon, String staffId) {
		for (JsonElement e : SalonServer.array(salon, "staff"))
			if (SalonServer.str(e.getAsJsonObject(), "staff_id").equals(staffId)) return SalonServer.str(e.getAsJsonObject(), "name");
		JsonObject p = provider(salon, staffId);
		return p == null ? "" : SalonServer.str(p, "firstname") + " " + SalonServer.str(p, "lastname");
	}

	static int minutes(String hhmm) {
		return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(2, 4));
	}

	static String hhmm(int m) {
		return String.format(Locale.ENGLISH, "%02d%02d", m / 60, m % 60);
	}

	/**
	 * Every booked service line of the location (seed appointments, dated from today, that were not
	 * cancelled, and bookings made here): slc_id, clientid, ap_id, apd_id, staff_id, service_id,
	 * date (yyyy-MM-dd), start and finish (HHmm).
	 */
	static List<Map<String, String>> lines(SalonServer s, int id) {
		JsonObject salon = s.salon(id);
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (JsonElement e : SalonServer.array(salon, "clients")) {
			JsonObject c = e.getAsJsonObject();
			for (JsonElement a : SalonServer.array(c, "appointments")) {
				JsonObject ap = a.getAsJsonObject();
				if (s.find("cancelled", id, "apd_id", SalonServer.str(ap, "apd_id")) != null) continue;
				Calendar day = Calendar.getInstance();
				day.add(Calendar.DAY_OF_MONTH, ap.get("day").getAsInt());
				JsonObject sv = service(salon, "service_iid", SalonServer.str(ap, "service_iid"));
				int start = minutes(SalonServer.str(ap, "time"));
				Map<String, String> m = new LinkedHashMap<String, String>();
				m.put("slc_id", SalonServer.str(c, "slc_id"));
				m.put("clientid", SalonServer.str(c, "clientid"));
				for (String k : new String[] { "ap_id", "apd_id", "staff_id" }) m.put(k, SalonServer.str(ap, k));
				m.put("service_id", SalonServer.str(ap, "service_iid"));
				m.put("date", fmt("yyyy-MM-dd").format(day.getTime()));
				m.put("start", hhmm(start));
				m.put("finish", hhmm(start + sv.get("minutes").getAsInt()));
				out.add(m);
			}
		}
		for (Map<String, String> b : s.records("bookings", id)) {
			if (!"booked".equals(b.get("status"))) continue;
			Map<String, String> m = new LinkedHashMap<String, String>();
			m.put("slc_id", b.get("slc_id"));
			m.put("clientid", b.get("ClientId"));
			m.put("ap_id", b.get("ap_id"));
			m.put("apd_id", b.get("apd_id"));
			m.put("staff_id", b.get("EmployeeIds"));
			m.put("service_id", b.get("ServiceIds"));
			m.put("date", b.get("date"));
			m.put("start", b.get("start"));
			m.put("finish", b.get("finish"));
			out.add(m);
		}
		out.sort((a, b) -> (a.get("date") + a.get("start")).compareTo(b.get("date") + b.get("start")));
		return out;
	}

	/** Cancels a booked line by apd_id; false when there is none. */
	static boolean cancel(SalonServer s, int id, String apdId) {
		Map<String, String> b = s.find("bookings", id, "apd_id", apdId);
		if (b != null && "booked".equals(b.get("status"))) {
			b.put("status", "cancelled");
			return true;
		}
		for (Map<String, String> l : lines(s, id))
			if (l.get("apd_id").equals(apdId)) {
				Map<String, String> r = new LinkedHashMap<String, String>();
				r.put("apd_id", apdId);
				r.put("cancelled", Home.now());
				s.record("cancelled", id, r);
				return true;
			}
		return false;
	}

	/** Whether the provider can do the service on that day from start for its length, free of other bookings. */
	static boolean free(SalonServer s, int id, List<Map<String, String>> booked, String emp, JsonObject sv, Calendar day, int start) {
		JsonObject p = provider(s.salon(id), emp);
		if (p == null || !SalonServer.array(sv, "employees").toString().contains("\"" + emp + "\"")) return false;
		boolean works = false;
		for (JsonElement d : SalonServer.array(p, "days")) works |= d.getAsInt() == day.get(Calendar.DAY_OF_WEEK);
		int end = start + sv.get("minutes").getAsInt();
		if (!works || start < minutes(SalonServer.str(p, "from")) || end > minutes(SalonServer.str(p, "to"))) return false;
		String date = fmt("yyyy-MM-dd").format(day.getTime());
		for (Map<String, String> l : booked)
			if (l.get("staff_id").equals(emp) && l.get("date").equals(date) && start < minutes(l.get("finish")) && minutes(l.get("start")) < end)
				return false;
		return true;
	}

	static Map<String, String> appt(JsonObject salon, String apptId, String service, String staffId, String serviceId, String date, String time) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("appt_id", apptId);
		m.put("service", service);
		m.put("emp", staffName(salon, staffId));
		m.put("date", date);
		m.put("time", time);
		m.put("service_type", "S");
		m.put("staff_id", staffId);
		m.put("service_id", serviceId);
		return m;
	}

	static String appts(JsonObject salon, List<Map<String, String>> list, String none) {
		JsonObject loc = new JsonObject();
		loc.addProperty("locationName", SalonServer.str(salon, "name"));
		loc.add("appointments", SalonServer.GSON.toJsonTree(list));
		List<JsonObject> all = new ArrayList<JsonObject>();
		if (!list.isEmpty()) all.add(loc);
		// appt_id travels as a number
		String json = SalonServer.json("status", true, "message", list.isEmpty() ? none : "", "appointments", all);
		return json.replaceAll("\"appt_id\":\"(\\d+)\"", "\"appt_id\":$1");
	}

	static void register(final SalonServer s) {

		// POST type (1 e-mail, 2 Facebook, 3 Google, 4 Twitter) and that credential.
		s.on("integration_userlogin", (id, more, q, f) -> {
			if (s.salon(id) == null) return null;
			String type = f(f, "type");
			Map<String, String> c = null;
			if (type.equals("1")) {
				c = client(s, id, "email", f(f, "login_email"));
				if (c != null && !c.get("password").equals(f(f, "login_password"))) c = null;
			} else if (type.equals("2")) c = client(s, id, "fb_id", f(f, "login_fb"));
			else if (type.equals("3")) c = client(s, id, "google", f(f, "login_google"));
			else if (type.equals("4")) c = client(s, id, "twitter", f(f, "login_twitter"));
			if (c == null) return SalonServer.json("status", false, "message", "Invalid credentials");
			c.put("token", f(f, "token"));
			c.put("last_login", Home.now());
			return "{\"status\":true,\"clientid\":" + Integer.parseInt(c.get("clientid")) + ",\"slc_id\":\"" + c.get("slc_id")
					+ "\",\"appt_type\":\"iris\"}";
		});

		s.on("integration_userlogin_forgot_pwd", (id, more, q, f) -> {
			if (s.salon(id) == null) return null;
			Map<String, String> c = client(s, id, "email", f(f, "login_email"));
			if (c == null) return SalonServer.json("status", false, "message", "No account was found for that e-mail address");
			Map<String, String> r = new LinkedHashMap<String, String>();
			r.put("email", c.get("email"));
			r.put("requested", Home.now());
			s.record("password_resets", id, r);
			return SalonServer.json("status", true, "message", "A reset link was sent");
		});

		// POST the sign-up form: status 1 with the new ids, 2 when the e-mail is taken, 0 when incomplete.
		s.on("user_register", (id, more, q, f) -> {
			if (s.salon(id) == null) return null;
			String email = f(f, "email");
			if (f(f, "firstname").isEmpty() || f(f, "lastname").isEmpty() || !email.matches(Home.EMAIL) || f(f, "password").isEmpty())
				return SalonServer.json("status", 0, "msg", "Please fill in the form");
			synchronized (clients(s, id)) {
				if (client(s, id, "email", email) != null)
					return SalonServer.json("status", 2, "msg", "An account with this e-mail address already exists. Please log in.");
				Map<String, String> c = new LinkedHashMap<String, String>();
				for (String k : CLIENT_KEYS) c.put(k, "");
				int cid = s.nextId();
				c.put("clientid", "" + cid);
				c.put("slc_id", "SLC" + id + "-" + cid);
				for (String k : new String[] { "firstname", "lastname", "email", "password", "mobile", "gender", "birthday" }) c.put(k, f(f, k));
				c.put("homephone", f(f, "homephone"));
				for (String k : new String[] { "emailconfirm", "textconfirm", "special", "callme", "token" }) c.put(k, f(f, k));
				c.put("gc_bal", "0");
				c.put("loyalty_pts", "0");
				c.put("registered", Home.now());
				s.record("clients", id, c);
				return SalonServer.json("status", 1, "clientid", "" + cid, "slc_id", c.get("slc_id"));
			}
		});

		// POST email, zipcode (zip or mobile) and a credential to attach: 1 linked, 2 unknown e-mail, 3 mismatch.
		s.on("integration_registration", (id, more, q, f) -> {
			if (s.salon(id) == null) return null;
			Map<String, String> c = client(s, id, "email", f(f, "email"));
			if (c == null) return "{\"status\":2}";
			String zip = f(f, "zipcode");
			if (zip.isEmpty() || !zip.equals(c.get("zipcode")) && !zip.replaceAll("\\D", "").equals(c.get("mobile").replaceAll("\\D", "")))
				return "{\"status\":3}";
			String type = f(f, "type");
			if (type.equals("1") && !f(f, "login_password").isEmpty()) c.put("password", f(f, "login_password"));
			else if (type.equals("2")) c.put("fb_id", f(f, "login_fb"));
			else if (type.equals("3")) c.put("google", f(f, "login_google"));
			else if (type.equals("4")) c.put("twitter", f(f, "login_twitter"));
			else return "{\"status\":0}";
			return "{\"status\":1}";
		});

		// GET: the sign-in help page and the link screen's terms and privacy pages (the seed's "terms" and "privacy").
		s.on("integration_loginhelp", (id, more, q, f) -> {
			JsonObject salon = s.salon(id);
			return salon == null ? null : "<html><body><h2>" + SalonServer.str(salon, "name") + "</h2><p>Sign in with the e-mail address and password of your"
					+ " account. No password yet? Tap Register, then give the e-mail and the zip code or mobile number the salon has on file.</p><p>"
					+ SalonServer.str(salon.getAsJsonObject("config"), "config_emailid") + "</p></body></html>";
		});
		for (final String page : new String[] { "terms", "privacy" })
			s.on("integration_reg_" + page, (id, more, q, f) -> {
				JsonObject salon = s.salon(id);
				return salon == null || !salon.getAsJsonObject("pages").has(page) ? null
						: "<html><body><h2>" + SalonServer.str(salon, "name") + "</h2>" + salon.getAsJsonObject("pages").get(page).getAsString() + "</body></html>";
			});

		// POST email, zipcode: the client's last visit as a receipt, with gift-card and loyalty balances.
		// The zip code (or mobile, as the link screen takes either) is checked when one is sent (BookLogin's path sends none).
		s.on("iris_apt", (id, more, q, f) -> {
			JsonObject salon = s.salon(id);
			if (salon == null) return null;
			Map<String, String> c = client(s, id, "email", f(f, "email"));
			String zip = f(f, "zipcode");
			if (c == null || !zip.isEmpty() && !zip.equals(c.get("zipcode")) && !zip.replaceAll("\\D", "").equals(c.get("mobile").replaceAll("\\D", "")))
				return SalonServer.json("status", false, "message", "Client not found");
			List<Map<String, String>> services = new ArrayList<Map<String, String>>();
			String last = "";
			for (JsonElement h : SalonServer.array(seedClient(salon, c.get("clientid")), "history")) {
				String d = SalonServer.str(h.getAsJsonObject(), "date");
				String key = d.substring(6) + d.substring(0, 5);
				if (key.compareTo(last) > 0) {
					last = key;
					services.clear();
				}
				if (key.equals(last)) {
					Map<String, String> m = new LinkedHashMap<String, String>();
					m.put("service", SalonServer.str(h.getAsJsonObject(), "service"));
					m.put("price", SalonServer.str(h.getAsJsonObject(), "price"));
					services.add(m);
				}
			}
			int sub = 0;
			for (Map<String, String> m : services) sub += Integer.parseInt(m.get("price"));
			int tax = Math.round(sub * 6 / 100f);
			return SalonServer.json("status", true, "services", services, "gc_bal", c.get("gc_bal"), "loyalty_pts", c.get("loyalty_pts"),
					"subtotal", "" + sub, "tax", "" + tax, "total", "" + (sub + tax), "tender", "" + (sub + tax));
		});

		// POST slc_id: the client's booked services from today on.
		s.on("url_slc_appts", (id, more, q, f) -> {
			JsonObject salon = s.salon(id);
			if (salon == null) return null;
			if (client(s, id, "slc_id", f(f, "slc_id")) == null) return SalonServer.json("status", false, "message", "Client not found");
			String today = fmt("yyyy-MM-dd").format(new Date());
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (Map<String, String> l : lines(s, id)) {
				if (!l.get("slc_id").equals(f(f, "slc_id")) || l.get("date").compareTo(today) < 0) continue;
				Date d = fmt("yyyy-MM-dd").parse(l.get("date"));
				Map<String, String> m = appt(salon, l.get("apd_id"), SalonServer.str(service(salon, "service_iid", l.get("service_id")), "service_cdescript"),
						l.get("staff_id"), l.get("service_id"), fmt("MM/dd/yyyy").format(d), l.get("start").substring(0, 2) + ":" + l.get("start").substring(2));
				m.put("ap_id", l.get("ap_id"));
				m.put("apd_id", l.get("apd_id"));
				list.add(m);
			}
			return appts(salon, list, "You have no upcoming appointments");
		});

		// POST slc_id: the client's earlier visits (seed history and bookings before today), newest first.
		s.on("url_past_appts", (id, more, q, f) -> {
			JsonObject salon = s.salon(id);
			if (salon == null) return null;
			Map<String, String> c = client(s, id, "slc_id", f(f, "slc_id"));
			if (c == null) return SalonServer.json("status", false, "message", "Client not found");
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			String today = fmt("yyyy-MM-dd").format(new Date());
			for (Map<String, String> l : lines(s, id))
				if (l.get("slc_id").equals(c.get("slc_id")) && l.get("date").compareTo(today) < 0)
					list.add(0, appt(salon, l.get("apd_id"), SalonServer.str(service(salon, "service_iid", l.get("service_id")), "service_cdescript"),
							l.get("staff_id"), l.get("service_id"), fmt("MM/dd/yyyy").format(fmt("yyyy-MM-dd").parse(l.get("date"))),
							l.get("start").substring(0, 2) + ":" + l.get("start").substring(2)));
			int n = 1;
			for (JsonElement h : SalonServer.array(seedClient(salon, c.get("clientid")), "history")) {
				JsonObject o = h.getAsJsonObject();
				JsonObject sv = service(salon, "service_cdescript", SalonServer.str(o, "service"));
				list.add(appt(salon, c.get("clientid") + (n++), SalonServer.str(o, "service"), SalonServer.str(o, "staff_id"),
						sv == null ? "" : SalonServer.str(sv, "service_iid"), SalonServer.str(o, "date"), "10:00"));
			}
			return appts(salon, list, "You have no past appointments");
		});

		// POST ClientId, ap_id, apd_id, staff_id: cancels that client's booked service.
		s.on("url_cancel_biz_appt", (id, more, q, f) -> {
			if (s.salon(id) == null) return null;
			for (Map<String, String> l : lines(s, id))
				if (l.get("apd_id").equals(f(f, "apd_id")) && l.get("ap_id").equals(f(f, "ap_id")) && l.get("clientid").equals(f(f, "ClientId"))
						&& cancel(s, id, l.get("apd_id")))
					return SalonServer.json("status", true, "msg", "Your appointment has been cancelled");
			return SalonServer.json("status", false, "msg", "That appointment could not be found");
		});

		// GET .../<clientId>: the client's prescriptions.
		s.on("integration_client_prescriptions", (id, more, q, f) -> {
			JsonObject salon = s.salon(id);
			if (salon == null) return null;
			Map<String, String> c = client(s, id, "clientid", more.isEmpty() ? "" : more.get(0));
			if (c == null) return SalonServer.json("status", false, "message", "Client not found");
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (JsonElement e : SalonServer.array(seedClient(salon, c.get("clientid")), "prescriptions")) {
				JsonObject p = e.getAsJsonObject();
				Map<String, String> m = new LinkedHashMap<String, String>();
				for (String k : new String[] { "id", "staff_id", "note", "created" }) m.put(k, SalonServer.str(p, k));
				m.put("guest", c.get("firstname") + " " + c.get("lastname"));
				m.put("stylist", staffName(salon, SalonServer.str(p, "staff_id")));
				m.put("status", "1");
				m.put("read", "1");
				m.put("slc_id", c.get("slc_id"));
				list.add(m);
			}
			return SalonServer.json("status", true, "prescriptions", list);
		});

		// GET .../<prescriptionId>: its products, is_ordered "1" once the client ordered one for pick-up.
		s.on("integration_presc_prods", (id, more, q, f) -> {
			JsonObject p = prescription(s, id, more.isEmpty() ? "" : more.get(0));
			if (p == null) return SalonServer.json("status", false, "message", "Prescription not found");
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (JsonElement e : SalonServer.array(p, "products")) {
				JsonObject o = e.getAsJsonObject();
				Map<String, String> m = new LinkedHashMap<String, String>();
				for (String k : new String[] { "prescription_product_id", "staff_product_id", "product_name", "product_description" })
					m.put(k, SalonServer.str(o, k));
				m.put("prescription_id", SalonServer.str(p, "id"));
				m.put("created_on", SalonServer.str(p, "created"));
				Map<String, String> order = s.find("presc_orders", id, "product_id", SalonServer.str(o, "prescription_product_id"));
				m.put("is_ordered", order == null ? "0" : "1");
				m.put("is_delivered", "0");
				list.add(m);
			}
			return SalonServer.json("status", true, "products", list);
		});

		s.on("integration_presc_prod_order", (id, more, q, f) -> order(s, id, more, f, false));
		s.on("integration_presc_all_prods_order", (id, more, q, f) -> order(s, id, more, f, true));

		// GET: the beverages offered to waiting clients.
		s.on("bevarages", (id, more, q, f) -> {
			JsonObject salon = s.salon(id);
			if (salon == null) return null;
			return SalonServer.json("status", SalonServer.array(salon, "beverages").size() > 0, "message", "No beverages today", "beverages",
					SalonServer.array(salon, "beverages"));
		});

		// POST salon_id, beverage_id, client_id, slc_id.
		s.on("order_beverage", (id, more, q, f) -> beverage(s, f));

		s.onPath("mobile_checkin/checkInGeoFence", (id, more, q, f) -> {
			int salonId = f(f, "salon_id").matches("\\d+") ? Integer.parseInt(f(f, "salon_id")) : 0;
			if (s.salon(salonId) == null) return null;
			Map<String, String> c = client(s, salonId, "slc_id", f(f, "slc_id"));
			if (c == null || !c.get("clientid").equals(f(f, "client_id"))) return SalonServer.json("status", "false", "message", "Please log in to check in");
			String beacon = "";
			for (JsonElement e : SalonServer.array(s.salon(salonId), "beacons")) {
				JsonObject b = e.getAsJsonObject();
				if (SalonServer.str(b, "major").equals(f(f, "major")) && SalonServer.str(b, "minor").equals(f(f, "minor"))) beacon = SalonServer.str(b, "name");
			}
			if (beacon.isEmpty()) return SalonServer.json("status", "false", "message", "You are not at the salon yet");
			Map<String, String> r = new LinkedHashMap<String, String>();
			for (String k : new String[] { "client_id", "slc_id", "checkInTime", "major", "minor" }) r.put(k, f(f, k));
			s.record("checkins", salonId, r);
			return SalonServer.json("status", "true", "message", "Welcome " + c.get("firstname") + ", you are checked in at the " + beacon + ".");
		});

		s.onPath("wsbeverages/last_ordered_beverage", (id, more, q, f) -> {
			int salonId = f(f, "salon_id").matches("\\d+") ? Integer.parseInt(f(f, "salon_id")) : 0;
			if (s.salon(salonId) == null) return null;
			String last = null;
			for (Map<String, String> o : s.records("beverage_orders", salonId))
				if (o.get("slc_id").equals(f(f, "slc_id"))) last = o.get("beverage_name");
			if (last == null) return SalonServer.json("status", "false", "message", "You have not ordered a beverage yet");
			return SalonServer.json("status", "true", "message", "Your last order: " + last);
		});

		// POST scan: openings computed from the providers' days and hours and the booked lines.
		s.on("url_scan_avail_appts", (id, more, q, f) -> {
			JsonObject salon = s.salon(id);
			if (salon == null) return null;
			String[] svIds = f(f, "ServiceIds").split(","), emps = f(f, "EmployeeIds").split(",");
			List<JsonObject> svs = new ArrayList<JsonObject>();
			for (String sid : svIds) {
				JsonObject sv = service(salon, "service_iid", sid.trim());
				if (sv == null || svIds.length != emps.length) return SalonServer.json("num_services", svIds.length, "openings", new ArrayList<Object>());
				svs.add(sv);
			}
			Calendar from = Calendar.getInstance(), to;
			String date = f(f, "Date"), time = f(f, "Time");
			int days = date.equals("thisweek") ? 7 : date.equals("first") ? 28 : 1;
			if (date.equals("tomorrow")) from.add(Calendar.DAY_OF_MONTH, 1);
			if (date.equals("custom")) {
				from.setTime(fmt("yyyy-MM-dd").parse(f(f, "FromDate")));
				to = Calendar.getInstance();
				to.setTime(fmt("yyyy-MM-dd").parse(f(f, "ToDate")));
				days = (int) Math.min(28, Math.round((to.getTimeInMillis() - from.getTimeInMillis()) / 86400000.0) + 1);
			}
			int lo = 0, hi = 24 * 60;
			if (time.equals("morning")) hi = 12 * 60;
			if (time.equals("afternoon")) { lo = 12 * 60; hi = 17 * 60; }
			if (time.equals("evening")) lo = 17 * 60;
			if (time.equals("custom")) { lo = minutes(f(f, "FromTime")); hi = minutes(f(f, "ToTime")); }
			Calendar now = Calendar.getInstance();
			List<Map<String, String>> booked = lines(s, id), openings = new ArrayList<Map<String, String>>();
			int choice = 0;
			for (int d = 0; d < days && !(date.equals("first") && choice > 0); d++) {
				Calendar day = (Calendar) from.clone();
				day.add(Calendar.DAY_OF_MONTH, d);
				boolean today = fmt("yyyyMMdd").format(day.getTime()).equals(fmt("yyyyMMdd").format(now.getTime()));
				int perDay = 0;
				for (int t = lo; t < hi && perDay < 4; t += 30) {
					if (today && t <= now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) continue;
					List<Map<String, String>> run = new ArrayList<Map<String, String>>();
					int at = t;
					for (int k = 0; k < svs.size(); k++) {
						JsonObject sv = svs.get(k);
						String emp = null;
						for (JsonElement e : SalonServer.array(sv, "employees"))
							if ((emps[k].trim().equals("0") || emps[k].trim().equals(e.getAsString())) && emp == null
									&& free(s, id, booked, e.getAsString(), sv, day, at)) emp = e.getAsString();
						if (emp == null) break;
						JsonObject p = provider(salon, emp);
						int len = sv.get("minutes").getAsInt();
						Map<String, String> o = new LinkedHashMap<String, String>();
						o.put("cday", fmt("EEEE").format(day.getTime()));
						o.put("cmstarttime", hhmm(at));
						o.put("cmfinishtime", hhmm(at + len));
						o.put("ddate", fmt("yyyy-MM-dd").format(day.getTime()));
						o.put("employee", SalonServer.str(p, "firstname") + " " + SalonServer.str(p, "lastname"));
						o.put("service", SalonServer.str(sv, "service_cdescript"));
						o.put("iappttype", "1");
						o.put("iempid", emp);
						o.put("igenderid", SalonServer.str(p, "gender"));
						o.put("iresourceid", "0");
						o.put("iservid", SalonServer.str(sv, "service_iid"));
						o.put("nchoiceno", "" + (choice + 1));
						o.put("nstartlen", "" + len);
						o.put("ngaplen", "0");
						o.put("nfinishlen", "0");
						o.put("m_display_price", SalonServer.str(sv, "m_from_to_price").replace("$", ""));
						run.add(o);
						at += len;
					}
					if (run.size() == svs.size()) {
						openings.addAll(run);
						choice++;
						perDay++;
					}
				}
			}
			return SalonServer.json("num_services", svs.size(), "openings", openings);
		});

		// POST book: re-checks every line, books them under one appointment id; a reschedule frees the old one.
		s.on("url_book", (id, more, q, f) -> {
			JsonObject salon = s.salon(id);
			if (salon == null) return null;
			Map<String, String> c = client(s, id, "slc_id", f(f, "slc_id"));
			if (c == null || !c.get("clientid").equals(f(f, "ClientId"))) return SalonServer.json("status", 0, "message", "Please log in to book");
			String[] svIds = f(f, "ServiceIds").split(","), emps = f(f, "EmployeeIds").split(","), ins = f(f, "CheckInTime").split(",");
			if (svIds.length != emps.length || svIds.length != ins.length) return SalonServer.json("status", 0, "message", "Incomplete booking");
			Calendar day = Calendar.getInstance();
			day.setTime(fmt("yyyy-MM-dd").parse(f(f, "AppointmentDate")));
			synchronized (s.list("bookings", id)) {
				List<Map<String, String>> booked = lines(s, id);
				for (int k = 0; k < svIds.length; k++) {
					JsonObject sv = service(salon, "service_iid", svIds[k].trim());
					if (sv == null || !free(s, id, booked, emps[k].trim(), sv, day, minutes(ins[k].trim())))
						return SalonServer.json("status", 0, "message", "That time is no longer available");
				}
				if (!f(f, "past_apd_id").isEmpty() && !cancel(s, id, f(f, "past_apd_id")))
					return SalonServer.json("status", 0, "message", "The appointment to move was not found");
				String apId = "" + s.nextId();
				for (int k = 0; k < svIds.length; k++) {
					Map<String, String> b = new LinkedHashMap<String, String>();
					b.put("slc_id", c.get("slc_id"));
					b.put("ClientId", c.get("clientid"));
					b.put("ap_id", apId);
					b.put("apd_id", "" + s.nextId());
					b.put("EmployeeIds", emps[k].trim());
					b.put("ServiceIds", svIds[k].trim());
					b.put("date", f(f, "AppointmentDate"));
					b.put("start", ins[k].trim());
					b.put("finish", hhmm(minutes(ins[k].trim()) + service(salon, "service_iid", svIds[k].trim()).get("minutes").getAsInt()));
					b.put("status", "booked");
					b.put("booked", Home.now());
					s.record("bookings", id, b);
				}
				return SalonServer.json("status", 1, "message", "Your appointment is booked. Appointment id:", "AppointmentId", apId);
			}
		});

		s.on("url_categories", (id, more, q, f) -> {
			JsonObject salon = s.salon(id);
			return salon == null ? null : SalonServer.json("servicetypes", SalonServer.array(salon.getAsJsonObject("booking"), "categories"));
		});

		// POST category_iid.
		s.on("url_services", (id, more, q, f) -> {
			JsonObject salon = s.salon(id);
			if (salon == null) return null;
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (JsonElement e : SalonServer.array(salon.getAsJsonObject("booking"), "services")) {
				JsonObject o = e.getAsJsonObject();
				if (!SalonServer.str(o, "category_iid").equals(f(f, "category_iid"))) continue;
				Map<String, String> m = new LinkedHashMap<String, String>();
				for (String k : new String[] { "service_iid", "service_cdescript", "m_from_to_price" }) m.put(k, SalonServer.str(o, k));
				list.add(m);
			}
			return SalonServer.json("services", list);
		});

		// POST service_iid: the providers who do it.
		s.on("url_providers", (id, more, q, f) -> {
			JsonObject salon = s.salon(id);
			if (salon == null) return null;
			JsonObject sv = service(salon, "service_iid", f(f, "service_iid"));
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			if (sv != null)
				for (JsonElement e : SalonServer.array(sv, "employees")) {
					JsonObject p = provider(salon, e.getAsString());
					Map<String, String> m = new LinkedHashMap<String, String>();
					for (String k : new String[] { "employee_iid", "firstname", "lastname", "photo" }) m.put(k, SalonServer.str(p, k));
					list.add(m);
				}
			return SalonServer.json("serviceproviders", list);
		});
	}

	static JsonObject prescription(SalonServer s, int id, String prescId) {
		JsonObject salon = s.salon(id);
		if (salon == null) return null;
		for (JsonElement c : SalonServer.array(salon, "clients"))
			for (JsonElement p : SalonServer.array(c.getAsJsonObject(), "prescriptions"))
				if (SalonServer.str(p.getAsJsonObject(), "id").equals(prescId)) {
					JsonObject o = p.getAsJsonObject().deepCopy();
					o.addProperty("slc_id", SalonServer.str(c.getAsJsonObject(), "slc_id"));
					return o;
				}
		return null;
	}

	/** POST .../<prescriptionId> slc_id, datetime (yyyy-MM-dd HH:mm) and product_id unless all: marks them ordered. */
	static String order(SalonServer s, int id, List<String> more, Map<String, String> f, boolean all) throws Exception {
		JsonObject p = prescription(s, id, more.isEmpty() ? "" : more.get(0));
		if (p == null || !SalonServer.str(p, "slc_id").equals(f(f, "slc_id"))) return SalonServer.json("status", false, "message", "Prescription not found");
		if (!f(f, "datetime").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")) return SalonServer.json("status", false, "message", "Please choose a pick-up time");
		int n = 0;
		synchronized (s.list("presc_orders", id)) {
			for (JsonElement e : SalonServer.array(p, "products")) {
				String pid = SalonServer.str(e.getAsJsonObject(), "prescription_product_id");
				if ((all || pid.equals(f(f, "product_id"))) && s.find("presc_orders", id, "product_id", pid) == null) {
					Map<String, String> r = new LinkedHashMap<String, String>();
					r.put("product_id", pid);
					r.put("prescription_id", SalonServer.str(p, "id"));
					r.put("slc_id", f(f, "slc_id"));
					r.put("pickup", f(f, "datetime"));
					s.record("presc_orders", id, r);
					n++;
				}
			}
		}
		return SalonServer.json("status", n > 0, "message", n > 0 ? n + " product(s) will be ready for pick-up" : "Nothing left to order");
	}

	static String beverage(SalonServer s, Map<String, String> f) {
		int salonId = f(f, "salon_id").matches("\\d+") ? Integer.parseInt(f(f, "salon_id")) : 0;
		JsonObject salon = s.salon(salonId);
		if (salon == null) return SalonServer.json("status", false, "message", "Unknown location");
		Map<String, String> c = client(s, salonId, "slc_id", f(f, "slc_id"));
		if (c == null) return SalonServer.json("status", false, "message", "Please log in to order");
		for (JsonElement e : SalonServer.array(salon, "beverages")) {
			JsonObject b = e.getAsJsonObject();
			if (SalonServer.str(b, "beverage_id").equals(f(f, "beverage_id"))) {
				Map<String, String> r = new LinkedHashMap<String, String>();
				r.put("beverage_id", f(f, "beverage_id"));
				r.put("beverage_name", SalonServer.str(b, "beverage_name"));
				r.put("client_id", c.get("clientid"));
				r.put("slc_id", c.get("slc_id"));
				r.put("ordered", Home.now());
				s.record("beverage_orders", salonId, r);
				return SalonServer.json("status", true, "message", "Your " + SalonServer.str(b, "beverage_name") + " is on its way");
			}
		}
		return SalonServer.json("status", false, "message", "That beverage is not available");
	}
}
