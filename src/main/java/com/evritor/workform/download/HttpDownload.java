/*
 * Runs each request element on a shared thread pool: the element's params are form-encoded and
 * posted, and on success the element parses the reply on the main thread before the listener hears
 * the action's result. A generation counter ties each request to the instance's state when it was
 * sent, so clear drops every answer still pending.
 */
package com.evritor.workform.download;

import android.os.Handler;
import android.os.Looper;

import com.evritor.upload.OSSUpload.HttpConnectionUtil;
import com.evritor.workform.utils.LogUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Sends an element's params as a form POST on a worker thread; the reply is parsed and the
 * listener called on the main thread, with ret 0 on success and 1 with a short text when the
 * transport fails. Several requests may be in flight on one instance.
 */
public class HttpDownload {
	private static final String TAG = "HttpDownload";
	private static final int TIMEOUT = 30000;
	/**
	 * Shared by all instances; a cached pool starts threads as needed and reuses idle ones, so
	 * requests do not queue behind each other.
	 */
	private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

	public interface OnDownloadFinishedListener {
		void onDownloadFinished(String action, int ret, String describe);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnDownloadFinishedListener mListener;
	// clear() 之后，之前发出的请求不再回调
	private volatile int mGeneration = 0;

	public HttpDownload(OnDownloadFinishedListener listener) {
		mListener = listener;
	}

	public void downloadTask(final BaseElement element) {
		element.generateId();
		final String action = element.getAction();
		final String url = element.getUrl();
		final List<NameValuePair> params = element.generateParams();
		// Read on the calling thread; if clear runs before the answer is delivered, the numbers
		// differ and the answer is dropped.
		final int generation = mGeneration;
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String body = null;
				String error = null;
				try {
					body = post(url, URLEncodedUtils.format(params, "UTF-8"));
				} catch (Exception e) {
					// A failure without a message is described by its class name, e.g. a
					// SocketTimeoutException without a message gives "SocketTimeoutException".
					error = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
					LogUtils.e(TAG, "failed:" + url + "," + error);
				}
				final String response = body;
				final String describe = error;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (generation != mGeneration || mListener == null) {
							return;
						}
						if (response == null) {
							mListener.onDownloadFinished(action, 1, describe);
						} else {
							// Parsing finishes before the listener is called, so the listener can
							// read the parsed element.
							element.parseResponse(response);
							mListener.onDownloadFinished(action, 0, null);
						}
					}
				});
			}
		});
	}

	public void clear() {
		mGeneration++;
		// Removes the delivery runnables already queued; the generation bump covers those that
		// requests still running post later.
		mHandler.removeCallbacksAndMessages(null);
	}

	private static String post(String url, String form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Both limits are 30 seconds; hitting one throws, and that is reported with ret 1.
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(form.getBytes("UTF-8"));
			os.close();
			return HttpConnectionUtil.readReply(conn);
		} finally {
			conn.disconnect();
		}
	}
}
