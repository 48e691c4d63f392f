/*
 * Shows the signed-in user's profile and purchase records. onCreate builds a request URL with a
 * random "dd" value and passes it to initGeren. initGeren shows a non-cancelable LoadingDialog and
 * sends a GET through xUtils using the cookie store from AppStore. On an "ok" reply it fills the
 * two name fields and binds orderList to a GeRenAdapter. The dialog is created once in showMesaage
 * and reused, and dismissMesage closes it on every reply path.
 */
package com.example.xingfenqi.activity;

import android.app.Activity;
import android.content.Context;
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

public class MyActivity_Geren extends Activity {
	private ListView GouMaiJiLu;
	private String GeRen_Url = MyContacts.GeRen_Url;
	private Context context=this;
	/**
	 * Shared by all getView calls; it only points at the holder of the row being bound at that
	 * moment, as object does for that row's JSON.
	 */
	ViewHolder holder;
	JSONObject object;
	LoadingDialog dialog;
	private Button geren_back_btn;
	private TextView GeRen_truename,GeRen_username;
	/**
	 * Adapter over the orderList array; getCount returns its length, so an empty array gives an
	 * empty list. getItem and getItemId return fixed values, so row data is read only from
	 * dataList inside getView.
	 */
	public class GeRenAdapter extends BaseAdapter{
		JSONArray dataList=new JSONArray();
		public GeRenAdapter(JSONArray dataList){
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A null convertView means there is no recycled row: inflate one and cache its three
			// TextViews in a ViewHolder tag; otherwise reuse the tagged holder.
			if (convertView == null) {
				convertView =LayoutInflater.from(context).inflate(
						R.layout.activity_my_geren_style, null);
				holder = new ViewHolder();
				holder.goodName = (TextView) convertView.findViewById(R.id.goodName);
				holder.goodType = (TextView) convertView.findViewById(R.id.goodType);
				holder.orderid = (TextView) convertView.findViewById(R.id.orderid);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			// getString throws if a key is missing; the exception is printed and the row keeps
			// whatever text it had, possibly from a recycled row.
			try {
				object = (JSONObject) dataList.get(position);
				holder.goodName.setText(object.getString("goodName"));
				holder.goodType.setText(object.getString("goodType"));
				holder.orderid.setText(object.getString("orderid"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
	}	
	class ViewHolder {
		TextView goodName; // 产品名称
		TextView goodType; // 产品类型
		TextView orderid; // 订单编号

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_geren);
		// A random int is appended as "dd", e.g. "dd=-1837", so successive requests use different
		// URLs; no '?' or '&' is added here, so GeRen_Url must already end with a separator.
		Random suiji = new Random();
		int randomNumber = suiji.nextInt();
		String url=GeRen_Url+"dd="+randomNumber;
		initGeren(url);
		geren_back_btn=(Button)findViewById(R.id.geren_back_btn);
		geren_back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.my_activity__geren, menu);
		return true;
	}
	private void initGeren(String url){
		showMesaage();
		GouMaiJiLu = (ListView) findViewById(R.id.GouMaiJiLu);
		GouMaiJiLu.setDivider(null);
		GeRen_truename=(TextView)findViewById(R.id.GeRen_truename);
		GeRen_username=(TextView)findViewById(R.id.GeRen_username);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCookieStore(AppStore.cookiestore);// 带上保存在cookie里面的sessionid..
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>(){
			@Override
			public void onFailure(HttpException error, String msg) {
				dismissMesage();
				Toast.makeText(context, "网络异常，数据请求失败", Toast.LENGTH_SHORT)
				.show();		
			}
			@Override
			public void onSuccess(ResponseInfo<String> result) {
				try {
					JSONObject jsonObject=new JSONObject(result.result);
					if(jsonObject.getString("result").equals("ok")){
						GeRen_truename.setText(jsonObject.getString("truename"));
						GeRen_username.setText(jsonObject.getString("username"));
						JSONArray array = jsonObject.getJSONArray("orderList");
						GeRenAdapter adapter = new GeRenAdapter(array);
						GouMaiJiLu.setAdapter(adapter);
						dismissMesage();
					}else if(jsonObject.getString("result").equals("nosession")){
						Toast.makeText(context, "获取数据失败，请重新登录", Toast.LENGTH_SHORT).show();
					}
					dismissMesage();
				} catch (JSONException e) {
					e.printStackTrace();
					dismissMesage();
				}
				
			}
		} );
	}
	/**
	 * The dialog is built on first use only, so repeated calls show the same instance;
	 * setCancelable(false) stops the back key from dismissing it.
	 */
	void showMesaage() {
		if (null == dialog) {
			dialog = new LoadingDialog(context);
		}
		dialog.setCancelable(false);
		dialog.show();
	}
	/**
	 * Does nothing if the dialog was never created.
	 */
	void dismissMesage() {
		if (null != dialog) {
			dialog.dismiss();
		}
	}

}
