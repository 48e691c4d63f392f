/*
 * Shows the user's favourites list and lets the user remove entries from it. onCreate builds a
 * list URL with a random dd parameter and hands it to initShoucang, which sends a GET using the
 * shared cookie store. On an ok result, initShoucang wraps the returned datalist in a
 * ShouCangAdapter and sends item taps to the detail screen. Each row's action view carries the
 * item id as its tag; tapping it calls Delete, which sends the removal request and, on success,
 * reloads the list through initShoucang. showMesaage and dismissMesage share one LoadingDialog
 * field that is created on first use and then reused.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyActivity_ShouCang extends Activity {
	private ListView ShouCangJiLu;
	private DisplayImageOptions options;
	private ImageLoader loader;
	/**
	 * Holds the latest datalist from the server. The item click listener reads it at click time,
	 * so after a reload a tap resolves against the new array.
	 */
	JSONArray array_shoucang;
	/**
	 * Scratch field that getView overwrites with the row it is binding, so it only ever holds the
	 * last bound row.
	 */
	JSONObject object;
	private String ShouCang_Url=MyContacts.ShouCang_Url;
	private Context context=this;
	LoadingDialog dialog;
	private Button shoucang_back_btn;
	/**
	 * Shared by every getView call; it only holds the holder of the row currently being bound.
	 */
	ShouCangAdapter.ViewHolder holder=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_shoucang);
		Random suiji=new Random();
		int randomNumber=suiji.nextInt();
		// The random dd value makes each request URL differ, for example ...?dd=-1584, so a reply
		// cached for an earlier URL is not reused. nextInt can return a negative number.
		String url=ShouCang_Url+"?dd="+randomNumber;
		// Must come after setContentView, because initShoucang looks up the list view in that
		// layout.
		initShoucang(url);
		shoucang_back_btn=(Button)findViewById(R.id.shoucang_back_btn);
		shoucang_back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_activity__shou_cang, menu);
		return true;
	}
	/**
	 * Loads favourites from url and rebinds the list. It is called from onCreate and again after
	 * each successful delete, so every call creates a fresh adapter and replaces the item
	 * listener. The dialog is shown before the request and dismissed in every callback path,
	 * including a JSON parse failure.
	 */
	private void initShoucang(String url){
		loader=ImageLoader.getInstance();
		ShouCangJiLu=(ListView)findViewById(R.id.ShouCangJiLu);
		showMesaage();
		HttpUtils httpUtils=new HttpUtils();
		// Uses the app-wide cookie store, so this request carries the same cookies as the app's
		// other requests.
		httpUtils.configCookieStore(AppStore.cookiestore);
		httpUtils.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				MyActivity_ShouCang.this.dismissMesage();
				Toast.makeText(context, "网络异常，数据请求失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(arg0.result);
					// Only ok binds data, and nosession only shows a login prompt. Any other
					// result leaves the list as it was. A reply without a result key throws and is
					// caught below, which still closes the dialog.
					if(jsonObject.getString("result").equals("ok")){
						array_shoucang=jsonObject.getJSONArray("datalist");
						ShouCangAdapter adapter=new ShouCangAdapter(array_shoucang);
						ShouCangJiLu.setAdapter(adapter);
						ShouCangJiLu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								
								String goodId;
								try {
									// position indexes the same datalist array the adapter
									// renders, so row N maps to element N. Its id goes to
									// GoodXiangqingActivity under the goodId key.
									goodId = array_shoucang.getJSONObject(position).getString("id");
									Intent intent=new Intent(context,GoodXiangqingActivity.class);
									Bundle bundle=new Bundle();
									bundle.putString("goodId", goodId);
									intent.putExtras(bundle);
									startActivityForResult(intent, 0);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
							}
						});
					}else if(jsonObject.getString("result").equals("nosession")){
						Toast.makeText(context, "获取数据失败，请登录", Toast.LENGTH_SHORT).show();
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
	 * Renders the JSONArray directly: getCount is the array length, getItem returns null and
	 * getItemId returns 0. Rows are therefore identified only by position and by the id tag.
	 */
	public class ShouCangAdapter extends BaseAdapter{
		JSONArray dataList=new JSONArray();
		public ShouCangAdapter(JSONArray dataList){
			this.dataList=dataList;
		}
		@Override
		public int getCount() {
			return dataList.length();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Row views are inflated once and then recycled. The ViewHolder stored as the view's
			// tag saves repeated findViewById calls.
			if (convertView == null) {
				convertView=LayoutInflater.from(context).inflate(R.layout.activity_my_shoucang_style, null);
				holder=new ViewHolder();
				holder.goodName=(TextView)convertView.findViewById(R.id.goodName);
				holder.price=(TextView)convertView.findViewById(R.id.price);
				holder.yuefu=(TextView)convertView.findViewById(R.id.yuefu);
				holder.shoucang_caozuo=(TextView)convertView.findViewById(R.id.shoucang_caozuo);
				
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			try {
				
				object=(JSONObject)dataList.get(position);
				holder.goodName.setText(object.getString("goodName"));
				holder.price.setText(object.getString("price"));
				holder.yuefu.setText(object.getString("yuefu"));
				String index=object.getString("id");
				// The id is kept on the action view itself, so the click handler reads it from v
				// rather than from position. The view then deletes whichever row it is currently
				// bound to after recycling.
				holder.shoucang_caozuo.setTag(index);
				holder.shoucang_caozuo.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The tag is appended directly after the delete URL; for example, id 17
						// gives DeleteShouCang_Url followed by 17.
						String url=MyContacts.DeleteShouCang_Url+v.getTag();
						Delete(url);
					}
				});
			} catch (JSONException e) {
				// Binding stops at the first missing key, so fields after it keep the text the
				// recycled view showed before.
				e.printStackTrace();
			}
			
			
			return convertView;
		}
		class ViewHolder{
			TextView goodName;
			TextView price;
			ImageView image;
			TextView shoucang_caozuo;
			TextView yuefu;
		}
		
		
		
	}
	/**
	 * Sends the removal request for one item. On an ok result it reloads the list with a new
	 * random dd value, which replaces the adapter, and then shows the cancel-success toast.
	 */
	private void Delete(String url){
		showMesaage();
		HttpUtils httpUtils=new HttpUtils();
		httpUtils.configCookieStore(AppStore.cookiestore);
		httpUtils.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				MyActivity_ShouCang.this.dismissMesage();
				Toast.makeText(context, "网络异常，数据请求失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(arg0.result);
					if(jsonObject.getString("result").equals("ok")){
						showMesaage();
						Random suiji=new Random();
						int randomNumber=suiji.nextInt();
						String url=ShouCang_Url+"?dd="+randomNumber;
						initShoucang(url);
						dismissMesage();
						Toast.makeText(context, "取消成功", Toast.LENGTH_SHORT).show();
					}else if(jsonObject.getString("result").equals("nosession")){
						Toast.makeText(context, "获取数据失败，请重新登录", Toast.LENGTH_SHORT).show();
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
	 * Creates the dialog once and reuses it. It is set non-cancelable so the user cannot dismiss
	 * it while a request is pending.
	 */
	void showMesaage(){
		if (dialog==null) {
			dialog=new LoadingDialog(context);
		}
		dialog.setCancelable(false);
		dialog.show();
	}
	
	 void dismissMesage(){
		if (dialog!=null) {
			dialog.dismiss();
		}
	}
	
	
	
	
	
}
