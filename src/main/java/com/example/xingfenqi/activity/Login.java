/*
 * Collects an email-style username and a password, checks them locally, saves them through SPUtils
 * and POSTs them to the login URL with xUtils HttpUtils, sending the shared AppStore cookie store.
 * On an "ok" reply it keeps any returned cookies in AppStore, copies the user fields into static
 * AppStore fields and sends two follow-up GETs (initUpdata, selectAnquan) that reuse those
 * cookies. It then opens HomeActivity and finishes without waiting, so the follow-up callbacks can
 * run after finish() and overwrite AppStore fields later. A non-cancelable LoadingDialog covers
 * the screen from the click until the login POST answers.
 */
package com.example.xingfenqi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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

import java.util.Random;
import java.util.regex.Pattern;

import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity{
	
	/**
	 * Activity reference used for toasts, intents and the dialog, including inside the async
	 * callbacks.
	 */
	private Context context = this;
	Intent intent;
	private EditText username;
	private EditText password;
	private Button login;
	private TextView regist;
	private TextView wangji;
	private Button login_back_btn;
	private String Login_url = MyContacts.Login_Url;//登陆路径
	HttpUtils httpUtils;
	LoadingDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_login);
		
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		username.setText("");
		password.setText("");//清空文本内容
		login = (Button) findViewById(R.id.login);
		regist = (TextView) findViewById(R.id.regist);
		wangji = (TextView) findViewById(R.id.wangji);
		login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Checks run in order: empty username, then empty password, then the email
				// pattern. Only the first failing check shows a toast, and no request is sent.
				if(username.getText().toString().equals("") || 
						username.getText().toString() == null){
					Toast.makeText(context, "邮箱不能为空", Toast.LENGTH_SHORT).show();
				}else if(password.getText().toString().equals("") || 
						password.getText().toString() == null){
					Toast.makeText(context, "密码不能为空", Toast.LENGTH_SHORT).show();
				}else{
					// The inputs are saved to SPUtils and AppStore.ShouHuoEmail before the server
					// answers, so they stay stored even if the login is then refused.
					if(isEmail(username.getText().toString()) == true){
						showMesaage();
						
						SPUtils.put(Login.this, "username", username.getText().toString());
						SPUtils.put(Login.this, "password", password.getText().toString());
						String name = username.getText().toString();
						String pass = password.getText().toString();
						AppStore.ShouHuoEmail = name;
						Login(Login_url, CommomTools.loginParams(name, pass));
					}else{
						Toast.makeText(context, "用户名格式错误", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		regist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent = new Intent(context,Regist_First.class);
				startActivity(intent);
			}
		});
		// Opens the same MyActivity_AnQuan_ZhaoHui screen that MyACtivity_AnQuan reaches through
		// its anquan_zhaohui row.
		wangji.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent = new Intent(context,com.example.xingfenqi.activity.MyActivity_AnQuan_ZhaoHui.class);
				startActivity(intent);
			}
		});
		login_back_btn = (Button) findViewById(R.id.login_back_btn);
		login_back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Hides the soft keyboard attached to the username field before closing.
				stopInput();
				finish();
			}
		});
	}

	/*
	 * 邮箱格式校验
	 */
	public static boolean isEmail(String strEmail) {  
         
		String strPattern = "[a-zA-Z0-9]([a-zA-Z0-9._-]{0,16}[a-zA-Z0-9])?@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";  
		  
        return Pattern.matches(strPattern, strEmail);  
    }  
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}
	
	
	/*
	 * 登陆login
	 */
	private void Login(String url, RequestParams params){
		// Kept in a field so onSuccess can read this client's cookie store after the response.
		httpUtils = new HttpUtils();
		httpUtils.configCookieStore(AppStore.cookiestore);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Dismissing first in both callbacks means a network failure never leaves the
				// non-cancelable dialog up.
				dismissMesage();
				Toast.makeText(context, "登录异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				dismissMesage();
				HttpClient httpClient = httpUtils.getHttpClient();  
				// Reads the cookies the server set through the DefaultHttpClient cast.
				// AppStore.cookiestore is replaced only when at least one cookie exists, so an
				// empty store never overwrites an earlier one.
				CookieStore cookiestore = ((DefaultHttpClient)httpClient).getCookieStore();  
				if (cookiestore.getCookies().size() > 0) {  
					AppStore.cookiestore = cookiestore;  
				}
				try {
					JSONObject jsonObject = new JSONObject(responseinfo.result);
					// getString throws JSONException on any missing key, which skips the remaining
					// assignments and navigation. The catch only prints the trace, so AppStore may
					// be partly updated and this screen stays open.
					if(jsonObject.getString("result").equals("ok")){//判断是否登录成功
						AppStore.telphoneverify = jsonObject.getString("telphoneverify");
						AppStore.emailverify = jsonObject.getString("emailverify");
						AppStore.usertel = jsonObject.getString("phone");
						AppStore.ShouHuoName = jsonObject.getString("truename");
						AppStore.ShouHuoPhone = jsonObject.getString("phone");
						// Replaces the value taken from the input field before the request with
						// AppStore.username.
						AppStore.ShouHuoEmail = AppStore.username;
						AppStore.ShouHuoAddress = jsonObject.getString("address");
						AppStore.messageCount = jsonObject.getString("messageCount");
						AppStore.Login_State = "1";
						SPUtils.put(context, "state", "yes");
						AppStore.userid = jsonObject.getString("userId");
						
						//执行自动的修改用户信息
						Random suiji = new Random();
						// The same random int, which may be negative (for example "?dd=-123"), is
						// appended to both follow-up URLs, so each login produces different
						// request URLs.
						int randomValue = suiji.nextInt();
						
						String url = MyContacts.UpData_Url + "?dd=" + randomValue;
						initUpdata(url);
						
						//执行自动的用户安全
						String url1 = MyContacts.AnQuan_Url + "dd=" + randomValue;
						selectAnquan(url1);
						
						// Starts HomeActivity as soon as both GETs are sent. Their results reach
						// AppStore only when their callbacks run.
						intent = new Intent(context,HomeActivity.class);
						startActivity(intent);
						AppStore.Login_State = "1";
						stopInput();
						finish();
					}else{
						// For any result other than "ok", the server's result string itself is
						// shown as the toast.
						Toast.makeText(context, jsonObject.getString("result"),  Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
	}
	
	private void stopInput(){
		InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(username.getWindowToken(),0);
	}
	
	/**
	 * The dialog is created once and reused. It is set non-cancelable on every show, so Back
	 * cannot dismiss it while a request is pending.
	 */
	void showMesaage(){
		if(dialog == null)
			dialog = new LoadingDialog(context);
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * The null check covers a dismiss that arrives before any show.
	 */
	void dismissMesage(){
		if(dialog != null)
			dialog.dismiss(); 
	}
	
	/*
	 * 自动的修改用户收获信息
	 */
	private void initUpdata(String url){
		// Keeps the soft keyboard hidden for this window while the follow-up request runs.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCookieStore(AppStore.cookiestore);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(context, "网络异常，数据请求失败", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(responseinfo.result);
					// Only "ok" updates the name and address, read from the keys "Truename" and
					// "Address", which are spelled differently from the login reply. "nosession"
					// shows a re-login toast, and any other result is ignored.
					if(jsonObject.getString("result").equals("ok")){
						AppStore.ShouHuoName = jsonObject.getString("Truename");
						AppStore.ShouHuoAddress = jsonObject.getString("Address");
					}else if(jsonObject.getString("result").equals("nosession")){
						Toast.makeText(context, "获取数据失败，请重新登录", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/*
	 * 用户自动获取安全信息
	 */
	private void selectAnquan(String url){
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCookieStore(AppStore.cookiestore);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(context, "网络异常，数据请求失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(responseinfo.result);
					// Only "ok" overwrites ShouHuoPhone with phoneNo. Any other result leaves it
					// as the login reply set it, with no message.
					if(jsonObject.getString("result").equals("ok")){
						AppStore.ShouHuoPhone = jsonObject.getString("phoneNo");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
