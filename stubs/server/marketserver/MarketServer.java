// Replacement for TokoPlus's marketplace backend, which can't be had: a small HTTP server on the JDK alone that
// keeps users, items, pictures, comments, reviews and follows in memory and answers every request the app
// makes from that data. Starting data (follows, any users and items) comes from a
// data file: one record a line, "table|key=value|key=value...".
// Run: java stubs/server/marketserver/MarketServer.java [port=8888] [data file=stubs/server/data.txt]
package marketserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MarketServer {

	private static final List<String> LIST_ITEM = Arrays.asList("eid", "nm", "dtl", "prc", "cdtion", "mainImg", "sellstate", "regdt");
	private static final List<String> COMMENT = Arrays.asList("cmtid", "itemeid", "touid", "tonm", "uid", "nm", "comment", "regdt", "userImg");
	private static final List<String> REVIEW = Arrays.asList("rvid", "shopUid", "uid", "nm", "review", "rating", "regdt", "userImg");
	private static final List<String> FOLLOW = Arrays.asList("flwid", "userImg", "shopname", "sinceDt", "flwCnt", "itemCnt", "shopInfo");
	private static final List<String> ITEM_FIELDS = Arrays.asList("nm", "prc", "qty", "cdtion", "dtl", "dealplacedtl", "mainImg",
			"category", "loc", "lat", "lng", "ctrycode", "language", "phone");

	private final Map<String, List<Map<String, String>>> tables = new HashMap<String, List<Map<String, String>>>();
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private final HttpServer http;
	private int nextId = 1;

	public static void main(String[] args) throws IOException {
		MarketServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8888,
				args.length > 1 ? args[1] : "stubs/server/data.txt");
		System.out.println("TokoPlus server replacement on port " + server.port());
	}

	public static MarketServer start(int port, String dataFile) throws IOException {
		return new MarketServer(port, dataFile);
	}

	private MarketServer(int port, String dataFile) throws IOException {
		for (String t : Arrays.asList("users", "items", "comments", "reviews", "follows", "version")) {
			tables.put(t, new ArrayList<Map<String, String>>());
		}
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			String[] cells = line.split("\\|");
			if (line.startsWith("#") || cells.length < 2) {
				continue;
			}
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (int i = 1; i < cells.length; i++) {
				row.put(cells[i].substring(0, cells[i].indexOf('=')), cells[i].substring(cells[i].indexOf('=') + 1));
			}
			tables.get(cells[0]).add(row);
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		String type = "application/json; charset=UTF-8";
		try {
			if (path.startsWith("/img/") && images.containsKey(path.substring(5))) {
				body = images.get(path.substring(5));
				type = "image/jpeg";
			} else if (path.equals("/")) {
				body = "TokoPlus".getBytes(StandardCharsets.UTF_8);
				type = "text/plain";
			} else {
				Map<String, Object> answer = answer(path, params(ex), ex);
				if (answer == null) {
					ex.sendResponseHeaders(404, -1);
					ex.close();
					return;
				}
				body = json(answer).getBytes(StandardCharsets.UTF_8);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private Map<String, Object> answer(String path, Map<String, Object> p, HttpExchange ex) {
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		String host = "http://0.0.0.0:" + port();
		Map<String, String> user;
		Map<String, String> item;
		switch (path) {
		case "/version":
			a.put("code", tables.get("version").isEmpty() ? "1" : tables.get("version").get(0).get("code"));
			return a;
		case "/itemslist":
		case "/categoryitemslist":
		case "/shopitemslist": {
			List<Map<String, String>> found = new ArrayList<Map<String, String>>();
			for (Map<String, String> it : tables.get("items")) {
				if ((path.equals("/shopitemslist") ? it.get("uid").equals(s(p, "shopUid"))
						: s(p, "ctrycode").isEmpty() || s(p, "ctrycode").equals(it.get("ctrycode")))
						&& (!path.equals("/categoryitemslist") || s(p, "category").equals(it.get("category")))) {
					Map<String, String> row = new LinkedHashMap<String, String>(it);
					row.put("mainImg", thumbnail(s(it, "mainImg")));
					found.add(row);
				}
			}
			found.sort(Comparator.comparing((Map<String, String> it) -> it.get("regdt")).reversed());
			return page(a, found, p, "items", LIST_ITEM);
		}
		case "/itemdtl":
			item = find("items", "eid", s(p, "eid"));
			if (item == null) {
				return fail(a, "noitem");
			}
			a.putAll(item);
			user = find("users", "eid", item.get("uid"));
			if (user != null) {
				a.put("username", user.get("username"));
				a.put("userRegdt", user.get("regdt"));
				for (String k : Arrays.asList("userImg", "signupType", "facebookId", "twitterScreenName")) {
					a.put(k, s(user, k));
				}
			}
			return a;
		case "/itemimgpost":
		case "/profileupload": {
			String id = String.valueOf(nextId++);
			images.put(id, (byte[]) p.get(path.equals("/itemimgpost") ? "img" : "userImg"));
			if (path.equals("/profileupload")) {
				user = find("users", "eid", s(p, "shopUid"));
				if (user == null) {
					return fail(a, "nouser");
				}
				user.put("userImg", host + "/img/" + id);
				a.put("userImg", host + "/img/" + id);
				return a;
			}
			a.put("url", host + "/img/" + id);
			return success(a);
		}
		case "/profileuploadurl":
			a.put("uploadURL", "http://dev-host.example:" + port() + "/profileupload");
			return a;
		case "/iteminspost":
			item = insert("items", "eid", "i", p, ITEM_FIELDS);
			item.put("uid", s(p, "uid"));
			item.put("sellstate", "0");
			item.put("isreal", "1");
			a.put("eid", item.get("eid"));
			return success(a);
		case "/itemudtpost":
		case "/itemudtsellstatepost":
			item = find("items", "eid", s(p, "eid"));
			if (item == null) {
				return fail(a, "noitem");
			}
			for (String k : path.equals("/itemudtpost") ? ITEM_FIELDS : Arrays.asList("sellstate")) {
				if (p.containsKey(k)) {
					item.put(k, s(p, k));
				}
			}
			a.put("sellstate", item.get("sellstate"));
			return success(a);
		case "/itemdelpost":
			return tables.get("items").remove(find("items", "eid", s(p, "eid"))) ? success(a) : fail(a, "noitem");
		case "/commentlist":
		case "/shopcommentlist": {
			String key = path.equals("/commentlist") ? "itemeid" : "touid";
			return page(a, where("comments", key, s(p, key)), p, "items", COMMENT);
		}
		case "/commentinspost": {
			Map<String, String> c = insert("comments", "cmtid", "c", p, COMMENT);
			user = find("users", "eid", s(p, "touid"));
			c.put("tonm", user == null ? "" : user.get("username"));
			a.put("cmtid", c.get("cmtid"));
			a.put("regdt", c.get("regdt"));
			return success(a);
		}
		case "/commentudtpost":
			Map<String, String> c = find("comments", "cmtid", s(p, "cmtid"));
			if (c == null) {
				return fail(a, "nocomment");
			}
			c.put("comment", s(p, "comment"));
			return success(a);
		case "/commentdelpost":
			return tables.get("comments").remove(find("comments", "cmtid", s(p, "cmtid"))) ? success(a) : fail(a, "nocomment");
		case "/userphone":
		case "/userinfo":
			user = find("users", "eid", s(p, "uid"));
			if (user == null) {
				return fail(a, "nouser");
			}
			a.put("phone", s(user, "phone"));
			if (path.equals("/userinfo")) {
				a.put("username", s(user, "username"));
				a.put("email", s(user, "email"));
				a.put("loginType", s(user, "signupType"));
			}
			return success(a);
		case "/loginpost":
			user = find("users", "email", s(p, "email"));
			if (user == null || !s(user, "signupType").isEmpty()) {
				return fail(a, "none");
			}
			if (!user.get("password").equals(s(p, "password"))) {
				return fail(a, "incorrect");
			}
			user.put("regId", s(p, "regId"));
			for (String k : Arrays.asList("eid", "username", "email", "phone", "userImg")) {
				a.put(k, s(user, k));
			}
			return success(a);
		case "/signuppost":
			if (find("users", "email", s(p, "email")) != null) {
				return fail(a, "existsid");
			}
			user = newUser(p, "email", "username", "password", "phone", "regId");
			for (String k : Arrays.asList("eid", "username", "email", "phone")) {
				a.put(k, user.get(k));
			}
			return success(a);
		case "/snsloginpost": {
			String idKey = Arrays.asList("facebookId", "twitterId", "googleId", "kakaoId").get(
					Arrays.asList("FB", "TW", "GP", "KK").indexOf(s(p, "signupType")));
			user = null;
			for (Map<String, String> u : tables.get("users")) {
				if (s(p, "signupType").equals(u.get("signupType")) && s(p, idKey).equals(u.get(idKey))) {
					user = u;
					a.put("errmsg", "login");
				}
			}
			if (user == null) {
				user = newUser(p, "email", "username", "phone", "signupType", idKey, "twitterScreenName", "regId");
				user.put("userImg", s(p, "profileImageURL"));
			}
			for (String k : Arrays.asList("eid", "username", "phone")) {
				a.put(k, s(user, k));
			}
			return success(a);
		}
		case "/userudtpost":
			user = find("users", "eid", s(p, "uid"));
			if (user == null) {
				return fail(a, "nouser");
			}
			if (p.containsKey("new_password")) {
				if (!s(user, "password").equals(s(p, "current_password"))) {
					return fail(a, "incorrect");
				}
				user.put("password", s(p, "new_password"));
			} else if (p.containsKey("phonenumber")) {
				user.put("phone", s(p, "phonenumber"));
			} else {
				user.put("username", s(p, "username"));
			}
			return success(a);
		case "/shopinfo": {
			user = find("users", "eid", s(p, "shopUid"));
			if (user == null) {
				return fail(a, "nouser");
			}
			String uid = user.get("eid");
			long ratings = 0;
			int reviews = count("reviews", "shopUid", uid);
			for (Map<String, String> r : where("reviews", "shopUid", uid)) {
				ratings += Math.round(Double.parseDouble(r.get("rating")));
			}
			a.put("username", s(user, "username"));
			a.put("cmtCnt", count("comments", "touid", uid));
			a.put("followerCnt", count("follows", "flwed", uid));
			a.put("followingCnt", count("follows", "flwer", uid));
			a.put("itemCnt", count("items", "uid", uid));
			a.put("reviewCnt", reviews);
			a.put("reviewAvg", reviews == 0 ? 0 : ratings / reviews);
			for (String k : Arrays.asList("shopInfo", "userImg", "signupType", "facebookId", "twitterScreenName", "regdt")) {
				a.put(k, s(user, k));
			}
			return success(a);
		}
		case "/shopinfopost":
			user = find("users", "eid", s(p, "shopUid"));
			if (user == null) {
				return fail(a, "nouser");
			}
			user.put("shopInfo", s(p, "shopInfo"));
			return success(a);
		case "/reviewlist": {
			List<Map<String, String>> found = where("reviews", "shopUid", s(p, "shopUid"));
			Collections.reverse(found);
			return page(a, found, p, "reviews", REVIEW);
		}
		case "/reviewinspost": {
			Map<String, String> r = insert("reviews", "rvid", "r", p, REVIEW);
			a.put("rvid", r.get("rvid"));
			a.put("regdt", r.get("regdt"));
			return success(a);
		}
		case "/followerlist":
		case "/followinglist": {
			boolean followers = path.equals("/followerlist");
			List<Map<String, String>> found = new ArrayList<Map<String, String>>();
			String side = followers ? "flwed" : "flwer";
			for (Map<String, String> f : where("follows", side, s(p, side))) {
				Map<String, String> shop = find("users", "eid", f.get(followers ? "flwer" : "flwed"));
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("flwid", s(f, "flwid"));
				row.put("userImg", s(shop, "userImg"));
				row.put("shopname", s(shop, "username"));
				row.put("sinceDt", s(shop, "regdt").replaceFirst("^(\\d{4})(\\d{2})(\\d{2}).*", "$1-$2-$3"));
				row.put("flwCnt", String.valueOf(count("follows", "flwed", shop.get("eid"))));
				row.put("itemCnt", String.valueOf(count("items", "uid", shop.get("eid"))));
				row.put("shopInfo", s(shop, "shopInfo"));
				found.add(row);
			}
			return page(a, found, p, "flws", FOLLOW);
		}
		default:
			return null;
		}
	}

	private Map<String, String> newUser(Map<String, Object> p, String... keys) {
		return insert("users", "eid", "u", p, Arrays.asList(keys));
	}

	// A new row of the table from the request's values of these keys, with a new id and the time
	private Map<String, String> insert(String table, String idKey, String prefix, Map<String, Object> p, List<String> keys) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (String k : keys) {
			row.put(k, s(p, k));
		}
		row.put(idKey, newId(table, idKey, prefix));
		row.put("regdt", now());
		tables.get(table).add(row);
		return row;
	}

	// An id that no row of the table has yet
	private String newId(String table, String key, String prefix) {
		String id;
		do {
			id = prefix + nextId++;
		} while (find(table, key, id) != null);
		return id;
	}

	// One page of rows: an empty, missing or "null" cursor is the first; the answer carries the next page's cursor
	private Map<String, Object> page(Map<String, Object> a, List<Map<String, String>> rows, Map<String, Object> p,
			String key, List<String> fields) {
		int from = s(p, "cursor").matches("\\d+") ? Integer.parseInt(s(p, "cursor")) : 0;
		int ps = s(p, "ps").matches("\\d+") ? Integer.parseInt(s(p, "ps")) : 48;
		int to = Math.min(rows.size(), from + ps);
		List<Object> page = new ArrayList<Object>();
		for (Map<String, String> row : rows.subList(Math.min(from, to), to)) {
			Map<String, String> shown = new LinkedHashMap<String, String>();
			for (String f : fields) {
				shown.put(f, s(row, f));
			}
			page.add(shown);
		}
		a.put("cursor", String.valueOf(to));
		a.put(key, page);
		return a;
	}

	// The rows of the table whose key has this value, in the order they came
	private List<Map<String, String>> where(String table, String key, String value) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : tables.get(table)) {
			if (value.equals(row.get(key))) {
				found.add(row);
			}
		}
		return found;
	}

	private Map<String, String> find(String table, String key, String value) {
		List<Map<String, String>> found = where(table, key, value);
		return found.isEmpty() ? null : found.get(0);
	}

	private int count(String table, String key, String value) {
		return where(table, key, value).size();
	}

	// The first picture's URL of an item's picture object ({"file0": url, ...}, as the sell form posts it), or ""
	private static String thumbnail(String mainImg) {
		Matcher m = Pattern.compile("\"file0\"\\s*:\\s*\"([^\"]*)\"").matcher(mainImg);
		return m.find() ? m.group(1).replace("\\/", "/") : "";
	}

	private static String s(Map<String, ?> map, String key) {
		Object v = map == null ? null : map.get(key);
		return v == null ? "" : v.toString();
	}

	private static Map<String, Object> success(Map<String, Object> a) {
		a.put("result", "success");
		return a;
	}

	private static Map<String, Object> fail(Map<String, Object> a, String errmsg) {
		a.put("result", "fail");
		a.put("errmsg", errmsg);
		return a;
	}

	// regdt as TimeUtil reads it: yyyyMMddHHmmssSSSZ in UTC
	private static String now() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSSZ");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}

	// The query and the form (url-encoded or multipart, whose files come as byte[])
	private static Map<String, Object> params(HttpExchange ex) throws IOException {
		Map<String, Object> p = new HashMap<String, Object>();
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		for (int n; (n = in.read(chunk)) > 0;) {
			buf.write(chunk, 0, n);
		}
		byte[] body = buf.toByteArray();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		decode(ex.getRequestURI().getRawQuery(), p);
		if (type.startsWith("multipart/form-data")) {
			byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
			int at = indexOf(body, boundary, 0);
			while (at >= 0) {
				int start = at + boundary.length + 2;
				int next = indexOf(body, boundary, start);
				if (next < 0) {
					break;
				}
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				String name = head.substring(head.indexOf("name=\"") + 6, head.indexOf('"', head.indexOf("name=\"") + 6));
				byte[] value = Arrays.copyOfRange(body, headEnd + 4, next - 2);
				p.put(name, head.contains("filename=") ? value : new String(value, StandardCharsets.UTF_8));
				at = next;
			}
		} else {
			decode(new String(body, StandardCharsets.UTF_8), p);
		}
		return p;
	}

	private static void decode(String form, Map<String, Object> p) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static String json(Object v) {
		if (v instanceof Map) {
			StringBuilder sb = new StringBuilder("{");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
			}
			return sb.append('}').toString();
		}
		if (v instanceof List) {
			StringBuilder sb = new StringBuilder("[");
			for (Object o : (List<?>) v) {
				sb.append(sb.length() > 1 ? "," : "").append(json(o));
			}
			return sb.append(']').toString();
		}
		if (v instanceof Number) {
			return v.toString();
		}
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : String.valueOf(v).toCharArray()) {
			if (ch == '"' || ch == '\\') {
				sb.append('\\').append(ch);
			} else if (ch < 0x20) {
				sb.append(String.format("\\u%04x", (int) ch));
			} else {
				sb.append(ch);
			}
		}
		return sb.append('"').toString();
	}
}
