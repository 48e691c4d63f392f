/*
 * Shows a paged, pull-to-refresh list of sale goods for one fixed category, with a banner image
 * above it. onCreate builds the list and sends the first GET for page one. Each pull-up bumps the
 * shared pageNo string and requests the next page, while a pull-down only ends the refresh state
 * through the handler. Each ok response sets the banner, then initTemaiList turns the Goods array
 * into TemaiItem rows in temaiLists, which the adapter reads by position. Tapping a row's buy area
 * opens GoodXiangqingActivity with that good's id.
 */
package com.example.xingfenqi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xingfenqi.R;
import com.example.xingfenqi.entry.TemaiItem;
import com.example.xingfenqi.view.CommomTools;
import com.example.xingfenqi.view.LoadingDialog;
import com.example.xingfenqi.web.MyContacts;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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

public class TeMai_LvYou extends Activity {
	private Context context = this;
	private Button lvyou_back_btn;
	private String Fenlei_URL = MyContacts.Fenlei_Chaxun_URL;

	PullToRefreshListView mPullRefreshListView;
	/**
	 * Backing list shared by the network callback and the adapter; it is cleared only when page
	 * one arrives, otherwise appended to.
	 */
	private ArrayList<TemaiItem> temaiLists = new ArrayList<TemaiItem>();

	private LvYouAdapter adapter;
	ListView actualListView;

	/**
	 * Current page as a string: starts at 1, goes up on each pull-up and back down on a failed
	 * request, and tells initTemaiList whether to clear the list.
	 */
	String pageNo = "1";
	private TextView temai_lvyou_bottom;

	private ImageView LvyouImage;
	private ImageLoader loader;
	private DisplayImageOptions options;
	LoadingDialog dialog;
	String typeId;// 分类id
	private ImageView ico_list_gotop_lvyou;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temai_lvyou);

		loader = ImageLoader.getInstance();
		// Options reused by the adapter for every row; the same drawable shows while loading, for
		// an empty URI and on failure, and RGB_565 uses 2 bytes per pixel instead of 4 for
		// ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.car)
				// 加载等待
				.showImageForEmptyUri(R.drawable.car)
				// url为空时图片
				.showImageOnFail(R.drawable.car)
				// 加载失败
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// The list and adapter must exist before initView, because its callbacks call
		// onRefreshComplete and notifyDataSetChanged on them.
		initPullList();
		typeId = "7";
		initView(typeId);
		lvyou_back_btn = (Button) findViewById(R.id.lvyou_back_btn);
		lvyou_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		ico_list_gotop_lvyou = (ImageView) findViewById(R.id.ico_list_gotop_lvyou);
		ico_list_gotop_lvyou.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Jumps straight to the first row without a scroll animation.
				actualListView.setSelection(0);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.te_mai__lv_you, menu);
		return true;
	}

	private void initPullList() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lvyou_list);
		temai_lvyou_bottom = (TextView) findViewById(R.id.temai_lvyou_bottom);
		adapter = new LvYouAdapter();
		mPullRefreshListView.setAdapter(adapter);

		// Proxy for the header only (start true, end false), so these labels show on pull-down;
		// the second proxy below covers only the footer.
		ILoadingLayout startLabels = mPullRefreshListView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新");
		startLabels.setRefreshingLabel("正在刷新...");
		startLabels.setReleaseLabel("刷新...");

		actualListView = mPullRefreshListView.getRefreshableView();
		ILoadingLayout endLabels = mPullRefreshListView.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel("上拉加载");
		endLabels.setRefreshingLabel("正在加载...");
		endLabels.setReleaseLabel("加载中...");

		// BOTH allows pulling from the top and from the bottom, routed to the two callbacks of
		// OnRefreshListener2.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// A pull-down does not request data again; it posts message 291 with no delay, and
				// the handler only ends the refresh state.
				handler.sendEmptyMessageDelayed(291, 0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				int page = Integer.parseInt(pageNo);
				// The page number is kept as a string, so it is parsed, bumped and written back
				// before the request. A failed request moves it back, so a later pull asks for that
				// page again; an empty page still moves it forward.
				pageNo = "" + ++page;
				initView(typeId);
			}

		});
		actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(adapter);
	}

	private void initView(String typeId) {
		// Shows the shared loading message; both callbacks below dismiss it again.
		CommomTools.showMesaage(context);

		Random suiji = new Random();
		// Appended as dd, so repeated requests for the same page do not use an identical URL.
		int randomNum = suiji.nextInt();// 返回一个随机数
		// Example for the first load: Fenlei_URL followed by typeId=7&pinpaiId=40&pageNo=1&dd= and
		// the random number.
		String url = Fenlei_URL + "typeId=" + typeId + "&pinpaiId=" + 40
				+ "&pageNo=" + pageNo + "&dd=" + randomNum;
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(responseInfo.result);
							// Any result other than ok is shown as a toast and leaves the list
							// untouched.
							if (jsonObject.getString("result").equals("ok")) {
								String lvyou = jsonObject
										.getString("lvyouImage");
								// The banner is set again from every ok response, including empty
								// later pages.
								initImage(lvyou);
								JSONArray jsonArray = jsonObject
										.getJSONArray("Goods");
								// An empty Goods array marks the end: the footer text is hidden
								// and all three footer labels say there are no more goods, and
								// nothing later resets them, so later pulls keep showing it.
								if (jsonArray.length() == 0) {
									Toast.makeText(context, "没有更多商品了",
											Toast.LENGTH_SHORT).show();
									ILoadingLayout endLabels = mPullRefreshListView
											.getLoadingLayoutProxy(false, true);
									temai_lvyou_bottom.setVisibility(View.GONE);
									endLabels.setPullLabel("没有更多商品了");
									endLabels.setRefreshingLabel("没有更多商品了");
									endLabels.setReleaseLabel("没有更多商品了");
									mPullRefreshListView.onRefreshComplete();
								}
								// Still called when the array is empty, so an empty page one
								// clears the old rows.
								initTemaiList(jsonArray);
							} else {
								Toast.makeText(context,
										jsonObject.getString("result"),
										Toast.LENGTH_SHORT).show();
							}
							CommomTools.dismissMesage();
						} catch (JSONException e) {
							e.printStackTrace();
							CommomTools.dismissMesage();
						}
						// 出错时也结束加载状态
						mPullRefreshListView.onRefreshComplete();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the rows already shown stay; only the counter is stepped back
						// and the refresh state ended.
						CommomTools.dismissMesage();
						Toast.makeText(context, "网络异常，数据请求失败",
								Toast.LENGTH_SHORT).show();
						// 失败的页下次上拉时重新请求
						pageNo = Integer.parseInt(pageNo) - 1 + "";
						mPullRefreshListView.onRefreshComplete();
					}
				});

	}

	/**
	 * Sizes the banner to the full screen width with a third of that as height, e.g. 1080 px wide
	 * gives 1080 x 360, then loads uri into it. It rebuilds loader and options with the same
	 * settings as onCreate, but the displayImage call here passes no options.
	 */
	private void initImage(String uri) {
		LvyouImage = (ImageView) findViewById(R.id.LvyouImage);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mScreenHeight = dm.heightPixels;
		int mScreenWidth = dm.widthPixels;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				mScreenWidth, (1 * mScreenWidth / 3));
		LvyouImage.setLayoutParams(layoutParams);

		loader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.car)
				// 加载等待
				.showImageForEmptyUri(R.drawable.car)
				// url为空时图片
				.showImageOnFail(R.drawable.car)
				// 加载失败
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		loader.displayImage(uri, LvyouImage);
	}

	/**
	 * Page one replaces the list and any other page appends, so pulling up to page 3 adds its
	 * goods after pages 1 and 2. An entry missing any of the seven keys throws inside the try and
	 * is skipped, while the rest are still added; price maps to the sale price and price2 to the
	 * market price.
	 */
	void initTemaiList(JSONArray jsonArray) {
		if (pageNo.equalsIgnoreCase("1")) {
			temaiLists.clear();
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				TemaiItem item = new TemaiItem();
				item.setGoodId(jsonObject.getString("goodId"));
				item.setTitleString(jsonObject.getString("goodName"));
				item.setImageString(jsonObject.getString("imageUrl"));
				item.setShoujiangString(jsonObject.getString("price"));
				item.setShichangString(jsonObject.getString("price2"));
				item.setYufuString(jsonObject.getString("yuefu"));
				item.setYueshu(jsonObject.getString("yueshu"));
				temaiLists.add(item);
			} catch (Exception e) {
			}
		}
		// 刷新列表并结束加载状态
		adapter.notifyDataSetChanged();
		mPullRefreshListView.onRefreshComplete();
	}

	/**
	 * Draws one row per temaiLists entry; getItem returns null, so row data is always read from
	 * temaiLists by position.
	 */
	class LvYouAdapter extends BaseAdapter {
		TeMaiActivity.ViewHolder holder;

		@Override
		public int getCount() {
			return temaiLists.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LvYouViewHolder holder;
			// A row is inflated only when no recycled view is given; the holder kept in its tag
			// saves repeated findViewById calls on reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.temai_list_item, null);
				holder = new LvYouViewHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.temai_image);
				holder.titleText = (TextView) convertView
						.findViewById(R.id.temai_title);
				holder.shoujiaText = (TextView) convertView
						.findViewById(R.id.temai_shoujia);
				holder.shichangjia = (TextView) convertView
						.findViewById(R.id.temai_shichangjia);
				holder.yuefuText = (TextView) convertView
						.findViewById(R.id.teimai_yuefu);
				holder.yueshu = (TextView) convertView
						.findViewById(R.id.temai_yueshu);
				holder.qianggouText = (LinearLayout) convertView
						.findViewById(R.id.temai_qianggou);
				convertView.setTag(holder);
			} else {
				holder = (LvYouViewHolder) convertView.getTag();
			}
			TemaiItem item = temaiLists.get(position);
			holder.titleText.setText(item.getTitleString());
			holder.shoujiaText.setText("￥ " + item.getShoujiangString());
			holder.shichangjia.setText("￥ " + item.getShichangString());
			// OR-ing the flag adds strike-through to the market price while keeping the existing
			// flags, so repeating it on a reused view changes nothing.
			holder.shichangjia.setPaintFlags(holder.shichangjia.getPaintFlags()
					| Paint.STRIKE_THRU_TEXT_FLAG);// 设置中划线
			holder.yuefuText.setText("月供:￥ " + item.getYufuString());
			holder.yueshu.setText(" x" + item.getYueshu());
			loader.displayImage(item.getImageString(), holder.imageView,
					options);
			// The position is written as a string tag each time the view is bound, and the click
			// reads it back to find the row's current item.
			holder.qianggouText.setTag(position + "");
			holder.qianggouText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					String pos = (String) view.getTag();
					int number = Integer.parseInt(pos);
					TemaiItem item = temaiLists.get(number);
					Intent intent = new Intent(context,
							GoodXiangqingActivity.class);
					intent.putExtra("goodId", item.getGoodId());
					startActivityForResult(intent, 0);
				}
			});
			return convertView;
		}

	}

	class LvYouViewHolder {
		ImageView imageView;
		TextView titleText;
		TextView shoujiaText;
		TextView shichangjia;
		TextView yuefuText;
		TextView yueshu;
		LinearLayout qianggouText;
	}

	/**
	 * Only message 291 is handled, and it just ends the refresh on the list; other codes do
	 * nothing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 291:
				mPullRefreshListView.onRefreshComplete();
				break;

			}
		};
	};
}
