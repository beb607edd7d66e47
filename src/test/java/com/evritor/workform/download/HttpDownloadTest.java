/*
 * Runs HttpDownload against a stub server started before each test, using LoginProbe as the
 * request element. The shared listener records the action and return code of each callback,
 * together with the thread it ran on. waitForCallbacks pumps the main looper through Wait until
 * enough callbacks have arrived. The tests cover a reply with its action on the main thread, a
 * failed connection, and clear dropping a pending callback.
 */
package com.evritor.workform.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evritor.passphrase.MD5;
import com.evritor.workform.Wait;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpDownloadTest {
	private StubServer mServer;
	/**
	 * Callbacks append their action and return code in arrival order. mThread keeps the thread of
	 * the latest callback.
	 */
	private final List<String> mActions = new ArrayList<String>();
	private final List<Integer> mRets = new ArrayList<Integer>();
	private Thread mThread;

	private final HttpDownload.OnDownloadFinishedListener mListener = new HttpDownload.OnDownloadFinishedListener() {
		@Override
		public void onDownloadFinished(String action, int ret, String describe) {
			mActions.add(action);
			mRets.add(ret);
			mThread = Thread.currentThread();
		}
	};

	/** Posts a login to the given address and keeps the raw reply. */
	private static class LoginProbe extends BaseElement {
		private final String mUrl;
		String response;

		LoginProbe(String url) {
			mUrl = url;
		}

		@Override
		public String getUrl() {
			return mUrl;
		}

		@Override
		public List<NameValuePair> generateParams() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("account", "13800138000"));
			// The password is sent as its MD5 hash, not as plain text.
			params.add(new BasicNameValuePair("userPwd", MD5.getMD5("abc12345")));
			return params;
		}

		@Override
		public void parseResponse(String resp) {
			response = resp;
		}

		@Override
		public String getAction() {
			// The action ends with the element's id, so that each reply can be matched to the
			// request that made it.
			return "Action.Probe" + getId();
		}
	}

	@Before
	public void setUp() {
		mServer = StubServer.start();
	}

	private void waitForCallbacks(final int count) {
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The wait ends once at least count callbacks have arrived; Wait.until pumps the
				// main looper between checks.
				return mActions.size() >= count;
			}
		});
	}

	@Test
	public void replyReachesListenerOnMainThreadWithAction() {
		LoginProbe probe = new LoginProbe(mServer.getBase() + "/DbCenter/user/login");
		new HttpDownload(mListener).downloadTask(probe);
		waitForCallbacks(1);
		assertEquals(probe.getAction(), mActions.get(0));
		assertTrue(mActions.get(0).endsWith(probe.getId()));
		assertEquals(0, (int) mRets.get(0));
		assertSame(Looper.getMainLooper().getThread(), mThread);
		assertTrue(probe.response.contains("\"code\":\"000\""));
	}

	@Test
	public void unreachableAddressGivesFailure() throws Exception {
		// Binding to port 0 picks a free port, and closing the socket leaves nothing listening
		// there, so the connection fails.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		LoginProbe probe = new LoginProbe("http://127.0.0.1:" + port + "/DbCenter/user/login");
		new HttpDownload(mListener).downloadTask(probe);
		waitForCallbacks(1);
		assertNotEquals(0, (int) mRets.get(0));
		assertEquals(null, probe.response);
	}

	@Test
	public void clearDropsPendingCallbacks() throws Exception {
		HttpDownload download = new HttpDownload(mListener);
		download.downloadTask(new LoginProbe(mServer.getBase() + "/DbCenter/user/login"));
		// clear is called right after the first request, before its reply can be delivered.
		download.clear();
		LoginProbe second = new LoginProbe(mServer.getBase() + "/DbCenter/user/login");
		download.downloadTask(second);
		waitForCallbacks(1);
		// The sleep and the extra idle give a dropped callback time to show up. Only the second
		// probe's action may be recorded.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, mActions.size());
		assertEquals(second.getAction(), mActions.get(0));
		assertFalse(mActions.contains(null));
	}
}
