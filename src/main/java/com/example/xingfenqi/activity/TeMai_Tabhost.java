/*
 * Shows a paged list of sale goods in two categories, typeId "10" and "9", chosen by two text
 * tabs. getdata sends an HTTP GET for the current typeId and pageNo, and initTemaiList parses the
 * JSON reply into temaiLists. TeMaiAdapter draws rows from that same list. Pulling up bumps pageNo
 * and fetches the next page, pulling down only ends the refresh animation, and a failed request
 * rolls pageNo back. Pressing back twice within two seconds exits the process.
 */
package com.example.xingfenqi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xingfenqi.R;
import com.example.xingfenqi.app.AppStore;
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

public class TeMai_Tabhost extends Activity {
	PullToRefreshListView mPullRefreshListView;
	ListView actualListView;
	LoadingDialog dialog;
	private ImageLoader loader;
	private TeMaiAdapter adapter;
	private DisplayImageOptions options;
	private TeMaiActivity.ViewHolder holder;
	private Context context=this;
	private TextView temai_tabhost_bottom;
	TabHost tabHost;
	String typeId;
	Intent intent;
	TextView zhigou;
	TextView fenqi;
	private Button temai_zhigou;
	private Button temai_fenqi;
	private ImageView ico_list_gotop_temai;//列表返回顶部ico
	// 商品信息列表
	private ArrayList<TemaiItem> temaiLists = new ArrayList<TemaiItem>();
	/**
	 * Page number kept as a string: "1" makes initTemaiList replace the list, and higher pages
	 * append to it.
	 */
	String pageNo="1";
	
	/**
	 * Only message 291 is handled, and it just ends the refresh animation on the main thread's
	 * next turn.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 291:
				mPullRefreshListView.onRefreshComplete();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temai_tabhost);
		// 特卖-直购
		zhigou = (TextView) findViewById(R.id.temai_zhigou);
		// 特卖-分期
		fenqi = (TextView) findViewById(R.id.temai_fenqi);
		
		initPullList();
		loader = ImageLoader.getInstance();
		// The car drawable stands in while loading, for an empty URI and on failure; RGB_565 uses
		// 2 bytes per pixel instead of ARGB_8888's 4.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.car)
		.showImageForEmptyUri(R.drawable.car)
		.showImageOnFail(R.drawable.car).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		// The screen opens on category "10", the tab highlighted in red just below.
		typeId = "10";
		temaiLists = new ArrayList<TemaiItem>();
		getdata("10");
		zhigou.setTextColor(Color.rgb(234, 63, 36));
		fenqi.setTextColor(getResources().getColor(R.color.huise));
		// 分期
		fenqi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				fenqi.setTextColor(Color.rgb(234, 63, 36));
				zhigou.setTextColor(getResources().getColor(R.color.huise));
				// The other tab asks for category "9" and resets to page "1", so its result
				// replaces the current rows instead of appending.
				typeId = "9";
				pageNo=1+"";
				getdata(typeId);

			}
		});
		//直购
		zhigou.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zhigou.setTextColor(Color.rgb(234, 63, 36));
				fenqi.setTextColor(getResources().getColor(R.color.huise));
				typeId = "10";
				pageNo=1+"";
				getdata(typeId);

			}
		});
		//列表控件-返回顶部
		ico_list_gotop_temai=(ImageView)findViewById(R.id.ico_list_gotop_temai);
		ico_list_gotop_temai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Jumps the inner ListView back to its first row.
				actualListView.setSelection(0);
			}
		});
	}

	private void initPullList() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.temai_list);
		temai_tabhost_bottom=(TextView)findViewById(R.id.temai_tabhost_bottom);
		adapter = new TeMaiAdapter();
		mPullRefreshListView.setAdapter(adapter);
		ILoadingLayout startLabels = mPullRefreshListView
				.getLoadingLayoutProxy();
		startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("刷新...");// 下拉达到一定距离时，显示的提示
		actualListView = mPullRefreshListView.getRefreshableView();
		// The (false, true) proxy addresses only the end layout, shown when pulling up to load
		// more.
		ILoadingLayout endLabels = mPullRefreshListView
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在加载...");// 加载时
		endLabels.setReleaseLabel("加载中...");// 上拉达到一定距离时，显示的提示
		// BOTH enables pull-down and pull-up, which the two listener methods below handle
		// differently.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						// Pull-down does not refetch anything and only posts 291 to stop the
						// spinner.
						handler.sendEmptyMessageDelayed(291, 0);

					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					// 加载下一页
					int	num= Integer.parseInt(pageNo);
					num++;
					pageNo=num+"";
							getdata(typeId);

					}

				});
		actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(adapter);
	}
	/**
	 * 解析商品列表
	 */
	void initTemaiList(JSONArray Goods) {
		// Page "1" clears old rows first, so a tab switch or first load shows only the new
		// category.
		if(pageNo.equalsIgnoreCase("1")){
			temaiLists.clear();
		}
		for (int i = 0; i < Goods.length(); i++) {
			// Each good is parsed in its own try, so one missing any of the seven keys is skipped
			// while the rest are kept.
			try {
				JSONObject good = (JSONObject) Goods.get(i);
				TemaiItem temaiItem = new TemaiItem();
				temaiItem.setGoodId(good.getString("goodId"));
				temaiItem.setTitleString(good.getString("goodName"));
				temaiItem.setImageString(good.getString("imageUrl"));
				temaiItem.setShoujiangString(good.getString("price"));
				temaiItem.setShichangString(good.getString("price2"));
				temaiItem.setYufuString(good.getString("yuefu"));
				temaiItem.setYueshu(good.getString("yueshu"));
				temaiLists.add(temaiItem);
			} catch (Exception e) {
			}
		}
	}
	/**
	 * 商品信息-查询
	 */
	void getdata(String typeId) {
		// The progress dialog is dismissed in both callbacks, including the JSONException path; a
		// late answer for the other tab is dropped and leaves it to the current request.
		CommomTools.showMesaage(TeMai_Tabhost.this);
		// Records the requested category in AppStore's static field before the request goes out.
		AppStore.temai_typeId=typeId;
		Random gen = new Random();
		int dd = gen.nextInt();
		// The random dd gives each request a distinct URL, for example
		// typeId=10&pageNo=2&dd=-48213, even when the same page is asked for twice.
		String url = MyContacts.Fenlei_Chaxun_URL + "typeId=" + typeId+"&pageNo="+pageNo+ "&dd=" + dd;
		HttpUtils utils = new HttpUtils();
		// Both callbacks compare their captured typeId argument with the activity's field, which a
		// tab click may have changed in the meantime.
		utils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						CommomTools.dismissMesage();
						Toast.makeText(context, "网络异常，数据请求失败",
								Toast.LENGTH_SHORT).show();
						// 失败的页下次上拉时重新请求（另一类的旧请求不动当前页码）
						if (typeId.equals(TeMai_Tabhost.this.typeId)) {
							// Example: a failed page "3" sets pageNo back to "2", so the next
							// pull-up asks for "3" again; a failed page "1" gives "0", and the
							// next pull-up asks for "1".
							pageNo = Integer.parseInt(pageNo) - 1 + "";
						}
						mPullRefreshListView.onRefreshComplete();
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 已切换到另一类：丢弃旧类的迟到结果
						if (!typeId.equals(TeMai_Tabhost.this.typeId)) {
							return;
						}
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							// Any result other than "ok" is shown to the user as a toast, and the
							// list is left as it was.
							if (json.getString("result").equals("ok")) {
								 JSONArray Goods =json.getJSONArray("Goods");
								// An empty page changes the footer labels to the no-more text for
								// the rest of the activity, and a tab switch does not restore
								// them; initTemaiList still runs, so an empty page "1" clears the
								// list.
								if(Goods.length()==0){
									Toast.makeText(TeMai_Tabhost.this, "没有更多商品了", Toast.LENGTH_SHORT).show();
									ILoadingLayout endLabels = mPullRefreshListView.getLoadingLayoutProxy(false, true);
									temai_tabhost_bottom.setVisibility(View.GONE);
									endLabels.setPullLabel("没有更多商品了");// 刚上拉时，显示的提示
									endLabels.setRefreshingLabel("没有更多商品了");// 加载时
									endLabels.setReleaseLabel("没有更多商品了");// 上拉达到一定距离时，显示的提示
									mPullRefreshListView.onRefreshComplete();
								}
								initTemaiList(Goods);
								// json的result为ok的时候利用json初始化商品信息列表
							} else {
								Toast.makeText(context, json.getString("result"),
										Toast.LENGTH_SHORT).show();
							}
							CommomTools.dismissMesage();
							// The notify runs after parsing, so rows added or cleared by
							// initTemaiList appear at once.
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
							CommomTools.dismissMesage();
						}
						mPullRefreshListView.onRefreshComplete();
					}
				});
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.te_mai__tabhost, menu);
		return true;
	}
	//---------------监听Back键实现-----------------------------------------
		private long mExitTime=0;
	    /**
	     * Example: back at t shows the toast and stores t; back again at t+1500 ms exits, while
	     * back at t+2500 ms shows the toast again and restarts the window.
	     */
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        boolean handled = false;
	        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
	            if((System.currentTimeMillis()-mExitTime) >2000){  
	                Toast.makeText(this, "再按一次退出程序",Toast.LENGTH_SHORT).show(); 
	                mExitTime = System.currentTimeMillis();
	            }else{
	                System.exit(0);  
	            }
	            handled = true;
	        }else{
	            handled = super.onKeyDown(keyCode,event); 
	        }
	        return handled;
	    }
		//----------TeMaiAdapter-------------------------------------------------
		class TeMaiAdapter extends BaseAdapter {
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
				TemaiViewHolder holder;
				// A new row is inflated only when no recycled view is supplied, and its child
				// views are cached in the tag so later binds skip findViewById.
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.temai_list_item, null);
					holder = new TemaiViewHolder();

					holder.imageView = (ImageView) convertView.findViewById(R.id.temai_image);
					holder.titleText = (TextView) convertView.findViewById(R.id.temai_title);
					holder.shoujiaText = (TextView) convertView.findViewById(R.id.temai_shoujia);
					holder.shichangjia = (TextView) convertView.findViewById(R.id.temai_shichangjia);
					holder.yuefuText = (TextView) convertView.findViewById(R.id.teimai_yuefu);
					holder.yueshu = (TextView) convertView.findViewById(R.id.temai_yueshu);
					holder.qianggouText = (LinearLayout) convertView.findViewById(R.id.temai_qianggou);

					convertView.setTag(holder);
				} else {
					holder = (TemaiViewHolder) convertView.getTag();

				}
				TemaiItem temaiItem=temaiLists.get(position);
				holder.titleText.setText(temaiItem.getTitleString());
				holder.shoujiaText.setText("￥ "+temaiItem.getShoujiangString());
				holder.shichangjia.setText("￥ "+temaiItem.getShichangString());
				// The strike-through flag is OR'd into the existing paint flags, so the market
				// price is crossed out without losing other flags.
				holder.shichangjia.setPaintFlags(holder.shichangjia.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中划线
				holder.yuefuText.setText("月供:￥ "+ temaiItem.getYufuString());
				holder.yueshu.setText(" x"+temaiItem.getYueshu());
				loader.displayImage(temaiItem.getImageString(), holder.imageView, options);
				// The row position is stored as a string tag on every bind, so a recycled view
				// always points at its current item.
				holder.qianggouText.setTag(position + "");
				holder.qianggouText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String index = (String) v.getTag();
						int number = Integer.parseInt(index);
						TemaiItem temaiItem=temaiLists.get(number);
						// Opens the detail screen for the tapped good, passing its goodId with
						// request code 0.
						intent=new Intent(context,GoodXiangqingActivity.class);
						intent.putExtra("goodId", temaiItem.getGoodId());
						startActivityForResult(intent, 0);
					}
				});

				return convertView;

			}

		}

		/**
		 * Holds the child views of one inflated row, stored in that row's tag by getView.
		 */
		class TemaiViewHolder {

			LinearLayout temai_qianggou;
			ImageView imageView;
			LinearLayout qianggouText;
			TextView titleText;
			TextView shoujiaText;
			TextView shichangjia;
			TextView yuefuText;
			TextView yueshu;
		}
}
