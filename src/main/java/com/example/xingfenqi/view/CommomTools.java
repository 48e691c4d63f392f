/*
 * Static helpers for a shared loading dialog and a background auto-login. showMesaage creates one
 * LoadingDialog on demand and shows it as non-cancelable; dismissMesage closes it and drops the
 * reference. onlyforcelogin reads the saved credentials and posts them when no user id is set but
 * the saved state is "yes". On success, the client's cookie store is copied into
 * AppStore.cookiestore, and if a notification title was recorded, the matching activity is
 * started. The context and title are kept in static fields between the call and the asynchronous
 * callback.
 */
package com.example.xingfenqi.view;

import android.content.Context;
import android.content.Intent;

import com.example.xingfenqi.activity.MyActivity_Dingdan;
import com.example.xingfenqi.activity.MyActivity_SMessage;
import com.example.xingfenqi.app.AppStore;
import com.example.xingfenqi.utils.SPUtils;
import com.example.xingfenqi.web.MyContacts;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Random;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 
 *@Description:常用工具类
 */
public class CommomTools {
	private static HttpUtils httpUtils;
	private static Context context1;
	private static String title;
	
	private static LoadingDialog dialog; 
	/**
	 * If a dialog already exists it is reused, so the context passed here is ignored until
	 * dismissMesage clears the field.
	 */
	public static void showMesaage(Context context){
		if(dialog==null){
			dialog=new LoadingDialog(context);
		}
		dialog.setCancelable(false);
		dialog.show();
	}
	public static void dismissMesage(){
		if(dialog!=null){
			dialog.dismiss();
			dialog=null;//下次显示时按当前页面新建，不再绑定已关闭的页面
		}
	}
	
	// 登录的用户名和密码放在 POST 表单里发送，不放进地址
	public static RequestParams loginParams(String username, String password) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", username);
		params.addBodyParameter("password", password);
		return params;
	}

	/**
	 * A request is sent only when AppStore.userid is still "-1" and the stored state is "yes"
	 * (both compared ignoring case); a missing username or password reads as "".
	 */
	public static void onlyforcelogin(Context context) {
		String Username=(String) SPUtils.get(context,"username","");
		String Pwd=(String) SPUtils.get(context,"password","");
		String userid=AppStore.userid;
		String state=(String) SPUtils.get(context,"state","no");
		//随机数防止请求被缓存
		Random suiji = new Random();
		int randomNumber = suiji.nextInt();
		if(userid.equalsIgnoreCase("-1")&&state.equalsIgnoreCase("yes")){
			// Login_Url ends in "?", so this builds a URL like ...app_login.action?dd=-42; nextInt
			// can return a negative number.
			String urlString = MyContacts.Login_Url+"dd="+randomNumber;
			Login(urlString, loginParams(Username, Pwd));
		}
		// These statics are written on every call, even when no login is sent; the login callback
		// reads them instead of the method's arguments.
		context1=context;
		title=AppStore.title;//通知栏标题
	}
	
	
	private static void Login(String urlString, RequestParams params) {
		httpUtils = new HttpUtils();
		// On the first login AppStore.cookiestore is still null; later calls pass the store saved
		// by the previous success, so its cookies go with the request.
		httpUtils.configCookieStore(AppStore.cookiestore);
		 httpUtils.send(HttpRequest.HttpMethod.POST, urlString, params, new RequestCallBack<String>() {
             @Override
             public void onSuccess(ResponseInfo<String> responseInfo) {
            	 // The cast requires xUtils' client to be a DefaultHttpClient; its cookie store is
            	 // kept so later requests can share the session.
            	 HttpClient c = httpUtils.getHttpClient();		
          		AppStore.cookiestore=((DefaultHttpClient)c).getCookieStore(); //获取Cookie
          		if(title!=null){//有通知时按标题跳转
          			updateContentTitle(context1,title);
          		}
             }

             // On failure, nothing changes: userid, the cookie store and the navigation all stay
             // as they were.
             @Override
             public void onFailure(HttpException error, String msg) {
             }
         });
	}
	/**
	 * Any title other than 系统消息 opens MyActivity_SMessage, while exactly 系统消息 (ignoring case)
	 * opens MyActivity_Dingdan. The activity is started from the application context, which is not
	 * an Activity, so FLAG_ACTIVITY_NEW_TASK is required.
	 */
	private static void updateContentTitle(Context context,String tString) {
		if(!tString.equalsIgnoreCase("系统消息")){
			Intent intent = new Intent();
			intent.setClass(context.getApplicationContext(), MyActivity_SMessage.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.getApplicationContext().startActivity(intent);
		}
		else{
			Intent intent = new Intent();
			intent.setClass(context.getApplicationContext(), MyActivity_Dingdan.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.getApplicationContext().startActivity(intent);
		}
		
		
	}
}
