/*
 * Shows the signed-in user's order list and lets them confirm receipt of approved orders. onCreate
 * fetches the orders with initDingdan, which binds the returned "orderList" array to
 * DingDanAdapter and opens product details on row tap. A "nosession" reply triggers PanduanLogin,
 * which can re-login once per activity instance with saved credentials and then reloads the list.
 * The confirm button on a row calls DingDan, which on success reloads the list through
 * initDingdan. All three requests send the shared AppStore.cookiestore and share one loading
 * dialog through showMesaage and dismissMesage.
 */
package com.example.xingfenqi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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

public class MyActivity_Dingdan extends Activity {
	private ListView DingDanJiLu;
	private Button dingdan_back_btn;
	private String DingDan_Url=MyContacts.DingDan_Url;
	/**
	 * Shared by every getView call; it is reassigned on each call, so it only holds the row being
	 * bound at that moment.
	 */
	ViewHolder holder = null;
	LoadingDialog dialog;
	private Context context = this;
	Message msg;
	HttpUtils httpUtils;
	/**
	 * Counts login retries; once it is above zero, PanduanLogin does nothing, so a second
	 * "nosession" in this activity cannot start another login.
	 */
	int isfirst = 0;
	/**
	 * The row object last bound by getView. It is overwritten on each call.
	 */
	JSONObject object;
	/**
	 * Kept in a field so the item-click listener looks up the same array that the adapter was
	 * built from.
	 */
	JSONArray array_dingdan;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_dingdan);		
		// A random int is appended as the "dd" query value, so each order request URL differs.
		Random suiji = new Random();
		int a = suiji.nextInt();;
		String url = DingDan_Url+"?dd="+a;		
		DingDanJiLu=(ListView) findViewById(R.id.dingdan_list);
		DingDanJiLu.setDivider(null);
		
		//请求订单数据
		initDingdan(url);
		dingdan_back_btn=(Button) findViewById(R.id.dingdan_back_btn);
		dingdan_back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// When AppStore.customContentString is set, going back opens HomeActivity before
				// this screen finishes; otherwise it only finishes.
				if(AppStore.customContentString!=null){
					Intent intent = new Intent(MyActivity_Dingdan.this,HomeActivity.class);
					startActivity(intent);
				}
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_activity__dingdan, menu);
		return true;
	}

	/*
	 * 初始化订单
	 */
	private void initDingdan(String url) {
		
		// The dialog stays up until one of the callbacks below dismisses it.
		showMesaage();
		HttpUtils httpUtils = new HttpUtils();
		// Sends the session cookies saved at login; without them the server answers "nosession".
		httpUtils.configCookieStore(AppStore.cookiestore);
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissMesage();
						Toast.makeText(context, "网络异常，数据请求失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							// Only "ok" and "nosession" are handled; any other result just closes
							// the dialog. A reply with no "result" key throws JSONException, which
							// also closes it.
							if (jsonObject.getString("result").equals("ok")) {
								array_dingdan = jsonObject
										.getJSONArray("orderList");
								DingDanAdapter adapter = new DingDanAdapter(
										array_dingdan);
								// A new adapter is built on every reload, so a refresh after
								// confirming receipt replaces the whole list.
								DingDanJiLu.setAdapter(adapter);
								
								//订单列表的单击事件，显示产品详情
								DingDanJiLu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										try {
											// The position is the index into array_dingdan,
											// because the adapter has one row per array element.
											String goodId = ((JSONObject) array_dingdan.get(position))
													.getString("goodId");
												Intent intent = new Intent(
														MyActivity_Dingdan.this,
														GoodXiangqingActivity.class);
												Bundle bundle = new Bundle();
												bundle.putString("goodId",
														goodId);
												intent.putExtras(bundle);
												startActivityForResult(intent, 0);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
							} else if (jsonObject.getString("result")
									.equals("nosession")) {
								// Tries to re-login at most once; the user still sees the failure
								// toast.
								PanduanLogin();
								Toast.makeText(context, "获取数据失败，请重新登录",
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
	private boolean PanduanLogin() {
		if (isfirst > 0) {
			return true;
		} else {
			isfirst++;
			// Credentials and the "state" flag come from SPUtils; a missing state defaults to
			// "no", which sends the user to the Login screen.
			String Username = (String) SPUtils.get(context, "username", "");
			String Pwd = (String) SPUtils.get(context, "password", "");
			String userid = AppStore.userid;
			String state = (String) SPUtils.get(context, "state", "no");
			Random suiji1 = new Random();
			final int a = suiji1.nextInt();;
			// "yes" means credentials were saved, so the app can log in silently instead of asking
			// the user.
			if (state.equalsIgnoreCase("yes")) {
				String url = MyContacts.Login_Url + "dd=" + a;
				Login(url, CommomTools.loginParams(Username, Pwd));
				return true;
			} else {
				Intent intent = new Intent(context, Login.class);
				startActivity(intent);
				return false;
			}
		}
	}

	private void Login(String url, RequestParams params) {
		showMesaage();
		httpUtils = new HttpUtils();
		httpUtils.configCookieStore(AppStore.cookiestore);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissMesage();
						Toast.makeText(context, "登录异常", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Reads the cookies the login response set on this HttpUtils client. It
						// only replaces AppStore.cookiestore when there is at least one cookie, so
						// an empty reply keeps the old session.
						HttpClient c = httpUtils.getHttpClient();
						CookieStore tempconc = ((DefaultHttpClient) c)
								.getCookieStore();
						if (tempconc.getCookies().size() > 0) {
							AppStore.cookiestore = tempconc;
						}
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							// On success the user profile and delivery defaults are copied into
							// AppStore for other screens, then the orders are fetched again with
							// the new session.
							if (jsonObject.getString("result").equals("ok")) {								
								AppStore.telphoneverify = jsonObject
										.getString("telphoneverify");
								AppStore.emailverify = jsonObject
										.getString("emailverify");
								AppStore.userid = jsonObject
										.getString("userId");
								AppStore.telphoneverify = jsonObject
										.getString("telphoneverify");
								AppStore.emailverify = jsonObject
										.getString("emailverify");
								AppStore.usertel = jsonObject.getString("phone");
								AppStore.ShouHuoName = jsonObject.getString("truename");
								AppStore.ShouHuoPhone = jsonObject.getString("phone");
								AppStore.ShouHuoEmail = AppStore.username;
								AppStore.ShouHuoAddress = jsonObject.getString("address");
							    AppStore.messageCount=jsonObject.getString("messageCount");
							    AppStore.Login_State="1";
								// 获取购买的产品
								String url = DingDan_Url + "?dd=55";			
								initDingdan(url);
								
							} else {
								// The server's result text is shown as is, then the user is sent
								// to Login and this screen closes.
								Toast.makeText(context,
										jsonObject.getString("result"),
										Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(context, Login.class);
								startActivity(intent);
								finish();
							}
							dismissMesage();
						} catch (JSONException e) {
							e.printStackTrace();
							dismissMesage();
						}
					}

				});
	}
	/*
	 * 订单确认收货
	 */
	private void DingDan(String url){
		showMesaage();
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCookieStore(AppStore.cookiestore);
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
			new RequestCallBack<String>() {
	
				@Override
				public void onFailure(HttpException error, String msg) {
					dismissMesage();
					Toast.makeText(context, "网络异常，数据请求失败", Toast.LENGTH_SHORT).show();
				}
	
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject jsonObject = new JSONObject(
								responseInfo.result);
						if (jsonObject.getString("result").equals("ok")) {
								Random suiji = new Random();
								int a = suiji.nextInt();;
								String url = DingDan_Url+"?dd="+a;
								initDingdan(url);	
								Toast.makeText(context, "您已成功收货", Toast.LENGTH_SHORT)
										.show();
								// Returning early skips dismissMesage, so the dialog shown here
								// stays open until initDingdan's callback closes it.
								return;// 加载框留到订单列表重新加载完才关闭
						} else if (jsonObject.getString("result").equals("nosession")) {
							Toast.makeText(context, "获取数据失败，请重新登录",Toast.LENGTH_SHORT).show();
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
	 * Builds one row per element of the order array. getItem and getItemId return placeholders, so
	 * row data is always read straight from dataList by position.
	 */
	public class DingDanAdapter extends BaseAdapter {
		JSONArray dataList = new JSONArray();

		public DingDanAdapter(JSONArray dataList) {
			this.dataList = dataList;
		}

		@Override
		public int getCount() {
			return this.dataList.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled rows reuse the ViewHolder stored in the view tag, which avoids repeated
			// findViewById calls.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.activity_my_dingdan_style, null);
				holder = new ViewHolder();
				holder.Gname = (TextView) convertView.findViewById(R.id.Gname);
				holder.Gtmiaoshu = (TextView) convertView
						.findViewById(R.id.Gtmiaoshu);
				holder.orderNo = (TextView) convertView
						.findViewById(R.id.orderNo);
				holder.Shoufu = (TextView) convertView
						.findViewById(R.id.Shoufu);
				holder.Yuefu = (TextView) convertView.findViewById(R.id.Yuefu);
				holder.Yueshu = (TextView) convertView
						.findViewById(R.id.Yueshu);
				holder.addTime = (TextView) convertView
						.findViewById(R.id.addTime);
				holder.State = (TextView) convertView.findViewById(R.id.State);
				holder.dingdan_caozuo = (TextView) convertView
						.findViewById(R.id.dingdan_caozuo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				object = (JSONObject) dataList.get(position);
				holder.Gname.setText(object.getString("Gname"));
				holder.Gtmiaoshu.setText(object.getString("Gtmiaoshu"));
				holder.orderNo.setText(object.getString("orderNo"));
				holder.Shoufu.setText(object.getString("Shoufu"));
				holder.Yuefu.setText(object.getString("yuefu"));
				holder.Yueshu.setText(object.getString("Yueshu"));
				holder.addTime.setText(object.getString("addTime"));
				// Overwritten for each row bound, so AppStore.goodId ends up with the goodId of
				// the most recently rendered row.
				AppStore.goodId=object.getString("goodId");
				// State "0" pending review, "2" rejected and "3" completed show no action. State
				// "1" approved is the only state that shows the green "确认收货" button with 3px
				// padding.
				if (object.getString("State").equals("0")) {
					holder.State.setText("审核中");
					holder.dingdan_caozuo.setText("");
					holder.dingdan_caozuo.setPadding(0, 0, 0, 0);
					holder.dingdan_caozuo.setBackgroundResource(0);
				}
				if (object.getString("State").equals("2")) {
					holder.State.setText("不合格");
					holder.dingdan_caozuo.setText("");
					holder.dingdan_caozuo.setPadding(0, 0, 0, 0);
					holder.dingdan_caozuo.setBackgroundResource(0);
				}				
				if (object.getString("State").equals("1")) {
					holder.State.setText("审核通过");
					holder.dingdan_caozuo.setText("确认收货");
					holder.dingdan_caozuo.setBackgroundColor(Color.rgb(31, 159, 14));
					holder.dingdan_caozuo.setPadding(3, 3, 3, 3);
				}				
				if (object.getString("State").equals("3")) {
					holder.State.setText("已完成");
					holder.dingdan_caozuo.setText("");
					holder.dingdan_caozuo.setPadding(0, 0, 0, 0);
					holder.dingdan_caozuo.setBackgroundResource(0);
				}
				
				// Stores the row index as text on the button, because recycled views can be bound
				// to a different position; the click handler parses it back.
				holder.dingdan_caozuo.setTag(position+"");
				//确认收货事件
				holder.dingdan_caozuo.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							String index=(String) v.getTag();
							int i=Integer.parseInt(index);
							JSONObject object = (JSONObject) dataList.get(i);
							// Checks the state again at click time, so the empty action view on
							// other states sends nothing.
							if (object.getString("State").equals("1")) {
								String url=MyContacts.DingDanQueRen_Url+object.getString("id");
								DingDan(url);		
								showMesaage();
							} 
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}

	class ViewHolder {
		TextView Gname, Gtmiaoshu, orderNo, Shoufu, Yuefu, Yueshu, addTime,
				State, dingdan_caozuo;
	}

	/**
	 * Creates the dialog lazily and reuses it. Making it non-cancelable keeps the user from
	 * dismissing it while a request is pending.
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
