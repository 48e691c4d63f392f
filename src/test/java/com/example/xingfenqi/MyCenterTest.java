/*
 * Exercises the personal-center screens under Robolectric against the app's server data. Each list
 * test reaches its screen through fromMy, which saves a login, opens MyActivity, waits for
 * AppStore.cookiestore and clicks one row, so the screen starts with a session. Rows are located
 * by their displayed text through row. clickAndReload treats a new adapter object as the sign that
 * a list fetched again after a confirm or delete. The last two tests run screens with the cookie
 * store cleared or never set, covering re-login from the saved account, opening Login, and failure
 * toasts.
 */
package com.example.xingfenqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.example.xingfenqi.activity.GoodXiangqingActivity;
import com.example.xingfenqi.activity.Login;
import com.example.xingfenqi.activity.MyActivity;
import com.example.xingfenqi.activity.MyActivity_Dingdan;
import com.example.xingfenqi.activity.MyActivity_Help;
import com.example.xingfenqi.activity.MyActivity_Help_CJ;
import com.example.xingfenqi.activity.MyActivity_Help_CJ_XQ;
import com.example.xingfenqi.activity.MyActivity_Help_Guanyu;
import com.example.xingfenqi.activity.MyActivity_SMessage;
import com.example.xingfenqi.activity.MyActivity_SMessage_XQ;
import com.example.xingfenqi.activity.MyActivity_ShouCang;
import com.example.xingfenqi.activity.MyActivity_YuDing;
import com.example.xingfenqi.activity.MyActivity_YuDing_Web;
import com.example.xingfenqi.activity.MyActivity_ZhangDan_XQ;
import com.example.xingfenqi.activity.MyActivity_Zhangdan;
import com.example.xingfenqi.app.AppStore;
import com.example.xingfenqi.utils.SPUtils;
import com.example.xingfenqi.web.MyContacts;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Product names, order states and message titles are matched as literal texts, so the expectations
 * follow the data the server returns.
 */
public class MyCenterTest extends AppTest {

	/** As the app goes: MyActivity logs in from the saved account, then its row starts the screen. */
	private static <T extends Activity> T fromMy(int row, Class<T> type) {
		saveLogin();
		MyActivity my = start(MyActivity.class, intent(MyActivity.class));
		// Without this wait the clicked row could start its screen before a session exists,
		// sending it down its no-session branch instead of the path under test.
		waitFor(() -> AppStore.cookiestore != null);
		my.findViewById(row).performClick();
		Intent next = nextStarted(my);
		// Checking the target class before starting it makes a wrong row fail here with both class
		// names rather than later on a missing view.
		assertEquals(type.getName(), next.getComponent().getClassName());
		return start(type, next);
	}

	/** The list's row showing the text, once the list has rows. */
	private static View row(ListView list, String text) {
		// The adapter stays null until the screen's data arrives. populateItems is needed because
		// Robolectric does not lay out list children by itself, so getChildCount would be 0
		// without it.
		waitFor(() -> list.getAdapter() != null);
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		// A null result is what the tests assert to prove that a row is gone after a delete or
		// state change.
		return null;
	}

	private static String shown(Activity a) {
		// Reads the whole decor view, so titles and texts outside any list count as shown too.
		return texts(a.getWindow().getDecorView());
	}

	private static String loaded(Activity a, int webView) {
		// The WebView shadow records the last URL passed to it, so the test needs no real page
		// load.
		return shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl();
	}

	/** Clicks a row's view and waits until the list has fetched again. */
	private static void clickAndReload(ListView list, View v) {
		// Compares by identity, so this relies on the screen setting a fresh adapter after each
		// fetch; an adapter updated in place would never meet the condition.
		Object before = list.getAdapter();
		v.performClick();
		waitFor(() -> list.getAdapter() != before);
	}

	@Test
	public void ordersShowStatesAndConfirmingAnApprovedOrderCompletesIt() {
		MyActivity_Dingdan a = fromMy(R.id.DingDan, MyActivity_Dingdan.class);
		ListView list = a.findViewById(R.id.dingdan_list);
		// Fetching the approved row first also waits for the list, so the next line reads a loaded
		// list.
		View approved = row(list, "审核通过");
		String all = texts(list);
		for (String state : new String[] {"审核中", "审核通过", "不合格", "已完成"}) {
			assertTrue(state, all.contains(state));
		}
		assertTrue(texts(approved).contains("苹果 iPhone 6s"));
		// The operate button of the approved row is the confirm-receipt action; the wait ends once
		// the list has been fetched again.
		clickAndReload(list, approved.findViewById(R.id.dingdan_caozuo));
		assertEquals("您已成功收货", ShadowToast.getTextOfLatestToast());
		assertTrue(texts(row(list, "苹果 iPhone 6s")).contains("已完成"));
		// Together with the line above, this shows the same order changed state rather than a
		// second row being added.
		assertEquals(null, row(list, "审核通过"));
	}

	@Test
	public void billOpensItsRepaymentRows() {
		MyActivity_Zhangdan a = fromMy(R.id.ZhangDan, MyActivity_Zhangdan.class);
		ListView list = a.findViewById(R.id.ZhangDanJiLu);
		View bill = row(list, "苹果 iPhone 6s");
		assertNotNull(bill);
		assertFalse(texts(list).contains("华为 Mate 8")); // 审核中的订单没有账单
		// The position comes from indexOfChild, which matches the adapter position only while the
		// list starts at its first row; the id argument is unused by the check.
		list.performItemClick(bill, list.indexOfChild(bill), 0);
		MyActivity_ZhangDan_XQ xq = start(MyActivity_ZhangDan_XQ.class, nextStarted(a));
		// The monthly payment shown on the bill row must reappear on the detail screen; trim drops
		// padding around the row text.
		assertTrue(shown(xq).contains(texts(bill.findViewById(R.id.yuefu)).trim()));
		ListView rows = xq.findViewById(R.id.ZhangDan_Xq_List);
		waitFor(() -> rows.getAdapter() != null);
		// The count is turned into a string to compare with the row's month text; for example a
		// bill showing "12" must give an adapter of 12 items.
		assertEquals(texts(bill.findViewById(R.id.Yueshu)).trim(), "" + rows.getAdapter().getCount()); // 每月一行
		assertNotNull(row(rows, "苹果 iPhone 6s"));
	}

	@Test
	public void reservationLinkOpensWebAndDeleteRemovesIt() throws Exception {
		MyActivity_YuDing a = fromMy(R.id.YuDing, MyActivity_YuDing.class);
		ListView list = a.findViewById(R.id.YuDingJiLu);
		// Must equal a link in the server's reservation data, since both the row search and the
		// loaded URL check use it.
		String link = "http://item.example.com/goods/1024";
		View r = row(list, link);
		r.findViewById(R.id.Link).performClick();
		MyActivity_YuDing_Web web = start(MyActivity_YuDing_Web.class, nextStarted(a));
		assertEquals(link, loaded(web, R.id.webView1));
		// 删除的回答晚到：删除先到一个停 300 毫秒再转去服务器的地址，列表也要等它之后才刷新
		String real = System.getProperty("xingfenqi.server"), deleteUrl = MyContacts.DeleteYuDing_Url;
		// Port 0 lets the system choose a free port, which is read back through
		// getAddress().getPort() below.
		HttpServer late = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		late.createContext("/", x -> {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			// Drops the leading slash of the request path so that, for example, "/x?id=1" is
			// redirected to real + "x?id=1"; this assumes real ends with a slash, as the
			// replacement below also does.
			x.getResponseHeaders().add("Location", real + x.getRequestURI().toString().substring(1));
			// A length of -1 sends the 302 with no body.
			x.sendResponseHeaders(302, -1);
			x.close();
		});
		late.start();
		// Only the server prefix is swapped; if the saved delete URL did not start with real,
		// replace would leave it unchanged and no delay would occur.
		MyContacts.DeleteYuDing_Url = deleteUrl.replace(real, "http://127.0.0.1:" + late.getAddress().getPort() + "/");
		try {
			clickAndReload(list, row(list, link).findViewById(R.id.yuding_caozuo));
		} finally {
			// MyContacts.DeleteYuDing_Url is a static field, so it is restored even when the click
			// fails, keeping later tests on the real server.
			MyContacts.DeleteYuDing_Url = deleteUrl;
			late.stop(0);
		}
		// Checked after the delayed reply, this proves the list was refreshed after the delete
		// answered, not before.
		assertEquals(null, row(list, link));
	}

	@Test
	public void favouriteRowOpensTheGoodAndDeleteRemovesIt() {
		MyActivity_ShouCang a = fromMy(R.id.ShouCang, MyActivity_ShouCang.class);
		ListView list = a.findViewById(R.id.ShouCangJiLu);
		View r = row(list, "小米 5");
		list.performItemClick(r, list.indexOfChild(r), 0);
		Intent good = nextStarted(a);
		assertEquals(GoodXiangqingActivity.class.getName(), good.getComponent().getClassName());
		// The goodId extra "3" comes from the favourite's server data.
		assertEquals("3", good.getStringExtra("goodId"));
		clickAndReload(list, row(list, "小米 5").findViewById(R.id.shoucang_caozuo));
		assertEquals(null, row(list, "小米 5"));
		// The other favourite remaining shows only the clicked row was removed.
		assertNotNull(row(list, "三亚 五日自由行"));
	}

	@Test
	public void messageOpensItsTextAndDeleteRemovesIt() {
		MyActivity_SMessage a = fromMy(R.id.XiaoXi, MyActivity_SMessage.class);
		ListView list = a.findViewById(R.id.SysMsgJiLu);
		row(list, "订单审核通过").findViewById(R.id.Smessage_Xq).performClick();
		MyActivity_SMessage_XQ xq = start(MyActivity_SMessage_XQ.class, nextStarted(a));
		// The detail text arrives after the screen starts, so its content is awaited before the
		// title and time are read.
		waitFor(() -> shown(xq).contains("商品将尽快发出"));
		assertTrue(shown(xq).contains("订单审核通过"));
		assertTrue(shown(xq).contains("2016-03-03 11:00:00"));
		clickAndReload(list, row(list, "订单审核未通过").findViewById(R.id.smessage_caozuo));
		assertEquals(null, row(list, "订单审核未通过"));
		// The approved message staying shows the delete removed only the chosen message.
		assertNotNull(row(list, "订单审核通过"));
	}

	@Test
	public void helpRowsOpenTheirQuestionsAnswersAndPages() {
		// Help is started directly with no saved login; these screens need no session.
		MyActivity_Help help = start(MyActivity_Help.class, intent(MyActivity_Help.class));
		int[] types = {R.id.Changjian, R.id.XinYong, R.id.ZhiNan, R.id.HuanKuan};
		String[] questions = {"谁可以申请分期？", "认证需要多长时间？", "月供是怎样计算的？", "怎样还款？"};
		// The three arrays line up by index: for i = 2, the ZhiNan row lists "月供是怎样计算的？" and its
		// answer page ends with "questions.do?id=6".
		String[] ids = {"2", "4", "6", "7"};
		for (int i = 0; i < 4; i++) {
			help.findViewById(types[i]).performClick();
			MyActivity_Help_CJ cj = start(MyActivity_Help_CJ.class, nextStarted(help));
			ListView list = cj.findViewById(R.id.Help_CJ);
			assertNotNull(questions[i], row(list, questions[i]));
			// Each help category holds exactly two questions in the server data.
			assertEquals(2, list.getAdapter().getCount());
			row(list, questions[i]).findViewById(R.id.wenti).performClick();
			MyActivity_Help_CJ_XQ xq = start(MyActivity_Help_CJ_XQ.class, nextStarted(cj));
			assertTrue(loaded(xq, R.id.changjian_xq).endsWith("questions.do?id=" + ids[i]));
		}
		int[] pages = {R.id.LianXi, R.id.JiaRu, R.id.GuanYu};
		String[] titles = {"联系我们", "加入我们", "关于我们"};
		for (int i = 0; i < 3; i++) {
			help.findViewById(pages[i]).performClick();
			MyActivity_Help_Guanyu gy = start(MyActivity_Help_Guanyu.class, nextStarted(help));
			assertTrue(shown(gy).contains(titles[i]));
			// The typeId is i + 1, so LianXi loads typeId=1, JiaRu typeId=2 and GuanYu typeId=3.
			assertTrue(loaded(gy, R.id.GuanYu).endsWith("app_aboutUs.do?typeId=" + (i + 1)));
		}
	}

	// ---- nosession: screens with a branch for it log in again from the saved account, or open Login

	@Test
	public void ordersAndMessagesWithoutSessionLogInAgainOrOpenLogin() {
		saveLogin();
		MyActivity_Dingdan d = start(MyActivity_Dingdan.class, intent(MyActivity_Dingdan.class));
		// The order row appearing shows the screen obtained a session from the saved account
		// before fetching.
		assertNotNull(row(d.findViewById(R.id.dingdan_list), "佳能 EOS 700D"));
		// Clearing the cookie store sends the messages screen through the same re-login path.
		AppStore.cookiestore = null;
		MyActivity_SMessage m = start(MyActivity_SMessage.class, intent(MyActivity_SMessage.class));
		assertNotNull(row(m.findViewById(R.id.SysMsgJiLu), "欢迎加入星分期"));

		AppStore.cookiestore = null;
		// With the saved state set to "no" and no cookie store, the screens have no account to log
		// in with.
		SPUtils.put(RuntimeEnvironment.getApplication(), "state", "no");
		MyActivity_SMessage out = start(MyActivity_SMessage.class, intent(MyActivity_SMessage.class));
		// Login is started only after the screen's request fails, hence the wait before reading
		// the intent.
		waitFor(() -> shadowOf(out).peekNextStartedActivity() != null);
		assertEquals(Login.class.getName(), nextStarted(out).getComponent().getClassName());
		MyActivity_Dingdan out2 = start(MyActivity_Dingdan.class, intent(MyActivity_Dingdan.class));
		waitFor(() -> shadowOf(out2).peekNextStartedActivity() != null);
		assertEquals(Login.class.getName(), nextStarted(out2).getComponent().getClassName());
	}

	@Test
	public void listsWithoutSessionAskToLogIn() {
		// No saveLogin runs here, so these screens start without any session.
		Class<?>[] screens = {MyActivity_Zhangdan.class, MyActivity_YuDing.class, MyActivity_ShouCang.class};
		for (Class<?> type : screens) {
			// Resetting first keeps the previous screen's toast from satisfying the next wait.
			ShadowToast.reset();
			Robolectric.buildActivity((Class<? extends Activity>) type, intent(type)).setup();
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertTrue(type.getSimpleName(), ShadowToast.getTextOfLatestToast().startsWith("获取数据失败，请"));
		}
	}
}
