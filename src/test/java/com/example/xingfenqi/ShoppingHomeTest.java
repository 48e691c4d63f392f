/*
 * Covers the launcher's home tab, the home page's entries, its carousel and timer, and the
 * category browser, all against the app's server data. Most tests read a screen through loaded,
 * which waits until some text contains "月供" and then advances the main looper so rows are laid
 * out. Navigation is checked on the next started intent, with assertList matching
 * FenLeiXiangqingActivity and pairs of extra names and values. Tests read or change static state
 * such as AppStore.keyWord and MyContacts.Fenlei_URL, and the URL is restored in finally.
 */
package com.example.xingfenqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.xingfenqi.activity.FenLeiXiangqingActivity;
import com.example.xingfenqi.activity.FenleiActivity;
import com.example.xingfenqi.activity.GoodXiangqingActivity;
import com.example.xingfenqi.activity.HomeActivity;
import com.example.xingfenqi.activity.HomePagerActivity;
import com.example.xingfenqi.activity.MyActivity_Help_Guanyu;
import com.example.xingfenqi.activity.MyActivity_SMessage;
import com.example.xingfenqi.activity.TeMai_LvYou;
import com.example.xingfenqi.app.AppStore;
import com.example.xingfenqi.utils.SPUtils;
import com.example.xingfenqi.web.MyContacts;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Timer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen and the category browser. */
public class ShoppingHomeTest extends AppTest {

	/** The home tab of the launcher shows carousel, shelves, ads and hot words; a shelf's good opens its details. */
	@Test
	public void homeTabShowsShelvesAndOpensAGood() {
		HomeActivity home = start(HomeActivity.class, intent(HomeActivity.class));
		// The tab host's current activity is the home page, so its views are read from the pager
		// rather than from HomeActivity.
		HomePagerActivity pager = (HomePagerActivity) home.getCurrentActivity();
		String shown = loaded(pager);
		// (?s) lets the dots span line breaks; the pattern needs a shelf title, its 查看全部, then the
		// good's name followed by a monthly price made of digits and dots.
		assertTrue(shown, shown.matches("(?s).*热卖\n查看全部\n.*苹果 iPhone 6s\n月供：¥ [0-9.]+起\n.*"));
		assertTrue("hot words: " + shown, shown.contains("iPhone\n华为\n笔记本\n相机\n旅游\n驾照"));
		ListView list = pager.findViewById(R.id.home_listview);
		// 11 items are 1 carousel, 8 shelves and 2 ads.
		assertEquals("carousel + 8 shelves + 2 ads", 11, list.getAdapter().getCount());
		// A list view holds only its visible rows, so the last item is selected and laid out
		// before its image can be found.
		list.setSelection(10);
		layout();
		assertTrue(list.findViewById(R.id.home_fenlei_siximage) != null);
		// Going back to the top brings the first shelf's good image into the laid-out rows.
		list.setSelection(0);
		layout();
		list.findViewById(R.id.xilieshangpin_iv).performClick();
		Intent next = nextStarted(pager);
		assertEquals(GoodXiangqingActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("goodId"));
	}

	/** Categories with their brands; another category changes the brands; a brand opens its goods list. */
	@Test
	public void categoryBrowserOpensABrandsGoods() {
		FenleiActivity a = start(FenleiActivity.class, intent(FenleiActivity.class));
		ListView left = a.findViewById(R.id.fenlei_lv), right = a.findViewById(R.id.fenlei_right);
		// Waiting for 7 categories also waits for the first category's brands shown on the right.
		waitFor(() -> left.getAdapter().getCount() == 7);
		assertEquals("手机\n电脑/平板\n数码/摄影\n护肤/日用\n运动/户外\n名品/潮流\n旅游/驾校\n", rows(left));
		assertEquals("苹果\n华为\n小米\n", rows(right));
		// The view argument is null; position 1 is 电脑/平板, whose brands replace those of 手机.
		left.performItemClick(null, 1, 1);
		assertEquals("联想\n戴尔\n苹果\n", rows(right));
		right.performItemClick(null, 1, 1);
		Intent next = nextStarted(a);
		assertEquals(FenLeiXiangqingActivity.class.getName(), next.getComponent().getClassName());
		// typeId "2" is the second category, pinpaiId "5" is the clicked brand's id in the server
		// data, and pinpaiName carries the category's name.
		assertEquals("2", next.getStringExtra("typeId"));
		assertEquals("5", next.getStringExtra("pinpaiId"));
		assertEquals("电脑/平板", next.getStringExtra("pinpaiName"));
		assertEquals(2, AppStore.keyWord);
		assertTrue(a.isFinishing());
	}

	/** A shop with no categories yet: the browser stays empty and its loading dialog closes. */
	@Test
	public void categoryBrowserWithNoCategories() throws Exception {
		HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		empty.createContext("/", x -> {
			// The reply has an ok result with an empty category array, the case under test.
			byte[] body = "{\"result\":\"ok\",\"fenlielist\":[]}".getBytes("UTF-8");
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		empty.start();
		String url = MyContacts.Fenlei_URL;
		// MyContacts.Fenlei_URL is static, so pointing it at the local server affects every later
		// fetch until the finally restores it.
		MyContacts.Fenlei_URL = "http://127.0.0.1:" + empty.getAddress().getPort() + "/";
		try {
			FenleiActivity a = start(FenleiActivity.class, intent(FenleiActivity.class));
			// The dialog closing shows the empty reply was handled and not left waiting.
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals(0, ((ListView) a.findViewById(R.id.fenlei_lv)).getAdapter().getCount());
		} finally {
			MyContacts.Fenlei_URL = url;
			empty.stop(0);
		}
	}

	/** The home's entries: 查看全部 per shelf, the search icon, the keyboard's search, a hot word, messages, categories. */
	@Test
	public void homeEntriesOpenTheirScreens() {
		HomePagerActivity a = start(HomePagerActivity.class, intent(HomePagerActivity.class));
		loaded(a);
		ListView list = a.findViewById(R.id.home_listview);
		// The first 查看全部 in view belongs to the hot shelf, which opens the list with typeId "-1".
		list.findViewById(R.id.home_list_searchall).performClick();
		assertList(nextStarted(a), "typeId", "-1", "pinpaiName", "热卖");
		// Selecting position 2 puts the first category shelf at the top, so child 0 holds its
		// 查看全部.
		list.setSelection(2);
		layout();
		list.getChildAt(0).findViewById(R.id.home_list_searchall).performClick();
		assertList(nextStarted(a), "typeId", "1", "pinpaiName", "手机");
		// Shelf entries leave AppStore.keyWord at 2, while the keyword searches below set it to 1.
		assertEquals(2, AppStore.keyWord);

		EditText word = a.findViewById(R.id.sousuo_et);
		word.setText("华为");
		a.findViewById(R.id.sousuo_iv).performClick();
		assertList(nextStarted(a), "keyWord", "华为");
		assertEquals(1, AppStore.keyWord);
		word.setText("小米");
		// IME_ACTION_SEARCH stands for the keyboard's search key, which must search like the icon
		// does.
		word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertList(nextStarted(a), "keyWord", "小米");
		// Setting 2 first lets the check below prove that the hot word click itself sets 1.
		AppStore.keyWord = 2;
		// Child 2 is the third hot word, 笔记本, in the order the home page shows them.
		hotWords(a).getChildAt(2).performClick();
		assertList(nextStarted(a), "keyWord", "笔记本");
		assertEquals(1, AppStore.keyWord);

		a.findViewById(R.id.System_Message).performClick();
		assertEquals(MyActivity_SMessage.class.getName(), nextStarted(a).getComponent().getClassName());
		a.findViewById(R.id.showFenlei).performClick();
		assertEquals(FenleiActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	/** Carousel: a page and a dot per picture; the button opens what the shown page's link names (=3, =2, =4). */
	@Test
	public void carouselButtonOpensTheLinksTarget() throws Exception {
		HomePagerActivity a = start(HomePagerActivity.class, intent(HomePagerActivity.class));
		loaded(a);
		ViewPager pages = a.findViewById(R.id.viewpager1);
		assertEquals(3, pages.getAdapter().getCount());
		assertEquals(3, ((LinearLayout) a.findViewById(R.id.linearlayout_indicator)).getChildCount());
		((Timer) field(a, "timer").get(a)).cancel(); // the page on show is then set by the test, as a swipe would
		// With the timer cancelled, setCurrentItem alone decides which page the button acts on.
		View button = a.findViewById(R.id.lunbo_button);
		pages.setCurrentItem(0);
		button.performClick();
		assertEquals(TeMai_LvYou.class.getName(), nextStarted(a).getComponent().getClassName());
		pages.setCurrentItem(1);
		button.performClick();
		assertEquals(MyActivity_Help_Guanyu.class.getName(), nextStarted(a).getComponent().getClassName());
		// The second page also stores "2" under the preference key "index".
		assertEquals("2", SPUtils.get(RuntimeEnvironment.getApplication(), "index", ""));
		pages.setCurrentItem(2);
		button.performClick();
		assertList(nextStarted(a), "typeId", "7");
		assertEquals(2, AppStore.keyWord);
	}

	/** The carousel's timer ends with the screen: no page turn is posted once it is destroyed. */
	@Test
	public void carouselTimerEndsWithTheScreen() throws Exception {
		// setup runs the activity through create, start and resume, so the carousel timer is
		// running before teardown.
		ActivityController<HomePagerActivity> c = Robolectric.buildActivity(HomePagerActivity.class, intent(HomePagerActivity.class)).setup();
		loaded(c.get());
		c.pause().stop().destroy();
		// Running due main-looper work first means any message still queued after the sleep was
		// posted after destroy.
		layout();
		Thread.sleep(3500); // longer than the timer's 3000 ms period
		// hasMessages(1929) is false only if no message with that code is queued on the screen's
		// handler after the wait.
		assertFalse(((Handler) field(c.get(), "handler").get(c.get())).hasMessages(1929));
	}

	/** With the server down, home and the category browser tell of the failed request. */
	@Test
	public void serverDownShowsNetworkToast() {
		// Both screens must report the failed request with the same toast.
		stopServer();
		start(HomePagerActivity.class, intent(HomePagerActivity.class));
		waitFor(() -> "网络异常，数据请求失败".equals(ShadowToast.getTextOfLatestToast()));
		// Resetting keeps the home page's toast from satisfying the category browser's wait.
		ShadowToast.reset();
		start(FenleiActivity.class, intent(FenleiActivity.class));
		waitFor(() -> "网络异常，数据请求失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	// ---------------------------------------------------------------- helpers

	private static String loaded(Activity a) {
		waitFor(() -> texts(a.getWindow().getDecorView()).contains("月供"));
		layout();
		return texts(a.getWindow().getDecorView());
	}

	private static void layout() {
		// idleFor moves the paused main looper's clock forward by 100 ms and runs the tasks that
		// fall due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static String rows(ListView list) {
		shadowOf(list).populateItems();
		return texts(list);
	}

	/** The row of hot words: the parent of the view showing the first one. */
	private static ViewGroup hotWords(Activity a) {
		java.util.ArrayList<View> found = new java.util.ArrayList<View>();
		// findViewsWithText takes every view whose text contains "iPhone"; the first in tree order
		// is used, and its parent is taken as the hot-word row.
		a.getWindow().getDecorView().findViewsWithText(found, "iPhone", View.FIND_VIEWS_WITH_TEXT);
		return (ViewGroup) found.get(0).getParent();
	}

	private static void assertList(Intent next, String... extras) {
		assertEquals(FenLeiXiangqingActivity.class.getName(), next.getComponent().getClassName());
		// Arguments are name and value pairs; an odd count would fail with an index out of bounds
		// on the last name.
		for (int i = 0; i < extras.length; i += 2) {
			assertEquals(extras[i], extras[i + 1], next.getStringExtra(extras[i]));
		}
	}

	private static Field field(Object o, String name) throws Exception {
		// getDeclaredField finds only fields declared on the activity's own class; setAccessible
		// allows reading private ones.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
