// Stands in for the salon's web service: appointment requests, their status and responses, last-minute bookings.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class Appointments {

	/** The app's appointment time, e.g. "03/07/2024 02:30 PM". */
	static final String DATE = "MM/dd/yyyy hh:mm a";
	static final String[] KEYS = { "appointment_id", "user_name", "user_email", "user_phone", "user_service",
			"user_appoinment_date", "user_appoinment_text", "user_info", "user_device_id", "status_reservation",
			"service_providers", "recommendations", "appointment_recommended_notes", "response" };

	static void register(final SalonServer s) {

		// POST action=Add|Edit|Delete: a request (status New) for this device; Edit/Delete only while New.
		s.on("appt_add", (id, more, q, f) -> {
			JsonObject salon = s.salon(id);
			if (salon == null || !module(salon, "appt", more)) return null;
			String action = val(f, "action");
			List<Map<String, String>> l = requests(s, id);
			synchronized (l) {
				if (action.equals("Add") || action.equals("Edit")) {
					Map<String, String> r = null;
					if (action.equals("Edit")) {
						r = find(l, val(f, "appointment_id"));
						if (r == null || !r.get("status_reservation").equals("New"))
							return "Appointment not updated: it is no longer pending.";
					}
					if (val(f, "name").isEmpty() || val(f, "service").isEmpty()) return "Error: name and service are required";
					Date when = parse(val(f, "appdate"));
					if (when == null) return "Error: invalid date";
					if (closed(salon, when)) return "Salon Closed";
					if (r == null) {
						r = new LinkedHashMap<String, String>();
						for (String k : KEYS) r.put(k, "");
						r.put("appointment_id", "" + s.nextId());
						r.put("user_device_id", val(f, "udid"));
						r.put("status_reservation", "New");
					}
					r.put("user_name", val(f, "name"));
					r.put("user_email", val(f, "email"));
					r.put("user_phone", val(f, "phone"));
					r.put("user_service", val(f, "service"));
					r.put("user_appoinment_date", val(f, "appdate"));
					r.put("user_appoinment_text", val(f, "service") + " on " + val(f, "appdate"));
					r.put("user_info", val(f, "info"));
					r.put("service_providers", val(f, "service_providers"));
					r.put("image", f.containsKey("image") ? val(f, "image").length() + " chars" : "");
					r.put("updated", Home.now());
					if (action.equals("Add")) s.record("appt_requests", id, r);
					notifySalon(s, id, r, action.equals("Add") ? "New request" : "Request changed");
					return action.equals("Add") ? "Data Inserted" : "Data Updated";
				}
				if (action.equals("Delete")) {
					Map<String, String> r = find(l, val(f, "appointment_id"));
					if (r == null || !r.get("status_reservation").equals("New"))
						return "Appointment can not be cancelled: it is no longer pending.";
					// currentDate is "yyyy-M-d H:m", the phone's date and time (month counted from 1).
					Date appt = parse(r.get("user_appoinment_date"));
					Calendar now = Calendar.getInstance();
					try {
						String[] p = val(f, "currentDate").split("[- :]");
						now.set(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]), Integer.parseInt(p[3]), Integer.parseInt(p[4]));
					} catch (RuntimeException e) {
						return "Error: invalid currentDate";
					}
					if (appt != null && appt.getTime() - now.getTimeInMillis() < 24L * 3600 * 1000)
						return "Less than 24 hours ahead: the appointment can not be cancelled online.";
					r.put("status_reservation", "Cancelled");
					r.put("updated", Home.now());
					notifySalon(s, id, r, "Request cancelled");
					return "Appointment cancelled";
				}
			}
			return "Error: unknown action";
		});

		// POST salonId, udid: this device's requests at this location.
		s.on("appt_list", (id, more, q, f) -> {
			JsonObject salon = s.salon(id);
			if (salon == null || !module(salon, "appt", more)) return null;
			String udid = val(f, "udid");
			JsonArray out = new JsonArray();
			List<Map<String, String>> l = requests(s, id);
			synchronized (l) {
				for (Map<String, String> r : l) {
					if (udid.isEmpty() || !udid.equals(r.get("user_device_id"))) continue;
					JsonObject o = new JsonObject();
					for (String k : KEYS) o.addProperty(k, r.get(k));
					o.addProperty("status", r.get("status_reservation"));
					out.add(o);
				}
			}
			return SalonServer.json(out);
		});

		// POST .../<appointment_id>/ response="a;b": the client's pick among the recommended times.
		s.on("appt_recommended_update", (id, more, q, f) -> {
			JsonObject salon = s.salon(id);
			if (salon == null || !module(salon, "appt", more) || more.size() < 2) return null;
			List<Map<String, String>> l = requests(s, id);
			synchronized (l) {
				Map<String, String> r = find(l, more.get(1));
				if (r == null || !r.get("status_reservation").equals("Recommended"))
					return SalonServer.json("status", false, "msg", "No recommendation is waiting for an answer");
				List<String> offered = Arrays.asList(r.get("recommendations").split(";"));
				String response = val(f, "response");
				if (response.isEmpty() || !offered.containsAll(Arrays.asList(response.split(";"))))
					return SalonServer.json("status", false, "msg", "Please choose among the recommended times");
				r.put("response", response);
				r.put("status_reservation", "Responded");
				r.put("updated", Home.now());
				notifySalon(s, id, r, "Client chose " + response);
			}
			return SalonServer.json("status", true);
		});

		// POST .../<avail_appts_id> name, phone, email: books one open last-minute slot.
		s.on("add_lastmin_apt", (id, more, q, f) -> {
			JsonObject salon = s.salon(id);
			if (salon == null || !module(salon, "lastmin", more) || more.size() < 2) return null;
			JsonObject slot = null;
			for (JsonElement e : SalonServer.array(salon, "lastmin"))
				if (SalonServer.str(e.getAsJsonObject(), "avail_appts_id").equals(more.get(1))) slot = e.getAsJsonObject();
			if (slot == null) return SalonServer.json("msg", "Appointment not found");
			if (val(f, "name").isEmpty() || val(f, "phone").isEmpty() || !val(f, "email").matches(Home.EMAIL))
				return SalonServer.json("msg", "Name, phone and e-mail are required");
			synchronized (s.list("lastmin_bookings", id)) {
				if (s.find("lastmin_bookings", id, "avail_appts_id", more.get(1)) != null)
					return SalonServer.json("msg", "Sorry, this appointment has already been booked");
				Map<String, String> b = new LinkedHashMap<String, String>();
				b.put("avail_appts_id", more.get(1));
				for (String k : new String[] { "name", "phone", "email" }) b.put(k, val(f, k));
				b.put("service", SalonServer.str(slot, "service"));
				b.put("with", SalonServer.str(slot, "with"));
				b.put("booked", Home.now());
				s.record("lastmin_bookings", id, b);
				notifySalon(s, id, b, "Last-minute slot booked");
			}
			return SalonServer.json("msg", "Data Inserted");
		});

		// POST .../<appointment_id>/<type>/<1|0>/: whether the client is coming.
		s.on("confirm_apt", (id, more, q, f) -> {
			JsonObject salon = s.salon(id);
			if (salon == null || !module(salon, "appt", more) || more.size() < 4 || !more.get(3).matches("[01]")) return null;
			Map<String, String> r = find(requests(s, id), more.get(1));
			if (r == null) return SalonServer.json("status", false, "msg", "Appointment not found");
			r.put("attending", more.get(3).equals("1") ? "yes" : "no");
			Map<String, String> c = new LinkedHashMap<String, String>();
			c.put("appointment_id", more.get(1));
			c.put("type", more.get(2));
			c.put("attending", r.get("attending"));
			c.put("received", Home.now());
			s.record("appt_confirmations", id, c);
			return SalonServer.json("status", true);
		});
	}

	static String val(Map<String, String> f, String k) {
		return f.containsKey(k) ? f.get(k).trim() : "";
	}

	/** The first path segment must be the location's id for that module (ids.appt, ids.lastmin). */
	static boolean module(JsonObject salon, String key, List<String> more) {
		return !more.isEmpty() && more.get(0).equals(SalonServer.str(salon.getAsJsonObject("ids"), key));
	}

	static Date parse(String d) {
		try {
			SimpleDateFormat df = new SimpleDateFormat(DATE, Locale.ENGLISH);
			df.setLenient(false);
			return df.parse(d);
		} catch (ParseException e) {
			return null;
		}
	}

	/** Closed when the location's "week" (Sunday first, "HH:mm-HH:mm") has no hours that day. */
	static boolean closed(JsonObject salon, Date when) {
		Calendar c = Calendar.getInstance();
		c.setTime(when);
		JsonArray week = SalonServer.array(salon, "week");
		return week.size() == 7 && week.get(c.get(Calendar.DAY_OF_WEEK) - 1).getAsString().isEmpty();
	}

	static Map<String, String> find(List<Map<String, String>> l, String apptId) {
		synchronized (l) {
			for (Map<String, String> r : l) if (r.get("appointment_id").equals(apptId)) return r;
		}
		return null;
	}

	/** The requests of a location; the seed's appt_requests (the salon's answers so far) come first. */
	static List<Map<String, String>> requests(SalonServer s, int id) {
		List<Map<String, String>> l = s.list("appt_requests", id);
		synchronized (l) {
			if (s.find("appt_seeded", id, "done", "1") == null) {
				Map<String, String> done = new LinkedHashMap<String, String>();
				done.put("done", "1");
				s.record("appt_seeded", id, done);
				List<Map<String, String>> seeded = new ArrayList<Map<String, String>>();
				for (JsonElement e : SalonServer.array(s.salon(id), "appt_requests")) seeded.add(fromSeed(e.getAsJsonObject()));
				l.addAll(0, seeded);
			}
		}
		return l;
	}

	/** A seed request; "day" and recommendation days count from today, "response" holds indexes. */
	static Map<String, String> fromSeed(JsonObject o) {
		Map<String, String> r = new LinkedHashMap<String, String>();
		for (String k : KEYS) r.put(k, "");
		String when = day(o.get("day").getAsInt(), SalonServer.str(o, "time"));
		List<String> rec = new ArrayList<String>(), resp = new ArrayList<String>();
		for (JsonElement e : SalonServer.array(o, "recommendations"))
			rec.add(day(e.getAsJsonObject().get("day").getAsInt(), SalonServer.str(e.getAsJsonObject(), "time")));
		for (JsonElement e : SalonServer.array(o, "response")) resp.add(rec.get(e.getAsInt()));
		r.put("appointment_id", SalonServer.str(o, "appointment_id"));
		r.put("user_name", SalonServer.str(o, "name"));
		r.put("user_email", SalonServer.str(o, "email"));
		r.put("user_phone", SalonServer.str(o, "phone"));
		r.put("user_service", SalonServer.str(o, "service"));
		r.put("user_appoinment_date", when);
		r.put("user_appoinment_text", SalonServer.str(o, "service") + " on " + when);
		r.put("user_info", SalonServer.str(o, "info"));
		r.put("user_device_id", SalonServer.str(o, "udid"));
		r.put("status_reservation", SalonServer.str(o, "status"));
		r.put("service_providers", SalonServer.str(o, "providers"));
		r.put("recommendations", String.join(";", rec));
		r.put("appointment_recommended_notes", SalonServer.str(o, "notes"));
		r.put("response", String.join(";", resp));
		return r;
	}

	static String day(int days, String time) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(c.getTime()) + " " + time;
	}

	/** What the salon's desk is told (kept as records of kind salon_inbox). */
	static void notifySalon(SalonServer s, int id, Map<String, String> r, String what) {
		Map<String, String> n = new LinkedHashMap<String, String>();
		n.put("what", what);
		n.put("appointment_id", r.containsKey("appointment_id") ? r.get("appointment_id") : r.get("avail_appts_id"));
		n.put("name", r.containsKey("user_name") ? r.get("user_name") : r.get("name"));
		n.put("at", Home.now());
		s.record("salon_inbox", id, n);
	}
}
