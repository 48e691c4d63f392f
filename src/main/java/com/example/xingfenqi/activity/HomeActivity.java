/*
 * Hosts the app's four-tab main screen: a TabHost whose tabs each embed another activity, driven
 * by four LinearLayout buttons that switch tabs and recolor their own icon and label. On creation
 * it binds the views, builds the tabs, and starts Baidu push with a custom notification layout.
 * When no user id is held but saved credentials are marked logged in, it posts a background login
 * whose JSON reply fills shared AppStore fields. A type-picker dialog, a double-press back exit
 * and a homenum flag read in onResume also decide which tab is shown.
 */
package com.example.xingfenqi.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.example.xinfenqi.baidu.BaiduUtils;
import com.example.xingfenqi.R;
import com.example.xingfenqi.app.AppStore;
import com.example.xingfenqi.app.MyApplication;
import com.example.xingfenqi.utils.SPUtils;
import com.example.xingfenqi.view.CommomTools;
import com.example.xingfenqi.web.MyContacts;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Random;

import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class HomeActivity extends TabBaseActivity implements View.OnClickListener {
	/**
	 * Tab tags; init uses each one as both tag and indicator text, and setSelectTab and initTeMai
	 * switch tabs by these same strings, so they must stay in step.
	 */
	public static final String XFQhome = "Home";
	public static final String XFQtemai = "TeMai";
	public static final String XFQMy = "Wode";
	public static final String XFQquanwanggou = "Quanwanggou";

	private String Login_url = MyContacts.Login_Url;
	private Context context = HomeActivity.this;
	/**
	 * Last choice made in the type dialog; stays empty until a dialog row is clicked, and
	 * showLeixing reads it to mark the current choice.
	 */
	String leiXing = ""; 

	public TabHost th;
	private LinearLayout home_pager_shouye;
	private LinearLayout home_pager_wode;
	private LinearLayout home_pager_quanwanggou;
	private LinearLayout home_pager_temai;
	private ImageView shouyeImageView, wodeImageView, temaiImageView,
			quanwanggouImageView;
	private TextView shouyeTextView, wodeTextView, temaiTextView,
			quanwanggouTextView;
	private Intent myManagerIntent;
	private Dialog leixingDialog;
	ImageView buxianImageView;
	ImageView tmfqImageView;
	ImageView tmzgImageView;
	RelativeLayout buxianRelativeLayout;
	RelativeLayout tmfqRelativeLayout;
	RelativeLayout tmzgRelativeLayout;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		this.getWindowManager().getDefaultDisplay().getWidth();
		this.getWindowManager().getDefaultDisplay().getHeight();

		// findview must run before init, because init attaches listeners to the button fields and
		// adds tabs to th, which findview assigns.
		findview();
		init();

		BaiduUtils.logStringCache = BaiduUtils
				.getLogText(getApplicationContext());

		Resources resource = this.getResources();
		String pkgName = this.getPackageName();

		// Starts the push service with the key read through BaiduUtils.getMetaValue under the name
		// api_key.
		PushManager.startWork(getApplicationContext(),
				0,
				BaiduUtils.getMetaValue(HomeActivity.this, "api_key"));

		// The layout and view ids are looked up by name at runtime with getIdentifier, which
		// yields 0 for a name that does not exist in this package.
		CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
				resource.getIdentifier("notification_custom_builder", "layout",
						pkgName), resource.getIdentifier("notification_icon",
						"id", pkgName), resource.getIdentifier(
						"notification_title", "id", pkgName),
				resource.getIdentifier("notification_text", "id", pkgName));
		// FLAG_AUTO_CANCEL removes the notification once the user taps it; DEFAULT_VIBRATE adds
		// the system vibration.
		cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
		cBuilder.setNotificationDefaults(Notification.DEFAULT_VIBRATE);
		cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
		cBuilder.setLayoutDrawable(resource.getIdentifier(
				"simple_notification_icon", "drawable", pkgName));
		cBuilder.setNotificationSound(Uri.withAppendedPath(
				MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6").toString());
		PushManager.setNotificationBuilder(this, 1, cBuilder);
		// Runs last, so the tabs and push setup are in place before any login request goes out.
		onlyforcelogin(this);
	}

	// 无用户编号则强制登录
	public void onlyforcelogin(Context context) {
		String Username = (String) SPUtils.get(context, "username", "");
		String Pwd = (String) SPUtils.get(context, "password", "");

		String userid = AppStore.userid;// 用户id
		String state = (String) SPUtils.get(context, "state", "no");// 用户登录状态
		Random suiji = new Random();
		// nextInt may be negative, so the appended parameter can read, for example, dd=-42; a
		// fresh value is drawn on each call.
		int a = suiji.nextInt();
		if (userid.equalsIgnoreCase("-1")) {
			if (!Username.equalsIgnoreCase("")) {
				if (state.equalsIgnoreCase("yes")) {
					String url = MyContacts.Login_Url + "dd=" + a;
					Login(url, CommomTools.loginParams(Username, Pwd));
				} else {
					Toast.makeText(this, "请重新登录", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	private HttpUtils httpUtils;

	/**
	 * Shows the progress message, posts the credentials using the shared AppStore cookie store,
	 * and dismisses the message in both callbacks.
	 */
	private void Login(String url, RequestParams params) {
		CommomTools.showMesaage(this);
		// 建立一个HttpUtils对象
		httpUtils = new HttpUtils();
		httpUtils.configCookieStore(AppStore.cookiestore);
		// 发送一个Post请求访问网络资源
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			// 访问网络失败
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				CommomTools.dismissMesage();

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// 访问网络成功
				// 获取HttpClient对象
				HttpClient c = httpUtils.getHttpClient();
				// 获取CookieStore对象
				CookieStore tempconc = ((DefaultHttpClient) c).getCookieStore();
				// The stored cookies are replaced only when this response left at least one
				// cookie, so an empty jar never overwrites an existing session.
				if (tempconc.getCookies().size() > 0) {
					AppStore.cookiestore = tempconc;

				}
				// This navigation runs before the reply is parsed, so it happens whether or not
				// the login result is ok.
				if (AppStore.customContentString != null) {
					// 页面信息跳转功能
					updateContentTitle(HomeActivity.this, AppStore.title);
				}
				try {
					JSONObject jsonObject = new JSONObject(
							responseInfo.result);

					// Fields are copied only when result is "ok"; getString throws if any key is
					// absent, the empty catch then skips the remaining assignments, and the
					// progress message is still dismissed below.
					if (jsonObject.getString("result").equals("ok")) {
						AppStore.userid = jsonObject.getString("userId");
						AppStore.telphoneverify = jsonObject
								.getString("telphoneverify");
						AppStore.emailverify = jsonObject
								.getString("emailverify");
						AppStore.usertel = jsonObject.getString("phone");
						AppStore.ShouHuoName = jsonObject.getString("truename");
						AppStore.ShouHuoPhone = jsonObject.getString("phone");
						// The email slot takes AppStore.username rather than a value from this
						// reply.
						AppStore.ShouHuoEmail = AppStore.username;
						AppStore.ShouHuoAddress = jsonObject
								.getString("address");
						AppStore.messageCount = jsonObject
								.getString("messageCount");
						AppStore.Login_State = "1";
					}

				} catch (Exception e) {
				}
				CommomTools.dismissMesage();
			}

		});

	}

	// 根据消息标题跳转到对应页面
	private void updateContentTitle(Context context, String title) {
		// Any title other than 系统消息 opens the message screen; that exact title opens the order
		// screen instead.
		if (!title.equalsIgnoreCase("系统消息")) {
			Intent intent = new Intent();
			intent.setClass(context.getApplicationContext(),
					MyActivity_SMessage.class);
			// The intent is started from the application context rather than an activity, and
			// Android requires FLAG_ACTIVITY_NEW_TASK for that.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.getApplicationContext().startActivity(intent);
		}
		else {
			Intent intent = new Intent();
			intent.setClass(context.getApplicationContext(),
					MyActivity_Dingdan.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.getApplicationContext().startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// homenum 1 selects the home tab and 2 selects the Wode tab; it is reset to 0 so the
		// request applies once, and any other value leaves the current tab alone.
		if (MyApplication.homenum == 1) {
			setSelectTab(home_pager_shouye.getId());
			MyApplication.homenum = 0;
		} else if (MyApplication.homenum == 2) {
			setSelectTab(home_pager_wode.getId());
			MyApplication.homenum = 0;
		}
	}

	private void findview() {
		th = (TabHost) findViewById(android.R.id.tabhost);

		home_pager_shouye = (LinearLayout) findViewById(R.id.home_pager_shouye);
		home_pager_wode = (LinearLayout) findViewById(R.id.home_pager_wode);
		home_pager_quanwanggou = (LinearLayout) findViewById(R.id.home_pager_quanwanggou);
		home_pager_temai = (LinearLayout) findViewById(R.id.home_pager_temai);

		shouyeImageView = (ImageView) findViewById(R.id.shouye_iv);
		shouyeTextView = (TextView) findViewById(R.id.shouye_tv);

		wodeImageView = (ImageView) findViewById(R.id.wode_iv);
		wodeTextView = (TextView) findViewById(R.id.wode_tv);

		temaiImageView = (ImageView) findViewById(R.id.temai_iv);
		temaiTextView = (TextView) findViewById(R.id.temai_tv);

		quanwanggouImageView = (ImageView) findViewById(R.id.quanwanggou_iv);
		quanwanggouTextView = (TextView) findViewById(R.id.quanwanggou_tv);

		// Highlights the home button as the default choice.
		setSelectTab(home_pager_shouye.getId()); // 默认选中首页
	}

	private void init() {
		home_pager_shouye.setOnClickListener(this);
		home_pager_wode.setOnClickListener(this);
		home_pager_temai.setOnClickListener(this);
		home_pager_quanwanggou.setOnClickListener(this);

		// 设置第一个窗体
		TabHost.TabSpec spec1 = th.newTabSpec(XFQhome);
		spec1.setIndicator(XFQhome);
		Intent intent1 = new Intent(this, HomePagerActivity.class);
		spec1.setContent(intent1);
		th.addTab(spec1);

		// 设置第二个窗体
		TabHost.TabSpec spec2 = th.newTabSpec(XFQtemai);
		spec2.setIndicator(XFQtemai);
		Intent intent2 = new Intent(this, TeMai_Tabhost.class);
		spec2.setContent(intent2);
		th.addTab(spec2);

		// 设置第三个窗体
		TabHost.TabSpec spec3 = th.newTabSpec(XFQquanwanggou);
		spec3.setIndicator(XFQquanwanggou);
		Intent intent3 = new Intent(this, QuanWangGouActivity.class);
		spec3.setContent(intent3);
		th.addTab(spec3);

		// 设置第四个窗体
		TabHost.TabSpec spec4 = th.newTabSpec(XFQMy);
		spec4.setIndicator(XFQMy);
		myManagerIntent = new Intent(this, MyActivity.class);
		spec4.setContent(myManagerIntent);
		th.addTab(spec4);
	}

	/**
	 * Shared by the four tab buttons and the three dialog rows. A dialog row's id matches no case
	 * in setSelectTab, so all four buttons are first drawn unselected, then initTeMai switches to
	 * the TeMai tab.
	 */
	@Override
	public void onClick(View v) {
		setSelectTab(v.getId());
		switch (v.getId()) {
		case R.id.temai_buxian_layout:
			leiXing = "不限";
			initTeMai();
			break;
		case R.id.temai_tmzg_layout:
			leiXing = "特卖直购";
			initTeMai();
			break;
		// The dialog rows get this listener only inside showLeixing, which also assigns
		// leixingDialog, so the dialog exists whenever these cases run.
		case R.id.temai_tmfq_layout:
			leiXing = "特卖分期";
			initTeMai();
			break;
		default:
			break;
		}
	}

	private void initTeMai() {
		leixingDialog.dismiss();
		th.setCurrentTabByTag(XFQtemai);
	}

	/**
	 * Resets every button to its unselected drawable and white text, then marks the chosen one.
	 * Example: the temai button's id sets e2 and color 0xff3a80e0 (opaque ARGB) on its own views
	 * and shows tab TeMai, while the other three keep a1, d1 and c1 in white.
	 */
	private void setSelectTab(int resId) {
		shouyeImageView.setImageResource(R.drawable.a1);
		wodeImageView.setImageResource(R.drawable.d1);
		temaiImageView.setImageResource(R.drawable.e1);
		quanwanggouImageView.setImageResource(R.drawable.c1);

		shouyeTextView.setTextColor(Color.WHITE);
		wodeTextView.setTextColor(Color.WHITE);
		temaiTextView.setTextColor(Color.WHITE);
		quanwanggouTextView.setTextColor(Color.WHITE);
		switch (resId) {
		case R.id.home_pager_shouye:
			shouyeImageView.setImageResource(R.drawable.a2);
			shouyeTextView.setTextColor(0xff3a80e0);
			th.setCurrentTabByTag(XFQhome);
			break;
		case R.id.home_pager_temai:
			temaiImageView.setImageResource(R.drawable.e2);
			temaiTextView.setTextColor(0xff3a80e0);
			th.setCurrentTabByTag(XFQtemai);
			break;
		case R.id.home_pager_quanwanggou:
			quanwanggouImageView.setImageResource(R.drawable.c2);
			quanwanggouTextView.setTextColor(0xff3a80e0);
			th.setCurrentTabByTag(XFQquanwanggou);
			break;
		case R.id.home_pager_wode:
			wodeImageView.setImageResource(R.drawable.d2);
			wodeTextView.setTextColor(0xff3a80e0);
			th.setCurrentTabByTag(XFQMy);
			break;
		default:
			break;
		}

	}

	/**
	 * Builds and shows the type dialog, routes its three rows to this activity's onClick, and puts
	 * the check image on the row matching leiXing.
	 */
	void showLeixing() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_temai_leixing, null);

		leixingDialog = new AlertDialog.Builder(context).setTitle("选择类型")
				.setView(view)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
		buxianImageView = (ImageView) view
				.findViewById(R.id.temai_buxianxuanzhong_iv);
		tmzgImageView = (ImageView) view
				.findViewById(R.id.temaizhigou_xuanzhong_iv);
		tmfqImageView = (ImageView) view
				.findViewById(R.id.temaifenqi_xuanzhong_iv);

		buxianRelativeLayout = (RelativeLayout) view
				.findViewById(R.id.temai_buxian_layout);
		tmfqRelativeLayout = (RelativeLayout) view
				.findViewById(R.id.temai_tmfq_layout);
		tmzgRelativeLayout = (RelativeLayout) view
				.findViewById(R.id.temai_tmzg_layout);

		buxianRelativeLayout.setOnClickListener(HomeActivity.this);
		tmfqRelativeLayout.setOnClickListener(HomeActivity.this);
		tmzgRelativeLayout.setOnClickListener(HomeActivity.this);

		// While leiXing is still empty, none of these branches runs, so the check images keep the
		// visibility set in the dialog layout.
		if (leiXing.equals("不限")) {
			initYincang();
			buxianImageView.setVisibility(View.VISIBLE);
		} else if (leiXing.equals("特卖直购")) {
			initYincang();
			tmzgImageView.setVisibility(View.VISIBLE);
		} else if (leiXing.equals("特卖分期")) {
			initYincang();
			tmfqImageView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides all three check images so that exactly one is made visible afterwards.
	 */
	private void initYincang() {
		buxianImageView.setVisibility(View.GONE);
		tmfqImageView.setVisibility(View.GONE);
		tmzgImageView.setVisibility(View.GONE);
	}

	/**
	 * True during the 3000 ms after a first back press; a second press in that window exits.
	 */
	private boolean isExit = false;

	/**
	 * Only the back key is handled here; all other keys go to the superclass. Returning true
	 * consumes the first press so the activity is not closed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isExit) {
				isExit = true;
				// 显示提示：再按一次退出
				ToastView toast = new ToastView(getApplicationContext(),
						"再按一次退出");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				// 使用Handler功能，延时发送一个没有任何内容的消息
				// 延长3秒后，再修改变量isExit，使其有效性失效
				new Handler() {
					// The delayed empty message only clears isExit, which reopens the window for
					// the next first press.
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// 重新初始化变量isExit、判断是否在有效期内点了第二次返回键的标志
						isExit = false;
					}
				}.sendEmptyMessageDelayed(0, 3000);
			} else {
				// 若在3秒内再次按下，则退出应用程序
				System.exit(0);
				return false;
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
