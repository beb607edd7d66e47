package com.evritor.workform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.evritor.models.LoginCacheUtil;
import com.evritor.models.LoginModel;
import com.evritor.workform.download.HttpDownload;
import com.evritor.workform.home.HomeActivity;
import com.evritor.workform.utils.ActivityUtils;
import com.evritor.workform.utils.CacheUtils;
import com.evritor.workform.utils.ImageLoadUtils;
import com.evritor.workform.utils.Utils;
import com.evritor.workform.view.RefreshListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zhzy.server.R;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Base of the app's tests: a freshly seeded replacement server, and the app's session state as a
 * new process has it (Robolectric keeps class statics from one test to the next).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * These must match the user the stub server seeds.
	 */
	public static final String ACCOUNT = "13800138000";
	public static final String PASSWORD = "abc12345";
	public static final String USER_ID = "U2016000000000001";
	protected StubServer server;

	@Before
	public void setUpApp() throws Exception {
		server = StubServer.start();
		resetStatics(LoginCacheUtil.class, CacheUtils.class);
		// FileProvider keeps the directories of the first test, which Robolectric has deleted since
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		// Closes screens an earlier test left open in ActivityUtils.
		ActivityUtils.getInstance().exitAllExcept(null);
		// what LogoActivity sets at a start, for the tests that open a screen directly
		CacheUtils.setAppVersion(Utils.getVersionName(RuntimeEnvironment.getApplication()));
		// An image cache under this test's files directory, which is new for each test.
		ImageLoadUtils.getInstance().setCacheDir(RuntimeEnvironment.getApplication().getFilesDir().toString());
	}

	/** Requests still in flight would answer the next test, whose session they don't belong to. */
	@After
	public void finishRequests() throws Exception {
		Field field = HttpDownload.class.getDeclaredField("sExecutor");
		field.setAccessible(true);
		// Reads the download pool by reflection, so the field name must follow HttpDownload.
		final ThreadPoolExecutor executor = (ThreadPoolExecutor) field.get(null);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Counts only running tasks, not queued ones.
				return executor.getActiveCount() == 0;
			}
		});
		// Runs the main-thread callbacks those requests posted, so they land in this test.
		idle();
	}

	protected static void resetStatics(Class<?>... classes) throws Exception {
		for (Class<?> c : classes) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				// Finals can't be set and primitives can't take null. Context fields are left as
				// they are.
				if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()
						&& field.getType() != Context.class) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
	}

	/** Logs in as the app does after the login screen, and keeps the session stored. */
	protected void login(String account, String password) {
		LoginModel.getInstance().login(account, password, false);
		// Returns only once the login reply has been handled.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !LoginModel.getInstance().isLoading();
			}
		});
		CacheUtils.setLoginInfo(CacheUtils.getLoginInfo());
		// Passed in plain form; savePassword stores the MD5.
		Utils.savePassword(RuntimeEnvironment.getApplication(), account, password);
		Utils.setLoginStatus(RuntimeEnvironment.getApplication(), true);
	}

	protected static void waitFor(Callable<Boolean> condition) {
		Wait.until(condition);
	}

	protected static void idle() {
		// Runs what is due on the main looper without advancing the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static void click(View view) {
		view.performClick();
		idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The next activity the app started, or null. */
	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static String started(Intent intent) {
		// Class name of the started screen, or null when none was started.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/** Logs in as the seeded staff user. */
	protected void login() {
		login(ACCOUNT, PASSWORD);
	}

	protected JsonObject ticket(String woId) {
		return server.store().ticket(woId);
	}

	/** Logs in and opens Home as the app does after the login screen, once its hall has loaded. */
	protected HomeActivity openHome() {
		login();
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The hall list is shown only after its first load.
				return home.findViewById(R.id.list_hall).isShown();
			}
		});
		return home;
	}

	/** Builds and shows the activity with the given extras. */
	protected static <T extends Activity> T open(Class<T> c, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), c);
		// Extras come as key, value pairs; an odd count throws on the last key.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Waits until the view is shown. */
	protected static void waitVisible(final View view) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view.isShown();
			}
		});
	}

	/** Waits until the activity shows a view with the id (looked up anew each time) and gives it. */
	protected static View waitShown(final Activity activity, final int id) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				View view = activity.findViewById(id);
				return view != null && view.isShown();
			}
		});
		return activity.findViewById(id);
	}

	/** Waits for the server's ticket to reach the status. */
	protected void waitStatus(final String woId, final String status) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return status.equals(ticket(woId).get("woStatus").getAsString());
			}
		});
	}

	/** The description of the ticket's newest step on the server. */
	protected static String lastStep(JsonObject ticket) {
		JsonArray steps = ticket.getAsJsonArray("steps");
		// Assumes at least one step; an empty list throws.
		return steps.get(steps.size() - 1).getAsJsonObject().get("description").getAsString();
	}

	/** Waits for the refresh list to show the number of rows (its header and footer left out). */
	protected static void waitRows(final RefreshListView list, final int rows) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Minus 2 for the header and footer the refresh list adds.
				return list.isShown() && list.getAdapter().getCount() - 2 == rows;
			}
		});
	}

	/** Pulls the refresh list down far enough to refresh it. */
	protected static void pull(RefreshListView list) {
		// Down at y=10, move to y=900, then up: an 890 px drag.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 900, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 900, 0));
	}

	/** Scrolls the refresh list to its end, which loads the next page. */
	protected static void loadMore(RefreshListView list) {
		// Selecting the last row, then reporting an idle scroll state, triggers the page load.
		list.setSelection(list.getAdapter().getCount() - 1);
		idle();
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Waits until the latest toast shows the text. */
	protected static void waitToast(final String text) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(toast());
			}
		});
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Builds and shows the activity an intent of the app starts, as the system would. */
	protected static Activity launch(Intent intent) {
		try {
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the app to start its next activity and gives its intent. */
	protected static Intent waitForStarted() {
		// A one-slot array so the callback can hand the intent out.
		final Intent[] intent = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Advances the clock 100 ms each round, so delayed starts get their turn.
				idleFor(100);
				intent[0] = nextStarted();
				return intent[0] != null;
			}
		});
		return intent[0];
	}
}
