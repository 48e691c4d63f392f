/*
 * Lets a logged-in user change the password: the saved username is shown read-only and the three
 * password fields are checked locally. The new and old passwords are then sent URL-encoded in a
 * GET request that carries the session cookies from AppStore.cookiestore. On an "ok" result the
 * new password replaces the saved one through SPUtils and the screen closes. Any other result is
 * shown as a toast and the form stays open.
 */
package com.example.xingfenqi.activity;

import android.app.Activity;
import android.content.Context;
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
import com.example.xingfenqi.utils.SPUtils;
import com.example.xingfenqi.view.LoadingDialog;
import com.example.xingfenqi.web.MyContacts;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyActivity_AnQuan_UpPwd extends Activity {
	LoadingDialog dialog;
	private AutoCompleteTextView uppwd_username, oldPassword, newPassword,
			newPassword1;
	private Button tijiao_upPwd, anquan_uppwd_back_btn;

	private Context context = this;
	/**
	 * Concatenated directly with "newPassword=", so the value must already end with the query
	 * separator.
	 */
	private String UpPwd_Url = MyContacts.upPwd_Url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_anquan_uppwd);

		uppwd_username = (AutoCompleteTextView) findViewById(R.id.uppwd_username);
		oldPassword = (AutoCompleteTextView) findViewById(R.id.oldPassword);
		newPassword = (AutoCompleteTextView) findViewById(R.id.newPassword);
		newPassword1 = (AutoCompleteTextView) findViewById(R.id.newPassword1);

		// Filled from the saved username and disabled; this field's text is never sent, so the
		// request identifies the user only through the session cookie.
		uppwd_username.setText(SPUtils.get(context, "username", "")
				.toString());
		uppwd_username.setEnabled(false);

		tijiao_upPwd = (Button) findViewById(R.id.tijiao_upPwd);
		// Must run after tijiao_upPwd is looked up, since it attaches the click listener to that
		// button.
		initUpPwd();

		anquan_uppwd_back_btn = (Button) findViewById(R.id.anquan_uppwd_back_btn);

		anquan_uppwd_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_activity__an_quan__up_pwd, menu);
		return true;
	}

	// 密码提交之前的认证
	private void initUpPwd() {
		tijiao_upPwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Checks run in order and stop at the first failure: empty old password, empty new
				// password, then a mismatch between the two new-password fields. Only when all
				// pass is the URL built and sent.
				if (oldPassword.getText().toString().equals("")
						|| oldPassword.getText().toString() == null) {
					Toast.makeText(context, "旧密码不能为空", Toast.LENGTH_SHORT).show();
				} else if (newPassword.getText().toString().equals("")
						|| newPassword.getText().toString() == null) {
					Toast.makeText(context, "新密码不能为空", Toast.LENGTH_SHORT).show();
				} else if (!newPassword.getText().toString()
						.equals(newPassword1.getText().toString())) {
					Toast.makeText(context, "两次输入密码不一致", Toast.LENGTH_SHORT)
							.show();
				} else {
					Random suiji = new Random();
					int randomValue = suiji.nextInt();
					// Uri.encode escapes characters such as & and = so a password cannot split the
					// query; the random dd value makes each URL differ.
					String url = UpPwd_Url + "newPassword="
							+ Uri.encode(newPassword.getText().toString()) + "&oldPassword="
							+ Uri.encode(oldPassword.getText().toString()) + "&dd="
							+ randomValue;
					stopInput();// 关闭手机软侃盘
					upPwd(url);
				}
			}
		});
	}

	// 密码修改并返回给服务器去处理
	private void upPwd(String url) {
		showMesaage();
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCookieStore(AppStore.cookiestore);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				dismissMesage();
				Toast.makeText(context, "网络异常，数据请求失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					if (jsonObject.getString("result").equals("ok")) {
						Toast.makeText(context, "更改成功", Toast.LENGTH_SHORT)
								.show();
						// Updating the saved "password" entry keeps the background re-login in
						// MyActivity, which reads this same key, working with the new credentials.
						SPUtils.put(context, "password", newPassword.getText().toString());
						finish();
					} else {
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

	// 强制关闭手机软侃盘
	private void stopInput() {
		// Any view in this window supplies a usable token; newPassword is used here.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(newPassword.getWindowToken(), 0);
	}

	/**
	 * Lazily created once and reused. It is non-cancelable while the request is in flight, and
	 * both failure and success paths call dismissMesage.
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
}
