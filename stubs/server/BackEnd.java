/*
 * Stand-in for the app's back end: the promotion server (promo-server.example), the deals server
 * (deals-server.example) and the portal (portal.example), which can't be had here. One small
 * server on 127.0.0.1 for all three, state kept in memory, built from the forms the app sends.
 * Start: java stubs/server/BackEnd.java [port] [tlsPort]   (80 and 443 by default; the app's URLs
 * name none). HTTPS uses the key in -Djavax.net.ssl.keyStore (the build makes target/back-end.p12).
 * The host names reach it through stubs/hosts (-Djdk.net.hosts.file).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

import javax.net.ssl.SSLContext;

public class BackEnd {

	static final String PROMOS = "/PromoServer/spring/promos/";
	static final String DEALS = "/DealsServer/spring/deals/";
	static final String IMAGES = "/PromoServer/images/";
	static final int PAGE = 5;

	static class Merchant {
		String id, name, businessname, mobile, email, landline, address1, city, pincode, country, pin;
		double latitude, longitude;
	}

	static class Promo {
		String id, merchantId, name, desc, discount, photoUrl;
		List<String> brands, categories, tags;
		boolean live = true;
	}

	/** A form field, or the bytes and name of a file part. */
	static class Part {
		String value, filename;
		byte[] data;
	}

	final Path www;
	final Map<String, Merchant> merchants = new LinkedHashMap<>();
	final Map<String, Promo> promos = new LinkedHashMap<>();
	final Map<String, byte[]> images = new HashMap<>();
	final Map<String, String> facebookPages = new HashMap<>();
	final Map<String, Map<String, String>> users = new HashMap<>();
	final Set<String> claims = new HashSet<>();
	final Map<String, Integer> points = new HashMap<>();
	int lastId;

	BackEnd(Path www) {
		this.www = www;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		int tlsPort = args.length > 1 ? Integer.parseInt(args[1]) : 443;
		start(port, tlsPort);
		System.out.println("Back-end stand-in listening on 127.0.0.1:" + port + " and, over HTTPS, :" + tlsPort);
	}

	/**
	 * Starts the server on 127.0.0.1 over HTTP at the port and over HTTPS at tlsPort, both with one
	 * state; files are served from stubs/server/www.
	 */
	public static HttpServer[] start(int port, int tlsPort) throws IOException {
		Path www = Paths.get("stubs", "server", "www");
		BackEnd backEnd = new BackEnd(www);
		HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", tlsPort), 0);
		try {
			tls.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		HttpServer[] servers = { HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), tls };
		for (HttpServer server : servers) {
			server.createContext("/", backEnd::handle);
			server.start();
		}
		return servers;
	}

	void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			byte[] body = exchange.getRequestBody().readAllBytes();
			Map<String, Part> form = parseMultipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
			byte[] reply;
			String type = "text/plain; charset=UTF-8";
			synchronized (this) {
				if (path.startsWith(PROMOS) || path.startsWith(DEALS)) {
					String op = path.substring(path.lastIndexOf('/') + 1);
					String text = answer(op, form);
					if (text == null) {
						send(exchange, 404, "text/plain", new byte[0]);
						return;
					}
					reply = text.getBytes(StandardCharsets.UTF_8);
					if (text.startsWith("{")) {
						type = "application/json; charset=UTF-8";
					}
				} else if (path.startsWith(IMAGES) && images.containsKey(path.substring(IMAGES.length()))) {
					reply = images.get(path.substring(IMAGES.length()));
					type = imageType(path);
				} else {
					Path file = www.resolve(URLDecoder.decode(path, StandardCharsets.UTF_8).substring(1)).normalize();
					if (!file.startsWith(www) || !Files.isRegularFile(file)) {
						send(exchange, 404, "text/plain", new byte[0]);
						return;
					}
					reply = Files.readAllBytes(file);
					type = imageType(path);
				}
			}
			send(exchange, 200, type, reply);
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	static void send(HttpExchange exchange, int status, String type, byte[] reply) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	static String imageType(String path) {
		String lower = path.toLowerCase();
		return lower.endsWith(".png") ? "image/png" : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
				: "application/octet-stream";
	}

	/** Reads a multipart/form-data body into its parts by name; any other body has none. */
	static Map<String, Part> parseMultipart(String contentType, byte[] body) {
		Map<String, Part> form = new HashMap<>();
		int at = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (at < 0) {
			return form;
		}
		String boundary = contentType.substring(at + 9).split(";")[0].trim().replace("\"", "");
		// ISO-8859-1 maps each byte to one char, so positions in the text are positions in the bytes.
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		int start = text.indexOf(delimiter);
		while (start >= 0) {
			int partStart = start + delimiter.length();
			if (text.startsWith("--", partStart)) {
				break;
			}
			int next = text.indexOf("\r\n" + delimiter, partStart);
			if (next < 0) {
				break;
			}
			String part = text.substring(partStart, next);
			int headersEnd = part.indexOf("\r\n\r\n");
			if (headersEnd >= 0) {
				String headers = part.substring(0, headersEnd);
				String name = headerParam(headers, "name");
				if (name != null) {
					Part p = new Part();
					p.data = part.substring(headersEnd + 4).getBytes(StandardCharsets.ISO_8859_1);
					p.value = new String(p.data, StandardCharsets.UTF_8);
					p.filename = headerParam(headers, "filename");
					form.put(name, p);
				}
			}
			start = next + 2;
		}
		return form;
	}

	static String headerParam(String headers, String param) {
		for (String line : headers.split("\r\n")) {
			if (line.toLowerCase().startsWith("content-disposition:")) {
				for (String item : line.split(";")) {
					item = item.trim();
					if (item.startsWith(param + "=")) {
						return item.substring(param.length() + 1).replace("\"", "");
					}
				}
			}
		}
		return null;
	}

	static String field(Map<String, Part> form, String name) {
		Part part = form.get(name);
		return part == null ? "" : part.value;
	}

	/** The reply to one of the servers' operations, or null for an unknown one. */
	String answer(String op, Map<String, Part> form) {
		switch (op) {
		case "getAllPromotions":
			return allPromotions(form);
		case "getNearByPromotions":
			return page(form, p -> distance(form, p) <= radius(form));
		case "getBrandPromotions":
			return page(form, p -> !p.brands.isEmpty());
		case "getPromotionsByCategories": {
			String tag = field(form, "search_tags").trim();
			return page(form, p -> containsIgnoreCase(p.categories, tag) || containsIgnoreCase(p.tags, tag));
		}
		case "getPromotionsByTags": {
			List<String> wanted = items(field(form, "search_tags"));
			return records(nearest(form, p -> wanted.stream().anyMatch(
					t -> containsIgnoreCase(p.brands, t) || containsIgnoreCase(p.categories, t) || containsIgnoreCase(p.tags, t))));
		}
		case "getSearchTags": {
			TreeSet<String> tags = new TreeSet<>();
			for (Promo p : promos.values()) {
				if (p.live) {
					tags.addAll(p.brands);
					tags.addAll(p.categories);
					tags.addAll(p.tags);
				}
			}
			return String.join(",", tags);
		}
		case "merchantpromodetails":
			return promoDetails(form);
		case "getMerchantDetails": {
			Merchant m = merchants.get(field(form, "merchant_id"));
			if (m == null) {
				return "";
			}
			return json("name", m.name, "businessname", m.businessname, "mobile", m.mobile, "email", m.email,
					"secretPin", m.pin, "landline", m.landline, "address_line1", m.address1, "city", m.city,
					"pincode", m.pincode, "country", m.country);
		}
		case "getPromoListByMerchant": {
			StringBuilder list = new StringBuilder();
			int count = 0;
			for (Promo p : promos.values()) {
				if (p.merchantId.equals(field(form, "merchant_id"))) {
					list.append(count++ == 0 ? "" : ",").append(json("promo_id", p.id, "promo_name", p.name,
							"promo_status", p.live ? "Live" : "Inactive", "promo_desc", p.desc));
				}
			}
			return "{\"post_count\": " + count + ", \"promos\": [" + list + "]}";
		}
		case "deletePromos": {
			boolean found = false;
			for (String id : items(field(form, "promo_id"))) {
				if (promos.containsKey(id)) {
					promos.get(id).live = false;
					found = true;
				}
			}
			return found ? "true" : "";
		}
		case "saveMerchant":
			return saveMerchant(form);
		case "savePromotion":
			return savePromotion(form);
		case "saveFacebookPromotionID": {
			String brand = field(form, "brand").trim();
			if (facebookPages.containsKey(brand.toLowerCase()) && field(form, "isBrandAlreadyExists").equals("false")) {
				return json("Error", "Brand " + brand + " already exists. ");
			}
			facebookPages.put(brand.toLowerCase(), field(form, "fbid"));
			return json("status", "saved");
		}
		case "saveRewardPoints":
			return saveRewardPoints(form);
		case "saveUserPreferences": {
			String id = field(form, "user_id");
			if (id.isEmpty()) {
				id = String.valueOf(++lastId);
			}
			Map<String, String> user = new HashMap<>();
			for (String name : form.keySet()) {
				user.put(name, field(form, name));
			}
			users.put(id, user);
			return id + ",saved";
		}
		default:
			return null;
		}
	}

	String allPromotions(Map<String, Part> form) {
		List<Promo> all = nearest(form, p -> true);
		int offset = offset(form);
		String reply = records(all.subList(Math.min(offset, all.size()), Math.min(offset + PAGE, all.size())));
		if (offset == 0 && !all.isEmpty() && distance(form, all.get(0)) > radius(form)) {
			double r = radius(form);
			String km = r == Math.rint(r) ? String.valueOf((long) r) : String.valueOf(r);
			// The message is a record of its own, so it holds no ',' or '|'.
			return "-99999|-|" + clean(field(form, "city")) + "|No promotions within " + km
					+ " km - showing the nearest ones," + reply;
		}
		return reply;
	}

	/** At most one page of the matching Live promotions, nearest first, from the request's offset. */
	String page(Map<String, Part> form, Predicate<Promo> filter) {
		List<Promo> found = nearest(form, filter);
		int offset = Math.min(offset(form), found.size());
		return records(found.subList(offset, Math.min(offset + PAGE, found.size())));
	}

	List<Promo> nearest(Map<String, Part> form, Predicate<Promo> filter) {
		List<Promo> found = new ArrayList<>();
		for (Promo p : promos.values()) {
			if (p.live && filter.test(p)) {
				found.add(p);
			}
		}
		found.sort(Comparator.comparingDouble(p -> distance(form, p)));
		return found;
	}

	String records(List<Promo> list) {
		StringBuilder reply = new StringBuilder();
		for (Promo p : list) {
			Merchant m = merchants.get(p.merchantId);
			reply.append(reply.length() == 0 ? "" : ",").append(p.id).append('|').append(p.photoUrl).append('|')
					.append(clean(m.city)).append('|').append(clean(m.businessname));
		}
		return reply.toString();
	}

	static String clean(String text) {
		return text.replace(",", "").replace("|", "");
	}

	static int offset(Map<String, Part> form) {
		try {
			return Math.max(0, Integer.parseInt(field(form, "offset").trim()));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The search radius in km: 10 when empty or not a number. */
	static double radius(Map<String, Part> form) {
		try {
			return Double.parseDouble(field(form, "userSearchRadius").trim());
		} catch (NumberFormatException e) {
			return 10;
		}
	}

	/** Great-circle distance in km from the request's latitude and longitude to the promotion's merchant. */
	double distance(Map<String, Part> form, Promo p) {
		Merchant m = merchants.get(p.merchantId);
		double lat1, lon1;
		try {
			lat1 = Math.toRadians(Double.parseDouble(field(form, "latitude")));
			lon1 = Math.toRadians(Double.parseDouble(field(form, "longitude")));
		} catch (NumberFormatException e) {
			return Double.MAX_VALUE;
		}
		double lat2 = Math.toRadians(m.latitude), lon2 = Math.toRadians(m.longitude);
		double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lon2 - lon1) / 2), 2);
		return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/** The trimmed, non-empty items of a comma list. */
	static List<String> items(String list) {
		List<String> items = new ArrayList<>();
		for (String item : list.split(",")) {
			if (!item.trim().isEmpty()) {
				items.add(item.trim());
			}
		}
		return items;
	}

	static boolean containsIgnoreCase(List<String> list, String item) {
		return list.stream().anyMatch(i -> i.equalsIgnoreCase(item));
	}

	String promoDetails(Map<String, Part> form) {
		Promo p = promos.get(field(form, "promoID"));
		if (p == null) {
			return "";
		}
		Merchant m = merchants.get(p.merchantId);
		List<String> stores = new ArrayList<>();
		for (Merchant other : merchants.values()) {
			if (other != m && other.businessname.equalsIgnoreCase(m.businessname)
					&& other.city.equalsIgnoreCase(field(form, "city"))) {
				stores.add(other.address1 + ", " + other.city);
			}
		}
		List<String> values = new ArrayList<>(Arrays.asList("promo_name", p.name, "promo_desc", p.desc,
				"discount_percentage", p.discount, "merchantID", m.id, "merchantName", m.name, "mobile", m.mobile,
				"businessname", m.businessname, "address_line1", m.address1, "city", m.city, "pincode", m.pincode));
		if (!stores.isEmpty()) {
			values.add("Store_Locations");
			values.add(String.join("\n", stores));
		}
		return json(values.toArray(new String[0]));
	}

	String saveMerchant(Map<String, Part> form) {
		String id = field(form, "merchantID");
		if (!id.isEmpty() && !merchants.containsKey(id)) {
			return json("Error", "Merchant " + id + " is not registered");
		}
		for (Merchant other : merchants.values()) {
			if (!other.id.equals(id) && other.mobile.equals(field(form, "mobile"))) {
				return json("Error", "Mobile " + other.mobile + " is already registered by another merchant");
			}
		}
		double latitude, longitude;
		try {
			latitude = Double.parseDouble(field(form, "latitude"));
			longitude = Double.parseDouble(field(form, "longitude"));
		} catch (NumberFormatException e) {
			return json("Error", "The store location is not known");
		}
		Merchant m = id.isEmpty() ? new Merchant() : merchants.get(id);
		if (id.isEmpty()) {
			m.id = String.valueOf(++lastId);
			merchants.put(m.id, m);
		}
		m.name = field(form, "name");
		m.businessname = field(form, "businessname");
		m.mobile = field(form, "mobile");
		m.email = field(form, "email");
		m.landline = field(form, "landline");
		m.address1 = field(form, "address_line1");
		m.city = field(form, "city");
		m.pincode = field(form, "pincode");
		m.country = field(form, "country");
		m.pin = field(form, "pin");
		m.latitude = latitude;
		m.longitude = longitude;
		return json("merchant_id", m.id);
	}

	String savePromotion(Map<String, Part> form) {
		Part photo = form.get("photo");
		if (!merchants.containsKey(field(form, "merchant_id")) || photo == null || photo.data.length == 0) {
			return "false";
		}
		Promo p = new Promo();
		p.id = String.valueOf(++lastId);
		p.merchantId = field(form, "merchant_id");
		p.name = field(form, "promoname");
		p.desc = field(form, "promo_desc");
		p.discount = field(form, "discount_percentage");
		p.brands = items(field(form, "brand"));
		p.categories = items(field(form, "category"));
		p.tags = items(field(form, "search_tags"));
		String filename = photo.filename == null ? "" : photo.filename;
		String ext = filename.contains(".") ? filename.substring(filename.lastIndexOf('.') + 1).toLowerCase() : "jpg";
		images.put(p.id + "." + ext, photo.data);
		p.photoUrl = "http://promo-server.example" + IMAGES + p.id + "." + ext;
		promos.put(p.id, p);
		return "true";
	}

	String saveRewardPoints(Map<String, Part> form) {
		Merchant m = merchants.get(field(form, "merchantID"));
		Promo p = promos.get(field(form, "promoID"));
		String mobile = field(form, "mobile");
		if (m == null) {
			return json("Error", "Merchant is not known");
		}
		if (!m.pin.equals(field(form, "pin"))) {
			return json("Error", "The merchant PIN is wrong");
		}
		if (p == null || !p.merchantId.equals(m.id)) {
			return json("Error", "This promotion is not of that merchant");
		}
		if (!claims.add(mobile + "|" + p.id)) {
			return json("Error", "Points for this promotion were already claimed with this mobile");
		}
		int total = points.merge(mobile, 10, Integer::sum);
		return json("new_points", "10", "total_points", String.valueOf(total));
	}

	/** A JSON object of the given names and text values, in that order. */
	static String json(String... namesAndValues) {
		StringBuilder json = new StringBuilder("{");
		for (int i = 0; i < namesAndValues.length; i += 2) {
			json.append(i == 0 ? "" : ",").append(quote(namesAndValues[i])).append(':')
					.append(quote(namesAndValues[i + 1]));
		}
		return json.append('}').toString();
	}

	static String quote(String text) {
		StringBuilder quoted = new StringBuilder("\"");
		for (char c : String.valueOf(text).toCharArray()) {
			if (c == '"' || c == '\\') {
				quoted.append('\\').append(c);
			} else if (c < 0x20) {
				quoted.append(String.format("\\u%04x", (int) c));
			} else {
				quoted.append(c);
			}
		}
		return quoted.append('"').toString();
	}
}
