/*
 * Drives the goods-detail screen and the order confirmation screen under Robolectric against a
 * local server. Helpers open a good's details and wait for its price, tap choice buttons by their
 * label, and pick rows from popup lists. The tests compare the shown prices, down payments and
 * monthly payments with this class's own monthly formula. Logged-in tests first store credentials
 * and let HomeActivity log in by itself, which fills AppStore.userid and AppStore.cookiestore; the
 * favourite and order requests depend on those. Tests that stay logged out expect the Login screen
 * instead.
 */
package com.example.xingfenqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xingfenqi.activity.GoodXiangqingActivity;
import com.example.xingfenqi.activity.GoodXiangqingActivity_dingdan;
import com.example.xingfenqi.activity.HomeActivity;
import com.example.xingfenqi.activity.Login;
import com.example.xingfenqi.activity.MyActivity_Dingdan;
import com.example.xingfenqi.activity.MyActivity_ShouCang;
import com.example.xingfenqi.app.AppStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Goods details and order confirmation against the replacement server. */
public class GoodDetailTest extends AppTest {

	/** Own arithmetic: monthly payment = price x (1 - ratio) / months x (1 + interest), as "%.2f". */
	private static String monthly(double price, int ratio, int months, double interest) {
		// Dividing by 100.0 keeps the int ratio from being cut to 0 by integer division. Example:
		// monthly(5288, 0, 3, 3) is 5288 × 1 / 3 = 1762.67, times 1.03 = 1815.55. monthly(2499,
		// 10, 3, 3) is 2249.1 / 3 = 749.7, times 1.03 = "772.19".
		return String.format("%.2f", price * (1 - ratio / 100.0) / months * (1 + interest / 100));
	}

	/** Opens a good's details the way a home shelf does (goodId and the shelf position as typeId). */
	private static GoodXiangqingActivity detail(String goodId) {
		// typeId "0" stands for the first shelf position, as the home shelf passes it.
		GoodXiangqingActivity a = start(GoodXiangqingActivity.class,
				intent(GoodXiangqingActivity.class).putExtra("goodId", goodId).putExtra("typeId", "0"));
		// The market-price view only gets its "￥" prefix once the server's details have been
		// drawn, so returning earlier would let the assertions read empty placeholders.
		waitFor(() -> text(a, R.id.xiangqing_shichangjia_tv).startsWith("￥"));
		return a;
	}

	private static String text(Activity a, int id) {
		// Assumes the id names a TextView; any other view type fails with ClassCastException.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void tap(Activity a, int group, String label) {
		ViewGroup g = a.findViewById(group);
		// Only the first child whose text equals the label is clicked. Every child must be a
		// TextView, otherwise the cast throws.
		for (int i = 0; i < g.getChildCount(); i++) {
			if (((TextView) g.getChildAt(i)).getText().toString().equals(label)) {
				g.getChildAt(i).performClick();
				return;
			}
		}
		// The error lists the group's texts, so a renamed or missing choice shows at once what the
		// group does offer.
		throw new AssertionError("no " + label + " in " + texts(g));
	}

	/** Opens a popup list by its opener and picks the row at pos. */
	private static void choose(Activity a, int opener, int pos) {
		a.findViewById(opener).performClick();
		// The click has just opened a popup, so the latest popup window is the one whose popu_lv
		// list is searched.
		ListView lv = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popu_lv);
		// The view argument is null and pos serves as both the position and the row id.
		lv.performItemClick(null, pos, pos);
	}

	/** Logs in the way the app does: saved credentials, the launcher logs in by itself. */
	private static void login() {
		saveLogin();
		start(HomeActivity.class, intent(HomeActivity.class));
		// Both fields are needed: userid alone changes before the session cookie arrives, and
		// requests made without the cookie are refused.
		waitFor(() -> !"-1".equals(AppStore.userid) && AppStore.cookiestore != null);
	}

	@Test
	public void detailShowsGoodChoicesAndSheet() {
		GoodXiangqingActivity a = detail("1");
		assertEquals("苹果 iPhone 6s", text(a, R.id.xiangqing_goodname_tv));
		assertEquals(3, ((ViewGroup) a.findViewById(R.id.xiangqing_linearlayout_indicator)).getChildCount());
		assertEquals("深空灰\n银色\n金色\n", texts(a.findViewById(R.id.xiangqing_yanse_ll)));
		assertEquals("16G\n64G\n128G\n", texts(a.findViewById(R.id.xiangqing_neicun_ll)));
		assertEquals("公开版\n", texts(a.findViewById(R.id.xiangqing_banben_ll)));
		assertEquals("3月\n6月\n9月\n12月\n18月\n24月\n", texts(a.findViewById(R.id.xiangqing_yueshu)));
		assertEquals("0%", text(a, R.id.xiangqing_sfbl));
		assertEquals("￥ 5288", text(a, R.id.xiangqing_shichangjia_tv));
		// The down-payment text is trimmed because the view pads it with surrounding spaces.
		assertEquals("0.00", text(a, R.id.good_shoufu).trim());
		assertEquals(monthly(5288, 0, 3, 3) + "元", text(a, R.id.good_yuegong));
		a.findViewById(R.id.good_lijiqianggou).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.good_bottom_area).getVisibility());
		String sheet = texts(a.findViewById(R.id.good_bottom_area));
		assertTrue(sheet, sheet.contains("苹果 iPhone 6s\n商品价格: ￥5288\n"));
		// The sheet repeats the first choices: 0% down, 3 months and the 3-month payment shown
		// with " x3".
		assertTrue(sheet, sheet.contains("首付：\n0.00元\n分期：\n3个月\n月供：\n" + monthly(5288, 0, 3, 3) + "元\n x3\n"));
		// 店里没有的组合：金色 128G
		tap(a, R.id.xiangqing_yanse_ll, "金色");
		tap(a, R.id.xiangqing_neicun_ll, "128G");
		// When a colour and storage pair has no model, the price view shows 暂无此款 instead of a "￥"
		// price.
		assertEquals("暂无此款", text(a, R.id.xiangqing_shichangjia_tv));
	}

	@Test
	public void paymentFollowsModelRatioAndMonths() {
		GoodXiangqingActivity a = detail("3"); // 小米 5: 1999, 64G +300, 高配版 +200
		tap(a, R.id.xiangqing_neicun_ll, "64G");
		// 1999 + 300 for the 64G option gives 2299; adding 200 for 高配版 gives 2499.
		assertEquals("￥ 2299", text(a, R.id.xiangqing_shichangjia_tv));
		tap(a, R.id.xiangqing_banben_ll, "高配版");
		tap(a, R.id.xiangqing_yanse_ll, "黑色");
		assertEquals("￥ 2499", text(a, R.id.xiangqing_shichangjia_tv));
		choose(a, R.id.xiangqing_sfbl_ll, 1); // 10%
		assertEquals("10%", text(a, R.id.xiangqing_sfbl));
		// 10% of 2499 is 249.90.
		assertEquals("249.90", text(a, R.id.good_shoufu).trim());
		assertEquals(monthly(2499, 10, 3, 3) + "元", text(a, R.id.good_yuegong));
		tap(a, R.id.xiangqing_yueshu, "9月");
		// Choosing 9 months switches the interest passed to the formula from 3 to 8.
		assertEquals(monthly(2499, 10, 9, 8) + "元", text(a, R.id.good_yuegong));
		// the sheet's months popup: 24 months, the ratio label keeps the ratio
		a.findViewById(R.id.good_lijiqianggou).performClick();
		choose(a, R.id.xiangqing_yueshu_layout, 5);
		// A months choice made in the sheet updates both the sheet's payment and the main page's
		// payment.
		assertEquals(monthly(2499, 10, 24, 19) + "元", text(a, R.id.xiangqing_yuegong));
		assertEquals(monthly(2499, 10, 24, 19) + "元", text(a, R.id.good_yuegong));
		assertEquals("24个月", text(a, R.id.xianqing_yueshu));
		assertEquals("10%", text(a, R.id.xiangqing_sfbl));
		// a cheaper model again, 30% down
		tap(a, R.id.xiangqing_neicun_ll, "32G");
		choose(a, R.id.xiangqing_sfbl_ll, 3);
		// Going back to 32G drops the 300 and keeps 高配版, so the price is 1999 + 200 = 2199; the
		// months stay at 24.
		assertEquals("659.70", text(a, R.id.good_shoufu).trim()); // 2199 x 30%
		assertEquals(monthly(2199, 30, 24, 19) + "元", text(a, R.id.good_yuegong));
	}

	@Test
	public void buyAndFavouriteAskToLogInWhenLoggedOut() {
		GoodXiangqingActivity a = detail("1");
		a.findViewById(R.id.good_woyaoshoucang).performClick();
		// Tapping favourite while logged out opens Login.
		assertEquals(Login.class.getName(), nextStarted(a).getComponent().getClassName());
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // 未登录不发收藏请求
		a.findViewById(R.id.good_lijiqianggou).performClick();
		a.findViewById(R.id.lijigoumai).performClick();
		assertEquals(Login.class.getName(), nextStarted(a).getComponent().getClassName());
		// Nothing beyond the second Login start is expected; in particular the order page must not
		// open.
		assertEquals(null, nextStarted(a));
	}

	@Test
	public void buyWithSavedLoginWaitsForTheLogin() {
		saveLogin();
		// Cleared so that 张三 on the order page can only come from the login that finishes during
		// this test.
		AppStore.ShouHuoName = "";
		GoodXiangqingActivity a = detail("1");
		a.findViewById(R.id.good_lijiqianggou).performClick();
		a.findViewById(R.id.lijigoumai).performClick();
		// The login is still pending, so the buy tap must hold back the order page.
		assertEquals(null, nextStarted(a)); // 先登录
		waitFor(() -> !"-1".equals(AppStore.userid));
		// Once the login has finished, the held-back start of the order page is recorded and can
		// be launched.
		GoodXiangqingActivity_dingdan d = start(GoodXiangqingActivity_dingdan.class, nextStarted(a));
		assertTrue(texts(d.getWindow().getDecorView()).contains("张三\n"));
	}

	@Test
	public void favouriteWhenLoggedIn() {
		login();
		GoodXiangqingActivity a = detail("1");
		a.findViewById(R.id.good_woyaoshoucang).performClick();
		waitFor(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		// A logged-in favourite must not open Login.
		assertEquals(null, nextStarted(a));
		MyActivity_ShouCang s = start(MyActivity_ShouCang.class, intent(MyActivity_ShouCang.class));
		// The new favourite must then appear in the favourites list.
		waitFor(() -> texts(s.getWindow().getDecorView()).contains("苹果 iPhone 6s"));
	}

	@Test
	public void confirmationShowsTermsAndPlacesOrder() {
		login();
		GoodXiangqingActivity a = detail("1");
		tap(a, R.id.xiangqing_neicun_ll, "64G");
		choose(a, R.id.xiangqing_sfbl_ll, 1); // 10%
		tap(a, R.id.xiangqing_yueshu, "6月");
		a.findViewById(R.id.good_lijiqianggou).performClick();
		a.findViewById(R.id.lijigoumai).performClick();
		Intent buy = nextStarted(a);
		assertEquals(GoodXiangqingActivity_dingdan.class.getName(), buy.getComponent().getClassName());
		GoodXiangqingActivity_dingdan d = start(GoodXiangqingActivity_dingdan.class, buy);
		String shown = texts(d.getWindow().getDecorView());
		// 6088 is the 64G price. 10% down is 608.80, which leaves 5479.20 to pay, and 5479.20 / 6
		// × 1.055 = 963.43 a month. The user's name, phone, account and address come from the
		// login.
		for (String s : new String[] { "苹果 iPhone 6s", "￥5479.20", "(总价￥6088.0", "-首付￥ 608.80)", "￥" + monthly(6088, 10, 6, 5.5) + "元",
				"x6", "张三", "13800138000", USER, "北京市海淀区颐和园路5号" }) {
			// Each value must end a text view's line, so a match inside a longer text does not
			// count.
			assertTrue(s + " in " + shown, shown.contains(s + "\n"));
		}
		d.findViewById(R.id.dingtdang_tijiao).performClick();
		waitFor(() -> "购买成功！".equals(ShadowToast.getTextOfLatestToast()));
		// A successful order closes the confirmation screen.
		assertTrue(d.isFinishing());
		MyActivity_Dingdan orders = start(MyActivity_Dingdan.class, intent(MyActivity_Dingdan.class));
		ListView list = orders.findViewById(R.id.dingdan_list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(5, list.getAdapter().getCount());
		// Robolectric does not lay out list rows on its own, so the rows are populated before
		// child 0 is read.
		shadowOf(list).populateItems();
		String first = texts(list.getChildAt(0));
		assertTrue(first, first.contains("苹果 iPhone 6s") && first.contains(monthly(6088, 10, 6, 5.5)) && first.contains("64G"));
	}

	@Test
	public void submitWithoutSessionShowsServerAnswer() {
		GoodXiangqingActivity a = detail("2");
		a.findViewById(R.id.good_lijiqianggou).performClick();
		// The userid makes the screens treat the user as logged in, but no cookie store exists, so
		// the server refuses the order.
		AppStore.userid = "7"; // seen as logged in, but no session cookie
		a.findViewById(R.id.lijigoumai).performClick();
		GoodXiangqingActivity_dingdan d = start(GoodXiangqingActivity_dingdan.class, nextStarted(a));
		d.findViewById(R.id.dingtdang_tijiao).performClick();
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		// A refused order keeps the confirmation screen open.
		assertFalse(d.isFinishing());
	}
}
