/*
 * Lets a user start password recovery by typing an email address, checking its format locally, and
 * sending it in a GET request to the recovery endpoint. The submit handler validates the input,
 * hides the keyboard, then calls initZhaoHui, which shows the loading dialog before sending and
 * dismisses it on every callback path. On an "ok" result the entered address is handed to
 * MyActivity_AnQuan_ZhaoHui_Second and this screen closes.
 */
package com.example.xingfenqi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Toast;

import com.example.xingfenqi.R;
import com.example.xingfenqi.app.AppStore;
import com.example.xingfenqi.view.LoadingDialog;
import com.example.xingfenqi.web.MyContacts;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MyActivity_AnQuan_ZhaoHui extends Activity {

	private Context context = this;
	private AutoCompleteTextView zhaohui_Username;
	private Button zhaohui_tijiao;
	/**
	 * Base URL read from MyContacts when the activity is constructed. The encoded address is
	 * appended directly, so this URL must end where the address value begins.
	 */
	private String ZhaoHui_Pwd_Url = MyContacts.ZhaoHui_Pwd_Url;
	private Button anquan_zhaohui_back_btn;
	Intent intent;
	LoadingDialog dialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_an_quan_zhao_hui);
		// 获取用户编辑框
		zhaohui_Username = (AutoCompleteTextView) findViewById(R.id.zhaohui_Username);
		// 获取提交按钮
		zhaohui_tijiao = (Button) findViewById(R.id.zhaohui_tijiao);
		// 设置响应事件
		zhaohui_tijiao.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				String email = zhaohui_Username.getText().toString();
				if (email.equals("") || email == null) {
					Toast.makeText(context, "邮箱不能为空", Toast.LENGTH_SHORT).show();
				} else {
					if (!isEmail(email)) {
						Toast.makeText(context, "用户名格式错误", Toast.LENGTH_SHORT)
								.show();
					} else {
						String url = ZhaoHui_Pwd_Url + Uri.encode(email);
						stopInput();
						initZhaoHui(url);
					}
				}
			}
		});
		anquan_zhaohui_back_btn = (Button) findViewById(R.id.anquan_zhaohui_back_btn);
		anquan_zhaohui_back_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				MyActivity_AnQuan_ZhaoHui.this.finish();
			}
		});
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.my_activity__an_quan__zhao_hui, menu);
		return true;
	}

	/** 验证邮箱 */
	public static boolean isEmail(String email) {
		boolean flag = false;
		String regex = "[a-zA-Z0-9]([a-zA-Z0-9._-]{0,16}[a-zA-Z0-9])?@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+"; // 正则匹配方法
		Pattern pattern = Pattern.compile(regex);
		// Pattern.matches compiles the regex itself and requires the whole string to match, not
		// just a substring.
		flag = pattern.matches(regex, email);
		return flag;
	}

	private void initZhaoHui(String url) {
		showMesaage();
		HttpUtils httpUtils = new HttpUtils();
		// Uses the static cookie store from AppStore, so this request sends whatever cookies that
		// store holds.
		httpUtils.configCookieStore(AppStore.cookiestore);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dismissMesage();
				Toast.makeText(context, "网络异常，数据请求失败", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {

					// A body that is not JSON, or has no "result" key, throws JSONException and
					// ends with only the dialog dismissed.
					JSONObject jsonObject = new JSONObject(arg0.result);
					if (jsonObject.getString("result").equals("ok")) {
						Intent intent = new Intent(
								MyActivity_AnQuan_ZhaoHui.this,
								MyActivity_AnQuan_ZhaoHui_Second.class);
						Bundle bundle = new Bundle();
						// Reads the text field again rather than the validated value, so the extra
						// holds whatever the field contains when the response arrives.
						bundle.putString("Username",
								zhaohui_Username.getText().toString());
						intent.putExtras(bundle);
						startActivityForResult(intent, 0);
						// Finishing right after starting the next screen removes this one from the
						// back stack, so leaving the second screen does not come back here.
						finish();
					} else if (jsonObject.getString("result").equals(
							"nosession")) {
						Toast.makeText(context, "获取数据失败，请重新登录",
								Toast.LENGTH_SHORT).show();
					}
					// Reached for every parsed result, including values other than "ok" and
					// "nosession", which show no message at all.
					dismissMesage();
				} catch (JSONException e) {
					e.printStackTrace();
					dismissMesage();
				}
			}
		});
	}

	private void stopInput() {

		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(zhaohui_Username
				.getWindowToken(), 0);// 关闭键盘

	}

	void showMesaage() {
		// The dialog is created on first use and reused for later requests.
		if (dialog == null)
			dialog = new LoadingDialog(context);
		dialog.setCancelable(false);
		dialog.show();
	}

	void dismissMesage() {
		// Does nothing if showMesaage has never run.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
