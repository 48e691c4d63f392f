/*
 * Lists help questions for the category chosen on the help menu. onCreate reads the "id" value
 * that MyActivity_Help saved through SPUtils, sets the title from it, and calls initList with that
 * id appended to HelperWT_Url. initList shows the LoadingDialog, fetches the list with the cookie
 * store from AppStore, and on an "ok" reply binds the "questions" array to Help_CJAdapter. Tapping
 * a row opens MyActivity_Help_CJ_XQ with that question's own id as an extra.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xingfenqi.R;
import com.example.xingfenqi.app.AppStore;
import com.example.xingfenqi.utils.SPUtils;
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

public class MyActivity_Help_CJ extends Activity {

	/**
	 * Caches one row's title view and its clickable container, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView title;
		LinearLayout wenti;
	}
	private String Help_Url=MyContacts.HelperWT_Url;
	private Context context = this;
	ViewHolder holder;
	JSONObject object;
	LoadingDialog dialog;
	private ListView Help_CJ;
	private Button anquan_cj_back_btn;
	private TextView title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_help_cj);
		title=(TextView)findViewById(R.id.title);
		// Defaults to "" when nothing was stored; no title is then set here, and the request URL
		// is HelperWT_Url alone.
		String id=(String)SPUtils.get(context,"id","");
		if(id.equals("1")){
			title.setText("常见问题");
		}else if(id.equals("2")){
			title.setText("信用认证问题");
		}else if(id.equals("3")){
			title.setText("分期指南");
		}else if(id.equals("4")){
			title.setText("还款与售后");
		}
		// For id "3" this requests HelperWT_Url + "3".
		initList(Help_Url+id);
		anquan_cj_back_btn=(Button)findViewById(R.id.anquan_cj_back_btn);
		anquan_cj_back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.my_activity__help__cj, menu);
		return true;
	}
	private void initList(String url){
		showMesaage();
		Help_CJ = (ListView) findViewById(R.id.Help_CJ);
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
						JSONArray array = jsonObject.getJSONArray("questions");
						Help_CJAdapter adapter=new Help_CJAdapter(array);
						Help_CJ.setAdapter(adapter);
					}
					dismissMesage();
				} catch (JSONException e) {
					e.printStackTrace();
					dismissMesage();
				}
			}			
		} );
	}
	void showMesaage() {
		if (null == dialog) {
			dialog = new LoadingDialog(context);
		}
		dialog.setCancelable(false);
		dialog.show();
	}
	void dismissMesage() {
		if (null != dialog) {
			dialog.dismiss();
		}
	}
	/**
	 * getCount follows the array length; getItem and getItemId return fixed values, so rows read
	 * dataList directly.
	 */
	public class Help_CJAdapter extends BaseAdapter{
		JSONArray dataList=new JSONArray();
		public Help_CJAdapter(JSONArray dataList){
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
			// A null convertView means inflating a new row and tagging it with a fresh holder;
			// otherwise the tagged holder is reused.
			if (convertView == null) {
				convertView =LayoutInflater.from(context).inflate(
						R.layout.activity_my_help_cj_style, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title); // 标题
				holder.wenti = (LinearLayout) convertView.findViewById(R.id.wenti);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				object = (JSONObject) dataList.get(position);
				holder.title.setText(object.getString("title"));
				// The id is stored as the container's tag and read back from the clicked view, so
				// the click opens the id bound in that row's latest getView call.
				final String index=object.getString("id");
				holder.wenti.setTag(index);
				holder.wenti.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(context,MyActivity_Help_CJ_XQ.class);	
						Bundle bundle = new Bundle();
						// Passed as a string extra under "id", which MyActivity_Help_CJ_XQ reads
						// from its extras.
						bundle.putString("id",""+arg0.getTag());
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
}
