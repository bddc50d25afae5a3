// Stands in for the salon's web service: gift cards, the shop, orders and the payment gateways.
// The gateways (Authorize.net, CPay, Bluefin, Stripe charges, and the charge of an order's Stripe
// token) are billing stand-ins: they answer DECLINED unless a test's own call has set
// Shop.setApprove(true). No start, setting or run turns approval on.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Shop {

	private static volatile boolean approve = false;
	private static final SecureRandom RANDOM = new SecureRandom();

	/** For tests only: whether the gateways approve the cards they are handed. */
	public static void setApprove(boolean approveCharges) {
		approve = approveCharges;
	}

	static void register(final SalonServer s) {

		// ------------------------------------------------------------ store (OpenCart-like routes)

		// GET: the location's top categories.
		s.on("store_categories", (id, more, q, f) -> {
			JsonObject store = store(s, id);
			if (store == null) return null;
			List<Map<String, String>> l = new ArrayList<Map<String, String>>();
			for (JsonElement e : SalonServer.array(store, "categories")) l.add(map(e.getAsJsonObject(), "name", "category_id"));
			return SalonServer.json("category", l);
		});

		// GET ?route=ws/fetchproducts&path=A or A_B: the products of the path's last category (and of
		// its sub-categories); ?route=ws/productdetail&path=..&product_id=N: one product of that path.
		Handler products = (id, more, q, f) -> {
			String route = q.containsKey("route") ? q.get("route") : "";
			if (route.equals("ws/fetchproducts")) {
				String cat = last(q.get("path"));
				JsonObject salon = salonOfCategory(s, cat);
				if (salon == null) return "[]";
				JsonArray out = new JsonArray();
				for (JsonElement e : SalonServer.array(salon.getAsJsonObject("store"), "products")) {
					JsonObject p = e.getAsJsonObject();
					String pc = SalonServer.str(p, "category_id");
					if (!pc.equals(cat) && !cat.equals(parentOf(salon, pc))) continue;
					JsonObject o = new JsonObject();
					o.addProperty("thumb", SalonServer.str(p, "thumb"));
					o.addProperty("product_id", SalonServer.str(p, "product_id"));
					o.addProperty("name", SalonServer.str(p, "name"));
					o.addProperty("description", SalonServer.str(p, "description"));
					o.addProperty("href", "{base}store/shop/index.php?route=ws/productdetail&amp;path=" + q.get("path")
							+ "&amp;product_id=" + SalonServer.str(p, "product_id"));
					o.addProperty("weight", SalonServer.str(p, "weight"));
					o.addProperty("price", price(p));
					out.add(o);
				}
				return SalonServer.json(out);
			}
			if (route.equals("ws/productdetail")) {
				JsonObject p = product(s, null, q.get("product_id"));
				JsonObject salon = salonOfCategory(s, last(q.get("path")));
				String cat = last(q.get("path")), pc = p == null ? "" : SalonServer.str(p, "category_id");
				if (p == null || salon == null || !pc.equals(cat) && !cat.equals(parentOf(salon, pc)))
					return SalonServer.json("error", "Product not found in this category");
				return SalonServer.json("price", price(p), "model", SalonServer.str(p, "model"),
						"description", SalonServer.str(p, "description"),
						"thumb", "{base}store/shop/image/" + SalonServer.str(p, "thumb"));
			}
			return null;
		};
		s.onPath("storefront/shop/index.php", products);
		s.onPath("store/shop/index.php", products);

		// GET ?route=ws/fetchsubcategory&path=A: the bare array of A's sub-categories.
		s.onPath("index.php", (id, more, q, f) -> {
			if (!"ws/fetchsubcategory".equals(q.get("route"))) return null;
			String path = q.containsKey("path") ? q.get("path") : "", cat = last(path);
			JsonObject salon = salonOfCategory(s, cat);
			JsonArray out = new JsonArray();
			if (salon == null) return SalonServer.json(out);
			for (JsonElement e : SalonServer.array(salon.getAsJsonObject("store"), "categories")) {
				if (!SalonServer.str(e.getAsJsonObject(), "category_id").equals(cat)) continue;
				for (JsonElement sub : SalonServer.array(e.getAsJsonObject(), "subcategories")) {
					JsonObject o = new JsonObject(), sc = sub.getAsJsonObject();
					o.addProperty("name", SalonServer.str(sc, "name"));
					o.addProperty("href", "{base}storefront/shop/index.php?route=ws/fetchproducts&amp;path=" + path + "_"
							+ SalonServer.str(sc, "subcategory_id"));
					o.addProperty("subcategory_id", SalonServer.str(sc, "subcategory_id"));
					out.add(o);
				}
			}
			return SalonServer.json(out);
		});

		// GET: tax rate (percent), flat shipping and the Stripe publishable key.
		s.on("prod_url_payment_info", (id, more, q, f) -> {
			JsonObject store = store(s, id);
			return store == null ? null : SalonServer.json(store.getAsJsonObject("payment_info"));
		});

		// POST the cart, the buyer, the shipping address and a Stripe token: prices, tax and shipping
		// are recomputed from the product ids, the token is charged, and the order is kept.
		s.on("prod_order", (id, more, q, f) -> {
			JsonObject store = store(s, id);
			if (store == null) return null;
			List<Map<String, String>> lines = new ArrayList<Map<String, String>>();
			BigDecimal sub = BigDecimal.ZERO;
			try {
				for (JsonElement e : JsonParser.parseString(f.get("product")).getAsJsonObject().getAsJsonArray("products")) {
					JsonObject item = e.getAsJsonObject();
					JsonObject p = product(s, id, SalonServer.str(item, "product_id"));
					int qty = item.get("quantity").getAsInt();
					if (p == null || qty < 1) return SalonServer.json("status", false, "error", "Unknown product or quantity");
					BigDecimal line = new BigDecimal(SalonServer.str(p, "price")).multiply(new BigDecimal(qty));
					sub = sub.add(line);
					Map<String, String> m = new LinkedHashMap<String, String>();
					m.put("product_id", SalonServer.str(p, "product_id"));
					m.put("name", SalonServer.str(p, "name"));
					m.put("quantity", "" + qty);
					m.put("total", cents(line));
					lines.add(m);
				}
			} catch (Exception e) {
				return SalonServer.json("status", false, "error", "No products");
			}
			JsonObject info = store.getAsJsonObject("payment_info");
			// The app sends no coupon code: the total may be the products' or one a coupon of the location gives.
			List<BigDecimal> subs = new ArrayList<BigDecimal>();
			subs.add(sub);
			for (JsonElement e : SalonServer.array(store, "coupons")) subs.add(discounted(sub, e.getAsJsonObject()));
			BigDecimal rate = amount(SalonServer.str(info, "tax_value")), shipping = amount(SalonServer.str(info, "shipping"));
			BigDecimal tax = null, total = null;
			boolean matched = false;
			for (BigDecimal d : subs) {
				sub = d;
				tax = d.multiply(rate).divide(new BigDecimal(100));
				total = d.add(tax).add(shipping).setScale(2, RoundingMode.HALF_UP);
				matched = amount(f.get("total")).subtract(total).abs().compareTo(new BigDecimal("0.01")) <= 0;
				if (matched) break;
			}
			if (lines.isEmpty() || !matched
					|| amount(f.get("shipping")).compareTo(shipping) != 0 || amount(f.get("tax_value")).compareTo(rate) != 0)
				return SalonServer.json("status", false, "error", "The order total, tax or shipping does not match the cart");
			if (blank(f.get("fname")) || blank(f.get("email")) || blank(f.get("shipping_address")))
				return SalonServer.json("status", false, "error", "Name, e-mail and shipping address are required");
			String token = f.containsKey("token") ? f.get("token") : "";
			synchronized (s.list("orders", id)) {
				// Any string that starts with "tok_" and has not yet been used for an order at
				// this location passes. Stripe itself accepts only a token it issued and has not
				// yet used.
				if (!token.startsWith("tok_") || s.find("orders", id, "token", token) != null)
					return SalonServer.json("status", false, "error", "Invalid card token");
				if (!approve) return SalonServer.json("status", false, "error", "Your card was declined.");
				Map<String, String> r = new LinkedHashMap<String, String>();
				r.put("order_id", "" + s.nextId());
				for (String k : new String[] { "slc_id", "clientid", "fname", "lname", "email", "phone", "shipping_address" })
					r.put(k, f.containsKey(k) ? f.get(k) : "");
				r.put("products", SalonServer.GSON.toJson(lines));
				r.put("sub_total", cents(sub));
				r.put("tax", cents(tax));
				r.put("total", cents(total));
				r.put("token", token);
				r.put("order_status", "Pending");
				r.put("date_added", Home.now());
				s.record("orders", id, r);
				return SalonServer.json("status", true, "order_id", r.get("order_id"));
			}
		});

		// POST coupon: the location's coupon of that code (type P percent or F fixed, discount, total =
		// the least sub-total for a fixed discount), or an error.
		s.on("prod_url_promocode", (id, more, q, f) -> {
			JsonObject store = store(s, id);
			if (store == null) return null;
			for (JsonElement e : SalonServer.array(store, "coupons"))
				if (SalonServer.str(e.getAsJsonObject(), "code").equalsIgnoreCase(str(f, "coupon")))
					return SalonServer.json("status", 1, "coupon_info", map(e.getAsJsonObject(), "type", "discount", "total"));
			return SalonServer.json("status", 0, "error", "Invalid promo code");
		});

		// POST slc_id: that client's orders (seed history and orders placed here), newest first.
		s.on("url_prod_orders", (id, more, q, f) -> {
			JsonObject store = store(s, id);
			if (store == null) return null;
			String slc = f.containsKey("slc_id") ? f.get("slc_id") : "";
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, String> o : s.records("orders", id))
				if (!slc.isEmpty() && slc.equals(o.get("slc_id")))
					out.add(0, order(o.get("order_id"), o.get("order_status"), JsonParser.parseString(o.get("products")).getAsJsonArray()));
			for (JsonElement e : SalonServer.array(store, "orders")) {
				JsonObject o = e.getAsJsonObject();
				if (slc.isEmpty() || !slc.equals(SalonServer.str(o, "slc_id"))) continue;
				JsonArray lines = new JsonArray();
				for (JsonElement l : SalonServer.array(o, "products")) {
					JsonObject p = product(s, id, SalonServer.str(l.getAsJsonObject(), "product_id")), m = new JsonObject();
					int qty = l.getAsJsonObject().get("quantity").getAsInt();
					m.addProperty("name", SalonServer.str(p, "name"));
					m.addProperty("quantity", "" + qty);
					m.addProperty("total", cents(new BigDecimal(SalonServer.str(p, "price")).multiply(new BigDecimal(qty))));
					lines.add(m);
				}
				out.add(order(SalonServer.str(o, "order_id"), SalonServer.str(o, "order_status"), lines));
			}
			return SalonServer.json("result", out);
		});

		// ------------------------------------------------------------ gift cards

		// GET: the names of the location's gift-card designs (the pictures are served by name below it).
		s.on("url_giftcard_images", (id, more, q, f) -> {
			JsonObject salon = s.salon(id);
			if (salon == null || !more.isEmpty()) return null;
			List<String> names = new ArrayList<String>();
			for (JsonElement e : SalonServer.array(salon.getAsJsonObject("giftcards"), "designs"))
				names.add(SalonServer.str(e.getAsJsonObject(), "name"));
			return SalonServer.json("images", names);
		});

		// POST voucher_codes (a JSON array): the cards of those codes that this location issued.
		s.on("url_giftcard_details", (id, more, q, f) -> {
			JsonObject salon = s.salon(id);
			if (salon == null) return null;
			List<Map<String, String>> found = new ArrayList<Map<String, String>>();
			JsonArray codes;
			try {
				codes = JsonParser.parseString(f.get("voucher_codes")).getAsJsonArray();
			} catch (Exception e) {
				return SalonServer.json("status", false, "error", "voucher_codes must be a JSON array");
			}
			for (JsonElement c : codes) {
				Map<String, String> card = giftcard(s, id, c.getAsString().trim());
				if (card == null) continue;
				Map<String, String> v = new LinkedHashMap<String, String>();
				v.put("voucherCode", card.get("code"));
				for (String k : new String[] { "voucher_value", "customer_name", "customer_email", "message" }) v.put(k, card.get(k));
				found.add(v);
			}
			return SalonServer.json("status", !found.isEmpty(), "vouchers", found);
		});

		// POST the card, the buyer, the receiver, delivery and the gateway's transaction id: issues
		// the card with a new code once the transaction is an approved, unused charge of the amount paid.
		s.on("url_add_giftcard", (id, more, q, f) -> {
			if (s.salon(id) == null) return null;
			String method = f.containsKey("delivery_method") ? f.get("delivery_method") : "";
			BigDecimal value = amount(f.get("voucher_value"));
			if (blank(f.get("customer_name")) || blank(f.get("receiver_name")) || value.signum() <= 0
					|| !method.matches("email|mail|pickup") || method.equals("email") && !str(f, "receiver_email").matches(Home.EMAIL)
					|| method.equals("mail") && (blank(f.get("shipping_address")) || blank(f.get("shipping_zipcode"))))
				return SalonServer.json("status", false, "error", "Missing gift card details");
			synchronized (s.list("charges", id)) {
				Map<String, String> charge = s.find("charges", id, "transaction_id", str(f, "transaction_number"));
				if (charge == null || !"0".equals(charge.get("used")) || amount(f.get("paid_amount")).compareTo(new BigDecimal(charge.get("amount"))) != 0)
					return SalonServer.json("status", false, "error", "No payment for this gift card");
				charge.put("used", "1");
				Map<String, String> r = new LinkedHashMap<String, String>();
				String code;
				do code = code(); while (giftcard(s, id, code) != null);
				r.put("code", code);
				r.put("voucher_value", cents(value));
				for (String k : new String[] { "customer_name", "customer_email", "receiver_name", "receiver_email", "message",
						"delivery_method", "date_delivery", "shipping_first_name", "shipping_last_name", "shipping_phone", "shipping_address",
						"shipping_city", "shipping_state", "shipping_zipcode", "transaction_number", "paid_amount", "image", "user_image", "source" })
					r.put(k, str(f, k));
				r.put("created", Home.now());
				s.record("giftcards", id, r);
				return SalonServer.json("status", true, "code", code);
			}
		});

		// ------------------------------------------------------------ gateways (declined unless approved)

		// Authorize.net and CPay: creditcard is the number base64-encoded and reversed five times.
		Handler card = (id, more, q, f) -> {
			if (s.salon(id) == null) return null;
			if (!approve) return SalonServer.json("status", false, "msg", "This transaction has been declined.");
			String number;
			try {
				number = str(f, "creditcard");
				for (int i = 0; i < 5; i++) number = new String(Base64.getDecoder().decode(new StringBuilder(number).reverse().toString()), "UTF-8");
			} catch (Exception e) {
				number = "";
			}
			String[] exp = str(f, "expiration").split("[/-]");
			String bad = check(number, exp.length == 2 ? exp[0] : "", exp.length == 2 ? exp[1] : "", str(f, "cvv"), amount(f.get("total")));
			if (bad != null) return SalonServer.json("status", false, "msg", bad);
			return SalonServer.json("status", true, "transaction_id", charge(s, id, "authnet", amount(f.get("total")), number));
		};
		s.on("url_auth_net", card);
		s.on("url_cpay", card);

		// Bluefin: card_expiration is MMyy; the reply is {"error": bool, ...}.
		s.on("url_bluefin", (id, more, q, f) -> {
			if (s.salon(id) == null) return null;
			if (!approve) return SalonServer.json("error", true, "error_message", "Transaction declined");
			String exp = str(f, "card_expiration");
			String bad = exp.matches("\\d{4}") ? check(str(f, "card_number"), exp.substring(0, 2), "20" + exp.substring(2), str(f, "card_verification"),
					amount(f.get("transaction_amount"))) : "Invalid card expiration";
			if (bad != null) return SalonServer.json("error", true, "error_message", bad);
			return SalonServer.json("error", false, "transaction_id", charge(s, id, "bluefin", amount(f.get("transaction_amount")), str(f, "card_number")));
		});

		// Stripe: charges a one-time token for Total cents.
		s.on("url_stripe", (id, more, q, f) -> {
			if (s.salon(id) == null) return null;
			String token = str(f, "stripeToken");
			synchronized (s.list("charges", id)) {
				// Any unused string that starts with "tok_" is taken as a card token here. Stripe
				// rejects a token it did not issue, however it begins.
				if (!token.startsWith("tok_") || s.find("charges", id, "token", token) != null || !str(f, "Total").matches("[1-9]\\d*"))
					return SalonServer.json("status", false, "error", "Invalid token or amount");
				if (!approve) return SalonServer.json("status", false, "error", "Your card was declined.");
				String tid = charge(s, id, "stripe", new BigDecimal(f.get("Total")).movePointLeft(2), "");
				s.find("charges", id, "transaction_id", tid).put("token", token);
				return SalonServer.json("status", true, "transaction_id", tid);
			}
		});
	}

	// ---------------------------------------------------------------- helpers

	static JsonObject store(SalonServer s, int id) {
		JsonObject salon = s.salon(id);
		return salon == null ? null : salon.getAsJsonObject("store");
	}

	static String str(Map<String, String> f, String k) {
		return f.containsKey(k) && f.get(k) != null ? f.get(k).trim() : "";
	}

	/** A product's price as the store shows it, e.g. "$1,200.00". */
	static String price(JsonObject p) {
		return "$" + String.format(Locale.US, "%,.2f", new BigDecimal(SalonServer.str(p, "price")));
	}

	static boolean blank(String v) {
		return v == null || v.trim().isEmpty();
	}

	static String last(String path) {
		String p = path == null ? "" : path;
		return p.substring(p.lastIndexOf('_') + 1);
	}

	static BigDecimal amount(String v) {
		try {
			return new BigDecimal(v.trim().replace("$", ""));
		} catch (Exception e) {
			return BigDecimal.ZERO;
		}
	}

	/** The sub-total less the coupon, by the checkout's rule: P takes a percentage off, F a sum from its least sub-total on. */
	static BigDecimal discounted(BigDecimal sub, JsonObject coupon) {
		BigDecimal discount = amount(SalonServer.str(coupon, "discount"));
		String type = SalonServer.str(coupon, "type");
		if (type.equalsIgnoreCase("P")) return sub.subtract(sub.multiply(discount).divide(new BigDecimal(100)));
		return type.equalsIgnoreCase("F") && sub.compareTo(amount(SalonServer.str(coupon, "total"))) >= 0 ? sub.subtract(discount) : sub;
	}

	static String cents(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	static Map<String, String> map(JsonObject o, String... keys) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (String k : keys) m.put(k, SalonServer.str(o, k));
		return m;
	}

	static Map<String, Object> order(String orderId, String status, JsonArray lines) {
		Map<String, Object> o = new LinkedHashMap<String, Object>(), head = new LinkedHashMap<String, Object>();
		head.put("order_id", orderId);
		head.put("order_status", status);
		o.put("order", head);
		o.put("order_product", lines);
		return o;
	}

	/** The location whose store holds the category (top or sub); category ids are unique across locations. */
	static JsonObject salonOfCategory(SalonServer s, String cat) {
		for (String sid : s.seed.getAsJsonObject("salons").keySet()) {
			JsonObject salon = s.salon(Integer.parseInt(sid));
			for (JsonElement e : SalonServer.array(salon.getAsJsonObject("store"), "categories")) {
				JsonObject c = e.getAsJsonObject();
				if (SalonServer.str(c, "category_id").equals(cat)) return salon;
				for (JsonElement sub : SalonServer.array(c, "subcategories"))
					if (SalonServer.str(sub.getAsJsonObject(), "subcategory_id").equals(cat)) return salon;
			}
		}
		return null;
	}

	static String parentOf(JsonObject salon, String subId) {
		for (JsonElement e : SalonServer.array(salon.getAsJsonObject("store"), "categories"))
			for (JsonElement sub : SalonServer.array(e.getAsJsonObject(), "subcategories"))
				if (SalonServer.str(sub.getAsJsonObject(), "subcategory_id").equals(subId)) return SalonServer.str(e.getAsJsonObject(), "category_id");
		return "";
	}

	/** A product by id, of the given location (any location when salonId is null). */
	static JsonObject product(SalonServer s, Integer salonId, String productId) {
		for (String sid : s.seed.getAsJsonObject("salons").keySet()) {
			if (salonId != null && !sid.equals("" + salonId)) continue;
			for (JsonElement e : SalonServer.array(s.salon(Integer.parseInt(sid)).getAsJsonObject("store"), "products"))
				if (SalonServer.str(e.getAsJsonObject(), "product_id").equals(productId)) return e.getAsJsonObject();
		}
		return null;
	}

	/** An issued gift card by code: the seed's, or one issued here. */
	static Map<String, String> giftcard(SalonServer s, int id, String code) {
		for (JsonElement e : SalonServer.array(s.salon(id).getAsJsonObject("giftcards"), "issued")) {
			JsonObject c = e.getAsJsonObject();
			if (SalonServer.str(c, "code").equalsIgnoreCase(code))
				return map(c, "code", "voucher_value", "customer_name", "customer_email", "message");
		}
		return s.find("giftcards", id, "code", code);
	}

	static String code() {
		String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		StringBuilder sb = new StringBuilder("GC-");
		for (int i = 0; i < 8; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
		return sb.toString();
	}

	/** Why an approved gateway would still refuse the card, or null when it is good. */
	static String check(String number, String month, String year, String cvv, BigDecimal total) {
		if (!number.matches("\\d{13,19}") || !luhn(number)) return "The credit card number is invalid.";
		if (!month.matches("\\d{1,2}") || !year.matches("\\d{4}") || Integer.parseInt(month) < 1 || Integer.parseInt(month) > 12)
			return "Invalid card expiration";
		Calendar now = Calendar.getInstance();
		int y = Integer.parseInt(year), m = Integer.parseInt(month);
		if (y < now.get(Calendar.YEAR) || y == now.get(Calendar.YEAR) && m < now.get(Calendar.MONTH) + 1) return "The credit card has expired.";
		if (!cvv.matches("\\d{3,4}")) return "The card code is invalid.";
		if (total.signum() <= 0) return "The amount is invalid.";
		return null;
	}

	static boolean luhn(String digits) {
		int sum = 0;
		for (int i = digits.length() - 1, k = 0; i >= 0; i--, k++) {
			int d = digits.charAt(i) - '0';
			if (k % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
			sum += d;
		}
		return sum % 10 == 0;
	}

	/** Keeps an approved charge (unused until a gift card is issued on it); returns its transaction id. */
	static String charge(SalonServer s, int id, String gateway, BigDecimal amount, String number) {
		Map<String, String> r = new LinkedHashMap<String, String>();
		r.put("transaction_id", String.format(Locale.US, "%s-%d", gateway.toUpperCase(Locale.US), s.nextId()));
		r.put("gateway", gateway);
		r.put("amount", cents(amount));
		r.put("last4", number.length() >= 4 ? number.substring(number.length() - 4) : "");
		r.put("used", "0");
		r.put("created", Home.now());
		s.record("charges", id, r);
		return r.get("transaction_id");
	}
}
