/*
 * Shows the account's verified phone number and links to the MyActivity_AnQuan_UpPwd and
 * MyActivity_AnQuan_ZhaoHui screens. On create it sends a GET to AnQuan_Url with a random dd
 * value, using AppStore.cookiestore, behind a non-cancelable LoadingDialog. The reply either fills
 * the phoneNo text or shows a toast chosen by its result and Code fields. The back button finishes
 * the activity.
 */
package com.example.xingfenqi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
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

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyACtivity_AnQuan extends Activity {
	
	private RelativeLayout shouji;
	private RelativeLayout upPwd;
	private RelativeLayout anquan_zhaohui;
	private TextView phoneNo;
	private Context context = this;
	private Intent intent;
	private String AnQuan_Url = MyContacts.AnQuan_Url;
	LoadingDialog dialog;
	private Button anquan_back_btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_anquan);
		
		phoneNo = (TextView) findViewById(R.id.phoneNo);
		shouji = (RelativeLayout) findViewById(R.id.shouji);
		// Passing null leaves this row with no click handler, so tapping it starts nothing.
		shouji.setOnClickListener(null);//防止点击
		upPwd = (RelativeLayout) findViewById(R.id.upPwd);
		anquan_zhaohui = (RelativeLayout) findViewById(R.id.anquan_zhaohui);
		
		
		
		//自动获取验证过的手机
		Random suiji = new Random();
		int randomValue = suiji.nextInt();
		// The value is appended with no separator, so the query shape depends on how AnQuan_Url
		// ends. The int may be negative, for example "dd=-42".
		String url = AnQuan_Url + "dd=" + randomValue;
		selectAnquan(url);
		
		
		//选择修改修改安全的中间部分
		initAnquan();
		
		anquan_back_btn = (Button) findViewById(R.id.anquan_back_btn);
		anquan_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.my_activity__an_quan, menu);
		return true;
	}
	
	/*
	 * 选择修改修改安全的中间部分
	 */
	private void initAnquan(){
		upPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				intent = new Intent(context,com.example.xingfenqi.activity.MyActivity_AnQuan_UpPwd.class);
				startActivity(intent);
			}
		});
		
		anquan_zhaohui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				intent = new Intent(context,com.example.xingfenqi.activity.MyActivity_AnQuan_ZhaoHui.class);
				startActivity(intent);
			}
		});
	}
	
	private void selectAnquan(String url){
		// The dialog goes up before the send. The failure callback, the end of onSuccess and the
		// JSON catch all dismiss it, so every path closes it.
		showMesaage();
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCookieStore(AppStore.cookiestore);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dismissMesage();
				Toast.makeText(context, "网络异常，数据请求失败", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(responseinfo.result);
					// If "result" is missing, this getString throws before the optString check is
					// reached, and the catch dismisses the dialog. Under "fail", only Code "1" or
					// "2" shows a toast. Any other code, or any other result, shows nothing.
					if(jsonObject.getString("result").equals("ok")){
						phoneNo.setText("您已验证的手机："+jsonObject.getString("phoneNo"));
					}else if(jsonObject.optString("result").equals("fail")){
						// A "fail" reply without a Code key throws here and ends in the catch.
						if(jsonObject.getString("Code").equals("1")){
							Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
						}else if(jsonObject.getString("Code").equals("2")){
							Toast.makeText(context, "用户未登陆或登陆过期", Toast.LENGTH_SHORT).show();
						}
					}else if(jsonObject.getString("result").equals("nosession")){
						Toast.makeText(context, "获取数据失败，请重新登录", Toast.LENGTH_SHORT).show();
						
					}
					// Runs after every branch, so the dialog closes even when no toast is shown.
					dismissMesage();
				} catch (JSONException e) {
					e.printStackTrace();
					dismissMesage();
				}
			}
		});
	}
	
	/*
	 * 公共部分
	 */
	void showMesaage(){
		// The dialog is created lazily on the first request and reused for later shows in this
		// activity.
		if(dialog == null)
			dialog = new LoadingDialog(context);
		dialog.setCancelable(false);
		dialog.show();
	}
	
	void dismissMesage(){
		if(dialog != null)
			dialog.dismiss(); 
	}
}
