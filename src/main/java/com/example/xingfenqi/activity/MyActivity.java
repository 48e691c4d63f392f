/*
 * Shows the account page: a time-of-day greeting, the user's name, a one- to three-segment
 * verification bar, and entries that open other screens. onCreate reads the saved username,
 * password and "state" flag. When AppStore.userid is "-1", it either logs in again in the
 * background or sends the user to Login. A successful login POST saves the session cookies into
 * AppStore.cookiestore and copies the verification flags and user id into AppStore. It then starts
 * two GETs that fill in the name, address and phone. The layout switches between logged-in and
 * logged-out forms through AppStore.Login_State in onResume, the login callback and the exit
 * entry.
 */
package com.example.xingfenqi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xingfenqi.R;
import com.example.xingfenqi.app.AppStore;
import com.example.xingfenqi.utils.SPUtils;
import com.example.xingfenqi.view.LoadingDialog;
import com.example.xingfenqi.web.MyContacts;
import com.example.xingfenqi.view.CommomTools;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class MyActivity extends Activity {

	private LinearLayout diyi, dier;
	private RelativeLayout DingDan, ShouCang, YuDing, ZhangDan, AnQuan,
			Help ,GeRen;

	private Intent intent;
	/**
	 * Created lazily by showMesaage and reused for every later show; dismissMesage does nothing
	 * while it is still null.
	 */
	LoadingDialog dialog;
	/**
	 * Concatenated directly with "dd=" in onCreate, so the value must already end with the query
	 * separator.
	 */
	private String Login_url = MyContacts.Login_Url;
	/**
	 * Kept as a field because the login callback reads the client's cookie store back from this
	 * same instance after the POST completes.
	 */
	HttpUtils httpUtils;

	private RelativeLayout XiaoXi;
	private RelativeLayout ZiLiao;
	private RelativeLayout TuiChu, Liji_Login;

	/**
	 * Saved username read in onCreate; after a successful login it is also copied to
	 * AppStore.ShouHuoEmail.
	 */
	String Username;

	private LinearLayout top, bottom;

	private TextView anquan_first, anquan_second, anquan_third, My_time,
			My_truename;

	private ImageView anquan_phone, anquan_email;
	private TextView anquan_level;
	private View disan_hengxian1, disan_hengxian2, disan_hengxian4,
			disan_hengxian5;

	private Context context = this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my);

		diyi = (LinearLayout) findViewById(R.id.diyi);
		dier = (LinearLayout) findViewById(R.id.dier);

		XiaoXi = (RelativeLayout) findViewById(R.id.XiaoXi);
		disan_hengxian1 = findViewById(R.id.disan_hengxian1);
		ZiLiao = (RelativeLayout) findViewById(R.id.ZiLiao);
		disan_hengxian2 = findViewById(R.id.disan_hengxian2);
		TuiChu = (RelativeLayout) findViewById(R.id.TuiChu);
		Liji_Login = (RelativeLayout) findViewById(R.id.Liji_Login);

		disan_hengxian4 = findViewById(R.id.disan_hengxian4);
		disan_hengxian5 = findViewById(R.id.disan_hengxian5);
		top = (LinearLayout) findViewById(R.id.top);
		bottom = (LinearLayout) findViewById(R.id.bottom);

		anquan_first = (TextView) findViewById(R.id.anquan_first);
		anquan_second = (TextView) findViewById(R.id.anquan_second);
		anquan_third = (TextView) findViewById(R.id.anquan_third);
		My_time = (TextView) findViewById(R.id.My_time);
		My_truename = (TextView) findViewById(R.id.My_truename);

		anquan_phone = (ImageView) findViewById(R.id.anquan_phone);
		anquan_email = (ImageView) findViewById(R.id.anquan_email);
		anquan_level = (TextView) findViewById(R.id.anquan_level);


			// Credentials and the "state" flag come from SPUtils, with "" and "no" passed as the
			// defaults.
			Username = (String) SPUtils.get(context, "username", "");
			String Pwd = (String) SPUtils.get(context, "password", "");

			// AppStore.userid must not be null here. Only the value "-1", compared ignoring case,
			// leads to the silent re-login or the jump to Login; any other id leaves the page as
			// AppStore already describes it.
			String userid = AppStore.userid;
			String state = (String) SPUtils.get(context, "state", "no");
			Random suiji = new Random();
			// A fresh random integer is sent as the dd query value, so each login URL differs from
			// the previous one.
			int randomValue = suiji.nextInt();
			if (userid.equalsIgnoreCase("-1")) {
				if (state.equalsIgnoreCase("yes")) {
					String url = Login_url + "dd=" + randomValue;
					// The request is asynchronous, so the lines below still render from whatever
					// AppStore holds now; the success callback redraws the page once the server
					// answers.
					Login(url, CommomTools.loginParams(Username, Pwd));

				} else {
					AppStore.Login_State = "0";// 未登录：onResume 显示“立即登录”
					Intent intent = new Intent(context, Login.class);
					startActivity(intent);
				}
			}

		My_truename.setText(AppStore.ShouHuoName);
		// 描绘你当前状态
		time();
		state();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my, menu);
		return true;
	}

	/**
	 * Formats only the hour of day, 00 to 23, and picks the greeting: hour minus 11 greater than 0
	 * means 12 or later. For example "11" gives 0 and the morning text, while "12" gives 1 and the
	 * afternoon text. Any exception is swallowed and leaves the text unchanged.
	 */
	private void time() {
		SimpleDateFormat formatter = new SimpleDateFormat("HH");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		// 判断当前时间是否为数字
		try {
			Integer.parseInt(str);
			if (Integer.parseInt(str) - 11 > 0) {
				My_time.setText(",下午好");
			} else {
				My_time.setText(",上午好");
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the exact values "1" and "0" are handled; any other Login_State leaves every view
		// as it was. The "1" branch also refreshes the name, greeting and bar, so values that
		// other screens left in AppStore show up when returning here.
		if (AppStore.Login_State.equals("1")) {
			diyi.setVisibility(View.VISIBLE);
			dier.setVisibility(View.VISIBLE);
			XiaoXi.setVisibility(View.VISIBLE);
			disan_hengxian1.setVisibility(View.VISIBLE);
			ZiLiao.setVisibility(View.VISIBLE);
			disan_hengxian2.setVisibility(View.VISIBLE);
			TuiChu.setVisibility(View.VISIBLE);
			top.setVisibility(View.GONE);
			bottom.setVisibility(View.GONE);
			Liji_Login.setVisibility(View.GONE);

			disan_hengxian4.setVisibility(View.VISIBLE);
			disan_hengxian5.setVisibility(View.VISIBLE);
			My_truename.setText(AppStore.ShouHuoName);
			// 描绘你当前状态图案
			time();
			state();

		} else if (AppStore.Login_State.equals("0")) {
			diyi.setVisibility(View.GONE);
			dier.setVisibility(View.GONE);
			XiaoXi.setVisibility(View.GONE);
			disan_hengxian1.setVisibility(View.GONE);
			ZiLiao.setVisibility(View.GONE);
			disan_hengxian2.setVisibility(View.GONE);
			TuiChu.setVisibility(View.GONE);
			top.setVisibility(View.VISIBLE);
			bottom.setVisibility(View.VISIBLE);
			Liji_Login.setVisibility(View.VISIBLE);
			disan_hengxian4.setVisibility(View.GONE);
			disan_hengxian5.setVisibility(View.GONE);
		}
	}

	/**
	 * Maps the pair of verification flags to a bar and a level text. Both "1" gives three
	 * segments, with the middle one colored rgb(51,179,2). Exactly one "1" gives two segments,
	 * with the phone and email icons set to match. Both "0" gives one segment. The flags are
	 * compared as exact strings, so a value other than "0" or "1" matches no branch and leaves the
	 * bar as drawn before.
	 */
	private void state() {
		if (AppStore.telphoneverify.equals("1")
				&& AppStore.emailverify.equals("1")) {
			anquan_first.setBackgroundResource(R.drawable.yuanjiao_anquan_third_left);
			anquan_second.setVisibility(View.VISIBLE);
			anquan_second.setBackgroundColor(Color.rgb(51, 179, 2));
			anquan_third.setVisibility(View.VISIBLE);
			anquan_third
					.setBackgroundResource(R.drawable.yuanjiao_anquan_third_ringht);
			anquan_phone.setImageResource(R.drawable.anquan_duihao);
			anquan_email.setImageResource(R.drawable.anquan_duihao);
			anquan_level.setText("高");
		} else if (AppStore.telphoneverify.equals("1")
				&& AppStore.emailverify.equals("0")) {
			anquan_first
					.setBackgroundResource(R.drawable.yuanjiao_anquan_second_left);
			anquan_second.setVisibility(View.VISIBLE);
			anquan_second
					.setBackgroundResource(R.drawable.yuanjiao_anquan_second_ringht);
			anquan_third.setVisibility(View.GONE);
			anquan_phone.setImageResource(R.drawable.anquan_duihao);
			anquan_email.setImageResource(R.drawable.anquan_tanhao);

			anquan_level.setText("中");

		} else if (AppStore.telphoneverify.equals("0")
				&& AppStore.emailverify.equals("1")) {
			anquan_first
					.setBackgroundResource(R.drawable.yuanjiao_anquan_second_left);
			anquan_second.setVisibility(View.VISIBLE);
			anquan_second
					.setBackgroundResource(R.drawable.yuanjiao_anquan_second_ringht);
			anquan_third.setVisibility(View.GONE);
			anquan_phone.setImageResource(R.drawable.anquan_tanhao);
			anquan_email.setImageResource(R.drawable.anquan_duihao);
			anquan_level.setText("中");
		} else if (AppStore.telphoneverify.equals("0")
				&& AppStore.emailverify.equals("0")) {
			anquan_first.setBackgroundResource(R.drawable.yuanjiao_anquan_first);
			anquan_second.setVisibility(View.GONE);
			anquan_third.setVisibility(View.GONE);
			anquan_phone.setImageResource(R.drawable.anquan_tanhao);
			anquan_email.setImageResource(R.drawable.anquan_tanhao);
			anquan_level.setText("低");
		}
	}

	/**
	 * Dispatches on the clicked view's id. Every branch stores its new Intent in the intent field
	 * before starting it, and ids not listed fall to default and do nothing.
	 */
	public void OnClick(View v) {
		switch (v.getId()) {

		case R.id.AnQuan:
			intent = new Intent(context, MyACtivity_AnQuan.class);
			startActivity(intent);
			break;
		case R.id.DingDan:
			intent = new Intent(context, MyActivity_Dingdan.class);
			startActivity(intent);
			break;
		case R.id.ZhangDan:
			intent = new Intent(context, MyActivity_Zhangdan.class);
			startActivity(intent);
			break;
		case R.id.YuDing:
			intent = new Intent(context, MyActivity_YuDing.class);
			startActivity(intent);
			break;

		case R.id.ShouCang:
			intent = new Intent(context, MyActivity_ShouCang.class);
			startActivity(intent);
			break;
		case R.id.XiaoXi:
			intent = new Intent(context, MyActivity_SMessage.class);
			startActivity(intent);
			break;
		case R.id.GeRen:
			intent = new Intent(context, MyActivity_Geren.class);
			startActivity(intent);
			break;
		case R.id.ZiLiao:
			intent = new Intent(context, MyActivity_Updata.class);
			startActivity(intent);
			break;
		// 立即登录
		case R.id.Liji_Login:
			intent = new Intent(context, Login.class);
			startActivity(intent);
			break;
		case R.id.Help:
			intent = new Intent(context, MyActivity_Help.class);
			startActivity(intent);
			break;
		// Setting Login_State to "0" makes onResume keep the logged-out layout when the user comes
		// back here; the visibility changes below apply that layout immediately.
		case R.id.TuiChu:
			intent = new Intent(context, MyActivity_Exit.class);
			startActivity(intent);
			AppStore.Login_State = "0";
			diyi.setVisibility(View.GONE);
			dier.setVisibility(View.GONE);
			XiaoXi.setVisibility(View.GONE);
			disan_hengxian1.setVisibility(View.GONE);
			ZiLiao.setVisibility(View.GONE);
			disan_hengxian2.setVisibility(View.GONE);
			TuiChu.setVisibility(View.GONE);
			top.setVisibility(View.VISIBLE);
			bottom.setVisibility(View.VISIBLE);
			Liji_Login.setVisibility(View.VISIBLE);
			disan_hengxian4.setVisibility(View.GONE);
			disan_hengxian5.setVisibility(View.GONE);
			break;

			default:
			break;
		}
	}

	/**
	 * Double back press to quit. The first press sets isExit, shows a toast and schedules a
	 * message that clears isExit after 3000 ms. A second press while isExit is still true calls
	 * System.exit(0). Other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isExit) {
				isExit = true;
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT)
						.show();
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						isExit = false;

					}
				};
				handler.sendEmptyMessageDelayed(0, 3000); // 间隔3秒后，发送一个空消息给ｈａｎｌｄｅｒ

			} else {
				System.exit(0);
				handled = false;
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;

	}

	/**
	 * Read by onKeyDown and cleared by the delayed handler; true only during the 3-second window
	 * after a back press.
	 */
	private boolean isExit = false;

	/**
	 * Shows the blocking dialog and POSTs the login parameters with the shared cookie store
	 * attached, so the session cookie the server sets can be captured in the callback.
	 */
	private void Login(String url, RequestParams params) {
		showMesaage();
		httpUtils = new HttpUtils();
		httpUtils.configCookieStore(AppStore.cookiestore);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissMesage();
				Toast.makeText(context, "登录异常", Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				// The cast requires the xUtils client to be a DefaultHttpClient. Its cookie store
				// replaces AppStore.cookiestore only when it holds at least one cookie, so a
				// cookie-less response keeps the existing session.
				HttpClient client = httpUtils.getHttpClient();

				CookieStore tempconc = ((DefaultHttpClient) client)
						.getCookieStore();

				if (tempconc.getCookies().size() > 0) {
					// 如果 存在Session就成功保存到全局变量cookiestore中
					AppStore.cookiestore = tempconc;

				}

				try {
					// getString throws JSONException when a key is missing. An absent field jumps
					// to the catch block, leaving AppStore partly updated and the layout
					// unchanged, with only the dialog dismissed.
					JSONObject jsonObject = new JSONObject(
							responseInfo.result);
					if (jsonObject.getString("result").equals("ok")) {
						AppStore.telphoneverify = jsonObject
								.getString("telphoneverify");
						AppStore.emailverify = jsonObject
								.getString("emailverify");
						AppStore.userid = jsonObject.getString("userId");
						Random suiji = new Random();
						int randomValue = suiji.nextInt();
						// UpData_Url gets "?dd=" while AnQuan_Url gets "dd=", so only the latter
						// must carry its own separator. Both requests share one random value and
						// run concurrently with no ordering between them.
						String url = MyContacts.UpData_Url + "?dd="
								+ randomValue;
						initUpdata(url);

						String url1 = MyContacts.AnQuan_Url + "dd="
								+ randomValue;
						selectAnquan(url1);

						AppStore.ShouHuoEmail = Username;

						diyi.setVisibility(View.VISIBLE);
						dier.setVisibility(View.VISIBLE);
						XiaoXi.setVisibility(View.VISIBLE);
						disan_hengxian1.setVisibility(View.VISIBLE);
						ZiLiao.setVisibility(View.VISIBLE);
						disan_hengxian2.setVisibility(View.VISIBLE);
						TuiChu.setVisibility(View.VISIBLE);
						Liji_Login.setVisibility(View.GONE);
						top.setVisibility(View.GONE);
						bottom.setVisibility(View.GONE);

						disan_hengxian4.setVisibility(View.VISIBLE);
						disan_hengxian5.setVisibility(View.VISIBLE);
						// Shows the cached AppStore name, which initUpdata may not have refreshed
						// yet, and is immediately replaced by truename from this login response.
						My_truename.setText(AppStore.ShouHuoName);
						My_truename.setText(jsonObject.getString("truename"));
						// 描绘你当前状态图案
						state();
						time();

					} else {
						// Any result other than "ok" is shown verbatim as a toast, and this page
						// closes in favour of the Login screen.
						Toast.makeText(context, jsonObject.getString("result"),
								Toast.LENGTH_SHORT).show();
						intent = new Intent(context, Login.class);
						startActivity(intent);
						finish();
					}
					// Runs after both branches, including the one that has just called finish.
					dismissMesage();

				} catch (JSONException e) {
					e.printStackTrace();
					dismissMesage();
				}
			}
		});

	}

	/**
	 * The dialog is made non-cancelable, so back presses and outside touches do not close it; the
	 * request callbacks close it through dismissMesage.
	 */
	void showMesaage() {
		if (dialog == null) {
			dialog = new LoadingDialog(context);
		}
		dialog.setCancelable(false);
		dialog.show();
	}

	void dismissMesage() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Hides the soft keyboard, then GETs the profile with the session cookies. On "ok" it stores
	 * Truename and Address into AppStore, and on "nosession" it asks the user to log in again. Any
	 * other result is ignored without feedback, and no dialog is shown, so a failure only produces
	 * a toast.
	 */
	private void initUpdata(String url) {
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCookieStore(AppStore.cookiestore);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(context, "网络异常，数据请求失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(
							responseInfo.result);
					if (jsonObject.getString("result").equals("ok")) {
						AppStore.ShouHuoName = jsonObject.getString("Truename");
						AppStore.ShouHuoAddress = jsonObject.getString("Address");
					} else if (jsonObject.getString("result").equals(
							"nosession")) {
						Toast.makeText(context, "获取数据失败，请重新登录",
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 查询账户绑定的手机号

	private void selectAnquan(String url) {

		// Stores phoneNo into AppStore.ShouHuoPhone only when result is "ok"; other results and
		// JSON errors leave the previous value in place.
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCookieStore(AppStore.cookiestore);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(context, "网络异常，数据请求失败", Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {

					JSONObject jsonObject = new JSONObject(
							responseInfo.result);
					if (jsonObject.getString("result").equals("ok")) {
						AppStore.ShouHuoPhone = jsonObject.getString("phoneNo");

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

}
