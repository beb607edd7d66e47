/*
 * Opens one websocket at a time to the passport endpoint through a lazily created singleton, and
 * parses the JSON messages it sends. createConnect builds SERVER_PASSPORT + "/" + type + "/" +
 * token, gives the new SocketClient the next sId, attaches the listener and connects. closeConnect
 * detaches the listener before closing, so no further messages reach it.
 */
package com.evritor.workform.utils;

import com.evritor.workform.data.SocketClientInfo;

import java.net.URI;
import java.net.URISyntaxException;

import org.java_websocket.drafts.Draft_17;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectUtils {
	public static ConnectUtils sInstance = null;
	public static int sId = 0;

	public static ConnectUtils getInstance() {
		if (sInstance == null) {
			sInstance = new ConnectUtils();
		}
		return sInstance;
	}

	private ConnectUtils() {

	}

	public interface OnConnectionListener {
		void onMessage(final String result);
	}

	/**
	 * A new createConnect replaces this reference, so closeConnect only reaches the newest client.
	 */
	private SocketClient mClient;

	public void createConnect(String type, String token, OnConnectionListener listener) {
		String uri = ConfigUtils.SERVER_PASSPORT;
		uri = uri + "/";
		uri = uri + type;
		uri = uri + "/";
		uri = uri + token;
		try {
			// type and token are not escaped. A character a URI forbids throws URISyntaxException,
			// which is printed and leaves mClient as it was.
			mClient = new SocketClient(new URI(uri), new Draft_17());
			mClient.setId(++sId);
			mClient.setOnConnectionListener(listener);
			mClient.connect();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	public void closeConnect() {
		if (mClient != null) {
			mClient.setOnConnectionListener(null);
			mClient.close();
		}
	}

	public static SocketClientInfo parserMessage(String result) {
		try {
			SocketClientInfo info = new SocketClientInfo();
			JSONObject ret = new JSONObject(result);
			info.setAct(ret.optString("act"));
			info.setCode(ret.optString("code"));
			info.setQrVal(ret.optString("qrVal"));
			info.setQrNum(ret.optString("qrNum"));
			info.setDescribe(ret.optString("describe"));
			info.setQrType(ret.optString("qrType"));
			info.setObjectType(ret.optString("objectType"));
			info.setLoseTime(ret.optString("loseTime"));
			info.setActiveTime(ret.optString("activeTime"));
			// isNull is true for a missing key and for JSON null, so these two become null, while
			// the other fields become "" when absent; invalid JSON makes the method return null.
			info.setPrivateVal(ret.isNull("privateVal") ? null : ret
					.optString("privateVal"));
			info.setPrivateNum(ret.isNull("privateNum") ? null : ret
					.optString("privateNum"));
			info.setPassType(ret.optString("passType"));
			return info;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
