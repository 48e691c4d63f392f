/*
 * Runs the first registration step: the user enters an email, a phone number and an SMS code,
 * first asking the server to send a code to the phone and then submitting all three. Both buttons
 * check the input locally before any GET request is sent through HttpUtils, and the shared loading
 * dialog covers each request until its callback runs. A successful code request starts a 60-second
 * countdown driven by a Timer whose ticks reach the UI through the handler field. A successful
 * submission stores the entered values and the returned province list in AppStore and opens
 * Regist_Second.
 */
package com.example.xingfenqi.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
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

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册第一步
 * */
public class Regist_First extends Activity {
	AlertDialog alertDialog;
	/**
	 * Created on the first request by showMesaage and reused for every later request.
	 */
	LoadingDialog dialog;
	private Context context = this;
	private Button regist_guanyu_back_btn;
	private AutoCompleteTextView code;
	private AutoCompleteTextView username;
	private AutoCompleteTextView tel;
	/**
	 * Holds the most recently scheduled countdown or reset timer; the handler and onDestroy cancel
	 * whichever one is stored here.
	 */
	private Timer timer;
	private Button regist_tijiao;
	private Button regist_yanzheng;
	
	/**
	 * Base URL for requesting a code; the phone number is appended to it as typed.
	 */
	private String RegistYanZheng_Url = MyContacts.RegistYanZheng_Url;
	/**
	 * Base URL for the submission; the username, tel and code parameters are appended directly
	 * after it.
	 */
	private String RegistFirst_Url = MyContacts.RegistFirst_Url;
	Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_first);
		// initRegist looks up the form views and attaches both button listeners, so it has to run
		// after setContentView.
		initRegist();
		regist_guanyu_back_btn = (Button) findViewById(R.id.regist_guanyu_back_btn);
		regist_guanyu_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	// 页面销毁时停止验证码倒计时
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null until a code request has returned; cancelling stops pending ticks from posting to
		// the handler after the page is gone.
		if (timer != null) {
			timer.cancel();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.regist, menu);
		return true;
	}

	
	/**
	 *注册第一步
	 * 邮箱 手机 验证码
	 */

	private void initRegist() {
		username = (AutoCompleteTextView) findViewById(R.id.username);
		tel = (AutoCompleteTextView) findViewById(R.id.tel);
		code = (AutoCompleteTextView) findViewById(R.id.code);
		regist_tijiao = (Button) findViewById(R.id.regist_tijiao);
		regist_yanzheng = (Button) findViewById(R.id.regist_yanzheng);
		
		// Each visit starts with an empty form.
		username.setText("");
		tel.setText("");
		code.setText("");
		
		yanzheng();   //获取验证码
		tijiaoRegist();   //提交注册
	}
	
	/***
	 * 提交注册
	 */
	
	private void tijiaoRegist() {
		regist_tijiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// Checks run in a fixed order and only the first failure is shown; the email
				// format is tested last, so a valid phone and code with username "abc" reach the
				// final else and show the username format error.
				if(username.getText().toString().equals("")||username.getText().toString()==null){
					Toast.makeText(context, "邮箱不能为空", Toast.LENGTH_SHORT).show();
				}else if(tel.getText().toString().equals("")||tel.getText().toString()==null){
					Toast.makeText(context, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				}else if(tel.getText().length() < 11){
					Toast.makeText(context, "手机号码不正确", Toast.LENGTH_SHORT).show();
				}else if(!isMobileNO(tel.getText().toString())){
					Toast.makeText(context, "手机号码格式错误", Toast.LENGTH_SHORT).show();
				}else if(code.getText().toString().equals("")||code.getText().toString()==null){
					Toast.makeText(context, "验证码不能为空", Toast.LENGTH_SHORT).show();
				}else if(isEmail(username.getText().toString())){
				    String name = username.getText().toString();
					String phone = tel.getText().toString();
					String yanzheng  = code.getText().toString();
					// Saved for Regist_Second, which shows the username and sends the code and
					// phone with its own request.
					AppStore.username = username.getText().toString();
					AppStore.usercode = code.getText().toString();
					AppStore.usertel = tel.getText().toString();
					String url = RegistFirst_Url +"username="+name+"&tel="+phone+"&code="+Uri.encode(yanzheng);
					
					RegistFirst(url);
				}else{
					Toast.makeText(context, "用户名格式错误", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	
	//判断邮箱是否合法
	public static boolean isEmail(String email) {
		String emailPattern="[a-zA-Z0-9]([a-zA-Z0-9._-]{0,16}[a-zA-Z0-9])?@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
		boolean result=Pattern.matches(emailPattern, email);
		
		return result;
	}
	
	/*
	 * 判断手机格式是否正确
	 */
	public static boolean isMobileNO(String mobiles) {
		String telRegex = "[1][34578]\\d{9}";// "[1]"代表第1位为数字1，"[34578]"代表第二位可以为3、4、5、7、8中的一个，"\\d{9}"代表后面是可以是0～9的数字
		// Empty input returns false before matching; 13912345678 passes, 12912345678 fails on its
		// second digit, and any length other than 11 fails the regex.
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}
	
	/*
	 * 验证
	 */
	private void yanzheng() {
		regist_yanzheng.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Same phone checks as the submit button, so a code is only requested for a number
				// that would also pass at submission.
				if(tel.getText().toString().equals("")||tel.getText().toString()==null){
					Toast.makeText(context, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				}else if(tel.getText().length() < 11){
					Toast.makeText(context, "手机号码不正确", Toast.LENGTH_SHORT).show();
				}else if(!isMobileNO(tel.getText().toString())){
					Toast.makeText(context, "手机号码格式错误", Toast.LENGTH_SHORT).show();
				}else{
					String url = RegistYanZheng_Url+tel.getText().toString();
					RegistYanZheng(url);
				}
			}
		});
	}
	
	/*
	 * 验证码倒计时
	 */
	private void daojishi(){
		// Replaces the timer field so the handler cancels this countdown when it reaches zero.
		timer = new Timer();
		TimerTask task = new TimerTask(){
			// The counter lives in the task and is decremented after each send, so messages carry
			// 60, 59, ..., 1, 0 at one per second from the first immediate tick; the 0 arrives
			// about 60 seconds later.
			int i=60;
			public void run() {  
                Message message = new Message();  
                message.what = i--;  
                // The task runs on the timer's background thread, so it posts to the handler
                // instead of touching the button.
                handler.sendMessage(message); 
            }
		};
		timer.schedule(task, 0, 1000);
	}
	
	/*
	 * 验证码倒计时  设置显示页面
	 */
	Handler handler = new Handler(){  
        @Override  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);   
            
            // A positive count shows the remaining seconds and blocks clicks; 0 restores the
            // label, re-enables the button and cancels the stored timer so no more ticks arrive.
            if(msg.what>0){                    
                regist_yanzheng.setText("重新获取 ("+msg.what+")");  
                regist_yanzheng.setClickable(false); 
            }else{                      
            	regist_yanzheng.setText("点击获取验证码");
                timer.cancel();  
                regist_yanzheng.setClickable(true);
            }  
        }  
    }; 
    
	
    
    
	/***
	 * 提交注册  connect
	 */
    private void RegistFirst(String url){
    	// The dialog is shown before the request and dismissed in every callback branch, including
    	// a JSON parse failure.
    	showMesaage();
    	HttpUtils httpUtils = new HttpUtils();
    	httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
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
    				if(result.equals("ok")){
    					// The province list is kept in AppStore for the later steps.
    					AppStore.provinceArray = jsonObject.getJSONArray("provinceList");
    					intent = new Intent(context,Regist_Second.class);
    					startActivity(intent);
    					dismissMesage();
    					// Finishing removes this step, so pressing back in the second step does
    					// not return to this form.
    					finish();
    				}else{
    					dismissMesage();
    					// Any result other than ok is taken as a message and shown to the user.
    					Toast.makeText(context, jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
    				}
    			} catch (JSONException e) {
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
    	// Built once on demand; later calls reuse the same dialog.
    	if (dialog == null) {
    		dialog = new LoadingDialog(context);
    	}
    	// Not cancelable, so the user cannot dismiss it while a request is in flight.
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
    
    /***
     * 获取验证码      发送请求
     */
    private void RegistYanZheng(String url) {
    	showMesaage();
    	HttpUtils httpUtils = new HttpUtils();
    	httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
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
    				
    				if(result.equals("ok")){
    					dismissMesage();
    					// The countdown starts only after the server accepts the request, so a
    					// failed request leaves the button clickable.
    					daojishi();
    					Toast.makeText(context, "验证码已下发到您的手机", Toast.LENGTH_SHORT).show();
    				}else{
    					Toast.makeText(context, jsonObject.getString("result"),
    							Toast.LENGTH_SHORT).show();
    					// On refusal a timer posts 0 at once; the handler then resets the label,
    					// re-enables the button and cancels this timer after its first tick.
    					timer = new Timer();  
    					TimerTask task = new TimerTask(){                                          
    						public void run() {  
    							Message message = new Message();  
    							message.what = 0;  
    							handler.sendMessage(message);  
    						}  
    					};  
    					timer.schedule(task, 0, 1000);
    					dismissMesage();
    				}

    			} catch (JSONException e) {
    				e.printStackTrace();
    				dismissMesage();
    			}
    		}
    	});

    }
}
