/*
 * Tests the whole-web purchase form. open waits for the screen's loading dialog to close, fill
 * enters the first count entries of FORM into FIELDS, and submit clears toasts, clicks submit and
 * returns the toast once AppStore.userid is no longer "-1". It covers a reservation that then
 * appears on the reservation list, the empty-field and down-payment checks in field order, the
 * stale-session and logged-out branches, and the scan button.
 */
package com.example.xingfenqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.xingfenqi.activity.Login;
import com.example.xingfenqi.activity.MyActivity_YuDing;
import com.example.xingfenqi.activity.QuanWangGouActivity;
import com.example.xingfenqi.app.AppStore;
import com.zbar.lib.CaptureActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class QuanWangGouTest extends AppTest {
	/**
	 * FIELDS[i] is filled with FORM[i]; the order matters because fill fills a prefix, so fill(a,
	 * 2) sets only the link and the price.
	 */
	private static final int[] FIELDS = {R.id.wrap_urllink, R.id.qwg_price1, R.id.qwg_price2, R.id.qwg_beizhu};
	private static final String[] FORM = {"http://item.example.com/goods/2048", "3000", "600", "白色"};

	private static QuanWangGouActivity open() {
		QuanWangGouActivity a = start(QuanWangGouActivity.class, intent(QuanWangGouActivity.class));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // 月数已到
		return a;
	}

	private static String text(QuanWangGouActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void fill(QuanWangGouActivity a, int count) {
		for (int i = 0; i < count; i++) {
			((TextView) a.findViewById(FIELDS[i])).setText(FORM[i]);
		}
	}

	/** Submits and waits for the answer's toast. */
	private static String submit(QuanWangGouActivity a) {
		ShadowToast.reset();
		a.findViewById(R.id.qwg_tijiao).performClick();
		// The userid condition keeps the returned toast from being read before the saved account
		// has logged in and the submit has been answered.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && !AppStore.userid.equals("-1"));
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void fullFormBecomesAReservation() {
		saveLogin();
		QuanWangGouActivity a = open();
		a.findViewById(R.id.qwg_yueshu_ll).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView months = popup.getContentView().findViewById(R.id.popu_lv);
		shadowOf(months).populateItems();
		assertEquals("1\n3\n6\n9\n12\n18\n24\n", texts(months));
		// Index 2 of the list "1, 3, 6, 9, 12, 18, 24" is 6, which the month text must then show.
		months.performItemClick(months.getChildAt(2), 2, 2);
		assertEquals("6", text(a, R.id.qwg_yueshu_tv));
		fill(a, 4);
		assertEquals("预订成功", submit(a)); // 保存的账号先登录，再提交
		// After a successful reservation every form field is empty again.
		for (int id : FIELDS) {
			assertEquals("", text(a, id));
		}
		MyActivity_YuDing yd = start(MyActivity_YuDing.class, intent(MyActivity_YuDing.class));
		ListView list = yd.findViewById(R.id.YuDingJiLu);
		waitFor(() -> list.getAdapter() != null);
		shadowOf(list).populateItems();
		String shown = texts(list);
		assertTrue(shown, shown.contains(FORM[0]) && shown.contains("白色"));
		assertTrue(shown.contains("3000") && shown.contains("600") && shown.contains("6"));
	}

	@Test
	public void emptyFieldsAndRefusalsAreTold() {
		saveLogin();
		QuanWangGouActivity a = open();
		String[] told = {"连接数据不能为空！", "价格数据不能为空！", "首付数据不能为空！", "备注数据不能为空！"};
		// Each pass leaves field i empty: i = 0 fills nothing and expects the link message, i = 3
		// fills link, price and down payment and expects the remark message.
		for (int i = 0; i < 4; i++) {
			fill(a, i);
			assertEquals(told[i], submit(a));
		}
		// The down payment is then raised to 5000, above the 3000 price.
		fill(a, 4);
		((TextView) a.findViewById(R.id.qwg_price2)).setText("5000"); // 首付大于价格
		assertEquals("首付应在 0 与价格之间", submit(a));
		// A refused submit keeps what was typed.
		assertEquals(FORM[0], text(a, R.id.wrap_urllink));
	}

	@Test
	public void staleSessionIsToldAndLoggedOutOpensLogin() {
		AppStore.userid = "1"; // 以为已登录，但没有会话
		QuanWangGouActivity a = open();
		fill(a, 4);
		a.findViewById(R.id.qwg_tijiao).performClick();
		waitFor(() -> "获取数据失败，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(FORM[0], text(a, R.id.wrap_urllink)); // 填的不丢，转去登录
		assertEquals(Login.class.getName(), nextStarted(a).getComponent().getClassName());

		// With userid "-1" the screen starts Login on the click itself, so no wait is needed
		// before reading the intent.
		AppStore.userid = "-1";
		fill(a, 4);
		a.findViewById(R.id.qwg_tijiao).performClick();
		assertEquals(Login.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	@Test
	public void scanButtonOpensTheScanner() {
		QuanWangGouActivity a = open();
		a.findViewById(R.id.qwg_erwork).performClick();
		assertEquals(CaptureActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}
}
