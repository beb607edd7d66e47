package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * The replacement server's in-memory store: the seed file's tree, changed in place by the routes.
 * Tests read it to see what the server now holds.
 */
public class Store {
	public final JsonObject data;
	private final String mBase;

	Store(String base) {
		mBase = base;
		try {
			Reader reader = new InputStreamReader(Store.class.getResourceAsStream("seed.json"), "UTF-8");
			data = JsonParser.parseReader(reader).getAsJsonObject();
			reader.close();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String getBase() {
		return mBase;
	}

	public JsonArray list(String name) {
		return data.getAsJsonArray(name);
	}

	/** First object of the named list whose field equals value, or null. */
	public JsonObject find(String list, String field, String value) {
		for (JsonElement e : list(list)) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(field) && o.get(field).getAsString().equals(value)) {
				return o;
			}
		}
		return null;
	}

	public JsonObject user(String id) {
		return find("users", "id", id);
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

	/**
	 * A forced update is answered 10001 to any request from an older client; the client version
	 * comes from cVersion or the third field of the stat parameter info.
	 */
	JsonObject versionCheck(StubServer.Request request) {
		JsonObject version = data.getAsJsonObject("version");
		String client = request.get("cVersion");
		if (client.equals("")) {
			String[] info = request.get("info").split("\\|");
			client = info.length > 2 ? info[2] : "";
		}
		if (version.get("force").getAsBoolean() && !client.equals("") && !client.equals("null")
				&& compareVersion(client, version.get("lastVersion").getAsString()) < 0) {
			return StubServer.reply("10001", "请升级到最新版本", versionData());
		}
		return null;
	}

	public JsonObject versionData() {
		JsonObject version = data.getAsJsonObject("version");
		JsonObject result = new JsonObject();
		result.add("lastVersion", version.get("lastVersion"));
		result.addProperty("url", mBase + version.get("url").getAsString());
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
