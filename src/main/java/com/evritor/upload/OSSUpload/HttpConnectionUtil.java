package com.evritor.upload.OSSUpload;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpConnectionUtil {

	/** A blocking GET of url with the params as its query; the body of a 200 reply. */
	public static String get(String url, HashMap<String, String> params) throws Exception {
		StringBuilder query = new StringBuilder(url);
		char separator = url.contains("?") ? '&' : '?';
		for (Map.Entry<String, String> entry : params.entrySet()) {
			query.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			separator = '&';
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(query.toString()).openConnection();
		try {
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			return readReply(conn);
		} finally {
			// Disconnects even when reading throws.
			conn.disconnect();
		}
	}

	/** The body of the connection's reply as UTF-8 text; a status other than 200 throws. */
	public static String readReply(HttpURLConnection conn) throws Exception {
		int code = conn.getResponseCode();
		// Any status except 200 throws, including other 2xx codes.
		if (code != HttpURLConnection.HTTP_OK) {
			throw new Exception("HTTP " + code);
		}
		InputStream is = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		is.close();
		// The whole body is buffered in memory before it is decoded.
		return out.toString("UTF-8");
	}
}
