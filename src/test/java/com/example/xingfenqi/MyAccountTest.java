/*
 * Tests the account side of the app: logging in again from saved credentials, the my-center page
 * and its rows, logging out, the security level, changing and recovering the password, editing the
 * profile with ID-card checks, and the personal page. All tests share one server whose account
 * state outlasts each test, as well as the static AppStore fields and the SPUtils preferences. For
 * that reason any test that changes the password calls setPassword at its end to restore PASSWORD.
 * needLogin lists the screens and actions that need a session; the login tests run over them one
 * by one.
 */
package com.example.xingfenqi;

import static com.example.xingfenqi.AccountTest.loginWith;
import static com.example.xingfenqi.AccountTest.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xingfenqi.activity.GoodXiangqingActivity;
import com.example.xingfenqi.activity.HomeActivity;
import com.example.xingfenqi.activity.Login;
import com.example.xingfenqi.activity.MyACtivity_AnQuan;
import com.example.xingfenqi.activity.MyActivity;
import com.example.xingfenqi.activity.MyActivity_AnQuan_UpPwd;
import com.example.xingfenqi.activity.MyActivity_AnQuan_ZhaoHui;
import com.example.xingfenqi.activity.MyActivity_AnQuan_ZhaoHui_Second;
import com.example.xingfenqi.activity.MyActivity_Dingdan;
import com.example.xingfenqi.activity.MyActivity_Exit;
import com.example.xingfenqi.activity.MyActivity_Geren;
import com.example.xingfenqi.activity.MyActivity_Help;
import com.example.xingfenqi.activity.MyActivity_SMessage;
import com.example.xingfenqi.activity.MyActivity_ShouCang;
import com.example.xingfenqi.activity.MyActivity_Updata;
import com.example.xingfenqi.activity.MyActivity_YuDing;
import com.example.xingfenqi.activity.MyActivity_Zhangdan;
import com.example.xingfenqi.activity.QuanWangGouActivity;
import com.example.xingfenqi.app.AppStore;
import com.example.xingfenqi.utils.IDCard;
import com.example.xingfenqi.utils.SPUtils;

import java.util.Calendar;
import java.util.function.Supplier;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My center, logging in again by itself, security, passwords, profile and personal page. */
public class MyAccountTest extends AppTest {

	@Test
	public void screensLogInAgainFromSavedCredentials() {
		String odd = "a&b #1+"; // 在地址里有特殊意义的字符
		setPassword(PASSWORD, odd);
		saveLogin();
		SPUtils.put(app(), "password", odd);
		for (Supplier<Activity> open : needLogin()) {
			// Resetting userid and the cookie store before every screen makes each screen log in
			// by itself rather than reuse the previous screen's session.
			AppStore.userid = "-1";
			AppStore.cookiestore = null;
			open.get();
			waitFor(() -> AppStore.userid.equals("1"));
			assertEquals("1", AppStore.Login_State);
			assertFalse(AppStore.cookiestore.getCookies().isEmpty());
		}
		// Puts PASSWORD back, because later tests log in with it.
		setPassword(odd, PASSWORD);
	}

	@Test
	public void withoutSavedLoginScreensAskForIt() {
		SPUtils.put(app(), "username", USER);
		// state "no" means there is no saved login to use, even though a username is stored.
		SPUtils.put(app(), "state", "no");
		Supplier<Activity>[] screens = needLogin();
		screens[0].get(); // HomeActivity
		assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
		for (int i = 1; i < screens.length; i++) {
			Activity a = screens[i].get();
			Intent[] next = new Intent[1];
			// The result is stored in a one-element array because the lambda can only capture
			// effectively final locals; the loop waits until some start has been recorded.
			waitFor(() -> (next[0] = nextStarted(a)) != null);
			assertEquals(a.getClass().getName(), Login.class.getName(), next[0].getComponent().getClassName());
			assertEquals("-1", AppStore.userid);
		}
	}

	@Test
	public void myCenterLoggedInShowsUserAndOpensEachRow() {
		saveLogin();
		MyActivity my = start(MyActivity.class, intent(MyActivity.class));
		waitFor(() -> "张三".equals(text(my, R.id.My_truename)));
		// The greeting changes at noon: hour 11 gives ",上午好" and hour 12 gives ",下午好".
		assertEquals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) > 11 ? ",下午好" : ",上午好", text(my, R.id.My_time));
		assertEquals("高", text(my, R.id.anquan_level));
		assertEquals(View.GONE, my.findViewById(R.id.Liji_Login).getVisibility());
		Object[][] rows = {{R.id.AnQuan, MyACtivity_AnQuan.class}, {R.id.DingDan, MyActivity_Dingdan.class},
				{R.id.ZhangDan, MyActivity_Zhangdan.class}, {R.id.YuDing, MyActivity_YuDing.class},
				{R.id.ShouCang, MyActivity_ShouCang.class}, {R.id.XiaoXi, MyActivity_SMessage.class},
				{R.id.ZiLiao, MyActivity_Updata.class}, {R.id.Help, MyActivity_Help.class}, {R.id.TuiChu, MyActivity_Exit.class}};
		// Every row's click must be handled (performClick returns true) and must open its own
		// screen. TuiChu comes last because its click switches this page to the logged-out look
		// checked below.
		for (Object[] row : rows) {
			assertTrue(my.findViewById((Integer) row[0]).performClick());
			assertEquals(((Class<?>) row[1]).getName(), nextStarted(my).getComponent().getClassName());
		}
		// 退出：本页换成未登录的样子，MyActivity_Exit 清除保存的登录并打开登录页
		assertEquals(View.VISIBLE, my.findViewById(R.id.Liji_Login).getVisibility());
		assertEquals(View.GONE, my.findViewById(R.id.TuiChu).getVisibility());
		MyActivity_Exit exit = start(MyActivity_Exit.class, intent(MyActivity_Exit.class));
		assertEquals(Login.class.getName(), nextStarted(exit).getComponent().getClassName());
		// The default "x" tells a stored empty string apart from a key that is missing.
		assertEquals("", SPUtils.get(app(), "username", "x"));
		assertEquals("", SPUtils.get(app(), "password", "x"));
		assertEquals("no", SPUtils.get(app(), "state", ""));
		assertEquals("-1", AppStore.userid);
		assertNull(AppStore.cookiestore);
	}

	@Test
	public void myCenterLoggedOutOffersLogin() {
		SPUtils.put(app(), "username", "");
		SPUtils.put(app(), "state", "no");
		MyActivity my = start(MyActivity.class, intent(MyActivity.class));
		assertEquals(Login.class.getName(), nextStarted(my).getComponent().getClassName());
		assertEquals(View.VISIBLE, my.findViewById(R.id.Liji_Login).getVisibility());
		assertEquals(View.GONE, my.findViewById(R.id.TuiChu).getVisibility());
		assertEquals(View.GONE, my.findViewById(R.id.diyi).getVisibility());
		my.findViewById(R.id.Liji_Login).performClick();
		assertEquals(Login.class.getName(), nextStarted(my).getComponent().getClassName());
	}

	@Test
	public void securityLevelFollowsPhoneAndEmailChecks() {
		// Each case holds the phone check, the email check and the expected level: both give 高,
		// either one gives 中, neither gives 低.
		String[][] cases = {{"1", "1", "高"}, {"1", "0", "中"}, {"0", "1", "中"}, {"0", "0", "低"}};
		for (String[] c : cases) {
			AppStore.userid = "1";
			AppStore.Login_State = "1";
			AppStore.telphoneverify = c[0];
			AppStore.emailverify = c[1];
			MyActivity my = start(MyActivity.class, intent(MyActivity.class));
			assertEquals(c[2], text(my, R.id.anquan_level));
			// The third bar shows only on 高, and the second shows on every level except 低.
			assertEquals(c[2].equals("高"), my.findViewById(R.id.anquan_third).getVisibility() == View.VISIBLE);
			assertEquals(!c[2].equals("低"), my.findViewById(R.id.anquan_second).getVisibility() == View.VISIBLE);
		}
		// 先按上次的“低”画，自动登录后两项都已验证：三段都要重新显示
		AppStore.userid = "-1";
		// userid is "-1" again, so the page draws from AppStore's leftover values (the last case's
		// 低), and the automatic login must then redraw all three bars.
		saveLogin();
		MyActivity my = start(MyActivity.class, intent(MyActivity.class));
		waitFor(() -> "高".equals(text(my, R.id.anquan_level)));
		assertEquals(View.VISIBLE, my.findViewById(R.id.anquan_second).getVisibility());
		assertEquals(View.VISIBLE, my.findViewById(R.id.anquan_third).getVisibility());
	}

	@Test
	public void securityShowsPhoneAndChangePasswordWorksAtNextLogin() {
		loginWith(USER, PASSWORD);
		MyACtivity_AnQuan anquan = start(MyACtivity_AnQuan.class, intent(MyACtivity_AnQuan.class));
		waitFor(() -> text(anquan, R.id.phoneNo).equals("您已验证的手机：13800138000"));
		anquan.findViewById(R.id.upPwd).performClick();
		Intent upPwd = nextStarted(anquan);
		assertEquals(MyActivity_AnQuan_UpPwd.class.getName(), upPwd.getComponent().getClassName());
		anquan.findViewById(R.id.anquan_zhaohui).performClick();
		assertEquals(MyActivity_AnQuan_ZhaoHui.class.getName(), nextStarted(anquan).getComponent().getClassName());

		MyActivity_AnQuan_UpPwd form = start(MyActivity_AnQuan_UpPwd.class, upPwd);
		assertEquals(USER, text(form, R.id.uppwd_username));
		// The empty and mismatch cases are checked on the device and toast at once. The wrong old
		// password needs the server's answer, hence the wait on the next line.
		assertEquals("旧密码不能为空", changePassword(form, "", "n1", "n1"));
		assertEquals("新密码不能为空", changePassword(form, PASSWORD, "", ""));
		assertEquals("两次输入密码不一致", changePassword(form, PASSWORD, "n1", "n2"));
		changePassword(form, "bad-old", "new777", "new777");
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		changePassword(form, PASSWORD, "new777", "new777");
		waitFor(form::isFinishing);
		assertEquals("更改成功", ShadowToast.getTextOfLatestToast());
		// A successful change also updates the saved password, so the next automatic login keeps
		// working.
		assertEquals("new777", SPUtils.get(app(), "password", ""));
		// The old password no longer logs in, and the new one opens HomeActivity.
		assertNull(loginWith(USER, PASSWORD));
		assertEquals(HomeActivity.class.getName(), loginWith(USER, "new777").getComponent().getClassName());
		setPassword("new777", PASSWORD);
	}

	@Test
	public void findPasswordWithCodeWorksAtNextLogin() {
		MyActivity_AnQuan_ZhaoHui first = start(MyActivity_AnQuan_ZhaoHui.class, intent(MyActivity_AnQuan_ZhaoHui.class));
		assertEquals("邮箱不能为空", click(first, R.id.zhaohui_tijiao));
		set(first, R.id.zhaohui_Username, "demo");
		assertEquals("用户名格式错误", click(first, R.id.zhaohui_tijiao));
		set(first, R.id.zhaohui_Username, USER);
		Intent[] next = new Intent[1];
		// smsCode returns the code the server sends to the account's phone while the runnable
		// submits the form and waits for the next screen.
		String code = AccountTest.smsCode("13800138000", () -> {
			first.findViewById(R.id.zhaohui_tijiao).performClick();
			waitFor(() -> (next[0] = nextStarted(first)) != null);
		});
		assertEquals(MyActivity_AnQuan_ZhaoHui_Second.class.getName(), next[0].getComponent().getClassName());

		MyActivity_AnQuan_ZhaoHui_Second second = start(MyActivity_AnQuan_ZhaoHui_Second.class, next[0]);
		assertEquals(USER, text(second, R.id.zhaohui_user));
		assertEquals("新密码不能为空", reset(second, "", "", code));
		assertEquals("验证码不能为空", reset(second, "found9", "found9", ""));
		assertEquals("两次输入密码不一致", reset(second, "found9", "found8", code));
		// The chosen code always differs from the real one: 000001 if the real code is 000000,
		// otherwise 000000.
		reset(second, "found9", "found9", code.equals("000000") ? "000001" : "000000");
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		reset(second, "found9", "found9", code);
		waitFor(second::isFinishing);
		assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());
		assertEquals(HomeActivity.class.getName(), loginWith(USER, "found9").getComponent().getClassName());
		// Restores PASSWORD for the other tests.
		setPassword("found9", PASSWORD);
	}

	@Test
	public void profileLoadsRefusesBadIdAndSavesGoodOne() {
		loginWith(USER, PASSWORD);
		MyActivity_Updata form = start(MyActivity_Updata.class, intent(MyActivity_Updata.class));
		waitFor(() -> "张三".equals(text(form, R.id.Truename)));
		assertEquals("110105199003072311", text(form, R.id.Card));
		assertEquals("", text(form, R.id.Xuehao)); // 服务器的 "null" 显示为空
		assertEquals("2014", text(form, R.id.intoYear));
		set(form, R.id.Card, "440304198506151238");
		// The number is refused on the device, so no request is sent and the form stays open.
		assertEquals("请输入正确的身份证号码", click(form, R.id.tijiao));
		assertFalse(form.isFinishing());
		set(form, R.id.Card, "440304198506151237");
		form.findViewById(R.id.tijiao).performClick();
		waitFor(form::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// Reopening the form shows that the new number was stored by the server and that the other
		// fields, such as the address, are kept.
		MyActivity_Updata again = start(MyActivity_Updata.class, intent(MyActivity_Updata.class));
		waitFor(() -> "440304198506151237".equals(text(again, R.id.Card)));
		assertEquals("北京市海淀区颐和园路5号", text(again, R.id.Address));
	}

	@Test
	public void idCardRules() {
		assertTrue(IDCard.verify("440304198506151237"));
		assertTrue(IDCard.verify("11010519491231002X"));
		assertFalse(IDCard.verify("440304198506151238")); // 校验码错
		assertFalse(IDCard.verify("110105194902300020")); // 2 月 30 日（校验码本身正确）
		assertFalse(IDCard.verify("110105194913010024")); // 13 月
		assertFalse(IDCard.verify("44030419850615123")); // 17 位
		assertFalse(IDCard.verify("4403041985061512370")); // 19 位
	}

	@Test
	public void myCenterNameHeaderOpensPersonalPage() {
		saveLogin();
		HomeActivity home = start(HomeActivity.class, intent(HomeActivity.class));
		home.findViewById(R.id.home_pager_wode).performClick();
		// The tab click makes HomeActivity host the my-center screen; the cast depends on it being
		// the current activity.
		MyActivity my = (MyActivity) home.getCurrentActivity();
		waitFor(() -> "张三".equals(text(my, R.id.My_truename)));
		assertTrue(my.findViewById(R.id.GeRen).performClick());
		Intent next = nextStarted(my);
		assertEquals(MyActivity_Geren.class.getName(), next.getComponent().getClassName());
		MyActivity_Geren page = start(MyActivity_Geren.class, next);
		waitFor(() -> "张三".equals(text(page, R.id.GeRen_truename)));
		assertEquals(USER, text(page, R.id.GeRen_username));
		ListView orders = page.findViewById(R.id.GouMaiJiLu);
		shadowOf(orders).populateItems();
		assertEquals(4, orders.getAdapter().getCount());
		// The first purchase row's order number is XF, eight digits, then 0004.
		assertTrue(texts(orders.getChildAt(0)).matches("(?s).*XF\\d{8}0004.*"));
	}

	// ---------------------------------------------------------------- helpers

	@SuppressWarnings("unchecked")
	private static Supplier<Activity>[] needLogin() {
		// Six entries. Index 0 is HomeActivity, which reports a missing login with a toast; the
		// other screens start Login instead. The last two trigger a login check through a button
		// tap (favourite and submit) rather than through opening the screen.
		return new Supplier[] {() -> start(HomeActivity.class, intent(HomeActivity.class)),
				() -> start(MyActivity.class, intent(MyActivity.class)),
				() -> start(MyActivity_Dingdan.class, intent(MyActivity_Dingdan.class)),
				() -> start(MyActivity_SMessage.class, intent(MyActivity_SMessage.class)), () -> {
					// 商品详情的“我要收藏”
					Activity good = start(GoodXiangqingActivity.class, intent(GoodXiangqingActivity.class).putExtra("goodId", "1"));
					good.findViewById(R.id.good_woyaoshoucang).performClick();
					return good;
				}, () -> {
					Activity qwg = start(QuanWangGouActivity.class, intent(QuanWangGouActivity.class));
					qwg.findViewById(R.id.qwg_tijiao).performClick(); // 提交
					return qwg;
				}};
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String click(Activity a, int id) {
		int shown = ShadowToast.shownToastCount();
		a.findViewById(id).performClick();
		// Exactly one new toast must appear, which shows that the click was rejected by a check
		// made on the device.
		assertEquals(shown + 1, ShadowToast.shownToastCount());
		return ShadowToast.getTextOfLatestToast();
	}

	private static String changePassword(MyActivity_AnQuan_UpPwd form, String old, String pw, String pw1) {
		set(form, R.id.oldPassword, old);
		set(form, R.id.newPassword, pw);
		set(form, R.id.newPassword1, pw1);
		form.findViewById(R.id.tijiao_upPwd).performClick();
		// Returns whatever toast is latest right after the click. For checks the server answers
		// later, this can be an older toast, so callers wait for the real answer instead.
		return ShadowToast.getTextOfLatestToast();
	}

	private static String reset(MyActivity_AnQuan_ZhaoHui_Second form, String pw, String pw1, String code) {
		set(form, R.id.zhaohui_Newpwd, pw);
		set(form, R.id.zhaohui_Newpwd1, pw1);
		set(form, R.id.zhaohui_code, code);
		form.findViewById(R.id.zhaohui_second_tijiao).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Puts the ready account's password back: the server lives for the whole class. */
	private static void setPassword(String current, String next) {
		// Logging in with the current password gives the form a session; the wait makes sure the
		// change has finished before the next test starts.
		loginWith(USER, current);
		MyActivity_AnQuan_UpPwd form = start(MyActivity_AnQuan_UpPwd.class, intent(MyActivity_AnQuan_UpPwd.class));
		changePassword(form, current, next, next);
		waitFor(form::isFinishing);
	}
}
