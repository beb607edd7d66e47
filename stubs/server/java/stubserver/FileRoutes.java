package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;

/**
 * What is not a /DbCenter route: the object store the OSS SDK uploads to (PUT and GET of
 * /bucket/key, path style since the endpoint is an address), the bucket and STS token routes, the
 * pictures of the seed data, the weather page WeatherUtils scrapes, the H5 pages and the update
 * package.
 */
class FileRoutes {

	static void register(final StubServer server) {
		server.route("/DbCenter/imgInfo/getOssUrl", new StubServer.UserRoute(server) {
			@Override
			public JsonObject handle(StubServer.Request r, JsonObject user) {
				JsonObject data = new JsonObject();
				data.addProperty("bucket", Store.BUCKET);
				data.addProperty("key", "upload/" + Store.str(user, "id"));
				return StubServer.ok(data);
			}
		});
		server.route("/DbCenter/imgInfo/getSTSToken", new StubServer.UserRoute(server) {
			@Override
			public JsonObject handle(StubServer.Request r, JsonObject user) {
				JsonObject data = new JsonObject();
				data.addProperty("accessKeyId", "STS." + Store.str(user, "id"));
				data.addProperty("accessKeySecret", Store.md5(Store.str(user, "token")));
				data.addProperty("securityToken", Store.str(user, "token"));
				data.addProperty("expiration", "2099-12-31T00:00:00Z");
				return StubServer.ok(data);
			}
		});
	}

	static void serveFile(StubServer server, HttpExchange exchange, StubServer.Request request) throws IOException {
		Store store = server.store();
		String path = request.path;
		String method = exchange.getRequestMethod();
		if (path.startsWith("/" + Store.BUCKET + "/")) {
			String key = path.substring(1);
			if ("PUT".equals(method)) {
				synchronized (server) {
					store.objects.put(key, request.body);
				}
				// OSS derives the ETag of a PUT object from its content; here Store.md5 gets only
				// the key. No request signature is checked, where OSS rejects an unsigned or
				// wrongly signed PUT.
				exchange.getResponseHeaders().set("ETag", "\"" + Store.md5(key) + "\"");
				exchange.getResponseHeaders().set("x-oss-request-id", store.nextId("REQ"));
				StubServer.send(exchange, 200, "text/plain", new byte[0]);
				return;
			}
			byte[] data = store.objects.get(key);
			if (data != null) {
				// Always sent as image/jpeg, where OSS returns the Content-Type stored with the
				// object.
				StubServer.send(exchange, 200, "image/jpeg", data);
				return;
			}
		} else if (path.startsWith("/img/") || path.startsWith("/weather/")) {
			String name = path.startsWith("/img/") ? "sample.png" : path.substring("/weather/".length());
			InputStream is = FileRoutes.class.getResourceAsStream(name);
			if (is != null) {
				StubServer.send(exchange, 200, "image/png", StubServer.readAll(is));
				return;
			}
		} else if (path.equals("/7d.do")) {
			StubServer.send(exchange, 200, "text/html; charset=UTF-8", weather(store).getBytes("UTF-8"));
			return;
		} else if (path.equals("/Pages/Workform/Prolist.html") || path.equals("/html/logistics")) {
			String html = "<html><head><meta charset=\"utf-8\"><title>物业服务</title></head><body>"
					+ (path.startsWith("/html") ? "<p>快递单号 " + request.get("no") + " 运输中</p>"
					: "<h3>物业服务</h3><form><input type=\"file\" accept=\"image/*\"></form>") + "</body></html>";
			StubServer.send(exchange, 200, "text/html; charset=UTF-8", html.getBytes("UTF-8"));
			return;
		} else if (path.startsWith("/apk/")) {
			StubServer.send(exchange, 200, "application/vnd.android.package-archive", "APK".getBytes("UTF-8"));
			return;
		}
		// A missing key ends here as a plain-text 404, unlike OSS, which answers with an XML
		// NoSuchKey error.
		StubServer.send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
	}

	/**
	 * Seven days of forecast in the page's shape: a "b" block of day and night lines for each
	 * date, and a "dateweek" block with the weather icon on its third line.
	 */
	private static String weather(Store store) {
		StringBuilder html = new StringBuilder("<html><body>\r\n");
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		String[] weeks = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
		for (JsonElement e : store.list("weather")) {
			JsonObject day = e.getAsJsonObject();
			String date = (calendar.get(java.util.Calendar.MONTH) + 1) + "月" + calendar.get(java.util.Calendar.DAY_OF_MONTH) + "日";
			String week = weeks[calendar.get(java.util.Calendar.DAY_OF_WEEK) - 1];
			html.append("<div class=\"dateweek\">").append(date).append("<br>\r\n<span>").append(week)
					.append("</span><br>\r\n<img src=\"").append(Store.str(day, "icon").substring(1))
					.append("\" width=\"20\" height=\"18\"><br>\r\n");
			for (JsonElement line : day.getAsJsonArray("am")) {
				html.append(line.getAsString()).append("<br>\r\n");
			}
			html.append("</div>\r\n<div class=\"b\">").append(date).append("(").append(week).append(")<br>\r\n白天<br>\r\n");
			for (JsonElement line : day.getAsJsonArray("am")) {
				html.append(line.getAsString()).append("<br>\r\n");
			}
			html.append("夜间<br>\r\n");
			for (JsonElement line : day.getAsJsonArray("pm")) {
				html.append(line.getAsString()).append("<br>\r\n");
			}
			html.append("</div>\r\n");
			calendar.add(java.util.Calendar.DAY_OF_YEAR, 1);
		}
		return html.append("</body></html>").toString();
	}
}
