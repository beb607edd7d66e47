package stubserver;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The pass-code websocket: /CommonService/PassportConnector/02/&lt;token&gt; of a logged-in user is
 * answered {"act":"connect"} on open; door openings are sent to the user's sockets by send().
 */
public class PassportSocket extends WebSocketServer {
	private static final String PATH = "/CommonService/PassportConnector/";
	private final StubServer mServer;
	private final Map<String, List<WebSocket>> mSockets = new HashMap<String, List<WebSocket>>();

	PassportSocket(StubServer server, int port) {
		super(new InetSocketAddress("127.0.0.1", port));
		mServer = server;
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		String path = handshake.getResourceDescriptor();
		String token = path.startsWith(PATH) ? path.substring(path.lastIndexOf('/') + 1) : "";
		synchronized (mServer) {
			if (token.equals("") || mServer.store().find("users", "token", token) == null) {
				conn.close();
				return;
			}
			synchronized (mSockets) {
				if (!mSockets.containsKey(token)) {
					mSockets.put(token, new ArrayList<WebSocket>());
				}
				mSockets.get(token).add(conn);
			}
		}
		conn.send("{\"act\":\"connect\",\"code\":\"000\",\"describe\":\"连接成功\"}");
	}

	/** Sends the message to every open socket of the token; how many got it. */
	public int send(String token, String message) {
		int sent = 0;
		synchronized (mSockets) {
			List<WebSocket> sockets = mSockets.get(token);
			if (sockets != null) {
				for (WebSocket conn : sockets) {
					if (conn.isOpen()) {
						conn.send(message);
						sent++;
					}
				}
			}
		}
		return sent;
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		synchronized (mSockets) {
			for (List<WebSocket> sockets : mSockets.values()) {
				sockets.remove(conn);
			}
		}
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		ex.printStackTrace();
	}

	@Override
	public void onStart() {
	}
}
