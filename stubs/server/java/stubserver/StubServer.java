package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Replacement for the app's backend, which cannot be had here: one HTTP server on 127.0.0.1 that
 * answers the /DbCenter routes the app calls, in the {code, describe, data} shape its elements
 * parse, doing the work on an in-memory store seeded from seed.json; it also stands in for the
 * object store, the image host, the weather page and the H5 pages, and runs the pass-code
 * websocket on the next port. Tests call start(), which points the app at it through the
 * evritor.server system property; main() runs it alone.
 */
public class StubServer {
	/** Same name as ConfigUtils.LOCAL_SERVER in the app. */
	public static final String PROPERTY = "evritor.server";

	public interface Route {
		JsonObject handle(Request request);
	}

	/** A route for a logged-in user: a missing or stale token is answered 10000. */
	public abstract static class UserRoute implements Route {
		private final StubServer mServer;

		public UserRoute(StubServer server) {
			mServer = server;
		}

		@Override
		public JsonObject handle(Request request) {
			JsonObject user = mServer.store().userByToken(request);
			if (user == null) {
				return reply("10000", "登录已失效", null);
			}
			return handle(request, user);
		}

		public abstract JsonObject handle(Request request, JsonObject user);
	}

	/** One request: its path, its form or query parameters and the raw body. */
	public static class Request {
		public final String path;
		public final Map<String, String> params;
		public final byte[] body;

		Request(String path, Map<String, String> params, byte[] body) {
			this.path = path;
			this.params = params;
			this.body = body;
		}

		public String get(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}
	}

	private static StubServer sInstance;

	private final Map<String, Route> mRoutes = new HashMap<String, Route>();
	private HttpServer mHttp;
	private PassportSocket mSocket;
	private String mBase;
	private Store mStore;

	/**
	 * Starts the server once for this process on free ports, points the app at it and gives every
	 * call a freshly seeded store.
	 */
	public static synchronized StubServer start() {
		if (sInstance == null) {
			sInstance = new StubServer();
			sInstance.listen(0);
			System.setProperty(PROPERTY, sInstance.getBase());
		}
		sInstance.mStore = new Store(sInstance.mBase);
		return sInstance;
	}

	public static void main(String[] args) {
		StubServer server = new StubServer();
		server.listen(Integer.getInteger("port", 8090));
		server.mStore = new Store(server.mBase);
		System.out.println("stub server at " + server.getBase());
	}

	public StubServer() {
		UserRoutes.register(this);
		PersonalRoutes.register(this);
		PassRoutes.register(this);
		TicketRoutes.register(this);
		FileRoutes.register(this);
	}

	public void route(String path, Route route) {
		mRoutes.put(path, route);
	}

	public String getBase() {
		return mBase;
	}

	public Store store() {
		return mStore;
	}

	public PassportSocket socket() {
		return mSocket;
	}

	/** Binds the HTTP port (0: any free one whose next port is free too) and the websocket. */
	private void listen(int port) {
		try {
			while (true) {
				mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
				int wsPort = mHttp.getAddress().getPort() + 1;
				try {
					new ServerSocket(wsPort).close();
					mSocket = new PassportSocket(this, wsPort);
					break;
				} catch (IOException e) {
					mHttp.stop(0);
					if (port != 0) {
						throw e;
					}
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		mHttp.setExecutor(Executors.newCachedThreadPool());
		mHttp.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange);
				} catch (RuntimeException e) {
					e.printStackTrace();
					send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
				}
			}
		});
		mHttp.start();
		mSocket.start();
		mBase = "http://127.0.0.1:" + mHttp.getAddress().getPort();
	}

	private void serve(HttpExchange exchange) throws IOException {
		byte[] body = readAll(exchange.getRequestBody());
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = new HashMap<String, String>();
		parseForm(exchange.getRequestURI().getRawQuery(), params);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(body, "UTF-8"), params);
		}
		Request request = new Request(path, params, body);
		Route route = mRoutes.get(path);
		if (route == null) {
			FileRoutes.serveFile(this, exchange, request);
			return;
		}
		JsonObject reply;
		synchronized (this) {
			reply = mStore.versionCheck(request);
			if (reply == null) {
				reply = route.handle(request);
			}
		}
		send(exchange, 200, "application/json; charset=UTF-8", reply.toString().getBytes("UTF-8"));
	}

	static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream os = exchange.getResponseBody();
		os.write(data);
		os.close();
	}

	static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		is.close();
		return out.toByteArray();
	}

	private static void parseForm(String form, Map<String, String> params) throws IOException {
		if (form == null || form.equals("")) {
			return;
		}
		for (String pair : form.split("&")) {
			int index = pair.indexOf('=');
			String name = URLDecoder.decode(index < 0 ? pair : pair.substring(0, index), "UTF-8");
			String value = index < 0 ? "" : URLDecoder.decode(pair.substring(index + 1), "UTF-8");
			params.put(name, value);
		}
	}

	/** The reply every route gives: {code, describe, data}; data is left out when null. */
	public static JsonObject reply(String code, String describe, JsonElement data) {
		JsonObject reply = new JsonObject();
		reply.addProperty("code", code);
		reply.addProperty("describe", describe);
		if (data != null) {
			reply.add("data", data);
		}
		return reply;
	}

	public static JsonObject ok(JsonElement data) {
		return reply("000", "成功", data);
	}
}
