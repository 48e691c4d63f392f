package com.example.xingfenqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xingfenqi.activity.FenLeiXiangqingActivity;
import com.example.xingfenqi.activity.GoodXiangqingActivity;
import com.example.xingfenqi.activity.HomePagerActivity;
import com.example.xingfenqi.app.AppStore;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;


import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The goods list, by keyword and by category with brand/price filters and paging. */
public class GoodsListTest extends AppTest {

	/** The home's search opens the keyword list; a good opens its details. */
	@Test
	public void keywordSearchFromHomeOpensAGood() {
		HomePagerActivity home = start(HomePagerActivity.class, intent(HomePagerActivity.class));
		waitFor(() -> texts(home.getWindow().getDecorView()).contains("月供"));
		((TextView) home.findViewById(R.id.sousuo_et)).setText("华为");
		home.findViewById(R.id.sousuo_iv).performClick();
		FenLeiXiangqingActivity a = start(FenLeiXiangqingActivity.class, nextStarted(home));
		waitFor(() -> count(a) == 2);
		assertEquals("华为", ((TextView) a.findViewById(R.id.flxq_fenlei_tv)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.fenlie_select).getVisibility());
		String shown = texts(grid(a));
		assertTrue(shown, shown.matches("(?s).*华为 Mate 8\n售价 ￥3499\n月供：¥ [0-9.]+ 起\n.*华为 荣耀 7\n.*"));
		grid(a).performItemClick(null, 0, 0);
		Intent next = nextStarted(a);
		assertEquals(GoodXiangqingActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("goodId"));
	}

	/** Category mode (as the category browser opens it): the brand popup lists the category's brands, brand and price choices reload. */
	@Test
	public void brandAndPriceFiltersReload() {
		FenLeiXiangqingActivity a = category("1", "手机", "2");
		waitFor(() -> count(a) == 2);
		assertEquals("手机", ((TextView) a.findViewById(R.id.flxq_fenlei_tv)).getText().toString());
		assertEquals("全部\n苹果\n华为\n小米\n", choose(a, R.id.fenlie_pinpai_linear, 3));
		waitFor(() -> texts(grid(a)).contains("小米 5\n"));
		assertTrue(texts(grid(a)).contains("红米 Note 3") && count(a) == 2);
		assertEquals("小米", ((TextView) a.findViewById(R.id.fenlie_pinpai)).getText().toString());
		assertEquals("全部\n0-999\n1000-1999\n2000-3499\n3500-4999\n5000-500000\n", choose(a, R.id.fenlie_jiage_linear, 2));
		waitFor(() -> count(a) == 1);
		assertTrue(texts(grid(a)).contains("小米 5\n"));
		assertEquals("1000-1999元", ((TextView) a.findViewById(R.id.fenlei_jiage)).getText().toString());
		choose(a, R.id.fenlie_jiage_linear, 0);
		waitFor(() -> count(a) == 2);
	}

	/** A named category (mode 10): the rows show their goods, a good opens its details, pull-up adds the next page. */
	@Test
	public void namedCategoryShowsOpensAndPages() throws Exception {
		AppStore.keyWord = 10;
		FenLeiXiangqingActivity a = start(FenLeiXiangqingActivity.class, intent(FenLeiXiangqingActivity.class)
				.putExtra("name", "热卖").putExtra("typeId", "-1").putExtra("pinpaiId", "-1"));
		waitFor(() -> count(a) == 10);
		assertEquals("热卖", ((TextView) a.findViewById(R.id.flxq_fenlei_tv)).getText().toString());
		assertTrue(texts(grid(a)).contains("苹果 iPhone 6s\n售价 ￥"));
		grid(a).performItemClick(null, 0, 0);
		Intent next = nextStarted(a);
		assertEquals(GoodXiangqingActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("goodId"));
		pullUp(a);
		waitFor(() -> count(a) == 20);
	}

	/** Pull-up adds the next page until an empty one says 没有更多商品了; a filter then starts again at page 1. */
	@Test
	public void pullUpPagesUntilNoMoreGoods() throws Exception {
		FenLeiXiangqingActivity a = category("-1", "热卖", null);
		waitFor(() -> count(a) == 10);
		pullUp(a);
		waitFor(() -> count(a) == 20);
		pullUp(a);
		waitFor(() -> count(a) == 23);
		pullUp(a);
		waitFor(() -> "没有更多商品了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, a.findViewById(R.id.fenlei_bottom).getVisibility());
		ShadowToast.reset();
		pullUp(a);
		assertEquals("没有更多商品了", ShadowToast.getTextOfLatestToast());
		assertEquals(23, count(a));
		choose(a, R.id.fenlie_jiage_linear, 0);
		waitFor(() -> count(a) == 10);
		assertEquals(View.VISIBLE, a.findViewById(R.id.fenlei_bottom).getVisibility());

		FenLeiXiangqingActivity all = keyword("");
		waitFor(() -> count(all) == 10);
		pullUp(all);
		waitFor(() -> count(all) == 20);
		pullUp(all);
		waitFor(() -> count(all) == 23);
	}

	/** A pull-up whose request fails ends its refreshing; with the server back, the next pull-up asks for that page again. */
	@Test
	public void failedPullUpEndsAndAsksThePageAgain() throws Exception {
		for (int mode = 2; mode >= 1; mode--) {
			FenLeiXiangqingActivity a = mode == 2 ? category("-1", "热卖", null) : keyword("");
			waitFor(() -> count(a) == 10);
			stopServer();
			ShadowToast.reset();
			pullUp(a);
			waitFor(() -> "网络异常，数据请求失败".equals(ShadowToast.getTextOfLatestToast()));
			startServer();
			pullUp(a);
			waitFor(() -> count(a) == 20);
		}
	}

	/** A word nothing matches gives an empty list and no message. */
	@Test
	public void unmatchedKeywordGivesEmptyList() {
		FenLeiXiangqingActivity a = keyword("没有这种商品");
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, count(a));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	/** With the server down, both modes tell of the failed request. */
	@Test
	public void serverDownShowsNetworkToast() {
		stopServer();
		keyword("华为");
		waitFor(() -> "网络异常，数据请求失败".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		category("1", "手机", "2");
		waitFor(() -> "网络异常，数据请求失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	// ---------------------------------------------------------------- helpers

	/** The list as the home's search starts it. */
	private static FenLeiXiangqingActivity keyword(String word) {
		AppStore.keyWord = 1;
		return start(FenLeiXiangqingActivity.class, intent(FenLeiXiangqingActivity.class).putExtra("keyWord", word));
	}

	/** The list as the category browser (or the home's 查看全部) starts it. */
	private static FenLeiXiangqingActivity category(String typeId, String name, String brand) {
		AppStore.keyWord = 2;
		return start(FenLeiXiangqingActivity.class, intent(FenLeiXiangqingActivity.class)
				.putExtra("typeId", typeId).putExtra("pinpaiName", name).putExtra("pinpaiId", brand));
	}

	private static GridView grid(Activity a) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return ((PullToRefreshGridView) a.findViewById(R.id.flxq_gridview)).getRefreshableView();
	}

	private static int count(Activity a) {
		return grid(a).getAdapter().getCount();
	}

	/** Opens the filter popup under the given button, returns its rows and picks row pick. */
	private static String choose(Activity a, int button, int pick) {
		a.findViewById(button).performClick();
		ListView rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popu_lv);
		shadowOf(rows).populateItems();
		String shown = texts(rows);
		rows.performItemClick(null, pick, pick);
		return shown;
	}

	/**
	 * A user's pull-up at the end of the grid, as the library's release does it: refreshing state, then the
	 * screen's pull-up listener (Robolectric lays the library's footer out 0 px high, so a dragged gesture never
	 * reaches its release state here).
	 */
	private static void pullUp(Activity a) throws Exception {
		PullToRefreshGridView p = a.findViewById(R.id.flxq_gridview);
		assertTrue("pull-up allowed", p.getMode().showFooterLoadingLayout());
		assertFalse("still refreshing", p.isRefreshing());
		p.setRefreshing(false);
		pullUpListener(p);
	}
}
