package stubhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evritor.workform.LogoActivity;
import com.zhzy.server.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The host's part of starting the app, with Robolectric as the host: starts the replacement
 * server, launches LogoActivity as a phone's launcher does, follows the screens the app opens,
 * logs in on the login screen (-Daccount, -Dpassword; the seeded user by default) and prints each
 * screen reached with the texts it shows.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start();
		System.out.println("server: " + server.getBase());
		// Unlike a phone's launcher, which sends ACTION_MAIN with the LAUNCHER category,
		// buildActivity with only a class gives LogoActivity an intent naming just the component.
		Activity activity = Robolectric.buildActivity(LogoActivity.class).setup().get();
		show(activity);
		for (int step = 0; step < 5; step++) {
			Intent next = waitForNextScreen();
			if (next == null) {
				break;
			}
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			settle();
			show(activity);
			if (activity.findViewById(R.id.btn_login) != null) {
				((EditText) activity.findViewById(R.id.et_account)).setText(System.getProperty("account", "13800138000"));
				((EditText) activity.findViewById(R.id.et_password)).setText(System.getProperty("password", "abc12345"));
				System.out.println("-> login");
				activity.findViewById(R.id.btn_login).performClick();
			}
		}
	}

	private static Intent waitForNextScreen() throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(10);
		}
		return null;
	}

	private static void settle() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private static void show(Activity activity) {
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println("screen: " + activity.getClass().getSimpleName() + texts);
	}

	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
			if (text != null && text.length() > 0) {
				texts.append("\n  ").append(view instanceof EditText ? "[" + text + "]" : text);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
