package com.example.xingfenqi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.example.xingfenqi.app.AppStore;
import com.example.xingfenqi.utils.SPUtils;
import com.example.xingfenqi.view.CommomTools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

import shopserver.ShopServer;

/** Base of the tests: the app under Robolectric against the replacement shop server in this JVM. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTest.PassTabActivity.class, AppTest.PassActivityGroup.class, AppTest.PassTabHost.class,
		AppTest.PassTabSpec.class, AppTest.NoSandboxActivity.class})
public abstract class AppTest {
	/** The ready account of the server's data file. */
	public static final String USER = "demo@example.com", PASSWORD = "123456";

	private static ShopServer server;
	private static Class<?> serverOwner;

	// Robolectric's own TabActivity/ActivityGroup/TabHost shadows never start a tab's Intent: let the real code run
	@Implements(TabActivity.class)
	public static class PassTabActivity extends ShadowActivity {}

	@Implements(ActivityGroup.class)
	public static class PassActivityGroup extends ShadowActivity {}

	@Implements(TabHost.class)
	public static class PassTabHost extends ShadowViewGroup {}

	@Implements(TabHost.TabSpec.class)
	public static class PassTabSpec {}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSandboxActivity {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	/** A fresh server (fresh data) for each test class, always on the port the app was pointed at. */
	@Before
	public void startServer() {
		if (serverOwner != getClass()) {
			int port = 0;
			if (server != null) {
				port = server.port();
				server.stop();
			}
			server = ShopServer.start(port);
			serverOwner = getClass();
			System.setProperty("xingfenqi.server", "http://127.0.0.1:" + server.port() + "/");
		}
		// the loading dialog is kept in a static while it is showing: none is left over from another test
		try {
			java.lang.reflect.Field dialog = CommomTools.class.getDeclaredField("dialog");
			dialog.setAccessible(true);
			dialog.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		AppStore.userid = "-1";
		AppStore.cookiestore = null;
		AppStore.Login_State = "";
	}

	protected static void stopServer() {
		server.stop();
		serverOwner = null;
	}

	/** Runs the main looper until the condition holds (the HTTP answers arrive on it from other threads). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Saves the ready account's credentials the way Login does, so the screens log in again by themselves. */
	protected static void saveLogin() {
		Context c = RuntimeEnvironment.getApplication();
		SPUtils.put(c, "username", USER);
		SPUtils.put(c, "password", PASSWORD);
		SPUtils.put(c, "state", "yes");
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static Intent intent(Class<?> type) {
		return new Intent(RuntimeEnvironment.getApplication(), type);
	}

	protected static Intent nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** A user's pull-up: the library hands the list to the screen's pull-up listener. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected static void pullUpListener(PullToRefreshBase p) throws ReflectiveOperationException {
		java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2) f.get(p)).onPullUpToRefresh(p);
	}

	/** Every shown text below a view, for asserting what a screen shows. */
	public static String texts(View v) {
		StringBuilder b = new StringBuilder();
		collect(v, b);
		return b.toString();
	}

	private static void collect(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			b.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), b);
			}
		}
	}
}
