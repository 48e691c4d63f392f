/*
 * Shows one bill's details: header fields come straight from the launching Intent's extras, and
 * the installment list is fetched from the server. onCreate reads "id" and the header strings from
 * the bundle, then initZhangdanXq sends a GET to ZhangDanXq_Url plus that id using the shared
 * cookie store. On an "ok" reply the "billlist" array is bound to ZhangDan_XqAdapter, and
 * null_jilu is shown only when that array is empty. The loading dialog is shown before the request
 * and closed on every callback path.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyActivity_ZhangDan_XQ extends Activity {

	private ListView ZhangDan_Xq_List;
	private Context context = this;
	private TextView orderno;
	private TextView gname;
	private TextView shifu;
	private TextView yuefu;
	private TextView seq;
	private TextView yueshu;
	private TextView left;
	private TextView sum;
	private TextView xq_addTime;
	private TextView xq_name;
	private TextView xq_type;
	private TextView xq_Shoufu;
	private TextView xq_yuefu;
	private TextView xq_Yueshu;
	private Button zhangdan_xq_back_btn;
	private TextView null_jilu;
	private String ZhangDanXq_Url = MyContacts.ZhangDanXq_Url;
	ViewHolder holder;
	JSONObject object;
	LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_zhangdan_xq);
		Intent intent = getIntent();
		// getExtras gives null when the starter put no extras, so this activity must be launched
		// with a bundle that carries "id".
		Bundle bundle = intent.getExtras();
		String id = bundle.getString("id");
		xq_addTime = (TextView)findViewById(R.id.xq_addTime);
		xq_name = (TextView)findViewById(R.id.xq_name);
		xq_type = (TextView)findViewById(R.id.xq_type);
		xq_Shoufu = (TextView)findViewById(R.id.xq_Shoufu);
		xq_yuefu = (TextView)findViewById(R.id.xq_yuefu);
		xq_Yueshu = (TextView)findViewById(R.id.xq_Yueshu);
		null_jilu = (TextView)findViewById(R.id.null_jilu);
		// The header shows the values as passed in and is not refreshed from the server reply.
		xq_addTime.setText(bundle.getString("addTime"));
		xq_name.setText(bundle.getString("name"));
		xq_type.setText(bundle.getString("type"));
		xq_Shoufu.setText(bundle.getString("Shoufu"));
		xq_yuefu.setText(bundle.getString("yuefu"));
		xq_Yueshu.setText(bundle.getString("Yueshu"));
		
		// The id is appended directly, e.g. id "8" gives ZhangDanXq_Url+"8", so the base URL must
		// end where the id belongs.
		String url = ZhangDanXq_Url + id;
		initZhangdanXq(url);
		zhangdan_xq_back_btn = (Button)findViewById(R.id.zhangdan_xq_back_btn);
		zhangdan_xq_back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_activity__zhang_dan__xq, menu);
		return true;
	}

	private void initZhangdanXq(String url) {
		ZhangDan_Xq_List = (ListView)findViewById(R.id.ZhangDan_Xq_List);
		showMesaage();
		HttpUtils httpUtils = new HttpUtils();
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
					// Any result other than "ok", "nosession" included, only closes the dialog and
					// leaves the list and null_jilu as the layout set them.
					if(jsonObject.getString("result").equals("ok")){
						JSONArray billList = jsonObject.getJSONArray("billlist");
						// An empty list still gets an adapter, so rows from an earlier adapter are
						// cleared while null_jilu is shown.
						if (billList.length() != 0) {
							null_jilu.setVisibility(View.GONE);
						} else {
							null_jilu.setVisibility(View.VISIBLE);
						}
						ZhangDan_XqAdapter adapter = new ZhangDan_XqAdapter(billList);
						ZhangDan_Xq_List.setAdapter(adapter);
					}
					dismissMesage();
				} catch (JSONException e) {
					e.printStackTrace();
					dismissMesage();
				}
			}
			
		});
	}

	public class ZhangDan_XqAdapter extends BaseAdapter {
		
		JSONArray dataList;
		
		public ZhangDan_XqAdapter(JSONArray dataList) {
			// The new empty array is overwritten at once; the adapter keeps the array it was
			// given.
			this.dataList = new JSONArray();
			this.dataList = dataList;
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
			// Views are recycled: a holder is built only for a freshly inflated row and is
			// otherwise read back from the tag.
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.activity_my_zhangdan_xq_style,null);
				holder = new ViewHolder();
				holder.orderno = (TextView)convertView.findViewById(R.id.orderno);
		        holder.gname = (TextView)convertView.findViewById(R.id.gname);
		        // The view ids differ from the holder names here: shifu is bound to shijifu and
		        // seq to huankuanqi.
		        holder.shifu = (TextView)convertView.findViewById(R.id.shijifu);
		        holder.yuefu = (TextView)convertView.findViewById(R.id.yuefu);
		        holder.seq = (TextView)convertView.findViewById(R.id.huankuanqi);
		        holder.yueshu = (TextView)convertView.findViewById(R.id.yueshu);
		        holder.left = (TextView)convertView.findViewById(R.id.left);
		        holder.sum = (TextView)convertView.findViewById(R.id.sum);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				// Each element must be a JSONObject with all eight keys; a missing key stops
				// filling at that field and leaves the rest as the recycled view had them.
				object = (JSONObject)dataList.get(position);
				holder.orderno.setText(object.getString("orderno") );
				holder.gname.setText(object.getString("gname"));
				holder.shifu.setText(object.getString("shifu"));
				holder.yuefu.setText(object.getString("yuefu"));
				holder.seq.setText(object.getString("seq"));
				holder.yueshu.setText(object.getString("yueshu"));
				holder.left.setText(object.getString("left"));
				holder.sum.setText(object.getString("sum"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
	
	class ViewHolder {
		 TextView orderno;
	     TextView gname;
	     TextView shifu;
	     TextView yuefu;
	     TextView seq;
	     TextView yueshu;
	     TextView left;
	     TextView sum;
	}
	
	/**
	 * The same dialog instance serves every request; being non-cancelable, it stays until
	 * dismissMesage runs.
	 */
	void showMesaage(){
		if(dialog==null){
			dialog = new LoadingDialog(context);
		}
		dialog.setCancelable(false);
		dialog.show();
	}
	void dismissMesage(){
		// Closing works even if no dialog was ever created.
		if(dialog!=null){
			dialog.dismiss();
		}
	}
}
