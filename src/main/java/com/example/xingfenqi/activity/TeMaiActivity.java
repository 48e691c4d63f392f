/*
 * Shows a two-column grid of discounted goods fetched from MyContacts.Fenlei_Chaxun_URL, with a
 * row of price-range labels above it. initData shows a modal loading dialog and sends a GET
 * request. On an "ok" Result it hands the "Goods" array to initGoodList, which refills goodLists,
 * and the adapter is then told to redraw. The adapter reads goodLists by position both when
 * drawing cells and when a tapped cell opens GoodXiangqingActivity with that good's id. Tapping a
 * price label highlights it and runs initData again.
 */
package com.example.xingfenqi.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xingfenqi.R;
import com.example.xingfenqi.entry.FenleiGoodList;
import com.example.xingfenqi.view.LoadingDialog;
import com.example.xingfenqi.web.MyContacts;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特卖专区
 */

public class TeMaiActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout pinpaiLayout;
	private LinearLayout shoujiaLayout;
	private GridView gridView;
	private DisplayImageOptions options;
	private ImageLoader loader;
	private MyAdapter adapter;
	/**
	 * Created on first use by showMesaage and reused for every later request.
	 */
	private LoadingDialog dialog;
	/**
	 * Labels for the price-filter row; their indexes match the entries of shoujia and the tags set
	 * on those views.
	 */
	private String[] shoujiaList = { "全部", "999元以下", "1000-1999元", "2000-3499元",
			"3500-4999元", "5000元以上" };
	private ArrayList<FenleiGoodList> goodLists = new ArrayList<FenleiGoodList>();
	private Context context = this;

	/**
	 * Views built from shoujiaList in the same order, so index p here is the label shoujiaList[p].
	 */
	private ArrayList<TextView> shoujia = new ArrayList<TextView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temai);
		loader = ImageLoader.getInstance();
		// Every image state (loading, empty URL, failed) shows the same placeholder; RGB_565 uses
		// two bytes per pixel instead of four, at the cost of transparency.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.car)
				.showImageForEmptyUri(R.drawable.car)
				.showImageOnFail(R.drawable.car).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		initView();
		initData();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		pinpaiLayout = (LinearLayout) findViewById(R.id.temai_pinpai_ll);
		shoujiaLayout = (LinearLayout) findViewById(R.id.temai_shoujia_ll);
		gridView = (GridView) findViewById(R.id.temai_gridview);
		gridView.setNumColumns(2);
		gridView.setGravity(Gravity.CENTER);
		gridView.setHorizontalSpacing(10);
		gridView.setVerticalSpacing(10);
		adapter = new MyAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The grid position indexes goodLists directly, which matches because the adapter
				// counts and draws from that same list.
				FenleiGoodList list = goodLists.get(arg2);
				Intent intent = new Intent();
				intent.putExtra("goodId", list.getGoodId());
				intent.setClass(context, GoodXiangqingActivity.class);
				startActivity(intent);
			}
		});
		for (int i = 0; i < shoujiaList.length; i++) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = 10;
			TextView textView = new TextView(context);
			textView.setText(shoujiaList[i]);
			textView.setTextColor(0xffea3f24);
			textView.setTextSize(16);
			textView.setPadding(5, 5, 5, 5);
			textView.setLayoutParams(layoutParams);
			// The tag holds the label's index, so the listener knows which label was tapped.
			textView.setTag(i);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Resets every label to red text on white, then inverts the tapped one, so
					// exactly one label is highlighted after each tap.
					int p = (Integer) v.getTag();
					for (int i = 0; i < shoujia.size(); i++) {
						shoujia.get(i).setBackgroundColor(0xffffffff);
						shoujia.get(i).setTextColor(0xffea3f24);
					}
					shoujia.get(p).setBackgroundColor(0xffea3f24);
					shoujia.get(p).setTextColor(0xffffffff);
					if(shoujiaList[p].equals("全部")){
						
					}
					initData();
				}
			});
			shoujia.add(textView);
			shoujiaLayout.addView(textView);
		}
	}

	@Override
	public void onClick(View arg0) {
	}

	/**
	 * Made non-cancelable so the dialog stays up until dismissMesage is called from one of the
	 * request callbacks.
	 */
	void showMesaage() {
		if (dialog == null) {
			dialog = new LoadingDialog(context);
		}
		dialog.setCancelable(false);
		dialog.show();
	}

	void dismissMesage() {
		// Guards against a dismiss before any dialog has been created.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * 加载网络数据
	 */
	private void initData() {
		showMesaage();
		Random suiji = new Random();
		// A random int is appended as "&dd=", so each request URL differs, for example one ending
		// in "&dd=-1048576".
		int randomNumber = suiji.nextInt();
		String url = MyContacts.Fenlei_Chaxun_URL + "&dd="
				+ randomNumber;
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dismissMesage();
				Toast.makeText(context, "网络异常，数据请求失败", Toast.LENGTH_SHORT)
						.show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject jsonObject = new JSONObject(arg0.result);
					// Any Result other than "ok" is shown as a toast, and the current grid is left
					// as it was.
					if (jsonObject.getString("Result").equals("ok")) {
						JSONArray jsonArray = jsonObject.getJSONArray("Goods");
						initGoodList(jsonArray);
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(context,
								jsonObject.getString("Result"),
								Toast.LENGTH_SHORT).show();
					}
					// The dialog is dismissed on every path: in the failure callback, after either
					// Result branch, and in the JSON error handler.
					dismissMesage();
				} catch (JSONException e) {
					e.printStackTrace();
					dismissMesage();
				}
			}
		});
	}

	/**
	 * 解析数据
	 * 
	 * @param jsonArray
	 */
	protected void initGoodList(JSONArray jsonArray) {
		// replace earlier results instead of appending to them
		goodLists.clear();
		int len = jsonArray.length();
		for (int i = 0; i < len; i++) {
			// Each item is read inside its own try, so an object missing any field (say, no
			// "lixi") is skipped while the rest are still added.
			try {
				JSONObject object = (JSONObject) jsonArray.get(i);
				FenleiGoodList list = new FenleiGoodList();
				list.setGoodId(object.getString("goodId"));
				list.setGoodName(object.getString("goodName"));
				list.setImageUrl(object.getString("imageUrl"));
				list.setIsHot(object.getString("isHot"));
				list.setPrice1(object.getString("Price1"));
				list.setPrice2(object.getString("Price2"));
				list.setYuefu(object.getString("Yuefu"));
				list.setYueshu(object.getString("Yueshu"));
				list.setIsTe(object.getString("isTe"));
				list.setShoufu(object.getString("shoufu"));
				list.setLixi(object.getString("lixi"));
				goodLists.add(list);
			} catch (Exception e) {
			}
		}
	}

	class MyAdapter extends BaseAdapter {

		ViewHolder holder;

		@Override
		public int getCount() {
			return goodLists.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			// The id is just the position; getItem returns null, so callers use goodLists
			// directly.
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			ViewHolder holder;
			if (arg1 == null) {
				arg1 = LayoutInflater.from(context).inflate(
						R.layout.flxq_gridview_item, null);
				holder = new ViewHolder();
				holder.lingshoufu_tv = (TextView) arg1
						.findViewById(R.id.flxq_lingshoufu);
				holder.name_tv = (TextView) arg1
						.findViewById(R.id.flxqshangpin_name);
				holder.rexiao_tv = (TextView) arg1
						.findViewById(R.id.flxq_rexiao);
				holder.shangpin_iv = (ImageView) arg1
						.findViewById(R.id.flxqshangpin_iv);
				holder.shoujia_tv = (TextView) arg1
						.findViewById(R.id.flxq_shoujiaprice);
				holder.temai_tv = (TextView) arg1.findViewById(R.id.temai_tv);
				holder.yuegong_tv = (TextView) arg1
						.findViewById(R.id.flxq_yuegong);
				arg1.setTag(holder);
			} else {
				holder = (ViewHolder) arg1.getTag();
			}

			// The special-offer tag is shown on every cell of this screen.
			holder.temai_tv.setVisibility(View.VISIBLE);

			// 设置Item各项数据
			FenleiGoodList list = goodLists.get(arg0);
			// Only "0" and "1" change visibility, here and for isHot below; any other value keeps
			// whatever a recycled view last showed.
			if (list.getShoufu().equals("0")) {
				holder.lingshoufu_tv.setVisibility(View.VISIBLE);
			} else if (list.getShoufu().equals("1")) {
				holder.lingshoufu_tv.setVisibility(View.INVISIBLE);
			}

			if (list.getIsHot().equals("0")) {
				holder.rexiao_tv.setVisibility(View.INVISIBLE);
			} else if (list.getIsHot().equals("1")) {
				holder.rexiao_tv.setVisibility(View.VISIBLE);
			}
			holder.name_tv.setText(list.getGoodName());
			// The cell shows Price2 as the selling price and Yuefu as the starting monthly
			// payment.
			holder.shoujia_tv.setText("售价 ￥" + list.getPrice2());
			holder.yuegong_tv.setText("月供：¥ " + list.getYuefu() + " 起");
			// The image loads asynchronously with the shared options, so a recycled cell shows the
			// placeholder until the new image arrives.
			loader.displayImage(list.getImageUrl(), holder.shangpin_iv, options);
			return arg1;
		}
	}

	class ViewHolder {
		ImageView shangpin_iv;
		TextView name_tv;
		TextView shoujia_tv;
		TextView yuegong_tv;
		TextView lingshoufu_tv;
		TextView rexiao_tv;
		TextView temai_tv;
	}
}
