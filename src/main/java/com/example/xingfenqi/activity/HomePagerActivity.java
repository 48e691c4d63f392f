/*
 * Builds the home screen: a search bar with hot keywords, and a list whose first row is an image
 * carousel and whose other rows are product categories or full-width ad banners. onCreate wires
 * the views and installs MyAdapter, then initData fetches one JSON home feed and fills lunboList,
 * goodList and the keyword bar before notifying the adapter. MyAdapter maps list row 0 to the
 * carousel and row n to goodList entry n - 1. Drawing row 0 rebuilds the carousel pages through
 * initPhoto, where a Timer created once advances the pager every three seconds through the handler
 * until onDestroy cancels it. Taps open search, category or product screens, with AppStore.keyWord
 * set to 1 for keyword searches and 2 for category views.
 */
package com.example.xingfenqi.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xingfenqi.R;
import com.example.xingfenqi.adapter.MyPagerAdapter;
import com.example.xingfenqi.app.AppStore;
import com.example.xingfenqi.entry.FenleiGoodList;
import com.example.xingfenqi.entry.GoodList;
import com.example.xingfenqi.entry.LittleGoods;
import com.example.xingfenqi.entry.ShouyeLunbo;
import com.example.xingfenqi.entry.SousuoGoodList;
import com.example.xingfenqi.utils.SPUtils;
import com.example.xingfenqi.view.ChildViewPager;
import com.example.xingfenqi.view.CommomTools;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The category button is handled by this class's onClick; every other control gets its own
 * listener in initView, initWordList or MyAdapter.
 */
public class HomePagerActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Kept as a field so the anonymous listeners and inner adapters can inflate views and start
	 * activities with this activity as their Context.
	 */
	private Context context = this;
	private LinearLayout System_Message;
	private ListView homeListView;
	private Button showFenleiButton;

	private EditText sousuoEditText;

	private ImageView huiDingbu, sousuo_iv;
	private LinearLayout home_title;
	private LinearLayout keyWordLayout;

	/**
	 * Carousel entries parsed from the feed's lunbo array; initPhoto returns early while it is
	 * empty.
	 */
	private ArrayList<ShouyeLunbo> lunboList = new ArrayList<ShouyeLunbo>();
	/**
	 * Rows after the carousel, in feed order: categories from goodlist first, then ad banners from
	 * adList appended after them, so the ads follow the categories.
	 */
	private ArrayList<GoodList> goodList = new ArrayList<GoodList>();
	/**
	 * Indicator dots, one per carousel entry, in the same order as linearlayout_indicator's
	 * children; onPageSelected highlights the dot whose index equals the page index.
	 */
	private ArrayList<ImageView> imgList = new ArrayList<ImageView>();
	
	private MyAdapter adapter;
	private ImageLoader loader;
	private DisplayImageOptions options;

	private ChildViewPager mainViewPager = null;
	private LinearLayout linearlayout_indicator;
	private Timer timer;
	/**
	 * Index of the next page the timer will post; it wraps to 0 once it passes the last page in
	 * list_view.
	 */
	private int pagerTime = 0;
	private ArrayList<FenleiGoodList> goodLists = new ArrayList<FenleiGoodList>();

	private ArrayList<SousuoGoodList> sousuoGoodList = new ArrayList<SousuoGoodList>();
	private SousuoAdapter sousuoAdapter;

	/**
	 * The adList array from the feed; initGoodListAd turns its entries into ad rows.
	 */
	private JSONArray adJsonArray;
	private LoadingDialog dialog;
	JSONObject object;

	/**
	 * Created during construction on the main thread, so it handles messages there; the Timer
	 * thread posts page changes here instead of moving the pager itself. The checks skip the move
	 * while there are no carousel pages or no pager yet.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1929) {
				int position = msg.arg1;
				if (list_view != null && list_view.size() > 0 && mainViewPager != null) {
					mainViewPager.setCurrentItem(position);
				}

			}
		};
	};
	private LinearLayout.LayoutParams params;
	/**
	 * Carousel pages: one ImageView for each entry with a non-empty image URL, each tagged with
	 * its ShouyeLunbo. MyPagerAdapter shows them, the timer counts them and the carousel button
	 * reads their tags.
	 */
	private ArrayList<View> list_view = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homepager);

		// Image options shared by every image on this screen: the car drawable while loading, for
		// an empty URI and on failure, memory and disk caching, and RGB_565 bitmaps, which take
		// two bytes per pixel instead of four for ARGB_8888.
		loader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.car)
				.showImageForEmptyUri(R.drawable.car).showImageOnFail(R.drawable.car).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		// The views and the adapter must exist before initData runs, because the request callback
		// adds to keyWordLayout and notifies adapter.
		initView();
		initData();
	}

	private void initData() {
		// The progress indicator shown here is closed by CommomTools.dismissMesage in each of the
		// three outcomes the callback handles: request failure, a parsed reply, and a
		// JSONException.
		CommomTools.showMesaage(HomePagerActivity.this);
		Random suiji = new Random();
		suiji.nextInt();
		String url = MyContacts.Shouye_URL;
		HttpUtils httpUtils = new HttpUtils();
		// A plain GET, sent without the shared cookie store that initsousuo configures.
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				CommomTools.dismissMesage();
				Toast.makeText(context, "网络异常，数据请求失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try{
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// Any other result value is shown to the user as-is in a toast. A missing
					// lunbo, goodlist, keyword or adList key throws JSONException, which skips
					// every later step including notifyDataSetChanged, while the arrays already
					// parsed stay in their lists.
					if (jsonObject.getString("result").equals("ok")) {
						/**
						 * 加载轮播图
						 */
						JSONArray jsonArray = jsonObject.getJSONArray("lunbo");
						initLunboList(jsonArray);
					
						/**
						 * 加载商品列表
						 */
						JSONArray jsonArray2 = jsonObject.getJSONArray("goodlist");
						initGoodList(jsonArray2);
						
						/**
						 * 加载搜索热词
						 */
						JSONArray jsonArray3 = jsonObject.getJSONArray("keyword");
						/**
						 * 加载广告位列表
						 */
						adJsonArray = jsonObject.getJSONArray("adList");
						// Ads are appended only after initGoodList has added the categories, which
						// places every ad row below the category rows.
						initGoodListAd(adJsonArray);
						
						// The adapter is notified last, so the list redraws row 0 and initPhoto
						// finally finds carousel entries, and the category and ad rows appear.
						initWordList(jsonArray3);
						adapter.notifyDataSetChanged();					
					} else {
						Toast.makeText(context, jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
					}
					CommomTools.dismissMesage();
				} catch (JSONException e) {
					e.printStackTrace();
					CommomTools.dismissMesage();
				}
			}
		});

	}

	protected void initWordList(JSONArray jsonArray3) {
		// Adds one grey 16sp TextView per keyword to keyWordLayout and tags it with its array
		// index. An entry that isn't an object or has no word key throws before addView, so it is
		// left out without notice, and the entries after it keep their own indexes.
		int len=jsonArray3.length();
		for(int i=0;i<len;i++){
			try {
				JSONObject object=(JSONObject) jsonArray3.get(i);
				LinearLayout.LayoutParams layoutParams_text=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams_text.leftMargin=10;
				TextView textView=new TextView(context);
				textView.setText(object.getString("word"));
				textView.setTextColor(0xffa9a9a9);
				textView.setTextSize(16);
				textView.setLayoutParams(layoutParams_text);
				textView.setTag(i);
				keyWordLayout.addView(textView);
				textView.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						// The tag maps the tap back to its array entry; the word is read again
						// from the array rather than from the TextView, copied into the search box
						// and sent as the keyWord extra.
						int p=(Integer) v.getTag();
						try {
							JSONObject object=(JSONObject) jsonArray3.get(p);
							sousuoEditText.setText(object.getString("word"));
							Intent intent = new Intent(context, FenLeiXiangqingActivity.class);
							intent.putExtra("keyWord", object.getString("word"));
							// Value 1 marks a keyword search, as the search icon and the keyboard
							// action also set; category taps set 2.
							AppStore.keyWord = 1;
							startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				});
			}
			catch(Exception e){
				
			}
			
		}
	}

	protected void initGoodListAd(JSONArray jsonArray2) {
		// Each ad becomes a GoodList named ad whose typeImage holds picUrl. MyAdapter.getView
		// spots these rows by that name, ignoring case, so a category whose name is ad in any case
		// is drawn as a banner too. Entries without picUrl are dropped.
		int len = jsonArray2.length();
		for (int i = 0; i < len; i++) {
			try {
				JSONObject object = (JSONObject) jsonArray2.get(i);
				GoodList list = new GoodList();
				list.setName("ad");
				list.typeImage=object.getString("picUrl");
				goodList.add(list);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * 加载商品分类列表
	 * 
	 * @param jsonArray2
	 */
	protected void initGoodList(JSONArray jsonArray2) {
		// Each category keeps its name, its datalist array of products for the row's gallery, and
		// its banner image. An entry missing any of the three keys is dropped entirely, because
		// the add is the last step inside the try.
		int len = jsonArray2.length();
		for (int i = 0; i < len; i++) {
			try {
				JSONObject object = (JSONObject) jsonArray2.get(i);
				GoodList list = new GoodList();
				list.setName(object.getString("name"));
				list.setDatalist(object.getJSONArray("datalist"));
				list.typeImage=object.getString("typeImage");
				goodList.add(list);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * 加载轮播图
	 * 
	 * @param jsonArray
	 */
	protected void initLunboList(JSONArray jsonArray) {
		// Stores each slide's image URL and its link, the latter in the lunboid field, which the
		// carousel button later splits on =. Entries missing either key are dropped.
		int len = jsonArray.length();
		for (int i = 0; i < len; i++) {
			try {
				JSONObject object = (JSONObject) jsonArray.get(i);
				ShouyeLunbo list = new ShouyeLunbo();
				list.setImageurl(object.getString("imageurl"));
				list.setLunboid(object.getString("link"));
				lunboList.add(list);
			} catch (Exception e) {

			}
		}
	}

	private void initView() {
		sousuoEditText = (EditText) findViewById(R.id.sousuo_et);
		homeListView = (ListView) findViewById(R.id.home_listview);
		keyWordLayout = (LinearLayout) findViewById(R.id.keyWordLayout);
		adapter = new MyAdapter();
		// Until the feed arrives getCount is 1, so the list shows only the carousel row, and
		// initPhoto leaves it empty.
		homeListView.setAdapter(adapter);
		showFenleiButton = (Button) findViewById(R.id.showFenlei);
		showFenleiButton.setOnClickListener(this);

		System_Message = (LinearLayout) findViewById(R.id.System_Message);
		// 消息
		System_Message.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, MyActivity_SMessage.class);
				startActivity(intent);
			}
		});
		/**
		 * 搜索商品
		 */
		sousuo_iv = (ImageView) findViewById(R.id.sousuo_iv);
		sousuo_iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, FenLeiXiangqingActivity.class);
				// The box text is sent exactly as typed, including when it is empty.
				intent.putExtra("keyWord", sousuoEditText.getText().toString());
				AppStore.keyWord = 1;
				startActivity(intent);
			}
		});
		sousuoEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean isTrue=false;
				// Either the keyboard's search action or an Enter key event starts the search and
				// returns true to consume it; any other action returns false and is left to
				// default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					isTrue=true;
					Intent intent = new Intent(context, FenLeiXiangqingActivity.class);
					intent.putExtra("keyWord", sousuoEditText.getText().toString());
					AppStore.keyWord = 1;
					startActivity(intent);
				}
				return isTrue;
			}
		});
		huiDingbu = (ImageView) findViewById(R.id.ico_list_gotop_home);
		huiDingbu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Scrolls the list back to row 0, the carousel.
				homeListView.setSelection(0);
			}
		});
	}

	private void initsousuo(String url) {
		// Uses this activity's own LoadingDialog through showMesaage rather than CommomTools, and
		// sends AppStore.cookiestore with the request. A nosession result shows a log-in prompt;
		// any other result besides ok shows nothing.
		showMesaage();
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCookieStore(AppStore.cookiestore);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dismissMesage();
				Toast.makeText(context, "网络异常，数据请求失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try{
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					if (jsonObject.getString("result").equals("ok")) {
						JSONArray jsonArray = jsonObject.getJSONArray("goodlist");
						Intent intent = new Intent(context, FenLeiXiangqingActivity.class);
						intent.putExtra("keyWord", object.getString("word"));
						AppStore.keyWord = 1;
						startActivity(intent);
					} else if (jsonObject.getString("result").equals("nosession")) {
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
	 * 初始化轮播
	 */
	void initPhoto() {
		// Runs every time MyAdapter draws row 0, so the pages, dots and indicator views are
		// cleared first; without the clears each redraw would add duplicate pages and dots. With
		// no carousel entries nothing is touched, leaving any earlier pages in place.
		if(lunboList.size()==0){
			return;
		}
		imgList.clear();
		list_view.clear();
		linearlayout_indicator.removeAllViews();

		// 为了适配机子，做出的轮播图片自适应指定
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		int screen_width = display.getWidth();
		int screen_heigh = display.getHeight();

		// Pages are the full screen width and half as tall, for example 1080 by 540 on a 1080-wide
		// screen, the same box initlunbo gives the pager layout and the button over it.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(screen_width, screen_width / 2);

		for (int i = 0; i < lunboList.size(); i++) {
			ImageView img = new ImageView(this);
			ShouyeLunbo la = lunboList.get(i);
			String URL = la.getImageurl();
			if (TextUtils.isEmpty(URL)) {
				// 不加载
			} else {
				loader.displayImage(URL, img,options);
				
				// Only entries with a non-empty URL become pages; a dot is still added for every
				// entry. Each page keeps its entry as its tag, for the carousel button.
				img.setTag(la);
				list_view.add(img);			

			}
			img.setLayoutParams(param);
		
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 10;
			params.rightMargin = 10;

			ImageView iv_indicator = new ImageView(context);
			iv_indicator.setLayoutParams(params);
			if (i==0) {
				iv_indicator.setBackgroundResource(R.drawable.page_indicator_unfocused);
				linearlayout_indicator.addView(iv_indicator);
				imgList.add(iv_indicator);
			} else {
				iv_indicator.setBackgroundResource(R.drawable.page_indicator_unfocused);
				linearlayout_indicator.addView(iv_indicator);
				imgList.add(iv_indicator);
			}
			// Runs on each pass but always targets dot 0, so after the loop only the first dot is
			// focused, matching the pager's starting page.
			imgList.get(0).setBackgroundResource(R.drawable.page_indicator_focused);

		}
		// A new MyPagerAdapter over list_view on each rebuild, set on the pager that initlunbo has
		// just found in the newly inflated row.
		MyPagerAdapter adapter = new MyPagerAdapter(list_view, this);
		mainViewPager.setAdapter(adapter);

		mainViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Highlights the dot whose index equals the selected page and records that page in
				// the pager's currentSelectid; all other dots are reset to unfocused.
				for (int i = 0; i < imgList.size(); i++) {
					if (i == arg0) {
						imgList.get(i).setBackgroundResource(R.drawable.page_indicator_focused);
						mainViewPager.currentSelectid = arg0;
					} else {

						imgList.get(i).setBackgroundResource(R.drawable.page_indicator_unfocused);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// 启动计时器
		if (timer == null) {
			// Created only once for the activity although initPhoto runs on every carousel redraw,
			// so later rebuilds reuse the running timer and its current pagerTime. It fires at
			// once and then every 3000 ms.
			timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					// 每一次执行一个task 就让pagertime+1

					Message message = Message.obtain();
					// Runs on the Timer's own thread, so it only posts a message for handler to
					// act on. With three pages pagerTime goes 0, 1, 2 and back to 0; with no
					// pages, size - 1 is -1, so it resets to 0 after every tick.
					message.what = 1929;
					message.arg1 = pagerTime;

					handler.sendMessage(message);
					pagerTime++;
					if (pagerTime > list_view.size() - 1) {
						pagerTime = 0;
					}
				}
			}, 0, 3000);
		}

	}

	/**
	 * A clickable layer over the carousel, sized like the pages; a tap is routed by the page
	 * currently on show, not by the page views themselves.
	 */
	Button lunboButton;
	private RelativeLayout lunboLayout;
	private LinearLayout Viewpager_layout;

	/**
	 * 轮播和排行榜
	 */
	class MyAdapter extends BaseAdapter
	{
		
		/**
		 * One extra row for the carousel at position 0, so row n shows goodList entry n - 1.
		 */
		@Override
		public int getCount() {
			return goodList.size()+1;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		void initlunbo(View convertView){
			// Each call points the activity-wide mainViewPager and linearlayout_indicator at the
			// views of this newly inflated row, which initPhoto and the timer handler then use.
			mainViewPager = (ChildViewPager) convertView.findViewById(R.id.viewpager1);
			// 为了适配机子，做出的轮播图片自适应指定
			WindowManager manager = getWindowManager();
			Display display = manager.getDefaultDisplay();
			int screen_width = display.getWidth();
			int screen_heigh = display.getHeight();
									
			lunboButton=(Button)convertView.findViewById(R.id.lunbo_button);
			RelativeLayout.LayoutParams buttonParam= new RelativeLayout.LayoutParams(screen_width,screen_width / 2);
			lunboButton.setLayoutParams(buttonParam);
			lunboButton.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					// The page on show, whether the timer or a swipe put it there; with no pages
					// nothing happens.
					int id=mainViewPager.getCurrentItem();
					// 轮播图尚未加载
					if(id>=list_view.size()){
						return;
					}
					// Reads the ShouyeLunbo that initPhoto stored as the page's tag.
					ShouyeLunbo la = (ShouyeLunbo) list_view.get(id).getTag();
					String link=la.getLunboid();					
					// Only the text after the first = and before any second one decides the
					// target: a=3 yields 3 and opens TeMai_LvYou, while a=4&b=2 yields 4&b and
					// matches nothing. A link without = does nothing.
					String[] linkParts =link.split("=");
					if(linkParts.length>1){
						if(linkParts[1].equals("2")){
							// Puts index 2 into SPUtils before opening the help screen.
							SPUtils.put(context, "index", "2");
							Intent intent=new Intent(context,MyActivity_Help_Guanyu.class);
							startActivity(intent);
						}
						else if(linkParts[1].equals("3")){
							Intent intent=new Intent(context,TeMai_LvYou.class);
							startActivity(intent);
						}
						else if(linkParts[1].equals("4")){
							// Opens category 7 under the fixed name 基金/驾校, the same name gotfenlie
							// takes from nameList for index 7, with AppStore.keyWord set to 2 as
							// for other category views.
							Intent intent=new Intent(context,FenLeiXiangqingActivity.class);
							intent.putExtra("pinpaiName", "基金/驾校");
							intent.putExtra("typeId","7");
							AppStore.keyWord=2;
							startActivity(intent);
						}
					}
				}
			});
			
														
			linearlayout_indicator = (LinearLayout) convertView.findViewById(R.id.linearlayout_indicator);
			lunboLayout= (RelativeLayout) convertView.findViewById(R.id.lunbo_rl);
			Viewpager_layout= (LinearLayout) convertView.findViewById(R.id.Viewpager_layout);
			Viewpager_layout.setLayoutParams(new RelativeLayout.LayoutParams(screen_width, screen_width / 2));
			// initPhoto relies on mainViewPager and linearlayout_indicator, so it has to run after
			// both are looked up above.
			initPhoto();

		}

		/**
		 * 广告位
		 * @param convertView
		 * @param list
		 */
		void inittupian(View convertView,GoodList list){
			// Ad banners span the screen width at a fixed 720:630 ratio, for example 1080 wide
			// gives 1080 * 630 / 720 = 945 high; integer division rounds down.
			ImageView image=(ImageView)convertView.findViewById(R.id.home_fenlei_siximage);
			// 为了适配机子，做出的轮播图片自适应指定
			WindowManager manager = getWindowManager();
			Display display = manager.getDefaultDisplay();
			int screen_width = display.getWidth();
			int screen_heigh = display.getHeight();
			int photo_height=630;
			int photo_width=720;
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(screen_width, screen_width * photo_height / photo_width);
			image.setLayoutParams(param);
			loader.displayImage(list.typeImage, image, options);
			
		}
		
		void gotfenlie(int typeIndex)
		{
			// typeIndex is a goodList index, one less than the row position, and also picks the
			// display name from nameList by that index. Index 0 is sent as typeId -1; for example
			// row 3 gives index 2, pinpaiName 电脑/平板 and typeId 2. The same typeId goes into
			// AppStore.typeid, with keyWord 2 marking a category view.
			String[] nameList = { "热卖", "手机", "电脑/平板", "数码/摄影","护肤/日用",  "运动/户外", "名品/潮流", "基金/驾校"};
			GoodList list=goodList.get(typeIndex);
			String pinpaiName=nameList[typeIndex];
			if(typeIndex==0)
				typeIndex=-1;
			Intent intent=new Intent(HomePagerActivity.this,FenLeiXiangqingActivity.class);
			intent.putExtra("name", list.getName());
			intent.putExtra("pinpaiName", pinpaiName);
			intent.putExtra("typeId",""+typeIndex);
			AppStore.keyWord=2;
			AppStore.typeid=""+typeIndex;
			startActivity(intent);
		}
		
		
		void gotfenlie_lvyou(int typeIndex)
		{
			String[] nameList = { "热卖", "手机", "电脑/平板", "数码/摄影","护肤/日用",  "运动/户外", "名品/潮流", "基金/驾校"};
			GoodList list=goodList.get(typeIndex);
			String pinpaiName=nameList[typeIndex];
			// Same mapping as gotfenlie, except that index 0, turned into -1, opens TeMai_LvYou
			// instead of a category list. The category banner takes this path, while the see-all
			// text always uses gotfenlie.
			if(typeIndex==0)
				typeIndex=-1;
			if(typeIndex==-1){
				Intent intent=new Intent(HomePagerActivity.this,TeMai_LvYou.class);			
				startActivity(intent);
			}else{
				Intent intent=new Intent(HomePagerActivity.this,FenLeiXiangqingActivity.class);
				intent.putExtra("name", list.getName());
				intent.putExtra("pinpaiName", pinpaiName);
				intent.putExtra("typeId",""+typeIndex);
				AppStore.keyWord=2;
				AppStore.typeid=""+typeIndex;
				startActivity(intent);	
			}
			
		}
		
		
		/**
		 * Fills one category row with its title, see-all link, product gallery and banner. Both
		 * clickable views carry position - 1, the goodList index, as their tag, and their
		 * listeners read the category back from it.
		 */
		void initGoods(View convertView,GoodList list,int position){

			ViewHolder holder;

			holder = new ViewHolder();
			holder.xilie_tv = (TextView) convertView.findViewById(R.id.xilie_tv);
			TextView searchAll = (TextView) convertView.findViewById(R.id.home_list_searchall);
			searchAll.setTag(position-1);
			searchAll.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					int typeIndex=(Integer) v.getTag();
					gotfenlie(typeIndex);
				}
			});
			

			holder.xilie_tv.setText(list.getName());
			holder.galleryView = (LinearLayout) convertView.findViewById(R.id.id_gallery);
			holder.fenleiImage = (ImageView) convertView.findViewById(R.id.home_fenlei_image);

			// The gallery tags each of its products with that same goodList index.
			initsiximage(list, holder.galleryView, position-1);

			// 为了适配机子，做出的轮播图片自适应指定
			WindowManager manager = getWindowManager();
			Display display = manager.getDefaultDisplay();
			int screen_width = display.getWidth();
			int screen_heigh = display.getHeight();
			int width=720;
			int height=192;
			// Category banners use a fixed 720:192 ratio, for example 1080 wide gives 1080 * 192 /
			// 720 = 288 high.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(screen_width, screen_width * height / width);
			holder.fenleiImage.setLayoutParams(param);
			holder.fenleiImage.setTag(position-1);
			holder.fenleiImage.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					int typeIndex=(Integer) v.getTag();
					gotfenlie_lvyou(typeIndex);
				}
			});
			loader.displayImage(list.typeImage, holder.fenleiImage, options);
		}
		
		/**
		 * 类别商品
		 * @param list
		 * @param galeryview
		 * @param position
		 */
		private void initsiximage(GoodList list, 
				LinearLayout galeryview, int position) {
			// 为了适配机子，做出的轮播图片自适应指定
			WindowManager manager = getWindowManager();
			Display display = manager.getDefaultDisplay();
			int screen_width = display.getWidth();
			int screen_heigh = display.getHeight();

			// Each gallery item is screen width / 3.5 wide, and half the screen width tall but
			// never under 135: 1080 wide gives 308 by 540, while 240 wide gives 68 by 135 because
			// 120 is below 135.
			int itemHeight = screen_width / 2>135? screen_width / 2: 135;
			JSONArray jsonArray = list.getDatalist();

			for (int i = 0; i < jsonArray.length(); i++) {
				LittleGoods littleGoods = new LittleGoods();
				try {
					// Keys are copied in order; a missing key ends the copying at that point, but
					// the item is still inflated and added below.
					JSONObject obj = (JSONObject) jsonArray.get(i);

					String imageurl = obj.getString("imageUrl");
					littleGoods.setImageurl(imageurl);
					String dataid = obj.getString("id");
					littleGoods.setDataid(dataid);
					String price = obj.getString("price");
					littleGoods.setPrice(price);
					String name = obj.getString("name");
					littleGoods.setName(name);
					String yuefu = obj.getString("yuefu");
					littleGoods.setYuefu(yuefu);
					String isHot = obj.getString("isHot");
					littleGoods.setIsHot(isHot);
					String price2 = obj.getString("price2");
					littleGoods.setPrice2(price2);
					String shouFu = obj.getString("shoufu");
					littleGoods.setShoufu(shouFu);
				} catch (Exception e) {
				}
				View view = LayoutInflater.from(context).inflate(R.layout.home_gridview_item, null);

				LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams((int) (screen_width / 3.5), itemHeight);

				view.setLayoutParams(param1);
				ImageView img = (ImageView) view.findViewById(R.id.xilieshangpin_iv);
				TextView rexiao = (TextView) view.findViewById(R.id.xilie_rexiao);
				TextView name = (TextView) view.findViewById(R.id.xilie_name);
				TextView yuegong = (TextView) view.findViewById(R.id.xilie_yuegong);

				// The hot label stays visible only when isHot equals 1, compared ignoring case.
				if (!littleGoods.getIsHot().equalsIgnoreCase("1")) {
					rexiao.setVisibility(View.GONE);
				}
				name.setText(littleGoods.getName());
				yuegong.setText("月供：¥ " + littleGoods.getYuefu() + "起");
				loader.displayImage(littleGoods.getImageurl(), img, options);
				// Items go straight into the row's LinearLayout rather than through an adapter, so
				// the row holds a view for every product in datalist at once.
				galeryview.addView(view);
				
				// The tag packs the product id and the goodList index as id,index, for example
				// 57,2; the click splits it on the comma and sends the two parts as goodId and
				// typeId.
				img.setTag(littleGoods.getDataid()+","+position);
				img.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v)
					{
						String tagParts[] =((String) v.getTag()).split(",");
						
						Intent intent = new Intent();
						intent.putExtra("goodId", tagParts[0]);
						intent.putExtra("typeId", tagParts[1]);
						intent.setClass(context, GoodXiangqingActivity.class);
						startActivity(intent);
					}
				});
			}

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view=null;
			// A new row view is inflated on each call and convertView is not reused, so every
			// redraw of row 0 rebuilds the carousel and re-points the shared pager fields, and
			// every category row rebuilds its gallery. Rows after 0 pick their layout by entry
			// name: ad gets the banner layout, any other name the category layout.
			if (position == 0) {
				view = LayoutInflater.from(context).inflate(R.layout.home_lunbo_item, null);
				initlunbo(view);
			} else {	
				GoodList list = goodList.get(position - 1);
				if(list.getName().equalsIgnoreCase("ad")){
					view=LayoutInflater.from(context).inflate(R.layout.home_list_item_image, null);
					inittupian(view,list);
				}else{
					view=LayoutInflater.from(context).inflate(R.layout.home_list_item, null);
					initGoods(view,list,position);
				}
			}

			return view;
		}
		
	}

	class SousuoAdapter extends BaseAdapter {
		ViewHolder holder;

		public SousuoAdapter(JSONArray array) {

		}

		@Override
		public int getCount() {
			return sousuoGoodList.size();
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
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.home_list_item, null);
				holder = new ViewHolder();
				holder.xilie_tv = (TextView) convertView.findViewById(R.id.xilie_tv);

				GoodList list = goodList.get(position - 1);
				holder.xilie_tv.setText(list.getName());

				holder.gridView.setNumColumns(2);
				// 居中
				holder.gridView.setGravity(Gravity.CENTER);
				// 水平距离
				holder.gridView.setHorizontalSpacing(2);

				// 垂直距离
				holder.gridView.setVerticalSpacing(10);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				}
			});
			return convertView;
		}
	}

	class GridViewAdapter extends BaseAdapter {
		JSONArray dataList = new JSONArray();

		public GridViewAdapter(JSONArray datalist) {
			dataList = datalist;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// View recycling: a new view stores its holder in its tag, and a view passed back by
			// the list reuses that holder instead of finding its children again.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.home_gridview_item, null);
				holder = new ViewHolder();
				holder.rexiao_tv = (TextView) convertView.findViewById(R.id.xilie_rexiao);
				holder.name_tv = (TextView) convertView.findViewById(R.id.xilie_name);
				holder.shangpin_iv = (ImageView) convertView.findViewById(R.id.xilieshangpin_iv);
				holder.yuegong_tv = (TextView) convertView.findViewById(R.id.xilie_yuegong);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				JSONObject object = (JSONObject) dataList.get(position);
				// Visibility is set in both directions because a recycled view keeps the state
				// left by the product it showed before; values other than 0 and 1 leave it
				// unchanged.
				if (object.getString("isHot").equals("0")) {
					holder.rexiao_tv.setVisibility(View.GONE);
				} else if (object.getString("isHot").equals("1")) {
					holder.rexiao_tv.setVisibility(View.VISIBLE);
				}
				if (object.getString("shoufu").equals("0")) {
					holder.lingshoufu_tv.setVisibility(View.VISIBLE);
				} else if (object.getString("shoufu").equals("1")) {
					holder.lingshoufu_tv.setVisibility(View.GONE);
				}
				holder.name_tv.setText(object.getString("name"));
				holder.shoujia_tv.setText("售价 ¥ " + object.getString("price"));
				holder.yuegong_tv.setText("月供：¥ " + object.getString("yuefu") + "起");
				String imageurl = object.getString("imageUrl");
				loader.displayImage(imageurl, holder.shangpin_iv, options);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	void showMesaage() {
		// One LoadingDialog is created on first use and then reused; it is made non-cancelable, so
		// only dismissMesage closes it.
		if (dialog == null) {
			dialog = new LoadingDialog(context);
		}
		dialog.setCancelable(false);
		dialog.show();
	}

	void dismissMesage() {
		// Does nothing if showMesaage never created a dialog.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	class ViewHolder {
		/**
		 * One holder type shared by all adapters in this class; each adapter fills only the fields
		 * its layout has, and the rest stay null.
		 */
		TextView xilie_tv, rexiao_tv, lingshoufu_tv, name_tv, shoujia_tv, temai_tv, yuegong_tv, dianshangPrice_tv;
		GridView gridView;
		ImageView shangpin_iv;
		ImageView fenleiImage;
		LinearLayout galleryView;
	}

	class rexiaoGridViewAdapter extends BaseAdapter {
		JSONArray dataList = new JSONArray();

		public rexiaoGridViewAdapter(JSONArray datalist) {
			dataList = datalist;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.home_rexiao_item, null);
				holder = new ViewHolder();
				holder.dianshangPrice_tv = (TextView) convertView.findViewById(R.id.rexiao_dianshangprice);
				// 删除线
				holder.dianshangPrice_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				holder.rexiao_tv = (TextView) convertView.findViewById(R.id.rexiao_rexiao);
				holder.temai_tv = (TextView) convertView.findViewById(R.id.rexiao_temai);
				holder.shoujia_tv = (TextView) convertView.findViewById(R.id.rexiao_shoujia);
				holder.name_tv = (TextView) convertView.findViewById(R.id.rexiaoshangpin_name);
				holder.shangpin_iv = (ImageView) convertView.findViewById(R.id.rexiaoshangpin_iv);
				holder.lingshoufu_tv = (TextView) convertView.findViewById(R.id.rexiao_lingshoufu);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				JSONObject object = (JSONObject) dataList.get(position);
				holder.dianshangPrice_tv.setText("电商价格 ￥" + object.getString("price2"));
				// The hot, special-offer and zero-down-payment labels here use INVISIBLE rather
				// than GONE, so a hidden label still keeps its space in the row.
				if (object.getString("isHot").equals("0")) {
					holder.rexiao_tv.setVisibility(View.INVISIBLE);
				} else if (object.getString("isHot").equals("1")) {
					holder.rexiao_tv.setVisibility(View.VISIBLE);
				}
				if (object.getString("istemai").equals("0")) {
					holder.temai_tv.setVisibility(View.INVISIBLE);
				} else if (object.getString("istemai").equals("1")) {
					holder.temai_tv.setVisibility(View.VISIBLE);
				}
				if (object.getString("shoufu").equals("0")) {
					holder.lingshoufu_tv.setVisibility(View.VISIBLE);
				} else if (object.getString("shoufu").equals("1")) {
					holder.lingshoufu_tv.setVisibility(View.INVISIBLE);
				}

				String name = object.getString("name");
				holder.name_tv.setText(name);

				// The text ends with price divided by yuefu as a double, for example price 3000
				// and yuefu 500 give 售价：¥ 3000 | 月供：¥ 500*6.0.
				holder.shoujia_tv.setText("售价：¥ " + object.getString("price") + " | 月供：¥ "
						+ object.getString("yuefu") + "*"
						+ Double.parseDouble(object.getString("price")) / Double.parseDouble(object.getString("yuefu")));
				loader.displayImage(object.getString("imageUrl"), holder.shangpin_iv, options);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// The category button is the only view registered with this listener, so any other id
		// falls through to the default case.
		switch (v.getId()) {
		case R.id.showFenlei:
			intent = new Intent(context, FenleiActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 停止轮播计时器
		if (timer != null) {
			// Stops the carousel Timer so its thread no longer posts page changes to the handler
			// once the activity is destroyed.
			timer.cancel();
		}
	}

	private long mExitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here on every press, so the default back handling never runs. A press
		// more than 2000 ms after the recorded time shows the hint and records the current time,
		// and one within 2000 ms ends the process with System.exit(0). mExitTime starts at 0, so
		// the first press always shows the hint.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (System.currentTimeMillis() - mExitTime > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				System.exit(0);

			}
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

}
