/*
 * Runs the second registration step: the user adds a password, real name, 18-character ID number,
 * address, school and sex to the email, code and phone saved in AppStore by the first step. The
 * school label is published in AppStore.schoolView while the page lives, tapping it opens
 * Regist_Second_School, and the chosen id is read from AppStore.schoolId at submission. Submitting
 * checks the fields in order, then sends them as a POST form through HttpUtils with the shared
 * cookie store, and the page finishes when the server answers ok.
 */
package com.example.xingfenqi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xingfenqi.R;
import com.example.xingfenqi.app.AppStore;
import com.example.xingfenqi.view.LoadingDialog;
import com.example.xingfenqi.web.MyContacts;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册第二步
 * */
public class Regist_Second extends Activity {

	/**
	 * Created on the first request by showMesaage and reused.
	 */
	LoadingDialog dialog;
	HttpUtils httpUtils;
	private Context context = this;

	private AutoCompleteTextView username; // 用户名
	private AutoCompleteTextView password; // 密码
	private AutoCompleteTextView password1; // 确认密码
	private AutoCompleteTextView truename; // 真实姓名
	private AutoCompleteTextView card; // 身份证号
	private TextView schoolName;
	private AutoCompleteTextView address;
	private TextView sex;
	RadioButton man;
	RadioButton woman;

	private Button regist_tijiao;

	private String RegistSecond_Url = MyContacts.RegistSecond_Url;
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_second);
		initZiliao();
	}

	// 页面销毁时不再经 AppStore 留住本页的学校标签
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppStore.schoolView = null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.regist__second, menu);
		return true;
	}

	/**
	 * 获得资料
	 * */

	private void initZiliao() {
		username = (AutoCompleteTextView) findViewById(R.id.username);
		password = (AutoCompleteTextView) findViewById(R.id.password);
		password1 = (AutoCompleteTextView) findViewById(R.id.password1);
		truename = (AutoCompleteTextView) findViewById(R.id.truename);
		card = (AutoCompleteTextView) findViewById(R.id.card);

		schoolName = (TextView) findViewById(R.id.schoolName);
		// Shared through AppStore so code outside this activity can reach the label; onDestroy
		// clears the reference again.
		AppStore.schoolView = schoolName;
		address = (AutoCompleteTextView) findViewById(R.id.address);

		man = (RadioButton) findViewById(R.id.radioMale);
		woman = (RadioButton) findViewById(R.id.radioFemale);

		// The email from the first step is shown but cannot be edited, and it is sent as the
		// username.
		username.setEnabled(false);
		username.setText(AppStore.username);
		regist_tijiao = (Button) findViewById(R.id.regist_tijiao);
		school();

		regist_tijiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tijiaozhuce();
			}
		});

	}

	/***
	 * 选择所在院校
	 */
	private void school() {
		schoolName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				intent = new Intent(context, Regist_Second_School.class);
				// Only the state extra is passed; the province list itself was left in AppStore by
				// the first step.
				intent.putExtra("state", "province");
				startActivity(intent);
			}
		});
	}

	/***
	 * 提交注册资料
	 */
	private void tijiaozhuce() {
		// The ID number is judged by length alone: any 18-character entry counts as valid.
		boolean isIdCard = false;
		if (card.getText().toString().length() == 18) {
			isIdCard = true;
		}
		// Read on every tap, so a school chosen in the picker after a failed attempt is used on
		// the next submit.
		String schoolId = AppStore.schoolId;
		// Checks run in order and only the first failure is shown, e.g. an empty password hides
		// every later error.
		if (password.getText().toString().equals("")
				|| password.getText().toString() == null) {
			Toast.makeText(context, "密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (!password.getText().toString()
				.equals(password1.getText().toString())) {
			Toast.makeText(context, "两次输入密码必须一致", Toast.LENGTH_SHORT).show();
		} else if (truename.getText().toString().equals("")
				|| truename.getText().toString() == null) {
			Toast.makeText(context, "真实姓名不能为空", Toast.LENGTH_SHORT).show();
		} else if (card.getText().toString().equals("")
				|| card.getText().toString() == null) {
			Toast.makeText(context, "身份证号不能为空", Toast.LENGTH_SHORT).show();
		} else if (card.getText().toString().length() != 18) {
			Toast.makeText(context, "身份证号格式错误", Toast.LENGTH_SHORT).show();
		} else if (!isIdCard) {
			Toast.makeText(context, "请输入正确的身份证号码", Toast.LENGTH_SHORT).show();
		} else if (address.getText().toString().equals("")
				|| address.getText().toString() == null) {
			Toast.makeText(context, "联系地址不能为空", Toast.LENGTH_SHORT).show();
		} else if (schoolId.equals("") || schoolId == null) {
			Toast.makeText(context, "所在学校不能为空", Toast.LENGTH_SHORT).show();
		} else {
			// Sex defaults to 1; checking woman gives 2, and man or neither gives 1.
			int isex = 1;
			if (man.isChecked()) {
				isex = 1;
			}
			if (woman.isChecked()) {
				isex = 2;
			}
			String url = RegistSecond_Url;
			RequestParams params = new RequestParams();
			try {
				// truename, schoolName and address are URL-encoded before being added, so a name
				// like 张三 reaches the server percent-encoded, while card, username and password
				// are sent as typed.
				params.addBodyParameter("truename", URLEncoder.encode(truename
						.getText().toString(), "UTF-8")); // 姓名
				params.addBodyParameter("card", card.getText().toString()); // 身份证号
				params.addBodyParameter("schoolId", AppStore.schoolId); // 学校id
				params.addBodyParameter("schoolName", URLEncoder
						.encode(schoolName.getText().toString())); // 学校名称
				params.addBodyParameter("address",
						URLEncoder.encode(address.getText().toString())); // 地址
				params.addBodyParameter("username", username.getText()
						.toString()); // 用户名
				params.addBodyParameter("password", password.getText()
						.toString()); // 密码
				params.addBodyParameter("sex", "" + isex); // 性别
				// Code and phone come from AppStore as saved by the first step, not from fields on
				// this page.
				params.addBodyParameter("code", AppStore.usercode); // 验证码
				params.addBodyParameter("tel", AppStore.usertel); // 电话

			} catch (Exception e) {
			}
			RegistSecond(url, params); // 发送请求
		}
	}

	private void RegistSecond(String url, RequestParams params) {
		showMesaage();
		HttpUtils httpUtils = new HttpUtils();
		// Uses the cookie store kept in AppStore, so the POST carries that session's cookies.
		httpUtils.configCookieStore(AppStore.cookiestore); // 设置cookie
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dismissMesage();
						Toast.makeText(context, "网络异常，数据请求失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							String result = jsonObject.getString("result");
							if (result.equals("ok")) {
								dismissMesage();
								Toast.makeText(context, "注册成功",
										Toast.LENGTH_SHORT).show();
								// Success closes this page after the toast.
								finish();
							} else {
								dismissMesage();
								// Any other result string is shown to the user as the error.
								Toast.makeText(context,
										jsonObject.getString("result"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// A reply that is not JSON only hides the dialog; no message is shown.
							e.printStackTrace();
							dismissMesage();
						}
					}
				});
	}

	/**
	 * 正在获得数据，显示dialog
	 */
	void showMesaage() {
		if (dialog == null) {
			dialog = new LoadingDialog(context);
		}
		// Not cancelable, so it stays up until a request callback dismisses it.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * 取消dialog
	 */
	void dismissMesage() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

}
