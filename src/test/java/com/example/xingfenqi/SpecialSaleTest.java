/*
 * Tests the special-sale screens: the tab host with its two tabs, the travel list, paging by
 * pull-up, the price-labelled grid and the introduction pages. Pull-to-refresh lists are reached
 * through list, which returns the library view's inner ListView. rows waits until the adapter
 * holds n data rows plus headers and footers before reading them. Purchases are checked through
 * buyRow, which clicks a row's 抢购 button, and assertOpensGood, which matches the started intent's
 * goodId.
 */
package com.example.xingfenqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xingfenqi.activity.GoodXiangqingActivity;
import com.example.xingfenqi.activity.Goods_JieShao;
import com.example.xingfenqi.activity.TeMaiActivity;
import com.example.xingfenqi.activity.TeMai_Fenqi;
import com.example.xingfenqi.activity.TeMai_LvYou;
import com.example.xingfenqi.activity.TeMai_Tabhost;
import com.example.xingfenqi.activity.TeMai_Zhigou;
import com.example.xingfenqi.web.MyContacts;
import com.handmark.pulltorefresh.library.PullToRefreshListView;


import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Special sale screens against the replacement server. */
public class SpecialSaleTest extends AppTest {

	private static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** The rows' texts once the list holds n rows. */
	private static String rows(ListView lv, int n) {
		// The adapter also counts header and footer views; for example n = 4 with one header and
		// one footer waits for a count of 6.
		waitFor(() -> lv.getAdapter().getCount() == n + lv.getHeaderViewsCount() + lv.getFooterViewsCount());
		shadowOf(lv).populateItems();
		return texts(lv);
	}

	private static void pullUp(Activity a, int id) throws Exception {
		pullUpListener(a.findViewById(id));
	}

	/** Clicks the 抢购 button of the row showing the given title; returns the started intent. */
	private static Intent buyRow(Activity a, ListView lv, String title) {
		// Only laid-out children are searched, so the row must already be populated, as rows does.
		for (int i = 0; i < lv.getChildCount(); i++) {
			View row = lv.getChildAt(i);
			TextView t = row.findViewById(R.id.temai_title);
			if (t != null && t.getText().toString().equals(title)) {
				row.findViewById(R.id.temai_qianggou).performClick();
				return nextStarted(a);
			}
		}
		// Failing with the title names the missing row instead of returning null to the caller.
		throw new AssertionError("no row " + title);
	}

	private static void assertOpensGood(Intent i, String goodId) {
		assertEquals(GoodXiangqingActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(goodId, i.getStringExtra("goodId"));
	}

	@Test
	public void tabhostListsBothKindsAndOpensGood() {
		TeMai_Tabhost a = start(TeMai_Tabhost.class, intent(TeMai_Tabhost.class)); // HomeActivity's 特卖 tab
		ListView lv = list(a, R.id.temai_list);
		String zhigou = rows(lv, 4); // temai 10: goods 3, 11, 13, 18
		assertTrue(zhigou, zhigou.contains("小米 5\n￥ 1999\n￥ 2299\n") && zhigou.contains("卡西欧 G-SHOCK 手表"));
		a.findViewById(R.id.temai_fenqi).performClick();
		// Both tabs show 4 rows, so the other tab's content is awaited first; otherwise rows would
		// return at once on the old list.
		waitFor(() -> texts(lv).contains("华为 荣耀 7"));
		String fenqi = rows(lv, 4); // temai 9: goods 4, 7, 12, 16
		assertTrue(fenqi, fenqi.contains("戴尔 灵越 15") && fenqi.contains("迪卡侬 双人帐篷") && !fenqi.contains("小米 5"));
		assertOpensGood(buyRow(a, lv, "戴尔 灵越 15"), "7");
	}

	@Test
	public void lvYouShowsPictureListAndOpensGood() {
		TeMai_LvYou a = start(TeMai_LvYou.class, intent(TeMai_LvYou.class)); // home's travel carousel/shelf
		ListView lv = list(a, R.id.lvyou_list);
		String shown = rows(lv, 3); // typeId 7, brand 40 (旅游)
		assertTrue(shown, shown.contains("云南 昆明大理丽江 六日游") && shown.contains("三亚 五日自由行") && !shown.contains("驾照"));
		View picture = a.findViewById(R.id.LvyouImage);
		// The picture's height is a third of the screen width; a 1080-pixel-wide screen gives 360.
		assertEquals(a.getResources().getDisplayMetrics().widthPixels / 3, picture.getLayoutParams().height);
		assertOpensGood(buyRow(a, lv, "三亚 五日自由行"), "20");
	}

	@Test
	public void pagingEndsWithNoMoreGoods() throws Exception {
		TeMai_Tabhost t = start(TeMai_Tabhost.class, intent(TeMai_Tabhost.class));
		ListView lv = list(t, R.id.temai_list);
		rows(lv, 4);
		pullUp(t, R.id.temai_list);
		waitFor(() -> "没有更多商品了".equals(ShadowToast.getTextOfLatestToast()));
		// The two extra adapter entries are header and footer, so the first page's 4 goods are all
		// still shown.
		assertEquals(4, lv.getAdapter().getCount() - 2); // page 1 kept
		// The bottom view is hidden once no goods remain.
		assertEquals(View.GONE, t.findViewById(R.id.temai_tabhost_bottom).getVisibility());
		t.findViewById(R.id.temai_fenqi).performClick(); // a tab starts again at page 1
		waitFor(() -> texts(lv).contains("华为 荣耀 7"));
		assertEquals(4, lv.getAdapter().getCount() - 2);

		// Without the reset, the tab host's earlier toast would satisfy the travel screen's wait
		// at once.
		ShadowToast.reset();
		TeMai_LvYou l = start(TeMai_LvYou.class, intent(TeMai_LvYou.class));
		ListView lvl = list(l, R.id.lvyou_list);
		rows(lvl, 3);
		pullUp(l, R.id.lvyou_list);
		waitFor(() -> "没有更多商品了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, lvl.getAdapter().getCount() - 2);
		assertEquals(View.GONE, l.findViewById(R.id.temai_lvyou_bottom).getVisibility());
	}

	/** A special-sale page whose request failed is asked for again by the next pull-up; a failed travel pull-up ends. */
	@Test
	public void failedPageIsLoadedByTheNextPullUp() throws Exception {
		stopServer();
		TeMai_Tabhost t = start(TeMai_Tabhost.class, intent(TeMai_Tabhost.class));
		TeMai_LvYou l = start(TeMai_LvYou.class, intent(TeMai_LvYou.class));
		// Each screen's failed first request shows one toast, giving 2.
		waitFor(() -> ShadowToast.shownToastCount() == 2); // both first pages failed
		PullToRefreshListView pull = l.findViewById(R.id.lvyou_list);
		pull.setRefreshing(false); // as the library does when the user lets go of a pull-up
		pullUp(l, R.id.lvyou_list);
		waitFor(() -> ShadowToast.shownToastCount() == 3);
		// A failed travel pull-up shows a third toast and ends the refreshing state.
		assertFalse(pull.isRefreshing());
		// With the server back, one pull-up on the tab host fetches the page that failed, so its 4
		// rows appear.
		startServer();
		pullUp(t, R.id.temai_list);
		assertTrue(rows(list(t, R.id.temai_list), 4).contains("小米 5"));
	}

	@Test
	public void temaiGridShowsPriceLabelsAndOpensGood() {
		TeMaiActivity a = start(TeMaiActivity.class, intent(TeMaiActivity.class));
		GridView grid = a.findViewById(R.id.temai_gridview);
		// Ten goods per grid fetch; the six price labels are read from the label row.
		waitFor(() -> grid.getAdapter().getCount() == 10);
		assertEquals("全部\n999元以下\n1000-1999元\n2000-3499元\n3500-4999元\n5000元以上\n", texts(a.findViewById(R.id.temai_shoujia_ll)));
		shadowOf(grid).populateItems();
		String first = texts(grid.getChildAt(0));
		assertTrue(first, first.contains("苹果 iPhone 6s") && first.contains("月供：¥ "));
		// The tag is the Integer 2, matched with equals; after the reload the grid again holds 10
		// goods.
		a.findViewById(R.id.temai_shoujia_ll).findViewWithTag(2).performClick(); // a label reloads the grid
		waitFor(() -> grid.getAdapter().getCount() == 10);
		// The second cell opens goodId "2".
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertOpensGood(nextStarted(a), "2");
	}

	@Test
	public void fenqiZhigouAndIntroductionPagesOpen() {
		// These two screens are only started; the test checks that they start without an
		// exception.
		start(TeMai_Fenqi.class, intent(TeMai_Fenqi.class));
		start(TeMai_Zhigou.class, intent(TeMai_Zhigou.class));
		String page = MyContacts.Xiangqing_URL + "goodId=1";
		Goods_JieShao j = start(Goods_JieShao.class, intent(Goods_JieShao.class).putExtra("title", "详情").putExtra("jieshao", page));
		// The title extra "详情" is shown as "商品详情-星分期", and the jieshao extra is loaded into the
		// WebView unchanged.
		assertEquals("商品详情-星分期", ((TextView) j.findViewById(R.id.title)).getText().toString());
		assertEquals(page, shadowOf((WebView) j.findViewById(R.id.webView1)).getLastLoadedUrl());
		page = MyContacts.Canshu_URL + "goodId=1";
		j = start(Goods_JieShao.class, intent(Goods_JieShao.class).putExtra("title", "参数").putExtra("jieshao", page));
		assertEquals("商品参数-星分期", ((TextView) j.findViewById(R.id.title)).getText().toString());
		assertEquals(page, shadowOf((WebView) j.findViewById(R.id.webView1)).getLastLoadedUrl());
	}
}
