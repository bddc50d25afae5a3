// Stands in for the salon's web service: a small HTTP server on 127.0.0.1 that answers the app's
// calls from its seed data (seed.json) and from in-memory records of what the app sends.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class SalonServer {

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private static SalonServer running;

	private final HttpServer http;
	final int port;
	/** The seed: {"app":{...}, "salons":{"161":{...}, "648":{...}}}. */
	final JsonObject seed;
	/** /api/<name>/... handlers, by the lower-case Globals constant name. */
	private final Map<String, Handler> api = new ConcurrentHashMap<String, Handler>();
	/** Handlers for literal service paths (no /api/ prefix), by their first path segments. */
	private final Map<String, Handler> paths = new ConcurrentHashMap<String, Handler>();
	/** What the app wrote, by kind + "/" + salon id. */
	private final Map<String, List<Map<String, String>>> records = new ConcurrentHashMap<String, List<Map<String, String>>>();
	private final Map<String, byte[]> pngs = new ConcurrentHashMap<String, byte[]>();
	private final AtomicInteger ids = new AtomicInteger(5000);

	public static synchronized SalonServer start(int port) {
		if (running == null) {
			try {
				running = new SalonServer(port);
			} catch (Exception e) {
				throw new RuntimeException("salon server could not start on port " + port, e);
			}
		}
		return running;
	}

	public synchronized void stop() {
		http.stop(0);
		synchronized (SalonServer.class) {
			if (running == this) running = null;
		}
	}

	public static void main(String[] args) throws Exception {
		URI uri = URI.create(System.getProperty("salon.server", "http://127.0.0.1:18765/"));
		SalonServer s = start(uri.getPort() > 0 ? uri.getPort() : 80);
		System.out.println("salon server listening on http://127.0.0.1:" + s.port + "/");
		Thread.currentThread().join();
	}

	private SalonServer(int port) throws Exception {
		InputStream in = SalonServer.class.getResourceAsStream("/server/seed.json");
		seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		in.close();
		// Every area registers its endpoints here.
		Home.register(this);
		Appointments.register(this);
		Account.register(this);
		Modules.register(this);
		Shop.register(this);
		Rewards.register(this);

		// Binds to the loopback address only, so only programs on the same machine can reach it;
		// the salon's real web service has to be reachable by the app over the network.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "salon-server");
			t.setDaemon(true);
			return t;
		}));
		http.createContext("/", this::serve);
		http.start();
		this.port = http.getAddress().getPort();
	}

	/** Registers an endpoint under /api/<name>/<SALON_ID>/... */
	public void on(String name, Handler h) {
		api.put(name, h);
	}

	/** Registers a literal service path, e.g. "mobile_checkin/checkInGeoFence"; its handler gets salon id 0. */
	public void onPath(String prefix, Handler h) {
		paths.put(prefix.replaceAll("^/+|/+$", ""), h);
	}

	// ---------------------------------------------------------------- requests

	private void serve(HttpExchange ex) {
		try {
			List<String> segs = new ArrayList<String>();
			for (String s : ex.getRequestURI().getRawPath().split("/")) {
				if (s.length() > 0) segs.add(URLDecoder.decode(s.replace("+", "%2B"), "UTF-8"));
			}
			String last = segs.isEmpty() ? "" : segs.get(segs.size() - 1);
			if (last.matches("(?i).+\\.(png|jpe?g|gif)")) {
				send(ex, 200, "image/png", png(last));
				return;
			}
			Map<String, String> query = parse(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
			Map<String, String> form = new LinkedHashMap<String, String>();
			if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				Matcher m = Pattern.compile("charset=([^;\\s]+)").matcher(type == null ? "" : type);
				byte[] body = ex.getRequestBody().readAllBytes();
				form = parse(new String(body, StandardCharsets.ISO_8859_1), m.find() ? java.nio.charset.Charset.forName(m.group(1)) : StandardCharsets.UTF_8);
			}
			String body = null;
			if (segs.size() >= 3 && segs.get(0).equals("api") && api.containsKey(segs.get(1)) && segs.get(2).matches("-?\\d+")) {
				body = api.get(segs.get(1)).handle(Integer.parseInt(segs.get(2)), segs.subList(3, segs.size()), query, form);
			} else if (segs.size() >= 2 && segs.get(0).equals("pages")) {
				body = page(segs.get(1), segs.size() > 2 ? segs.get(2) : "");
			} else {
				for (int n = segs.size(); n > 0 && body == null; n--) {
					Handler h = paths.get(String.join("/", segs.subList(0, n)));
					if (h != null) body = h.handle(0, segs.subList(n, segs.size()), query, form);
				}
			}
			if (body == null) {
				send(ex, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String host = ex.getRequestHeaders().getFirst("Host");
			body = body.replace("{base}", "http://" + (host != null ? host : "127.0.0.1:" + port) + "/");
			String t = body.startsWith("{") || body.startsWith("[") ? "application/json" : body.startsWith("<") ? "text/html" : "text/plain";
			send(ex, 200, t + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
		} catch (Throwable e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static Map<String, String> parse(String raw, java.nio.charset.Charset cs) throws Exception {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (raw == null || raw.isEmpty()) return map;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(k, cs.name()), URLDecoder.decode(v, cs.name()));
		}
		return map;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** A plain placeholder picture, one solid colour taken from the name. */
	private byte[] png(String name) throws Exception {
		byte[] b = pngs.get(name);
		if (b == null) {
			BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
			int rgb = new Color(name.hashCode() & 0xFFFFFF).getRGB();
			for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) img.setRGB(x, y, rgb);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			b = out.toByteArray();
			pngs.put(name, b);
		}
		return b;
	}

	/** Web pages the app opens in its web view: /pages/<SALON_ID>/<name>, from the seed's "pages". */
	private String page(String salonId, String name) {
		JsonObject salon = salonId.matches("\\d+") ? salon(Integer.parseInt(salonId)) : null;
		if (salon == null || !salon.has("pages") || !salon.getAsJsonObject("pages").has(name)) return null;
		return "<html><head><meta charset=\"utf-8\"><title>" + str(salon, "name") + "</title></head><body><h2>"
				+ str(salon, "name") + "</h2>" + salon.getAsJsonObject("pages").get(name).getAsString() + "</body></html>";
	}

	// ---------------------------------------------------------------- seed helpers for the areas

	/** The seed entry of a location, or null when the id is unknown. */
	JsonObject salon(int salonId) {
		JsonObject salons = seed.getAsJsonObject("salons");
		return salons.has("" + salonId) ? salons.getAsJsonObject("" + salonId) : null;
	}

	static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? (o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : o.get(key).toString()) : "";
	}

	static JsonArray array(JsonObject o, String key) {
		return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
	}

	static String json(Object... keysAndValues) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < keysAndValues.length; i += 2) o.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
		return GSON.toJson(o);
	}

	static String json(JsonElement e) {
		return GSON.toJson(e);
	}

	int nextId() {
		return ids.incrementAndGet();
	}

	// ---------------------------------------------------------------- records

	/** Adds a record of what the app sent; fields are copied. */
	Map<String, String> record(String kind, int salonId, Map<String, String> fields) {
		Map<String, String> r = Collections.synchronizedMap(new LinkedHashMap<String, String>(fields));
		list(kind, salonId).add(r);
		return r;
	}

	/** The live, synchronized list of one kind of record for one location. */
	List<Map<String, String>> list(String kind, int salonId) {
		return records.computeIfAbsent(kind + "/" + salonId, k -> Collections.synchronizedList(new ArrayList<Map<String, String>>()));
	}

	/** The first record whose field equals value (case-insensitively), or null. */
	Map<String, String> find(String kind, int salonId, String field, String value) {
		List<Map<String, String>> l = list(kind, salonId);
		synchronized (l) {
			for (Map<String, String> r : l) if (value != null && value.equalsIgnoreCase(r.get(field))) return r;
		}
		return null;
	}

	/** A copy of the records of one kind, for tests. */
	public List<Map<String, String>> records(String kind, int salonId) {
		List<Map<String, String>> l = list(kind, salonId), copy = new ArrayList<Map<String, String>>();
		synchronized (l) {
			for (Map<String, String> r : l) copy.add(new LinkedHashMap<String, String>(r));
		}
		return copy;
	}
}
