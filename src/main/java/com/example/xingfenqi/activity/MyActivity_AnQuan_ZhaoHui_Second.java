/*
 * Completes password recovery by showing the user name passed from MyActivity_AnQuan_ZhaoHui in a
 * read-only field and collecting a new password, its confirmation and a verification code. The
 * click handler checks the input, and then initZhaoHuiSecond shows the loading dialog and sends a
 * GET request through the AppStore cookie store. The server's "result" value decides whether the
 * screen closes with a success message or shows that value to the user.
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

import org.json.JSONException;
import org.json.JSONObject;

public class MyActivity_AnQuan_ZhaoHui_Second extends Activity {
	private Context context = this;
	/**
	 * Base URL from MyContacts. The encoded user name is appended directly, so this URL must end
	 * where the user name value begins.
	 */
	private String ZhaoHui_Pwd_Second_Url = MyContacts.ZhaoHui_Pwd_Second_Url;
	private Button zhaohui_second_tijiao;
	private AutoCompleteTextView zhaohui_user;
	private AutoCompleteTextView zhaohui_Newpwd;
	private AutoCompleteTextView zhaohui_Newpwd1;
	private AutoCompleteTextView zhaohui_code;
	private Button anquan_zhaohui_second_back_btn;
	Intent intent;
	/**
	 * The password and code fields are refilled by the submit handler on each click, while
	 * username is set once in onCreate.
	 */
	String newPwd, code, username, newPwd1;
	LoadingDialog dialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_an_quan_zhao_hui_second);
		// 获取用户名文本框
		zhaohui_user = (AutoCompleteTextView) findViewById(R.id.zhaohui_user);
		// 获取新密码文本框
		zhaohui_Newpwd = (AutoCompleteTextView) findViewById(R.id.zhaohui_Newpwd);
		// 获取确认密码文本框
		zhaohui_Newpwd1 = (AutoCompleteTextView) findViewById(R.id.zhaohui_Newpwd1);
		// 获取验证码
		zhaohui_code = (AutoCompleteTextView) findViewById(R.id.zhaohui_code);
		// 获取提交按钮
		zhaohui_second_tijiao = (Button) findViewById(R.id.zhaohui_second_tijiao);
		// 设置用户名不可用
		zhaohui_user.setEnabled(false);
		// 获取传递数据
		intent = getIntent();
		// The starting Intent must carry extras with a "Username" string. With no extras,
		// getExtras() returns null and this line throws NullPointerException.
		username = intent.getExtras().getString("Username");
		zhaohui_user.setText(username);
		// 设置响应事件
		zhaohui_second_tijiao.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View arg0) {
				newPwd = zhaohui_Newpwd.getText().toString();
				code = zhaohui_code.getText().toString();
				newPwd1 = zhaohui_Newpwd1.getText().toString();
				// Checks run in order: new password, then code, then whether the confirmation
				// equals the new password. An empty confirmation with a filled password is
				// reported as a mismatch.
				if (newPwd.equals("") || newPwd == null) {
					Toast.makeText(context, "新密码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					if (code.equals("") || code == null) {
						Toast.makeText(context, "验证码不能为空",
								Toast.LENGTH_SHORT).show();
					} else {
						if (!newPwd.equals(newPwd1)) {
							Toast.makeText(context, "两次输入密码不一致",
									Toast.LENGTH_SHORT).show();
						} else {
							String url = ZhaoHui_Pwd_Second_Url + Uri.encode(username)
									+ "&password=" + Uri.encode(newPwd) + "&code=" + Uri.encode(code);
							initZhaoHuiSecond(url);
						}
					}
				}
			}
		});
		anquan_zhaohui_second_back_btn = (Button) findViewById(R.id.anquan_zhaohui_second_back_btn);
		anquan_zhaohui_second_back_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				MyActivity_AnQuan_ZhaoHui_Second.this.finish();
			}
		});
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(
				R.menu.my_activity__an_quan__zhao_hui__second, menu);
		return true;
	}

	private void initZhaoHuiSecond(String url) {
		showMesaage();
		HttpUtils httpUtils = new HttpUtils();
		// Same static AppStore cookie store as the first recovery screen, so both requests send
		// the cookies it holds.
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

					// A non-JSON body or a missing "result" key throws JSONException, which only
					// dismisses the dialog.
					JSONObject jsonObject = new JSONObject(arg0.result);
					if (jsonObject.getString("result").equals("ok")) {
						Toast.makeText(context, "重置密码成功", Toast.LENGTH_SHORT)
								.show();
						// The first recovery screen has already finished itself, so closing here
						// goes back to whatever screen was open before recovery began.
						MyActivity_AnQuan_ZhaoHui_Second.this.finish();
					} else {
						// Any result other than "ok" is shown verbatim as the message.
						Toast.makeText(context,
								jsonObject.getString("result"),
								Toast.LENGTH_SHORT).show();

					}
					dismissMesage();
				} catch (JSONException e) {
					e.printStackTrace();
					dismissMesage();
				}
			}
		});

	}

	private void stopInput() {

		// Hides the soft keyboard using the code field's window token.
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(zhaohui_code
				.getWindowToken(), 0);// 关闭键盘

	}

	void showMesaage() {
		// Created on first use and reused afterwards. setCancelable(false) is applied on every
		// show.
		if (dialog == null)
			dialog = new LoadingDialog(context);
		dialog.setCancelable(false);
		dialog.show();
	}

	void dismissMesage() {
		// Does nothing if no dialog has been created yet.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

}
