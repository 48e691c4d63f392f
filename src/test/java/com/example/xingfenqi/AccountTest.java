/*
 * Drives the login screen, the two registration steps with the school picker, the find-password
 * screen and the login/register tabs through Robolectric, against the shop server that AppTest
 * runs in this JVM. The tests check the toasts from each screen's field checks and the state a
 * screen leaves behind: saved preferences, AppStore ids, login state and cookies. Most steps click
 * a button and then poll the main looper with waitFor until a started Intent, a new toast or a
 * closed dialog shows that the HTTP answer has arrived. Verification codes are read from the
 * server's console output, and the registration countdown timer is cancelled by reflection.
 */
package com.example.xingfenqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.xingfenqi.activity.HomeActivity;
import com.example.xingfenqi.activity.Login;
import com.example.xingfenqi.activity.MyActivity_AnQuan_ZhaoHui;
import com.example.xingfenqi.activity.RadioButtonActivity;
import com.example.xingfenqi.activity.Regist_First;
import com.example.xingfenqi.activity.Regist_Second;
import com.example.xingfenqi.activity.Regist_Second_School;
import com.example.xingfenqi.app.AppStore;
import com.example.xingfenqi.utils.SPUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login, register (two steps with the school picker) and the login/register tabs. */
public class AccountTest extends AppTest {

	@Test
	public void loginSavesCredentialsKeepsCookieAndOpensHome() {
		// loginWith returns the Intent the login screen started, here the home screen, or null
		// when only a toast appeared.
		Intent next = loginWith(USER, PASSWORD);
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(USER, SPUtils.get(RuntimeEnvironment.getApplication(), "username", ""));
		assertEquals(PASSWORD, SPUtils.get(RuntimeEnvironment.getApplication(), "password", ""));
		assertEquals("yes", SPUtils.get(RuntimeEnvironment.getApplication(), "state", ""));
		assertEquals("1", AppStore.userid);
		assertEquals("1", AppStore.Login_State);
		// The session cookie the server set is kept in the shared cookie store for the requests
		// that follow.
		assertTrue(AppStore.cookiestore.getCookies().get(0).getName().equals("JSESSIONID"));
		// These AppStore fields are filled after the home Intent was already started, so the test
		// polls instead of asserting at once.
		waitFor(() -> "13800138000".equals(AppStore.ShouHuoPhone) && "张三".equals(AppStore.ShouHuoName));
		assertEquals("北京市海淀区颐和园路5号", AppStore.ShouHuoAddress);
	}

	@Test
	public void loginFieldChecksAndServerMessage() {
		// The local field checks fire before any request, so no screen starts and the toast names
		// the first empty field.
		assertEquals("邮箱不能为空", loginToast("", PASSWORD));
		assertEquals("密码不能为空", loginToast(USER, ""));
		// An address without '@' fails the local format check.
		assertEquals("用户名格式错误", loginToast("demo.example.com", PASSWORD));
		// A wrong password does reach the server; userid keeps the "-1" that startServer set.
		assertNull(loginWith(USER, "wrong1"));
		assertEquals("邮箱或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("-1", AppStore.userid);
	}

	@Test
	public void shortSubdomainAndHyphenEmailsAreAccepted() {
		// A two-letter local part and a hyphenated domain label must pass every local email check
		// shown below.
		String email = "ab@mail.ex-ample.com";
		Login login = start(Login.class, intent(Login.class));
		set(login, R.id.username, email);
		set(login, R.id.password, PASSWORD);
		// sentAndAnswered proves the address passed the local check, because the request was sent;
		// the server then rejects the unknown account.
		sentAndAnswered(login, R.id.login);
		assertEquals("邮箱或密码错误", ShadowToast.getTextOfLatestToast());
		// A domain without a dot is still rejected locally.
		assertEquals("用户名格式错误", loginToast("demo@examplecom", PASSWORD));

		Regist_First first = start(Regist_First.class, intent(Regist_First.class));
		set(first, R.id.username, email);
		set(first, R.id.tel, "13712345678");
		set(first, R.id.code, "000000");
		sentAndAnswered(first, R.id.regist_tijiao);

		MyActivity_AnQuan_ZhaoHui find = start(MyActivity_AnQuan_ZhaoHui.class, intent(MyActivity_AnQuan_ZhaoHui.class));
		set(find, R.id.zhaohui_Username, email);
		sentAndAnswered(find, R.id.zhaohui_tijiao);
	}

	@Test
	public void loginLinksOpenRegisterAndFindPassword() {
		Login login = start(Login.class, intent(Login.class));
		login.findViewById(R.id.regist).performClick();
		// nextStarted takes started Intents in order, so each click is checked against its own
		// target.
		assertEquals(Regist_First.class.getName(), nextStarted(login).getComponent().getClassName());
		login.findViewById(R.id.wangji).performClick();
		assertEquals(MyActivity_AnQuan_ZhaoHui.class.getName(), nextStarted(login).getComponent().getClassName());
	}

	@Test
	public void registerBothStepsThenLogIn() throws Exception {
		Regist_First first = start(Regist_First.class, intent(Regist_First.class));
		// The code is read from what the server printed for this phone.
		String code = requestCode(first, "13912345678");
		Button again = first.findViewById(R.id.regist_yanzheng);
		waitFor(() -> again.getText().toString().startsWith("重新获取 ("));
		// "[1-6]?\\d" accepts a remaining count from 0 to 69, so the test does not depend on the
		// exact second it reads the label.
		assertTrue(again.getText().toString().matches("重新获取 \\([1-6]?\\d\\)"));
		// The button stays disabled while the countdown runs.
		assertFalse(again.isClickable());
		stopCountdown(first);
		set(first, R.id.username, "newbie@example.com");
		set(first, R.id.code, code);
		first.findViewById(R.id.regist_tijiao).performClick();
		// The code is checked on the server, so the test waits for the next screen instead of
		// reading it at once.
		Intent second = waitStarted(first);
		assertEquals(Regist_Second.class.getName(), second.getComponent().getClassName());
		assertTrue(first.isFinishing());

		// Cleared so that the school id can only come from the picker below.
		AppStore.schoolId = "";
		Regist_Second form = start(Regist_Second.class, second);
		assertEquals("newbie@example.com", ((TextView) form.findViewById(R.id.username)).getText().toString());
		form.findViewById(R.id.schoolName).performClick();
		Intent pick = nextStarted(form);
		// Each level is a new picker screen: a province, then a city, then the school itself; each
		// tap finishes that level.
		for (String row : new String[] {"江苏", "苏州市", "苏州大学"}) {
			pick = pickRow(pick, row);
		}
		assertEquals("苏州大学", ((TextView) form.findViewById(R.id.schoolName)).getText().toString());
		// The picker stores the server's id for the chosen school.
		assertEquals("2003", AppStore.schoolId);
		fill(form, "pw1234", "pw1234", "李四", "320102199001011234", "苏州市工业园区");
		form.findViewById(R.id.regist_tijiao).performClick();
		// A successful registration closes the form.
		waitFor(form::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

		// The new account can log in with the password chosen in step two.
		Intent home = loginWith("newbie@example.com", "pw1234");
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
	}

	@Test
	public void registerFirstStepChecks() throws Exception {
		Regist_First first = start(Regist_First.class, intent(Regist_First.class));
		// 获取验证码：手机号检查
		assertEquals("手机号码不能为空", clickToast(first, R.id.regist_yanzheng));
		set(first, R.id.tel, "1391234567");
		// A 10-digit number fails the length check before the prefix check.
		assertEquals("手机号码不正确", clickToast(first, R.id.regist_yanzheng));
		set(first, R.id.tel, "12912345678");
		// Eleven digits with a "12" prefix pass the length check but fail the format check.
		assertEquals("手机号码格式错误", clickToast(first, R.id.regist_yanzheng));
		set(first, R.id.tel, "13800138000");
		first.findViewById(R.id.regist_yanzheng).performClick();
		waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		// The server refused an already registered phone, so no countdown started and the button
		// stays usable.
		assertTrue(first.findViewById(R.id.regist_yanzheng).isClickable());
		// 提交：逐项检查
		set(first, R.id.tel, "");
		// The submit checks run in this order: email empty, phone empty, phone length, phone
		// format, code empty, then email format.
		assertEquals("邮箱不能为空", clickToast(first, R.id.regist_tijiao));
		set(first, R.id.username, "fresh@example.com");
		assertEquals("手机号码不能为空", clickToast(first, R.id.regist_tijiao));
		set(first, R.id.tel, "139123");
		assertEquals("手机号码不正确", clickToast(first, R.id.regist_tijiao));
		set(first, R.id.tel, "12912345678");
		assertEquals("手机号码格式错误", clickToast(first, R.id.regist_tijiao));
		set(first, R.id.tel, "13712345678");
		assertEquals("验证码不能为空", clickToast(first, R.id.regist_tijiao));
		set(first, R.id.code, "000000");
		set(first, R.id.username, "fresh");
		assertEquals("用户名格式错误", clickToast(first, R.id.regist_tijiao));
		set(first, R.id.username, "fresh@example.com");
		String code = requestCode(first, "13712345678");
		stopCountdown(first);
		set(first, R.id.code, code.equals("000000") ? "000001" : "000000");
		first.findViewById(R.id.regist_tijiao).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(nextStarted(first));
	}

	@Test
	public void registerSecondStepChecks() {
		AppStore.schoolId = "";
		Regist_Second form = start(Regist_Second.class, intent(Regist_Second.class));
		String card = "320102199001011234", addr = "南京";
		// Each row holds the password, the repeated password, real name, ID number, address and
		// the expected toast. The rows follow the order of the checks, and the last row is valid
		// except for the empty school.
		String[][] cases = {
				{"", "", "李四", card, addr, "密码不能为空"},
				{"a1", "a2", "李四", card, addr, "两次输入密码必须一致"},
				{"a1", "a1", "", card, addr, "真实姓名不能为空"},
				{"a1", "a1", "李四", "", addr, "身份证号不能为空"},
				{"a1", "a1", "李四", "32010219900101123", addr, "身份证号格式错误"},
				{"a1", "a1", "李四", card + "5", addr, "身份证号格式错误"},
				{"a1", "a1", "李四", card, "", "联系地址不能为空"},
				{"a1", "a1", "李四", card, addr, "所在学校不能为空"}};
		for (String[] c : cases) {
			fill(form, c[0], c[1], c[2], c[3], c[4]);
			int shown = ShadowToast.shownToastCount();
			form.findViewById(R.id.regist_tijiao).performClick();
			// Exactly one toast per click shows that a single check fired.
			assertEquals(shown + 1, ShadowToast.shownToastCount());
			assertEquals(c[5], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void tabsShowLoginAndRegister() {
		RadioButtonActivity tabs = start(RadioButtonActivity.class, intent(RadioButtonActivity.class));
		// Without extras the tab screen opens on the login tab.
		assertTrue(tabs.getCurrentActivity() instanceof Login);
		RadioGroup bar = tabs.findViewById(R.id.main_buttom_toolbar);
		bar.getChildAt(1).performClick(); // 注册
		assertTrue(tabs.getCurrentActivity() instanceof Regist_First);
		assertTrue(((RadioButton) bar.getChildAt(1)).isChecked());
		bar.getChildAt(0).performClick(); // 登录
		assertTrue(tabs.getCurrentActivity() instanceof Login);

		// An "isflag" extra of false opens the register tab first.
		RadioButtonActivity register = start(RadioButtonActivity.class, intent(RadioButtonActivity.class).putExtra("isflag", false));
		assertTrue(register.getCurrentActivity() instanceof Regist_First);
	}

	// ---------------------------------------------------------------- helpers

	/** Logs in through the Login screen: the screen it opened, or null (a toast tells why). */
	static Intent loginWith(String user, String password) {
		Login login = start(Login.class, intent(Login.class));
		set(login, R.id.username, user);
		set(login, R.id.password, password);
		int shown = ShadowToast.shownToastCount();
		login.findViewById(R.id.login).performClick();
		// A one-element array lets the lambda store the Intent it found.
		Intent[] next = new Intent[1];
		// The toast count is taken before the click, so only a toast raised by this login ends the
		// wait.
		waitFor(() -> (next[0] = nextStarted(login)) != null || ShadowToast.shownToastCount() > shown);
		return next[0];
	}

	private static String loginToast(String user, String password) {
		assertNull(loginWith(user, password));
		return ShadowToast.getTextOfLatestToast();
	}

	static void set(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String clickToast(Activity a, int id) {
		int shown = ShadowToast.shownToastCount();
		a.findViewById(id).performClick();
		// Exactly one new toast means the check ran synchronously on the click, with no request
		// involved.
		assertEquals(shown + 1, ShadowToast.shownToastCount());
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks: the address is taken and sent (the loading dialog shows), then waits for the answer. */
	private static void sentAndAnswered(Activity a, int id) {
		a.findViewById(id).performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		// A showing loading dialog right after the click proves the input passed the local checks
		// and a request was sent.
		assertTrue(loading != null && loading.isShowing());
		waitFor(() -> !loading.isShowing());
	}

	private static Intent waitStarted(Activity a) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted(a)) != null);
		return next[0];
	}

	/** Clicks 获取验证码 for the phone; the code the server printed in place of the SMS. */
	private static String requestCode(Activity a, String tel) {
		set(a, R.id.tel, tel);
		return smsCode(tel, () -> {
			a.findViewById(R.id.regist_yanzheng).performClick();
			// The wait runs inside the action, so the server's print happens while System.out is
			// still redirected.
			waitFor(() -> "验证码已下发到您的手机".equals(ShadowToast.getTextOfLatestToast()));
		});
	}

	/** Runs the action and reads from the console the code the server sent to this phone. */
	static String smsCode(String tel, Runnable action) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			action.run();
		} finally {
			// Restored in finally, so a failing action cannot leave the console captured for later
			// tests.
			System.setOut(out);
		}
		// For example, "SMS code for 13912345678: 482913" yields the group "482913".
		Matcher m = Pattern.compile("SMS code for " + tel + ": (\\d+)").matcher(printed.toString());
		// On failure the message shows everything captured, so the missing line can be seen.
		assertTrue(printed.toString(), m.find());
		return m.group(1);
	}

	/** Stops the countdown, which would otherwise tick on into later tests. */
	private static void stopCountdown(Regist_First a) throws Exception {
		// The field name must match the timer field declared in Regist_First.
		Field f = Regist_First.class.getDeclaredField("timer");
		f.setAccessible(true);
		((Timer) f.get(a)).cancel();
	}

	/** Opens this picker level, taps the row of this name; the level it opened next. */
	private static Intent pickRow(Intent level, String name) {
		assertEquals(Regist_Second_School.class.getName(), level.getComponent().getClassName());
		Regist_Second_School picker = start(Regist_Second_School.class, level);
		ListView list = picker.findViewById(R.id.Addschool);
		// populateItems lays out the rows so getChildAt can reach them without a real screen.
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((TextView) list.getChildAt(i).findViewById(R.id.item_address_city)).getText().toString().equals(name)) {
				// The tap goes to the shengshi view inside the row, not to the row itself.
				list.getChildAt(i).findViewById(R.id.shengshi).performClick();
				assertTrue(picker.isFinishing());
				return nextStarted(picker);
			}
		}
		// Lists every shown text of the list so the failure names the rows that were there.
		throw new AssertionError("no row " + name + " in " + texts(list));
	}

	/**
	 * Sets the five text fields of the second step in the order its checks read them.
	 */
	private static void fill(Regist_Second form, String pw, String pw1, String name, String card, String address) {
		set(form, R.id.password, pw);
		set(form, R.id.password1, pw1);
		set(form, R.id.truename, name);
		set(form, R.id.card, card);
		set(form, R.id.address, address);
	}
}
