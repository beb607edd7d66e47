package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.io.Reader;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The replacement server's in-memory store: the seed file's tree, changed in place by the routes,
 * plus what the routes collect (codes sent, uploaded objects, feedback, locations). Seed times
 * written "+N HH:mm" or "-N HH:mm" are N days from today. Tests read it to see what the server
 * now holds.
 */
public class Store {
	public static final String BUCKET = "workform";

	public final JsonObject data;
	/** SMS or e-mail codes by phone or address: {code, verified}. */
	public final Map<String, JsonObject> codes = new HashMap<String, JsonObject>();
	/** Uploaded objects by path "bucket/key". */
	public final Map<String, byte[]> objects = new HashMap<String, byte[]>();
	public final List<JsonObject> feedbacks = new ArrayList<JsonObject>();
	public final List<JsonObject> locations = new ArrayList<JsonObject>();
	private final String mBase;
	private int mSequence = 0;

	Store(String base) {
		mBase = base;
		try {
			Reader reader = new InputStreamReader(Store.class.getResourceAsStream("seed.json"), "UTF-8");
			data = JsonParser.parseReader(reader).getAsJsonObject();
			reader.close();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		resolveDates(data);
	}

	public String getBase() {
		return mBase;
	}

	private static void resolveDates(JsonElement element) {
		if (element.isJsonObject()) {
			for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
				JsonElement value = entry.getValue();
				if (value.isJsonPrimitive() && value.getAsString().matches("[+-]\\d+ \\d\\d:\\d\\d")) {
					entry.setValue(new JsonPrimitive(relative(value.getAsString())));
				} else {
					resolveDates(value);
				}
			}
		} else if (element.isJsonArray()) {
			for (JsonElement e : element.getAsJsonArray()) {
				resolveDates(e);
			}
		}
	}

	private static String relative(String value) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, Integer.parseInt(value.substring(0, value.indexOf(' ')).replace("+", "")));
		String[] time = value.substring(value.indexOf(' ') + 1).split(":");
		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
		calendar.set(Calendar.MINUTE, Integer.parseInt(time[1]));
		calendar.set(Calendar.SECOND, 0);
		return format(calendar.getTime());
	}

	public static String now() {
		return format(new Date());
	}

	private static String format(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
	}

	public JsonArray list(String name) {
		if (!data.has(name)) {
			data.add(name, new JsonArray());
		}
		return data.getAsJsonArray(name);
	}

	/** Every object of the named list whose field equals value, in list order. */
	public List<JsonObject> findAll(String list, String field, String value) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : list(list)) {
			if (value != null && value.equals(str(e.getAsJsonObject(), field))) {
				found.add(e.getAsJsonObject());
			}
		}
		return found;
	}

	/** First object of the named list whose field equals value, or null. */
	public JsonObject find(String list, String field, String value) {
		for (JsonElement e : list(list)) {
			JsonObject o = e.getAsJsonObject();
			if (value != null && value.equals(str(o, field))) {
				return o;
			}
		}
		return null;
	}

	public JsonObject user(String id) {
		return find("users", "id", id);
	}

	public JsonObject ticket(String woId) {
		return find("tickets", "woId", woId);
	}

	/** The user whose session token the request carries, or null when it has none or a stale one. */
	public JsonObject userByToken(StubServer.Request request) {
		String token = request.get("token");
		return token.equals("") ? null : find("users", "token", token);
	}

	public String newToken(JsonObject user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		user.addProperty("token", token);
		return token;
	}

	/** A new id: the prefix, the time and a sequence number; 17 characters and more with "U". */
	public synchronized String nextId(String prefix) {
		mSequence++;
		return prefix + System.currentTimeMillis() + String.format("%03d", mSequence % 1000);
	}

	/** A new six-digit code for the phone or address; tests read it from codes. */
	public String newCode(String account) {
		String code = String.valueOf(100000 + (int) (Math.random() * 900000));
		JsonObject entry = new JsonObject();
		entry.addProperty("code", code);
		entry.addProperty("verified", false);
		codes.put(account, entry);
		return code;
	}

	public boolean isVerified(String account) {
		JsonObject entry = codes.get(account);
		return entry != null && entry.get("verified").getAsBoolean();
	}

	/** The field as a string, "" when it is missing or null. */
	public static String str(JsonObject o, String field) {
		return o != null && o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
	}

	/** Copies the fields, "" for missing ones. */
	public static JsonObject pick(JsonObject from, String... fields) {
		JsonObject to = new JsonObject();
		for (String field : fields) {
			to.addProperty(field, str(from, field));
		}
		return to;
	}

	/** Paths of this server ("/...") as full addresses; a comma-separated list keeps its commas. */
	public String url(String paths) {
		StringBuilder sb = new StringBuilder();
		for (String path : paths.split(",")) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(path.startsWith("/") ? mBase + path : path);
		}
		return paths.equals("") ? "" : sb.toString();
	}

	/** Address of an uploaded object, from the key the upload gave back. */
	public String objectUrl(String key) {
		return key.equals("") ? "" : mBase + "/" + BUCKET + "/" + key;
	}

	/**
	 * A forced update is answered 10001 to any request from an older client; the client version
	 * comes from cVersion or the third field of the stat parameter info.
	 */
	JsonObject versionCheck(StubServer.Request request) {
		if (request.path.endsWith("/sys/checkVersion")) {
			return null;
		}
		JsonObject version = data.getAsJsonObject("version");
		String client = request.get("cVersion");
		if (client.equals("")) {
			String[] info = request.get("info").split("\\|");
			client = info.length > 2 ? info[2] : "";
		}
		if (version.get("force").getAsBoolean() && !client.equals("") && !client.equals("null")
				&& compareVersion(client, str(version, "lastVersion")) < 0) {
			return StubServer.reply("10001", "请升级到最新版本", versionData());
		}
		return null;
	}

	public JsonObject versionData() {
		JsonObject version = data.getAsJsonObject("version");
		JsonObject result = new JsonObject();
		result.add("lastVersion", version.get("lastVersion"));
		result.addProperty("url", url(str(version, "url")));
		result.add("updateList", version.get("updateList"));
		return result;
	}

	public static int compareVersion(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? parseInt(x[i]) : 0;
			int q = i < y.length ? parseInt(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static String md5(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest(s.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
