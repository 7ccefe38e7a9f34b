// Stands in for the shop's web service: a small local server that answers the app's calls from shop.json and its own state.
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ShopServer {

	static final int PAGE = 6;
	static final String SEGMENTS = "list_country=listcountry push_notification=pushnotification user_validate_login=login "
			+ "forgotpassword=forgotpassword user_validate_logout=logout new_user_details=signup update_profile_login=updateprofile "
			+ "myproducts=myproducts notification_list=notificationlist contactus=contactus info=info help=help "
			+ "terms_condition=termscondition privacy_policy=privacypolicy order_replace_form=orderreplaceform "
			+ "update_address=updateaddress list_category=listcategory list_category_with_ids=listcategorywithids "
			+ "recently_added_products=getrecent product_list=productslist advance_search_products=advancesearchproducts "
			+ "product_detail=productdetail product_like=productlike addtofavourite=addtofavourite listoffavourite=listoffavourite "
			+ "addtocart=addtocart buynow=buynow listofcartproducts=listofcartproducts updatecart=updatecart deletecart=deletecart "
			+ "apply_coupon=applycoupon remove_coupon=removecoupon proceedtocheckout=proceedtocheckout getcomments=getcomments "
			+ "continue_with_payment_method=continuepaymentmethod addcomment=addcomment billing_address=getbilling newaddress=getnewaddress deleteaddress=deleteaddress "
			+ "continue_with_billing_shipping_address=continuewithbillingshippingaddress shipping_method_list=shippingmethodlist "
			+ "continue_with_shipping_method=continueshippingmethod order_create=placeorder";
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final HttpServer http;
	private final JSONObject data;
	private final Map<String, JSONObject> users = new LinkedHashMap<>();
	private final Map<String, JSONObject> prods = new LinkedHashMap<>();
	private final List<JSONObject> top = new ArrayList<>();
	private final Map<String, Integer> stock = new HashMap<>();
	private final Map<String, Map<String, Integer>> carts = new HashMap<>();
	private final Map<String, String> couponOf = new HashMap<>();
	private final Map<String, Set<String>> favourites = new HashMap<>();
	private final Map<String, Set<String>> likes = new HashMap<>();
	private final Map<String, List<String>> uploadsOf = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final List<JSONObject> reviews = new ArrayList<>();
	private final Map<String, List<JSONObject>> addresses = new HashMap<>();
	private final Map<String, JSONObject> checkout = new HashMap<>();
	private final Map<String, JSONObject> orders = new LinkedHashMap<>();
	private final List<JSONObject> notifications = new ArrayList<>();
	private final Map<String, String> devices = new HashMap<>();
	private final List<JSONObject> messages = new ArrayList<>();
	private final List<JSONObject> requests = new ArrayList<>();
	private int nextUser, nextAddress = 1, nextOrder = 100000;

	public static ShopServer start(int port) throws IOException {
		try {
			return new ShopServer(port);
		} catch (JSONException e) {
			throw new IOException("shop.json: " + e.getMessage(), e);
		}
	}

	private ShopServer(int port) throws IOException, JSONException {
		try (InputStream in = ShopServer.class.getResourceAsStream("/shop.json")) {
			if (in == null)
				throw new IOException("shop.json is not on the class path");
			data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		load();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
	}

	/** The bodies of the calls received so far under a method name, oldest first. */
	public synchronized List<JSONObject> received(String name) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject r : requests)
			if (r.optString("name").equals(name))
				l.add(r.optJSONObject("body"));
		return l;
	}

	public static void main(String[] args) throws IOException {
		ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
		System.out.println(server.baseUrl());
	}

	// ---------------------------------------------------------------- data

	private void load() throws JSONException {
		for (JSONObject u : list(data.getJSONArray("users"))) {
			users.put(u.getString("id"), u);
			nextUser = Math.max(nextUser, Integer.parseInt(u.getString("id")));
		}
		for (JSONObject p : list(data.getJSONArray("products"))) {
			top.add(p);
			prods.put(p.getString("id"), p);
			stock.put(p.getString("id"), p.optInt("stock"));
			JSONArray vs = p.optJSONArray("variants");
			for (int i = 0; vs != null && i < vs.length(); i++) {
				JSONArray a = vs.getJSONArray(i);
				JSONObject v = new JSONObject();
				String label = (a.getString(1) + " " + a.getString(2)).trim().replace(" ", " / ");
				v.put("id", a.getString(0)).put("parent", p.getString("id")).put("size", a.getString(1)).put("color", a.getString(2));
				v.put("price", a.getString(3)).put("name", p.getString("name") + " - " + label).put("desc", p.getString("desc"));
				prods.put(a.getString(0), v);
				stock.put(a.getString(0), a.getInt(4));
			}
		}
		reviews.addAll(list(data.getJSONArray("reviews")));
		for (JSONObject a : list(data.getJSONArray("addresses"))) {
			addresses.computeIfAbsent("u" + a.getString("owner"), k -> new ArrayList<>()).add(a);
			nextAddress = Math.max(nextAddress, Integer.parseInt(a.getString("customer_address_id")) + 1);
		}
		for (JSONObject o : list(data.getJSONArray("orders"))) {
			orders.put(o.getString("order_id"), o);
			nextOrder = Math.max(nextOrder, Integer.parseInt(o.getString("order_id")) + 1);
		}
		notifications.addAll(list(data.getJSONArray("notifications")));
	}

	static List<JSONObject> list(JSONArray a) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++)
			l.add(a.getJSONObject(i));
		return l;
	}

	private JSONObject find(String key, String field, String value) throws JSONException {
		for (JSONObject o : list(data.getJSONArray(key)))
			if (o.optString(field).equalsIgnoreCase(value))
				return o;
		return null;
	}

	private String countryName(String code) throws JSONException {
		JSONObject c = find("countries", "CountryCode", code);
		return c == null ? "" : c.getString("CountryLabel");
	}

	private String img(String name) {
		return baseUrl() + "/images/" + name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", "") + ".png";
	}

	// ---------------------------------------------------------------- http

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/images/")) {
				String name = path.substring(8);
				byte[] f = files.get(name);
				send(ex, 200, f != null ? (name.endsWith(".png") ? "image/png" : "image/jpeg") : "image/png", f != null ? f : png(name));
				return;
			}
			if (!path.startsWith("/iphone/webservice/") || !"POST".equals(ex.getRequestMethod())) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String segment = path.substring(19).replace("/", "").toLowerCase(Locale.ROOT);
			byte[] body = ex.getRequestBody().readAllBytes();
			JSONObject reply;
			if (segment.equals("uploadimage")) {
				reply = upload(multipart(body, String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"))));
			} else {
				String json = form(new String(body, StandardCharsets.UTF_8)).get("json");
				if (json == null) {
					reply = fail("The request has no json field.");
				} else {
					JSONObject req = new JSONObject(json);
					requests.add(req);
					String name = req.optString("name");
					JSONObject b = req.optJSONObject("body") != null ? req.optJSONObject("body") : new JSONObject();
					Matcher m = Pattern.compile("(^| )" + Pattern.quote(name) + "=(\\S+)").matcher(SEGMENTS);
					boolean known = m.find() && m.group(2).equals(segment);
					if (!known) {
						send(ex, 404, "application/json", fail("No method " + name + " at /" + segment + "/").toString().getBytes(StandardCharsets.UTF_8));
						return;
					}
					reply = call(name, b);
				}
			}
			send(ex, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	private static Map<String, byte[]> multipart(byte[] body, String contentType) {
		Map<String, byte[]> parts = new HashMap<>();
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
		if (!bm.find())
			return parts;
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(Pattern.quote("--" + bm.group(1)))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher nm = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
			if (!nm.find())
				continue;
			String value = part.substring(h + 4);
			if (value.endsWith("\r\n"))
				value = value.substring(0, value.length() - 2);
			parts.put(nm.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
		}
		return parts;
	}

	private static byte[] png(String name) throws IOException {
		String n = name.toLowerCase(Locale.ROOT);
		String[] words = { "red", "blue", "green", "black", "white", "yellow", "orange", "pink", "gray" };
		Color[] colors = { Color.RED, Color.BLUE, new Color(0, 150, 0), Color.BLACK, Color.WHITE, Color.YELLOW, Color.ORANGE, Color.PINK, Color.GRAY };
		Color c = Color.getHSBColor((n.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
		for (int i = 0; i < words.length; i++)
			if (n.contains(words[i]))
				c = colors[i];
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++)
			for (int y = 0; y < 64; y++)
				image.setRGB(x, y, c.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- dispatch

	private JSONObject call(String name, JSONObject b) throws Exception {
		switch (name) {
		case "list_country": return ok("").put("data", data.getJSONArray("countries"));
		case "push_notification": return pushNotification(b);
		case "user_validate_login": return login(b);
		case "forgotpassword": return forgotPassword(b);
		case "user_validate_logout": return logout(b);
		case "new_user_details": return signUp(b);
		case "update_profile_login": return updateProfile(b);
		case "myproducts": return myProducts(b);
		case "notification_list": return notificationList(b);
		case "contactus": return contactUs(b);
		case "info": case "help": case "terms_condition": case "privacy_policy":
			return ok("").put("content", data.getJSONObject("pages").getString(name));
		case "order_replace_form": return orderReplace(b);
		case "update_address": return updateAddress(b);
		case "list_category": return ok("").put("data", data.getJSONArray("categories"));
		case "list_category_with_ids": return ok("").put("categorydata", data.getJSONArray("categories")).put("agedata", data.getJSONArray("ages"));
		case "recently_added_products": return recentlyAdded(b);
		case "product_list": return productList(b);
		case "advance_search_products": return search(b);
		case "product_detail": return productDetail(b);
		case "product_like": return like(b);
		case "addtofavourite": return favourite(b);
		case "listoffavourite": return favouriteList(b);
		case "addtocart": case "buynow": return addToCart(b, name.equals("buynow"));
		case "listofcartproducts": return cartList(b);
		case "updatecart": return updateCart(b);
		case "deletecart": return deleteCart(b);
		case "apply_coupon": return applyCoupon(b);
		case "remove_coupon": return removeCoupon(b);
		case "proceedtocheckout": return proceedToCheckout(b);
		case "getcomments": return comments(b);
		case "addcomment": return addComment(b);
		case "billing_address": return billingAddresses(b);
		case "newaddress": return newAddress(b);
		case "deleteaddress": return deleteAddress(b);
		case "continue_with_billing_shipping_address": return continueAddress(b);
		case "shipping_method_list": return shippingMethods(b);
		case "continue_with_shipping_method": return continueShipping(b);
		case "continue_with_payment_method": return continuePayment(b);
		case "order_create": return orderCreate(b);
		default: return fail("Unknown method " + name);
		}
	}

	static JSONObject ok(String message) throws JSONException {
		return new JSONObject().put("success", 1).put("message", message);
	}

	static JSONObject fail(String message) throws JSONException {
		return new JSONObject().put("success", 0).put("message", message);
	}

	static String s(JSONObject b, String key) {
		return b.optString(key, "").trim();
	}

	static String money(double d) {
		return String.format(Locale.US, "%.2f", d);
	}

	static double num(String s, double dflt) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	static boolean validEmail(String e) {
		return e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	private String uid(JSONObject b) {
		String u = s(b, "userid");
		return users.containsKey(u) ? u : "";
	}

	/** Carts, addresses and checkout belong to the user when one is named, else to the device. */
	private String owner(JSONObject b) {
		String u = uid(b), d = s(b, "deviceid");
		return !u.isEmpty() ? "u" + u : d.isEmpty() ? null : "d" + d;
	}

	private JSONObject page(List<JSONObject> rows, JSONObject b, String emptyMessage) throws JSONException {
		if (rows.isEmpty())
			return fail(emptyMessage);
		int offset = Math.max(1, (int) num(s(b, "offset"), 1));
		int from = (offset - 1) * PAGE;
		JSONArray a = new JSONArray();
		for (int i = from; i < Math.min(from + PAGE, rows.size()); i++)
			a.put(rows.get(i));
		return ok(rows.size() + " found").put("offset", from + PAGE < rows.size() ? offset + 1 : -1).put("data", a);
	}

	// ---------------------------------------------------------------- users

	private JSONObject findUser(String emailOrMobile) {
		for (JSONObject u : users.values())
			if (u.optString("email").equalsIgnoreCase(emailOrMobile) || u.optString("mobile").equals(emailOrMobile))
				return u;
		return null;
	}

	private JSONObject userReply(JSONObject u, String message) throws JSONException {
		String id = u.getString("id");
		JSONObject o = ok(message).put("id", id).put("email", u.optString("email")).put("firstname", u.getString("firstname"))
				.put("lastname", u.getString("lastname")).put("country_id", u.getString("country"))
				.put("country_name", countryName(u.getString("country"))).put("mobilenumber", u.getString("mobile"))
				.put("customerGroupId", u.getString("group"));
		return cartTotals("u" + id, o);
	}

	private JSONObject pushNotification(JSONObject b) throws JSONException {
		String d = s(b, "deviceid");
		if (d.isEmpty())
			return fail("The device id is missing.");
		devices.putIfAbsent(d, "");
		return ok("The device is registered for notifications.");
	}

	private JSONObject login(JSONObject b) throws JSONException {
		String name = s(b, "email");
		if (name.isEmpty())
			return fail("Please enter your email or mobile number.");
		if (s(b, "password").isEmpty())
			return fail("Please enter your password.");
		JSONObject u = findUser(name);
		if (u == null)
			return fail("No account was found for " + name + ".");
		if (!u.getString("password").equals(s(b, "password")))
			return fail("Invalid login or password.");
		if (!u.optBoolean("approved", true))
			return fail("Your account is waiting for approval by the shop.");
		attachDevice(s(b, "deviceid"), u.getString("id"));
		return userReply(u, "Welcome back, " + u.getString("firstname") + ".");
	}

	/** A guest's cart moves into the user's cart when the device logs in or signs up. */
	private void attachDevice(String d, String id) {
		if (d.isEmpty())
			return;
		devices.put(d, id);
		Map<String, Integer> guest = carts.remove("d" + d);
		if (guest != null)
			guest.forEach((k, v) -> cart("u" + id).merge(k, v, Integer::sum));
	}

	private JSONObject forgotPassword(JSONObject b) throws JSONException {
		String name = s(b, "username"), mode = s(b, "mode");
		if (name.isEmpty())
			return fail("Please enter your email or mobile number.");
		if (!mode.equals("1") && !mode.equals("2"))
			return fail("Please choose email or mobile.");
		JSONObject u = findUser(name);
		if (u == null || !(mode.equals("1") ? u.optString("email").equalsIgnoreCase(name) : u.optString("mobile").equals(name)))
			return fail(mode.equals("1") ? "No account was found with the email address " + name + "." : "No account was found with the mobile number " + name + ".");
		return ok(mode.equals("1") ? "A link to reset your password has been sent to " + u.getString("email") + "."
				: "A code to reset your password has been sent by SMS to " + u.getString("mobile") + ".");
	}

	private JSONObject logout(JSONObject b) throws JSONException {
		String id = uid(b), d = s(b, "deviceid");
		if (id.isEmpty())
			return fail("You are not logged in.");
		if (id.equals(devices.get(d)))
			devices.put(d, "");
		return ok("You have been logged out.");
	}

	private String checkProfile(JSONObject b, String self) throws JSONException {
		String email = s(b, "email"), mobile = s(b, "mobile");
		if (s(b, "firstname").isEmpty())
			return "Please enter your first name.";
		if (s(b, "lastname").isEmpty())
			return "Please enter your last name.";
		if (mobile.replaceAll("\\D", "").length() < 10)
			return "Please enter a mobile number of at least 10 digits.";
		if (find("countries", "CountryCode", s(b, "country")) == null)
			return "Please select a country.";
		if (!email.isEmpty() && !validEmail(email))
			return "Please enter a valid email address.";
		for (JSONObject u : users.values()) {
			if (u.getString("id").equals(self))
				continue;
			if (!email.isEmpty() && u.optString("email").equalsIgnoreCase(email))
				return "An account with the email address " + email + " already exists.";
			if (u.getString("mobile").equals(mobile))
				return "An account with the mobile number " + mobile + " already exists.";
		}
		return null;
	}

	private static String checkPassword(String password, String confirm) {
		if (password.length() < 6)
			return "The password must have at least 6 characters.";
		return password.equals(confirm) ? null : "The passwords do not match.";
	}

	private JSONObject signUp(JSONObject b) throws JSONException {
		String error = checkProfile(b, "");
		String group = s(b, "customergroup");
		if (error == null && !group.matches("[123]"))
			error = "Please select a user type.";
		if (error == null)
			error = checkPassword(s(b, "password"), s(b, "confirmpassword"));
		if (error != null)
			return fail(error);
		JSONObject u = new JSONObject().put("id", String.valueOf(++nextUser)).put("firstname", s(b, "firstname"))
				.put("lastname", s(b, "lastname")).put("email", s(b, "email")).put("mobile", s(b, "mobile"))
				.put("password", s(b, "password")).put("country", s(b, "country").toUpperCase(Locale.ROOT)).put("group", group)
				.put("approved", group.equals("1")).put("newsletter", s(b, "signUpForNews").equals("1"));
		users.put(u.getString("id"), u);
		if (group.equals("1")) {
			attachDevice(s(b, "deviceid"), u.getString("id"));
			return userReply(u, "Your account has been created.");
		}
		return userReply(u, "Your account has been created and is waiting for approval by the shop.");
	}

	private JSONObject updateProfile(JSONObject b) throws JSONException {
		JSONObject u = users.get(uid(b));
		if (u == null)
			return fail("Please log in first.");
		String error = checkProfile(b, u.getString("id"));
		if (error == null && s(b, "change_password").equals("1")) {
			if (!u.getString("password").equals(s(b, "password")))
				error = "Your current password is not correct.";
			else
				error = checkPassword(s(b, "newpassword"), s(b, "confirmpassword"));
		}
		if (error != null)
			return fail(error);
		u.put("firstname", s(b, "firstname")).put("lastname", s(b, "lastname")).put("mobile", s(b, "mobile"))
				.put("email", s(b, "email")).put("country", s(b, "country").toUpperCase(Locale.ROOT));
		if (s(b, "change_password").equals("1"))
			u.put("password", s(b, "newpassword"));
		return userReply(u, "Your account has been updated.");
	}

	private JSONObject myProducts(JSONObject b) throws JSONException {
		String id = uid(b);
		if (id.isEmpty())
			return fail("Please log in first.");
		Set<String> ids = new LinkedHashSet<>();
		List<JSONObject> mine = new ArrayList<>(orders.values());
		mine.sort(Comparator.comparing((JSONObject o) -> o.optString("created_at")).reversed());
		for (JSONObject o : mine)
			if (o.optString("userid").equals(id))
				for (Iterator<String> it = o.getJSONObject("items").keys(); it.hasNext();)
					ids.add(parentOf(prods.get(it.next())).getString("id"));
		List<JSONObject> rows = new ArrayList<>();
		for (String p : ids)
			rows.add(row(prods.get(p), "u" + id, id));
		return page(rows, b, "You have not bought any products yet.");
	}

	private JSONObject notificationList(JSONObject b) throws JSONException {
		String id = uid(b), d = s(b, "deviceid");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject n : notifications) {
			String nu = n.optString("userid"), nd = n.optString("deviceid");
			if ((nu.isEmpty() && nd.isEmpty()) || (!nu.isEmpty() && nu.equals(id)) || (!nd.isEmpty() && nd.equals(d)))
				rows.add(new JSONObject().put("created_time", n.getString("created_time")).put("message", n.getString("message"))
						.put("messagetype", n.getString("messagetype")));
		}
		rows.sort(Comparator.comparing((JSONObject n) -> n.optString("created_time")).reversed());
		return page(rows, b, "There are no notifications yet.");
	}

	private JSONObject contactUs(JSONObject b) throws JSONException {
		String error = s(b, "name").isEmpty() ? "Please enter your name." : s(b, "telephone").isEmpty() ? "Please enter your mobile number."
				: !s(b, "email").isEmpty() && !validEmail(s(b, "email")) ? "Please enter a valid email address."
				: s(b, "comment").isEmpty() ? "Please enter a comment." : null;
		if (error != null)
			return new JSONObject().put("status", 0).put("message", error);
		messages.add(new JSONObject(b.toString()).put("created_at", now()));
		return new JSONObject().put("status", 1).put("message", "Thank you, " + s(b, "name") + ". We will contact you soon.");
	}

	private JSONObject orderReplace(JSONObject b) throws JSONException {
		String id = s(b, "orderid");
		if (id.isEmpty())
			return fail("Please enter your order id.");
		JSONObject o = orders.get(id);
		if (o == null)
			return fail("Order " + id + " was not found.");
		if (s(b, "comment").isEmpty())
			return fail("Please describe what you would like to exchange.");
		o.put("exchange_request", s(b, "comment"));
		return ok("Your exchange request for order " + id + " has been received. We will contact you soon.");
	}

	private JSONObject updateAddress(JSONObject b) throws JSONException {
		String id = s(b, "orderid");
		JSONObject o = orders.get(id);
		if (o == null)
			return fail("Order " + id + " was not found.");
		if (!uid(b).isEmpty() && !uid(b).equals(o.optString("userid")))
			return fail("Order " + id + " is not yours.");
		double lat = num(s(b, "latitude"), 999), lng = num(s(b, "longitude"), 999);
		if (Math.abs(lat) > 90 || Math.abs(lng) > 180)
			return fail("Please select a valid latitude and longitude.");
		o.put("latitude", s(b, "latitude")).put("longitude", s(b, "longitude"));
		return ok("The delivery location of order " + id + " has been updated.");
	}

	// ---------------------------------------------------------------- products

	private JSONObject parentOf(JSONObject p) {
		return p.has("parent") ? prods.get(p.optString("parent")) : p;
	}

	private List<JSONObject> variants(JSONObject p) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject v : prods.values())
			if (v.optString("parent").equals(p.optString("id")) && !v.optString("parent").isEmpty())
				l.add(v);
		return l;
	}

	private double price(JSONObject p) {
		double min = Double.MAX_VALUE;
		for (JSONObject v : variants(p))
			min = Math.min(min, num(v.optString("price"), 0));
		return min == Double.MAX_VALUE ? num(p.optString("price"), 0) : min;
	}

	private int inStock(JSONObject p) {
		int n = stock.getOrDefault(p.optString("id"), 0);
		for (JSONObject v : variants(p))
			n += stock.getOrDefault(v.optString("id"), 0);
		return n;
	}

	private Map<String, Integer> cart(String owner) {
		return carts.computeIfAbsent(owner, k -> new LinkedHashMap<>());
	}

	private int count(String owner, JSONObject p) {
		if (owner == null)
			return 0;
		int n = cart(owner).getOrDefault(p.optString("id"), 0);
		for (JSONObject v : variants(p))
			n += cart(owner).getOrDefault(v.optString("id"), 0);
		return n;
	}

	private static String flag(Map<String, Set<String>> m, String key, String value) {
		return m.getOrDefault(key, Set.of()).contains(value) ? "1" : "0";
	}

	private int likeCount(JSONObject p) {
		return p.optInt("likes") + likes.getOrDefault(p.optString("id"), Set.of()).size();
	}

	private static String shortDesc(JSONObject p) {
		String d = p.optString("desc");
		int i = d.indexOf(". ");
		return i < 0 ? d : d.substring(0, i + 1);
	}

	private List<String> images(JSONObject p) {
		List<String> l = new ArrayList<>();
		String id = p.optString("id");
		if (p.has("parent"))
			l.add(img("p" + id + "_" + (p.optString("color").isEmpty() ? "1" : p.optString("color"))));
		JSONObject main = parentOf(p);
		l.add(img("p" + main.optString("id") + "_1"));
		l.add(img("p" + main.optString("id") + "_2"));
		l.addAll(uploadsOf.getOrDefault(main.optString("id"), List.of()));
		return l;
	}

	private JSONObject row(JSONObject p, String owner, String uid) throws JSONException {
		String id = p.getString("id");
		return new JSONObject().put("id", id).put("name", p.getString("name")).put("sku", "SKU-" + id).put("image", images(p).get(0))
				.put("description", shortDesc(p)).put("price", money(price(p))).put("special_price", "")
				.put("product_url", baseUrl() + "/product/" + id).put("like", String.valueOf(likeCount(p)))
				.put("isLike", flag(likes, id, uid)).put("isFavourite", flag(favourites, uid, id)).put("count", String.valueOf(count(owner, p)));
	}

	private List<JSONObject> rows(List<JSONObject> products, JSONObject b) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject p : products)
			l.add(row(p, owner(b), uid(b)));
		return l;
	}

	private String categoryOf(String sub) throws JSONException {
		for (JSONObject c : list(data.getJSONArray("categories")))
			for (JSONObject sc : list(c.getJSONArray("SubCategory")))
				if (sc.getString("SubCategoryId").equals(sub))
					return c.getString("CategoryId");
		return sub;
	}

	private JSONObject recentlyAdded(JSONObject b) throws JSONException {
		List<JSONObject> l = new ArrayList<>(top);
		Collections.reverse(l);
		return page(rows(l, b), b, "No products yet.");
	}

	private JSONObject productList(JSONObject b) throws JSONException {
		String cat = s(b, "categoryid");
		if (find("categories", "CategoryId", cat) == null && categoryOf(cat).equals(cat))
			return fail("Category " + cat + " was not found.");
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject p : top)
			if (p.getString("cat").equals(cat) || categoryOf(p.getString("cat")).equals(cat))
				l.add(p);
		if (s(b, "sortby").equals("price"))
			l.sort(Comparator.comparingDouble(this::price));
		else if (s(b, "sortby").equals("name"))
			l.sort(Comparator.comparing((JSONObject p) -> p.optString("name")));
		if (s(b, "direction").equalsIgnoreCase("DESC") && !s(b, "sortby").isEmpty())
			Collections.reverse(l);
		return page(rows(l, b), b, "There are no products in this category yet.");
	}

	private JSONObject search(JSONObject b) throws JSONException {
		String word = s(b, "name").toLowerCase(Locale.ROOT);
		double from = s(b, "price_from").isEmpty() ? 0 : num(s(b, "price_from"), -1);
		double to = s(b, "price_to").isEmpty() ? Double.MAX_VALUE : num(s(b, "price_to"), -1);
		if (from < 0 || to < 0)
			return fail("Please enter a valid price.");
		if (from > to)
			return fail("The lowest price is higher than the highest price.");
		List<String> ages = List.of(s(b, "ageid").split("\\s*,\\s*")), cats = List.of(s(b, "categoryids").split("\\s*,\\s*"));
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject p : top) {
			String text = (p.getString("name") + " " + p.getString("desc") + " SKU-" + p.getString("id")).toLowerCase(Locale.ROOT);
			if (text.contains(word) && price(p) >= from && price(p) <= to
					&& (s(b, "ageid").isEmpty() || ages.contains(p.getString("age")))
					&& (s(b, "categoryids").isEmpty() || cats.contains(p.getString("cat")) || cats.contains(categoryOf(p.getString("cat")))))
				l.add(p);
		}
		return page(rows(l, b), b, "No products match your search.");
	}

	private JSONObject productDetail(JSONObject b) throws JSONException {
		JSONObject p = prods.get(s(b, "productid"));
		if (p == null)
			return fail("Product " + s(b, "productid") + " was not found.");
		JSONObject main = parentOf(p);
		String id = p.getString("id"), uid = uid(b);
		List<JSONObject> rs = reviewsOf(main.getString("id"));
		JSONObject d = row(p, owner(b), uid).put("short_description", shortDesc(main)).put("description", main.getString("desc"))
				.put("instock", String.valueOf(inStock(p))).put("main_image", images(p).get(0)).put("image", new JSONArray(images(p)))
				.put("totalRatings", String.valueOf(rs.size())).put("AverageRatings", average(rs))
				.put("like", String.valueOf(likeCount(main))).put("isLike", flag(likes, main.getString("id"), uid))
				.put("isFavourite", flag(favourites, uid, main.getString("id"))).put("config_attribute", main.optInt("config"));
		if (p == main && main.optInt("config") > 0)
			d.put("options", options(main));
		return ok("").put("data", new JSONArray().put(d));
	}

	/** One entry per size (or per colour when there are no sizes); with both, each size lists its colours. */
	private JSONArray options(JSONObject p) throws JSONException {
		JSONObject attrs = data.getJSONObject("attributes");
		int config = p.optInt("config");
		String first = config == 2 ? "color" : "size";
		Map<String, List<JSONObject>> groups = new LinkedHashMap<>();
		for (JSONObject v : variants(p))
			groups.computeIfAbsent(v.getString(first), k -> new ArrayList<>()).add(v);
		JSONArray options = new JSONArray();
		for (Map.Entry<String, List<JSONObject>> g : groups.entrySet()) {
			JSONObject firstVariant = g.getValue().get(0);
			JSONArray entry = new JSONArray().put(attribute(attrs, first, new JSONArray().put(value(firstVariant, first))));
			if (config == 3) {
				JSONArray colours = new JSONArray();
				for (JSONObject v : g.getValue())
					colours.put(value(v, "color"));
				entry.put(attribute(attrs, "color", colours));
			}
			options.put(entry);
		}
		return options;
	}

	private static JSONObject attribute(JSONObject attrs, String code, JSONArray values) throws JSONException {
		return new JSONObject().put("attribute_code", code).put("attribute_id", attrs.getString(code)).put("values", values);
	}

	private JSONObject value(JSONObject v, String code) throws JSONException {
		return new JSONObject().put("value", v.getString(code)).put("label", v.getString(code))
				.put("image", img(code + "_" + v.getString(code))).put("productid", v.getString("id"));
	}

	private JSONObject like(JSONObject b) throws JSONException {
		String id = uid(b);
		JSONObject p = prods.get(s(b, "productid"));
		if (id.isEmpty())
			return fail("Please log in first.");
		if (p == null)
			return fail("Product " + s(b, "productid") + " was not found.");
		p = parentOf(p);
		Set<String> set = likes.computeIfAbsent(p.getString("id"), k -> new LinkedHashSet<>());
		boolean on = s(b, "islike").equals("1");
		if (on) set.add(id); else set.remove(id);
		return ok(on ? "You like " + p.getString("name") + "." : "You no longer like " + p.getString("name") + ".")
				.put("data", new JSONArray().put(new JSONObject().put("islike", on ? "1" : "0").put("like", String.valueOf(likeCount(p)))));
	}

	private JSONObject favourite(JSONObject b) throws JSONException {
		String id = uid(b);
		JSONObject p = prods.get(s(b, "productid"));
		if (id.isEmpty())
			return fail("Please log in first.");
		if (p == null)
			return fail("Product " + s(b, "productid") + " was not found.");
		p = parentOf(p);
		Set<String> set = favourites.computeIfAbsent(id, k -> new LinkedHashSet<>());
		boolean on = s(b, "isfavourite").equals("1");
		if (on) set.add(p.getString("id")); else set.remove(p.getString("id"));
		return ok(p.getString("name") + (on ? " was added to your favourites." : " was removed from your favourites.")).put("isFavourite", on ? "1" : "0");
	}

	private JSONObject favouriteList(JSONObject b) throws JSONException {
		String id = uid(b);
		if (id.isEmpty())
			return fail("Please log in to see your favourites.");
		List<JSONObject> l = new ArrayList<>();
		for (String p : favourites.getOrDefault(id, Set.of()))
			l.add(0, prods.get(p));
		return page(rows(l, b), b, "You have no favourite products yet.");
	}

	private List<JSONObject> reviewsOf(String productId) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject r : reviews)
			if (r.optString("productid").equals(productId))
				l.add(r);
		l.sort(Comparator.comparing((JSONObject r) -> r.optString("created_at")).reversed());
		return l;
	}

	private static String average(List<JSONObject> rs) {
		double sum = 0;
		for (JSONObject r : rs)
			sum += num(r.optString("rating"), 0);
		return rs.isEmpty() ? "0" : String.format(Locale.US, "%.1f", sum / rs.size());
	}

	private JSONObject comments(JSONObject b) throws JSONException {
		JSONObject p = prods.get(s(b, "productid"));
		if (p == null)
			return fail("Product " + s(b, "productid") + " was not found.");
		p = parentOf(p);
		List<JSONObject> rs = reviewsOf(p.getString("id")), l = new ArrayList<>();
		for (JSONObject r : rs)
			l.add(new JSONObject().put("name", r.getString("name")).put("title", r.getString("title")).put("detail", r.getString("detail"))
					.put("customer_review", r.getString("rating")).put("created_at", r.getString("created_at")));
		JSONObject o = rs.isEmpty() ? ok("No reviews yet.").put("offset", -1).put("data", new JSONArray()) : page(l, b, "");
		return o.put("Product_Name", p.getString("name")).put("Product_Price", money(price(p)))
				.put("Total_Reviews", String.valueOf(rs.size())).put("Average_Ratings", average(rs));
	}

	private JSONObject addComment(JSONObject b) throws JSONException {
		JSONObject p = prods.get(s(b, "productid"));
		double rating = num(s(b, "rating"), 0);
		String error = uid(b).isEmpty() ? "Please log in first." : p == null ? "Product " + s(b, "productid") + " was not found."
				: rating < 1 || rating > 5 ? "Please give a rating from 1 to 5." : s(b, "comment").isEmpty() ? "Please enter your thoughts."
				: s(b, "title").isEmpty() ? "Please enter a summary of your review." : s(b, "nickname").isEmpty() ? "Please enter your nickname." : null;
		if (error != null)
			return fail(error);
		reviews.add(new JSONObject().put("productid", parentOf(p).getString("id")).put("userid", uid(b)).put("name", s(b, "nickname"))
				.put("title", s(b, "title")).put("detail", s(b, "comment")).put("rating", String.format(Locale.US, "%.1f", rating)).put("created_at", now()));
		return ok("Thank you, your review of " + parentOf(p).getString("name") + " has been added.");
	}

	private JSONObject upload(Map<String, byte[]> parts) throws JSONException {
		String id = new String(parts.getOrDefault("userid", new byte[0]), StandardCharsets.UTF_8).trim();
		JSONObject p = prods.get(new String(parts.getOrDefault("productid", new byte[0]), StandardCharsets.UTF_8).trim());
		byte[] image = parts.get("image");
		if (!users.containsKey(id))
			return fail("Please log in first.");
		if (p == null)
			return fail("The product was not found.");
		if (image == null || image.length == 0)
			return fail("Please choose an image.");
		p = parentOf(p);
		boolean isPng = image.length > 3 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
		String name = "upload_" + (files.size() + 1) + (isPng ? ".png" : ".jpg");
		files.put(name, image);
		uploadsOf.computeIfAbsent(p.getString("id"), k -> new ArrayList<>()).add(baseUrl() + "/images/" + name);
		return ok("Your photo of " + p.getString("name") + " has been uploaded.").put("image", baseUrl() + "/images/" + name);
	}

	// ---------------------------------------------------------------- cart

	private JSONObject coupon(String code) throws JSONException {
		return find("coupons", "code", code);
	}

	private double itemsTotal(String owner) {
		double t = 0;
		for (Map.Entry<String, Integer> e : cart(owner).entrySet())
			t += num(prods.get(e.getKey()).optString("price"), 0) * e.getValue();
		return t;
	}

	private double discount(String owner) throws JSONException {
		String code = couponOf.get(owner);
		double items = itemsTotal(owner);
		if (code == null)
			return 0;
		JSONObject c = coupon(code);
		if (cart(owner).isEmpty() || items < num(c.optString("min_subtotal"), 0)) {
			couponOf.remove(owner);
			return 0;
		}
		double amount = num(c.getString("amount"), 0);
		return Math.round(Math.min(items, c.getString("type").equals("percent") ? items * amount / 100 : amount) * 100) / 100.0;
	}

	/** Subtotal is the items' total after the coupon discount. */
	private JSONObject cartTotals(String owner, JSONObject o) throws JSONException {
		int qty = 0;
		for (int q : cart(owner).values())
			qty += q;
		double discount = discount(owner);
		String code = couponOf.get(owner);
		return o.put("totalItemsInCart", String.valueOf(cart(owner).size())).put("totalQuntityInCart", String.valueOf(qty))
				.put("Subtotal", money(itemsTotal(owner) - discount)).put("discount", money(discount))
				.put("isCouponcodeApplied", code == null ? 0 : 1).put("couponcode", code == null ? "" : code);
	}

	private JSONObject addToCart(JSONObject b, boolean buyNow) throws JSONException {
		String owner = owner(b);
		JSONObject p = prods.get(s(b, "productid"));
		int qty = (int) num(s(b, "productqty").isEmpty() ? "1" : s(b, "productqty"), 0);
		if (owner == null)
			return fail("Please log in or continue as a guest first.");
		if (p == null)
			return fail("Product " + s(b, "productid") + " was not found.");
		if (p.optInt("config") > 0)
			return fail(new String[] { "", "Please select a size first.", "Please select a colour first.", "Please select a size and a colour first." }[p.optInt("config")]);
		if (qty < 1)
			return fail("The quantity should be greater than zero.");
		String id = p.getString("id");
		int want = cart(owner).getOrDefault(id, 0) + qty, have = stock.getOrDefault(id, 0);
		if (want > have)
			return fail(have == 0 ? p.getString("name") + " is out of stock." : "Only " + have + " of " + p.getString("name") + " are in stock.");
		cart(owner).put(id, want);
		return cartTotals(owner, ok(p.getString("name") + (buyNow ? " was added to your cart. Proceed to checkout." : " was added to your cart.")))
				.put("count", String.valueOf(count(owner, p))).put("quote_id", "");
	}

	private JSONObject cartList(JSONObject b) throws JSONException {
		String owner = owner(b);
		if (owner == null || cart(owner).isEmpty())
			return fail("Your shopping cart is empty.");
		JSONArray items = new JSONArray();
		for (Map.Entry<String, Integer> e : cart(owner).entrySet()) {
			JSONObject p = prods.get(e.getKey());
			items.put(new JSONObject().put("product_id", e.getKey()).put("sku", "SKU-" + e.getKey()).put("name", p.getString("name"))
					.put("image", images(p).get(0)).put("qty", String.valueOf(e.getValue())).put("price", money(num(p.getString("price"), 0))));
		}
		return cartTotals(owner, ok("")).put("CartItemsInfo", items).put("quoteId", "");
	}

	private JSONObject updateCart(JSONObject b) throws JSONException {
		String owner = owner(b), id = s(b, "productid");
		if (owner == null || !cart(owner).containsKey(id))
			return fail("This product is not in your cart.");
		int qty = (int) num(s(b, "productqty"), 0), have = stock.getOrDefault(id, 0);
		if (qty < 1)
			return fail("The quantity should be greater than zero.");
		if (qty > have)
			return fail("Only " + have + " of " + prods.get(id).getString("name") + " are in stock.");
		cart(owner).put(id, qty);
		return cartTotals(owner, ok("Your cart has been updated.")).put("quote_id", "");
	}

	private JSONObject deleteCart(JSONObject b) throws JSONException {
		String owner = owner(b), id = s(b, "productid");
		if (owner == null || cart(owner).remove(id) == null)
			return fail("This product is not in your cart.");
		return cartTotals(owner, ok(prods.get(id).getString("name") + " was removed from your cart.")).put("quote_id", "");
	}

	private JSONObject applyCoupon(JSONObject b) throws JSONException {
		String owner = owner(b), code = s(b, "coupon_code").toUpperCase(Locale.ROOT);
		if (code.isEmpty())
			return fail("Please enter a coupon code.");
		if (owner == null || cart(owner).isEmpty())
			return fail("Your shopping cart is empty.");
		JSONObject c = coupon(code);
		if (c == null)
			return fail("The coupon code " + code + " is not valid.");
		if (c.optBoolean("expired"))
			return fail("The coupon code " + code + " has expired.");
		if (itemsTotal(owner) < num(c.optString("min_subtotal"), 0))
			return fail("The coupon code " + code + " needs a cart of at least " + c.getString("min_subtotal") + ".");
		couponOf.put(owner, code);
		return cartTotals(owner, ok("The coupon code " + code + " was applied. You save " + money(discount(owner)) + "."));
	}

	private JSONObject removeCoupon(JSONObject b) throws JSONException {
		String owner = owner(b);
		if (owner == null || couponOf.remove(owner) == null)
			return fail("No coupon code is applied.");
		return cartTotals(owner, ok("The coupon code was removed."));
	}

	private String stockProblem(String owner) throws JSONException {
		if (owner == null || cart(owner).isEmpty())
			return "Your shopping cart is empty.";
		for (Map.Entry<String, Integer> e : cart(owner).entrySet())
			if (e.getValue() > stock.getOrDefault(e.getKey(), 0))
				return "Only " + stock.getOrDefault(e.getKey(), 0) + " of " + prods.get(e.getKey()).getString("name") + " are in stock.";
		return null;
	}

	private JSONObject proceedToCheckout(JSONObject b) throws JSONException {
		String owner = owner(b), error = stockProblem(owner);
		if (error != null)
			return fail(error);
		checkout.remove(owner);
		return ok("Please enter your billing details.");
	}

	// ---------------------------------------------------------------- checkout

	private JSONObject steps(String owner) {
		return checkout.computeIfAbsent(owner, k -> new JSONObject());
	}

	private JSONObject address(String owner, String id) {
		for (JSONObject a : addresses.getOrDefault(owner, List.of()))
			if (a.optString("customer_address_id").equals(id))
				return a;
		return null;
	}

	private JSONObject addressReply(JSONObject a, String owner) throws JSONException {
		JSONObject r = new JSONObject(a.toString());
		r.remove("owner");
		JSONObject c = find("countries", "CountryCode", a.getString("country_id"));
		String state = a.optString("region");
		for (JSONObject st : c == null ? List.<JSONObject>of() : list(c.getJSONArray("States")))
			if (st.getString("region_id").equals(a.optString("region_id")))
				state = st.getString("StateName");
		String id = a.getString("customer_address_id");
		return r.put("stateName", state).put("countryName", countryName(a.getString("country_id")))
				.put("is_default_billing", id.equals(steps(owner).optString("billing"))).put("is_default_shipping", id.equals(steps(owner).optString("shipping")));
	}

	private JSONObject billingAddresses(JSONObject b) throws JSONException {
		String id = uid(b);
		if (id.isEmpty())
			return fail("Please log in first.");
		JSONArray a = new JSONArray();
		for (JSONObject ad : addresses.getOrDefault("u" + id, List.of()))
			a.put(addressReply(ad, "u" + id));
		return ok(a.length() == 0 ? "You have no saved addresses yet." : "").put("data", a);
	}

	private void chooseAddress(String owner, String id, JSONObject b) throws JSONException {
		if (s(b, "continuefrom").equals("2")) {
			steps(owner).put("shipping", id);
		} else {
			steps(owner).put("billing", id);
			if (s(b, "issameshipaddress").equals("1"))
				steps(owner).put("shipping", id);
		}
		steps(owner).remove("shippingcode");
		steps(owner).remove("paymentcode");
	}

	private JSONObject newAddress(JSONObject b) throws JSONException {
		String owner = owner(b), addressId = s(b, "addressid");
		JSONObject country = find("countries", "CountryCode", s(b, "country"));
		String error = owner == null ? "Please log in or continue as a guest first." : s(b, "firstname").isEmpty() ? "Please enter your first name."
				: s(b, "lastname").isEmpty() ? "Please enter your last name." : !s(b, "email").isEmpty() && !validEmail(s(b, "email")) ? "Please enter a valid email address."
				: s(b, "address1").isEmpty() ? "Please enter your address." : country == null ? "Please select a country."
				: country.getJSONArray("States").length() > 0 && s(b, "region_id").isEmpty() && s(b, "region").isEmpty() ? "Please select a region."
				: s(b, "city2").isEmpty() ? "Please enter your city." : s(b, "telephone").isEmpty() ? "Please enter your telephone number." : null;
		if (error != null)
			return fail(error);
		JSONObject a = addressId.isEmpty() || addressId.equals("0") ? null : address(owner, addressId);
		if (a == null && !addressId.isEmpty() && !addressId.equals("0"))
			return fail("Address " + addressId + " was not found.");
		if (a == null) {
			a = new JSONObject().put("customer_address_id", String.valueOf(nextAddress++)).put("created_at", now());
			addresses.computeIfAbsent(owner, k -> new ArrayList<>()).add(a);
		}
		a.put("updated_at", now()).put("firstname", s(b, "firstname")).put("lastname", s(b, "lastname")).put("company", s(b, "company"))
				.put("email", s(b, "email")).put("street", s(b, "address1")).put("street1", s(b, "address2")).put("city2", s(b, "city2"))
				.put("city", s(b, "city")).put("region_id", s(b, "region_id")).put("region", s(b, "region")).put("postcode", s(b, "postalcode"))
				.put("country_id", country.getString("CountryCode")).put("telephone", s(b, "telephone")).put("fax", s(b, "fax"))
				.put("latitude", s(b, "latitude")).put("longitude", s(b, "longitude"));
		chooseAddress(owner, a.getString("customer_address_id"), b);
		return ok("The address has been saved.").put("data", addressReply(a, owner)).put("addressid", a.getString("customer_address_id"));
	}

	private JSONObject deleteAddress(JSONObject b) throws JSONException {
		String owner = owner(b), id = s(b, "addressid");
		JSONObject a = owner == null ? null : address(owner, id);
		if (a == null)
			return fail("Address " + id + " was not found.");
		addresses.get(owner).remove(a);
		if (id.equals(steps(owner).optString("billing")))
			steps(owner).remove("billing");
		if (id.equals(steps(owner).optString("shipping")))
			steps(owner).remove("shipping");
		return ok("The address has been deleted.");
	}

	private JSONObject continueAddress(JSONObject b) throws JSONException {
		String owner = owner(b), id = s(b, "addressid");
		if (owner == null || address(owner, id) == null)
			return fail("Please choose an address.");
		chooseAddress(owner, id, b);
		return ok(s(b, "continuefrom").equals("2") ? "The shipping address has been saved." : "The billing address has been saved.");
	}

	private List<JSONObject> offeredShipping(String owner) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject m : list(data.getJSONArray("shipping_methods")))
			if (itemsTotal(owner) - discount(owner) >= num(m.optString("min_subtotal"), 0))
				l.add(m);
		return l;
	}

	private List<JSONObject> offeredPayment(String shippingCode) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject m : list(data.getJSONArray("payment_methods")))
			if (m.optString("shipping").isEmpty() || m.optString("shipping").equals(shippingCode))
				l.add(m);
		return l;
	}

	private static JSONObject pick(List<JSONObject> l, String code) {
		for (JSONObject m : l)
			if (m.optString("code").equals(code))
				return m;
		return null;
	}

	private String addressProblem(String owner) {
		if (owner == null || cart(owner).isEmpty())
			return "Your shopping cart is empty.";
		if (address(owner, steps(owner).optString("billing")) == null)
			return "Please enter a billing address first.";
		return address(owner, steps(owner).optString("shipping")) == null ? "Please enter a shipping address first." : null;
	}

	private JSONObject shippingMethods(JSONObject b) throws JSONException {
		String owner = owner(b), error = addressProblem(owner);
		if (error != null)
			return fail(error);
		JSONArray a = new JSONArray();
		for (JSONObject m : offeredShipping(owner))
			a.put(new JSONObject(m.toString()).put("error_message", ""));
		return ok("").put("shipping_date", LocalDate.now().plusDays(2).toString()).put("data", a);
	}

	private JSONObject continueShipping(JSONObject b) throws JSONException {
		String owner = owner(b), error = addressProblem(owner), date = s(b, "deliverydate");
		if (error != null)
			return fail(error);
		JSONObject m = pick(offeredShipping(owner), s(b, "shippingcode"));
		if (m == null)
			return fail("Please select a shipping method.");
		try {
			if (!date.isEmpty() && LocalDate.parse(date).isBefore(LocalDate.now()))
				return fail("Please pick a delivery date from today on.");
		} catch (RuntimeException e) {
			return fail("Please pick a valid delivery date.");
		}
		steps(owner).put("shippingcode", m.getString("code")).put("deliverydate", date.isEmpty() ? LocalDate.now().plusDays(2).toString() : date)
				.put("comment", s(b, "comment")).remove("paymentcode");
		JSONArray a = new JSONArray();
		for (JSONObject p : offeredPayment(m.getString("code")))
			a.put(new JSONObject().put("code", p.getString("code")).put("title", p.getString("title")).put("cc_types", p.optString("cc_types")));
		return ok(m.getString("method_title") + " was chosen.").put("data", a);
	}

	/** The order review: rows of product_name, price, qty, subtotal, then the totals. */
	private JSONObject continuePayment(JSONObject b) throws JSONException {
		String owner = owner(b), error = addressProblem(owner);
		if (error != null)
			return fail(error);
		JSONObject ship = pick(offeredShipping(owner), steps(owner).optString("shippingcode"));
		if (ship == null)
			return fail("Please select a shipping method first.");
		JSONObject pay = pick(offeredPayment(ship.getString("code")), s(b, "paymentcode"));
		if (pay == null)
			return fail("Please select a payment method.");
		steps(owner).put("paymentcode", pay.getString("code"));
		JSONArray rows = new JSONArray();
		for (Map.Entry<String, Integer> e : cart(owner).entrySet()) {
			double price = num(prods.get(e.getKey()).getString("price"), 0);
			rows.put(new JSONObject().put("product_name", prods.get(e.getKey()).getString("name")).put("price", money(price))
					.put("qty", String.valueOf(e.getValue())).put("subtotal", money(price * e.getValue())));
		}
		return totals(owner, ship, ok("Please review your order.").put("data", rows)).put("payment_method", pay.getString("title"))
				.put("payment_code", pay.getString("code"));
	}

	private JSONObject totals(String owner, JSONObject ship, JSONObject o) throws JSONException {
		double items = itemsTotal(owner), discount = discount(owner), shipping = num(ship.getString("price"), 0);
		return o.put("items_total", money(items)).put("discount", money(discount)).put("Subtotal", money(items - discount))
				.put("shipping_amount", money(shipping)).put("grand_total", money(items - discount + shipping))
				.put("couponcode", couponOf.getOrDefault(owner, "")).put("shipping_method", ship.getString("method_title"))
				.put("delivery_date", steps(owner).optString("deliverydate"));
	}

	private JSONObject orderCreate(JSONObject b) throws JSONException {
		String owner = owner(b), error = addressProblem(owner);
		if (error == null)
			error = stockProblem(owner);
		if (error != null)
			return fail(error);
		JSONObject ship = pick(offeredShipping(owner), steps(owner).optString("shippingcode"));
		if (ship == null)
			return fail("Please select a shipping method first.");
		String payment = steps(owner).optString("paymentcode");
		if (payment.isEmpty())
			return fail("Please select a payment method first.");
		if (payment.startsWith("paypal") && (s(b, "payid").isEmpty() || !s(b, "state").equalsIgnoreCase("approved")))
			return fail("The PayPal payment was not completed, so the order was not placed.");
		String id = String.valueOf(nextOrder++);
		JSONObject items = new JSONObject();
		for (Map.Entry<String, Integer> e : cart(owner).entrySet()) {
			items.put(e.getKey(), e.getValue());
			stock.merge(e.getKey(), -e.getValue(), Integer::sum);
		}
		JSONObject order = totals(owner, ship, new JSONObject()).put("order_id", id).put("userid", uid(b)).put("deviceid", s(b, "deviceid"))
				.put("items", items).put("payment", payment).put("payid", s(b, "payid")).put("steps", steps(owner)).put("created_at", now());
		orders.put(id, order);
		notifications.add(new JSONObject().put("userid", uid(b)).put("deviceid", uid(b).isEmpty() ? s(b, "deviceid") : "").put("created_time", now())
				.put("message", "Your order " + id + " has been placed. Total " + order.getString("grand_total") + ".").put("messagetype", "2"));
		cart(owner).clear();
		couponOf.remove(owner);
		checkout.remove(owner);
		return ok("Your order " + id + " has been placed.").put("data", new JSONObject().put("order_id", id).put("grand_total", order.getString("grand_total")));
	}
}
