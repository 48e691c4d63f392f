/*
 * Robolectric tests of the home screen, built on AppTest helpers. One resolves the launcher
 * intent, checks that it lands on HomeActivity with four labelled tabs, and clicks through every
 * tab, checking which child activity is current after each click. Two call saveLogin and then wait
 * until a re-login shows: one goes through HomeActivity, the other through
 * CommomTools.onlyforcelogin. The rest recreate the home screen and check which activity the
 * latest dialog belongs to, or send one back key.
 */
package com.example.xingfenqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.widget.TabHost;

import com.example.xingfenqi.activity.HomeActivity;
import com.example.xingfenqi.activity.HomePagerActivity;
import com.example.xingfenqi.activity.MyActivity;
import com.example.xingfenqi.activity.QuanWangGouActivity;
import com.example.xingfenqi.activity.TeMai_Tabhost;
import com.example.xingfenqi.app.AppStore;
import com.example.xingfenqi.view.CommomTools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {
	@Test
	public void launcherOpensHomeWithFourTabsThatSwitch() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// An empty match list makes get(0) throw before the assertion is reached.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		assertEquals(HomeActivity.class.getName(), info.activityInfo.name);

		HomeActivity home = start(HomeActivity.class, launch);
		TabHost tabs = home.findViewById(android.R.id.tabhost);
		assertEquals(4, tabs.getTabWidget().getTabCount());
		// The labels are searched in the text of the whole window's root view, so they pass
		// wherever in that window they are shown.
		String shown = texts(home.findViewById(R.id.home_pager_shouye).getRootView());
		for (String label : new String[] {"首页", "特卖", "全网购", "我的"}) {
			assertTrue(label, shown.contains(label));
		}
		assertTrue(home.getCurrentActivity() instanceof HomePagerActivity);
		waitFor(() -> texts(tabs).contains("月供"));
		// Each click is checked through getCurrentActivity, and the last click goes back to the
		// first tab, so returning to a tab is tested as well as leaving it.
		home.findViewById(R.id.home_pager_temai).performClick();
		assertTrue(home.getCurrentActivity() instanceof TeMai_Tabhost);
		home.findViewById(R.id.home_pager_quanwanggou).performClick();
		assertTrue(home.getCurrentActivity() instanceof QuanWangGouActivity);
		home.findViewById(R.id.home_pager_wode).performClick();
		assertTrue(home.getCurrentActivity() instanceof MyActivity);
		home.findViewById(R.id.home_pager_shouye).performClick();
		assertTrue(home.getCurrentActivity() instanceof HomePagerActivity);
	}

	@Test
	public void homeLogsInAgainFromSavedCredentials() {
		saveLogin();
		start(HomeActivity.class, intent(HomeActivity.class));
		// Passes once userid is no longer "-1"; only then are the login state and the cookie count
		// checked.
		waitFor(() -> !AppStore.userid.equals("-1"));
		assertEquals("1", AppStore.Login_State);
		assertTrue(AppStore.cookiestore.getCookies().size() > 0);
	}

	@Test
	public void commonToolsLogInAgainFromSavedCredentials() {
		saveLogin();
		CommomTools.onlyforcelogin(RuntimeEnvironment.getApplication());
		// This waits for AppStore.cookiestore to become non-null rather than for userid to change.
		waitFor(() -> AppStore.cookiestore != null);
		assertTrue(AppStore.cookiestore.getCookies().size() > 0);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()); // 没有通知，不跳转
	}

	@Test
	public void recreatedHomeShowsLoadingOnItsNewScreen() {
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent(HomeActivity.class)).setup();
		TabHost tabs = home.get().findViewById(android.R.id.tabhost);
		waitFor(() -> texts(tabs).contains("月供"));
		home.recreate(); // 如旋转屏幕：首页与其子页重建，旧页销毁
		// The dialog's context is unwrapped to its base, which must be the current child of the
		// recreated home rather than an activity of the destroyed one.
		assertSame(home.get().getCurrentActivity(), ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
		// home.get() is called inside the lambda, so every poll reads the recreated activity's tab
		// host and not the one found before recreate.
		waitFor(() -> texts(home.get().findViewById(android.R.id.tabhost)).contains("月供"));
	}

	@Test
	public void firstBackAsksForASecond() {
		HomeActivity home = start(HomeActivity.class, intent(HomeActivity.class));
		// Only one back press is sent: onKeyDown must consume it, and at least one toast must have
		// been shown.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(ShadowToast.shownToastCount() > 0);
	}
}
