/*
 * Shows the signed-in user's system messages in a list loaded from the server, with a delete
 * action and a detail screen for each row. onCreate starts initSmessage. An "ok" reply passes its
 * "List" array to SmessageAdapter. A "nosession" reply calls PanduanLogin, which either logs in
 * again with stored credentials through Login (whose success reloads the list) or opens the Login
 * screen. Delete calls the delete URL and then reloads the list. Every request sends
 * AppStore.cookiestore, and one LoadingDialog is shown while the list and login requests are
 * pending.
 */
package com.example.xingfenqi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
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

import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyActivity_SMessage extends Activity {
	/**
	 * The activity itself, kept in a field so the anonymous callbacks and the adapter can use it
	 * for toasts, intents and inflation.
	 */
	private Context context=this;
	private ListView SysMsgJiLu;
	private String SysMessage_Url=MyContacts.SysMessage_Url;
	/**
	 * Shared by all rows and overwritten with the current row's JSON each time getView runs.
	 */
	JSONObject object ;
	ViewHolder holder=null;
	private Button Smessage_back_btn;
	LoadingDialog dialog;
	/**
	 * Counts login attempts so that PanduanLogin acts only on its first call.
	 */
	int isfirst=0;
	/**
	 * Kept as a field so Login's onSuccess can read the cookie store of the same client that sent
	 * the request.
	 */
	HttpUtils httpUtils ;   //用户登录
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_smessage);
		Random suiji=new Random();
		// A fresh random dd value gives each list request a different URL.
		int randomValue=suiji.nextInt();
		String url = SysMessage_Url+"?dd="+randomValue;
		initSmessage(url);
		Smessage_back_btn = (Button)findViewById(R.id.Smessage_back_btn);
		Smessage_back_btn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// When AppStore.customContentString is set, HomeActivity is opened before this
				// screen finishes; otherwise the screen just finishes.
				if(AppStore.customContentString!=null){
					Intent intent = new Intent(MyActivity_SMessage.this,HomeActivity.class);
					startActivity(intent);
				}
				finish();			
			}
		});
	}
	/*判断是否登陆*/		
		private boolean PanduanLogin(){
			// Only the first call does anything. If the stored state is "yes", it posts the stored
			// username and password through Login and returns true; otherwise it opens the Login
			// screen and returns false. Every later call returns true at once without a new login.
			Boolean isLogin=false;
			if(isfirst>0){
				isLogin=true;
				return isLogin;
			}else{
				isfirst++;
			}
			//用户名和密码
			String Username=(String)SPUtils.get(context, "username", "");
			String Pwd=(String)SPUtils.get(context, "password", "");
			//userid
			String userid=AppStore.userid;
			// A missing key defaults to "no", so an absent flag is treated as logged out.
			String state=(String)SPUtils.get(context, "state", "no");
			Random suiji1=new Random();
			int randomValue=suiji1.nextInt();	
			if(state.equalsIgnoreCase("yes")){
				String url = MyContacts.Login_Url+"dd="+randomValue;
				Login(url, CommomTools.loginParams(Username, Pwd));
				isLogin=true;
			}else{
				Intent intent=new Intent(context,Login.class);
				startActivity(intent);
				isLogin=false;
			}
			return isLogin;
		}
		/**
		 * Posts the login form. Any other result string is shown as a toast, and the Login screen
		 * then replaces this one.
		 */
		private void Login(String url, RequestParams params){
			showMesaage();
			httpUtils=new HttpUtils(); 
			httpUtils.configCookieStore(AppStore.cookiestore);
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {	
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dismissMesage();
				Toast.makeText(context, "登录异常", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> data) {
				HttpClient c=httpUtils.getHttpClient();
				CookieStore tempconc =((DefaultHttpClient)c).getCookieStore();
				// The shared store is replaced only when this response left at least one cookie,
				// so existing session cookies are not dropped.
				if(tempconc.getCookies().size()>0){
					AppStore.cookiestore = tempconc;
				}
				try {
				JSONObject jsonObject = new JSONObject(data.result);
				if(jsonObject.getString("result").equals("ok")){
					//保存登录的属性
					AppStore.telphoneverify = jsonObject.getString("telphoneverify");
					AppStore.emailverify = jsonObject.getString("emailverify");		
					AppStore.userid = jsonObject.getString("userId");
					AppStore.telphoneverify = jsonObject.getString("telphoneverify");
					AppStore.emailverify = jsonObject.getString("emailverify");			
					AppStore.usertel = jsonObject.getString("phone");
					AppStore.ShouHuoName=jsonObject.getString("truename");	//收货方_姓名
					AppStore.ShouHuoPhone = jsonObject.getString("phone");		//收货方_电话
					// The email is taken from AppStore.username, not from the response.
					AppStore.ShouHuoEmail = AppStore.username;//收货方_邮箱
					AppStore.ShouHuoAddress = jsonObject.getString("address");//收货方_地址
					AppStore.messageCount = jsonObject.getString("messageCount");//消息数量
					AppStore.Login_State="1";
					Random suiji=new Random();
					int randomValue=suiji.nextInt();
					String url = SysMessage_Url+"?dd="+randomValue;
					// After a successful re-login the list is requested again with the new
					// session.
					initSmessage(url);
				}else{
					Toast.makeText(context, jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(context,Login.class);
					startActivity(intent);
					finish();	
				}
				dismissMesage();		
				} catch (JSONException e) {
					// A missing key in the reply also ends up here, so the dialog is still
					// dismissed.
					e.printStackTrace();		
					dismissMesage();	
				}
			}	
		  });
		}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_activity__smessage, menu);
		return true;
	}
	
	
	/**
	 * Any result other than "ok" or "nosession" only closes the dialog and leaves the list
	 * unchanged.
	 */
	private void initSmessage(String url){
		SysMsgJiLu = (ListView)findViewById(R.id.SysMsgJiLu);
		showMesaage();
		HttpUtils httpUtils=new HttpUtils(); 
		httpUtils.configCookieStore(AppStore.cookiestore);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dismissMesage();
				Toast.makeText(context, "网络异常，数据请求失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> data) {
				try {
				JSONObject jsonObject = new JSONObject(data.result);
				if(jsonObject.getString("result").equals("ok")){
					JSONArray array = jsonObject.getJSONArray("List");
					// A new adapter replaces the old one, so a reload shows exactly the server's
					// current array.
					SmessageAdapter adapter = new SmessageAdapter(array);
					SysMsgJiLu.setAdapter(adapter);
				}else if(jsonObject.getString("result").equals("nosession")){
					PanduanLogin();
				}
				dismissMesage();
				} catch (JSONException e) {
					e.printStackTrace();
					dismissMesage();
				}
				
			}	
		  });
	}
	
	/**
	 * Reads rows straight from the JSONArray. getItem returns null and getItemId returns 0, so
	 * getCount and getView are what supply the data.
	 */
	public class SmessageAdapter extends BaseAdapter{
		JSONArray dataList = new JSONArray();
		public SmessageAdapter(JSONArray dataList){
			super();
			this.dataList=dataList;
		}
		@Override
		public int getCount() {
			return dataList.length();
		}
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when no recycled view is offered; the holder kept in its
			// tag saves repeated lookups.
			if(convertView==null){
				convertView = LayoutInflater.from(context).inflate(R.layout.activity_my_smessage_style, null);
				holder= new ViewHolder();
				holder.title=(TextView)convertView.findViewById(R.id.Title);
				holder.time=(TextView)convertView.findViewById(R.id.Time);
				holder.Smessage_Xq = (LinearLayout)convertView.findViewById(R.id.Smessage_Xq);
				holder.smessage_caozuo = (TextView)convertView.findViewById(R.id.smessage_caozuo);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			try {
				// The row position is stored as a string tag on both clickable views, and the
				// listeners parse it back, for example "3" back to 3, to find the row's JSON.
				holder.smessage_caozuo.setTag(position+"");
				holder.Smessage_Xq.setTag(position+"");
				object= (JSONObject)dataList.get(position);
				holder.title.setText(object.getString("title"));
				holder.time.setText(object.getString("time"));	
				
				// Listeners are set again on every bind, so a recycled view always acts on its
				// current row.
				holder.smessage_caozuo.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						String index = (String)v.getTag();
						int i = Integer.parseInt(index);
						try {
						JSONObject object = dataList.getJSONObject(i);
						// The row's id is appended directly to the delete URL.
						String url = MyContacts.DeleteSysMessage_Url+object.getString("id");
						Delete(url);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				
				holder.Smessage_Xq.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						try {
						Intent intent = new Intent(context,MyActivity_SMessage_XQ.class);
						String index = (String)v.getTag();
						int i = Integer.parseInt(index);
						String id = dataList.getJSONObject(i).getString("id");
						Bundle bundle = new Bundle();
						bundle.putString("id", id);
						intent.putExtras(bundle);
						// Opens the detail screen with the row's id in the "id" extra.
						startActivityForResult(intent, 0);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} catch (JSONException e) {
				// If a row's JSON is missing a key, the view is still returned, with only the
				// fields set before the failure.
				e.printStackTrace();
			}						
			return convertView;
		}
	}
	class ViewHolder{
		TextView title;
		TextView smessage_caozuo;
		TextView time;
		LinearLayout Smessage_Xq;
	}
	
	/**
	 * Shows no loading dialog. A "fail" reply only shows a toast, and any other result is ignored.
	 */
	private void Delete(String url){
		HttpUtils httpUtils=new HttpUtils(); 
		httpUtils.configCookieStore(AppStore.cookiestore);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(context, "网络异常，数据请求失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> data) {
				try {
					JSONObject jsonObject = new JSONObject(data.result);
					if(jsonObject.getString("result").equals("ok")){				
						//重新加载
						Random suiji=new Random();
						int randomValue=suiji.nextInt();
						String url = SysMessage_Url+"?dd="+randomValue;
						initSmessage(url);
						Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
					}else if(jsonObject.getString("result").equals("fail")){
						Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}	
		  });	
	}
	/**
	 * Reuses one dialog instance and makes it non-cancelable, so Back cannot close it while a
	 * request runs.
	 */
	void showMesaage()
	{
		if(dialog==null){
			dialog = new LoadingDialog(context);
		}		
		dialog.setCancelable(false);
		dialog.show();
	}
	void dismissMesage()
	{
		// Does nothing if the dialog was never created.
		if(dialog!=null){					
			dialog.dismiss();
		}		
	}
	
}
