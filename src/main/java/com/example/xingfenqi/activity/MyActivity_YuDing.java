/*
 * Loads the user's booking records from the server into a list where each row can be deleted or
 * its link opened in a web page activity. onCreate starts initYuding, which shows the loading
 * dialog and sends a GET with the shared cookie store. On an "ok" reply it binds the "orderList"
 * array to YuDingAdapter. A row's delete click passes the record id to Delete, whose reply calls
 * initYuding again, so the list is rebuilt from the server. Every request shares one
 * LoadingDialog, shown by showMesaage when it starts and closed by dismissMesage in its callbacks.
 */
package com.example.xingfenqi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyActivity_YuDing extends Activity {
	
	private Button yuding_back_btn;
	private ListView YuDingJiLu;
	/**
	 * The base URL is read once, when the activity is constructed; every list load appends a
	 * random query to it.
	 */
	private String YuDing_Url = MyContacts.YuDing_Url;
	private TextView Link;
	private TextView allPrice;
	private TextView firstPrice;
	private TextView Yueshu;
	private Context context = this;
	/**
	 * holder and object are activity fields that each getView call overwrites, so they only hold
	 * the row being bound at that moment.
	 */
	ViewHolder holder = null;
	LoadingDialog dialog;
	JSONObject object;
	int item;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_yuding);
		Random suiji = new Random();
		// nextInt covers the whole int range, so the query can be negative, e.g. "?dd=-42"; its
		// only effect is that each load's URL differs.
		int ii = suiji.nextInt();
		String url = YuDing_Url+"?dd="+ii;
		initYuding(url);
		yuding_back_btn = (Button)findViewById(R.id.yuding_back_btn);
		yuding_back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_activity__yu_ding, menu);
		return true;
	}


	private void initYuding(String url) {
		YuDingJiLu = (ListView)findViewById(R.id.YuDingJiLu);
		showMesaage();
		HttpUtils httpUtils = new HttpUtils();
		// Using AppStore.cookiestore sends the session cookies held by the rest of the app; a
		// reply without a valid session comes back as "nosession".
		httpUtils.configCookieStore(AppStore.cookiestore);
		httpUtils.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dismissMesage();
				Toast.makeText(context, "网络异常，数据请求失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(arg0.result);
					// Only "ok" replaces the adapter; "nosession" keeps the old list and toasts,
					// and any other value shows nothing. A missing "result" key throws
					// JSONException, and the catch only closes the dialog.
					if(jsonObject.getString("result").equals("ok")){
						JSONArray jsonArray = jsonObject.getJSONArray("orderList");
						YuDingAdapter adapter = new YuDingAdapter(jsonArray);
						YuDingJiLu.setAdapter(adapter);
					} else if(jsonObject.getString("result").equals("nosession")){
						Toast.makeText(context, "获取数据失败，请重新登录", Toast.LENGTH_SHORT).show();
					}
					// The dialog closes for every reply that parses, whatever its result value.
					dismissMesage();
				} catch (JSONException e) {
					e.printStackTrace();
					dismissMesage();
				}
			}
			
		});
	}
	 
	/**
	 * Sends the delete request for one record, toasts the outcome and, once the server has
	 * answered, reloads the list. The loading dialog shown by the click stays up until then.
	 */
	private void Delete(String URL){
		HttpUtils delete = new HttpUtils();
		delete.configCookieStore(AppStore.cookiestore);
		delete.send(HttpRequest.HttpMethod.GET, URL, new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// A failed delete closes the dialog and does not reload, so the list stays as it
				// was.
				dismissMesage();
				Toast.makeText(context, "网络异常，数据请求失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(arg0.result);
						if(jsonObject.getString("result").equals("ok")){
							Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
						} else if(jsonObject.getString("result").equals("nosession")){
							Toast.makeText(context, "获取数据失败，请重新登录", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
				}
					// The refresh is sent only now, so it lists the records as they are after the delete.
					Random suiji = new Random();
					int ii = suiji.nextInt();
					String url = YuDing_Url+"?dd="+ii;
					initYuding(url);
			}
			
		});
	}
	
	public class YuDingAdapter extends BaseAdapter{
		
		JSONArray dataList;
		
		/**
		 * The empty array is replaced at once, so the adapter reads the caller's array itself and
		 * getCount follows its length.
		 */
		public YuDingAdapter(JSONArray darray){
			dataList = new JSONArray();
			dataList = darray; 
		}
		@Override
		public int getCount() {
			return dataList.length();
		}

		@Override
		public Object getItem(int position) {
			// Rows are addressed only by position and by the tags set in getView, so getItem and
			// getItemId carry no data.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A view is inflated only when none is recycled; its holder is kept as the view's tag
			// and looked up again on reuse.
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.activity_my_yuding_style,null);
				holder = new ViewHolder();
			
				holder.Time = (TextView)convertView.findViewById(R.id.Time);
				holder.Link = (TextView)convertView.findViewById(R.id.Link);
				holder.allPrice = (TextView)convertView.findViewById(R.id.allPrice);
				holder.firstPrice = (TextView)convertView.findViewById(R.id.firstPrice);
				holder.Yueshu = (TextView)convertView.findViewById(R.id.Yueshu);
				holder.Beizhu = (TextView)convertView.findViewById(R.id.Beizhu);
				holder.yuding_caozuo = (TextView)convertView.findViewById(R.id.yuding_caozuo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			try {
				// Each element must be a JSONObject; a missing key stops filling that row, so
				// later fields keep what the recycled view last showed.
				object = (JSONObject)dataList.get(position);
				holder.Time.setText(object.getString("addtime"));
				holder.Link.setText(object.getString("Link"));
				holder.allPrice.setText(object.getString("allPrice"));
				holder.firstPrice.setText(object.getString("firstPrice"));
				holder.Yueshu.setText(object.getString("Yueshu"));
				holder.Beizhu.setText(object.getString("beizhu"));
				String number = object.getString("id");
				// The id travels in the tag, and the listener is set anew on each bind, so a click
				// reads the id of the row shown now, e.g. id "15" gives DeleteYuDing_Url+"15".
				holder.yuding_caozuo.setTag(number);
				holder.yuding_caozuo.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String DeleteYuDing_URL = MyContacts.DeleteYuDing_Url+v.getTag();
						Delete(DeleteYuDing_URL);
						// send returns at once and the reply arrives later, so the dialog is up
						// before Delete's callback closes it.
						showMesaage();
					}
				});
				
				String strLink = holder.Link.getText().toString();
				// The link text is kept in the tag and passed under the "url" key to
				// MyActivity_YuDing_Web.
				holder.Link.setTag(strLink);
				holder.Link.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String web_url =(String)v.getTag();
						Intent intent = new Intent(context, MyActivity_YuDing_Web.class);
						Bundle bundle = new Bundle();
						bundle.putString("url", web_url);
						intent.putExtras(bundle);
						startActivityForResult(intent, 0);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}
	
	class ViewHolder {
		public TextView Time;
		public TextView Link;
		public TextView allPrice;
		public TextView firstPrice;
		public TextView Yueshu;
		public TextView Beizhu;
		public TextView yuding_caozuo;
	}
	
	/**
	 * One dialog is created and reused; making it non-cancelable keeps it up until a callback
	 * closes it.
	 */
	void showMesaage(){
		if(dialog==null){
			dialog = new LoadingDialog(context);
		}
		dialog.setCancelable(false);
		dialog.show();
	}
	void dismissMesage(){
		// The null check lets a close come before any show.
		if(dialog!=null){
			dialog.dismiss();
		}
	}
	
}
