// Stands in for the salon's web service: the service menu, specials, galleries, events, videos.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class Modules {

	static final String[] MENU_ITEM = { "sub_menu_title", "sub_menu_description", "sub_menu_price", "sub_menu_file", "sub_menu_externallink" };

	static void register(final SalonServer s) {

		// GET .../<menu id>/: the categories of one of the location's menus.
		for (String name : new String[] { "menu_category", "menu_category_2", "menu_category_3" })
			s.on(name, (id, more, q, f) -> {
				JsonObject menu = part(s.salon(id), "menus", more);
				if (menu == null) return s.salon(id) == null ? null : "[]";
				JsonArray out = new JsonArray();
				for (JsonElement e : SalonServer.array(menu, "categories"))
					out.add(pick(e.getAsJsonObject(), "menu_id", "menu_title"));
				return SalonServer.json(out);
			});

		// GET .../<menu id>/<category id>: the services of that category; file and link "" when absent.
		for (String name : new String[] { "menu_details", "menu_details_2", "menu_details_3" })
			s.on(name, (id, more, q, f) -> {
				JsonObject menu = part(s.salon(id), "menus", more);
				if (menu == null) return s.salon(id) == null ? null : "[]";
				JsonArray out = new JsonArray();
				for (JsonElement e : SalonServer.array(menu, "categories"))
					if (more.size() > 1 && SalonServer.str(e.getAsJsonObject(), "menu_id").equals(more.get(1)))
						for (JsonElement i : SalonServer.array(e.getAsJsonObject(), "items")) out.add(pick(i.getAsJsonObject(), MENU_ITEM));
				return SalonServer.json(out);
			});

		// GET .../<specials id>/: the specials; specials_image is "" or a path under IMAGE_UPLOAD.
		s.on("specials", (id, more, q, f) -> list(s, id, "specials", more, "specials_id", "specials_title", "specials_description", "specials_image"));

		// GET .../<gallery id>/: that gallery's pictures.
		s.on("gallery", (id, more, q, f) -> {
			JsonObject g = part(s.salon(id), "galleries", more);
			if (g == null) return s.salon(id) == null ? null : "[]";
			JsonArray out = new JsonArray();
			for (JsonElement e : SalonServer.array(g, "images"))
				out.add(pick(e.getAsJsonObject(), "gallery_image", "gallery_title", "gallery_description"));
			return SalonServer.json(out);
		});

		// GET .../<events id>/: the location's events, soonest first.
		s.on("events", (id, more, q, f) -> {
			JsonObject salon = s.salon(id);
			if (salon == null) return null;
			List<JsonObject> l = new ArrayList<JsonObject>();
			JsonObject all = salon.getAsJsonObject("events");
			if (!more.isEmpty() && all.has(more.get(0)))
				for (JsonElement e : all.getAsJsonArray(more.get(0))) l.add(pick(e.getAsJsonObject(), "event_title", "event_date", "event_description", "event_image"));
			l.sort((a, b) -> day(SalonServer.str(a, "event_date")).compareTo(day(SalonServer.str(b, "event_date"))));
			JsonArray out = new JsonArray();
			for (JsonObject o : l) out.add(o);
			return SalonServer.json(out);
		});

		// GET: the how-to videos; thumbnail and video are absolute URLs.
		s.on("url_videos", (id, more, q, f) -> {
			JsonObject salon = s.salon(id);
			if (salon == null) return null;
			JsonArray out = new JsonArray();
			for (JsonElement e : SalonServer.array(salon, "videos")) out.add(pick(e.getAsJsonObject(), "video_title", "video_thumb_image", "video"));
			return SalonServer.json(out);
		});
	}

	/** salon[kind][first path segment] as an object, or null. */
	static JsonObject part(JsonObject salon, String kind, List<String> more) {
		if (salon == null || more.isEmpty() || !salon.has(kind) || !salon.getAsJsonObject(kind).has(more.get(0))) return null;
		return salon.getAsJsonObject(kind).getAsJsonObject(more.get(0));
	}

	/** salon[kind][first path segment] as an array of objects with just these keys. */
	static String list(SalonServer s, int id, String kind, List<String> more, String... keys) {
		JsonObject salon = s.salon(id);
		if (salon == null) return null;
		JsonArray out = new JsonArray();
		if (!more.isEmpty() && salon.has(kind) && salon.getAsJsonObject(kind).has(more.get(0)))
			for (JsonElement e : salon.getAsJsonObject(kind).getAsJsonArray(more.get(0))) out.add(pick(e.getAsJsonObject(), keys));
		return SalonServer.json(out);
	}

	/** A copy holding every key given, as strings ("" when missing). */
	static JsonObject pick(JsonObject o, String... keys) {
		JsonObject out = new JsonObject();
		for (String k : keys) out.addProperty(k, SalonServer.str(o, k));
		return out;
	}

	/** MM/dd/yyyy as yyyyMMdd, for ordering. */
	static String day(String d) {
		try {
			return new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).parse(d));
		} catch (Exception e) {
			return d;
		}
	}
}
