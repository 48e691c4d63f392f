/*
 * Shows the logged-in user's bills. onCreate builds the bill address and initZhangdan sends a GET
 * request that reuses the cookie store in AppStore, while a loading dialog that cannot be
 * cancelled is shown. On a "result" of "ok", the "orderList" array feeds ZhangDanAdapter, and a
 * tapped row passes its fields as extras to MyActivity_ZhangDan_XQ. On "nosession" the screen only
 * shows a toast. The adapter and the row click handler both read the array stored in
 * array_zhangdan, and the shared holder and object fields are overwritten for each row drawn.
 */
package com.example.xingfenqi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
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

/**
 * 我的账单：从服务器取账单列表（"orderList"），点一条账单打开 MyActivity_ZhangDan_XQ 看还款记录。
 */
public class MyActivity_Zhangdan extends Activity {
	private ListView ZhangDanJiLu;
	private Button zhangdan_back_btn;
	private String ZhangDan_Url = MyContacts.ZhangDan_Url;
	private Context context = this;
	/**
	 * A single holder field shared by every getView call; it only points at the current row's
	 * views.
	 */
	ViewHolder holder = null;
	LoadingDialog dialog;
	/**
	 * Scratch field reused for the row being drawn, so it holds no lasting state.
	 */
	JSONObject object;
	/**
	 * Set only by a successful answer; the click handler indexes into it by list position.
	 */
	JSONArray array_zhangdan;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_zhangdan);
		ZhangDanJiLu = (ListView) findViewById(R.id.ZhangDanJiLu);
		Random suiji = new Random();
		// nextInt can return any int, including a negative one: for a = -42 the address becomes
		// ZhangDan_Url + "?dd=-42".
		int a = suiji.nextInt();
		String url = ZhangDan_Url + "?dd=" + a;
		//请求账单数据
		initZhangdan(url);
		zhangdan_back_btn = (Button) findViewById(R.id.zhangdan_back_btn);
		zhangdan_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/*
	 * 初始化账单
	 */
	private void initZhangdan(String url) {
		// Shown before the request is sent; every callback path below dismisses it again.
		showMesaage();
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCookieStore(AppStore.cookiestore);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissMesage();
				Toast.makeText(context, "网络异常，数据请求失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// A missing "result" key throws a JSONException, which the catch below turns
					// into a dismissed dialog and no list. Any value other than "ok" or
					// "nosession" shows nothing.
					if (jsonObject.getString("result").equals("ok")) {
						array_zhangdan = jsonObject.getJSONArray("orderList");
						ZhangDanJiLu.setAdapter(new ZhangDanAdapter(array_zhangdan));
						//账单的单击事件，显示账单详情
						ZhangDanJiLu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								try {
									// The list position matches the array index, because the
									// adapter draws rows from this same array in order.
									JSONObject bill = array_zhangdan.getJSONObject(position);
									Intent intent = new Intent(context, MyActivity_ZhangDan_XQ.class);
									Bundle bundle = new Bundle();
									// Each of these seven keys must be present; one missing key
									// throws, and then no detail screen opens.
									bundle.putString("id", bill.getString("id"));
									bundle.putString("addTime", bill.getString("addTime"));
									bundle.putString("name", bill.getString("name"));
									bundle.putString("type", bill.getString("type"));
									bundle.putString("Shoufu", bill.getString("Shoufu"));
									bundle.putString("yuefu", bill.getString("yuefu"));
									bundle.putString("Yueshu", bill.getString("Yueshu"));
									intent.putExtras(bundle);
									startActivityForResult(intent, 0);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					} else if (jsonObject.getString("result").equals("nosession")) {
						Toast.makeText(context, "获取数据失败，请重新登录", Toast.LENGTH_SHORT).show();
					}
					// Reached after "ok", after "nosession" and after any other result, so the
					// dialog closes in every parsed case.
					dismissMesage();
				} catch (JSONException e) {
					e.printStackTrace();
					dismissMesage();
				}
			}
		});
	}

	public class ZhangDanAdapter extends BaseAdapter {
		JSONArray dataList;

		public ZhangDanAdapter(JSONArray dataList) {
			this.dataList = dataList;
		}

		@Override
		public int getCount() {
			// The row count is the array length; getItem and getItemId return placeholders, since
			// the click handler reads the array directly.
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
			// A null convertView means a new row must be inflated; a recycled row brings its
			// holder back through the view's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.activity_my_zhangdan_style, null);
				holder = new ViewHolder();
				holder.addTime = (TextView) convertView.findViewById(R.id.addTime);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.type = (TextView) convertView.findViewById(R.id.type);
				holder.Shoufu = (TextView) convertView.findViewById(R.id.Shoufu);
				holder.yuefu = (TextView) convertView.findViewById(R.id.yuefu);
				holder.Yueshu = (TextView) convertView.findViewById(R.id.Yueshu);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				// If a key is missing, the fields set before the failing call keep the new text,
				// and the later ones keep the text of whatever row this view showed before.
				object = dataList.getJSONObject(position);
				holder.addTime.setText(object.getString("addTime"));
				holder.name.setText(object.getString("name"));
				holder.type.setText(object.getString("type"));
				holder.Shoufu.setText(object.getString("Shoufu"));
				holder.yuefu.setText(object.getString("yuefu"));
				holder.Yueshu.setText(object.getString("Yueshu"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	class ViewHolder {
		TextView addTime, name, type, Shoufu, yuefu, Yueshu;
	}

	void showMesaage() {
		// The dialog is created once and then reused for later requests on this screen.
		if (dialog == null) {
			dialog = new LoadingDialog(context);
		}
		// Not cancelable, so the back key cannot close the dialog while the request is pending.
		dialog.setCancelable(false);
		dialog.show();
	}

	void dismissMesage() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
