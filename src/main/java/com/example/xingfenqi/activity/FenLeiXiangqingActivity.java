/*
 * Shows a pull-to-load grid of goods in one of three modes, chosen by the static AppStore.keyWord.
 * Mode 1 runs a keyword search by POST. Modes 2 and 10 query a category by typeId, brand and price
 * range by GET, and mode 2 also wires a brand/price filter bar. onCreate reads the Intent extras
 * and starts the first request, then initView builds the grid; the request callbacks append parsed
 * goods to sousuoGoodList or goodLists and refresh MyAdapter, which reads the list that matches
 * the mode. Paging is shared through the pageNo string and AppStore.shuaxin_state, and the filter
 * popup rewrites pinpaiId or Extent, clears the goods and reloads from page 1.
 */
package com.example.xingfenqi.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xingfenqi.R;
import com.example.xingfenqi.app.AppStore;
import com.example.xingfenqi.entry.FenleiGoodList;
import com.example.xingfenqi.entry.FenleiList;
import com.example.xingfenqi.entry.SousuoGoodList;
import com.example.xingfenqi.view.LoadingDialog;
import com.example.xingfenqi.web.MyContacts;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener only for the back button; every other view gets an anonymous
 * listener.
 */
public class FenLeiXiangqingActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView biaotiTextView;
	private Button backButton;
	private MyAdapter adapter;
	private GridView mGridView;
	private PullToRefreshGridView mPullRefreshGridView;
	private ArrayList<String> mListItems = new ArrayList<String>();
	private PopupWindow popupWindowMonth;
	/**
	 * Price-range choices for the filter popup, rebuilt by initshoujia from shoujiaList.
	 */
	private ArrayList<FenleiList> monthList = new ArrayList<FenleiList>();
	private MonthAdapter monthAdapter;
	private ListView monthListView;
	private View view;
	private Context context = FenLeiXiangqingActivity.this;
	
	private String keyWord;
	/**
	 * Query filters sent by initData; "-1" is the value the code sends when the user picks 全部
	 * (all).
	 */
	private String typeId = "-1";
	private String pinpaiId = "-1";
	private String pinpaiName ;
	private String name = null;
	/**
	 * Price range text taken verbatim from shoujiaList, e.g. "1000-1999", or "-1" for no range.
	 */
	private String Extent = "-1";
	/**
	 * Brand choices, replaced with a new list on each successful initData response.
	 */
	private ArrayList<FenleiList> pinpaiList = new ArrayList<FenleiList>();
	private LoadingDialog dialog;
	private LinearLayout pinpaiLinearLayout;
	private ImageLoader loader;
	private DisplayImageOptions options;
	/**
	 * 0 when the brand anchor opened the popup, 1 for the price anchor; read by showMonthWindow
	 * and by its item click.
	 */
	int selectFlag;
	/**
	 * Points at pinpaiList or monthList itself, not a copy, and is shared by MonthAdapter and the
	 * popup click handler.
	 */
	private ArrayList<FenleiList> currentList;
	private LinearLayout fenlei_temai;
	private String lastid = "0";
	private String firstid = "0";
	/**
	 * Page number kept as a decimal string; it is incremented before a pull-up request and
	 * decremented again on failure.
	 */
	private String pageNo = "1";
	TextView textpinpai; //品牌按钮
	TextView textjiage; //价格按钮
	ImageView imagePinpai, imageJiage;
	LinearLayout linearPinpai,linearJiage;
	/**
	 * Index 0 means no price filter; every other entry is sent as the Extent text.
	 */
	private String[] shoujiaList	= new String[]{"全部","0-999","1000-1999","2000-3499","3500-4999","5000-500000",};
	private ArrayList<TextView> pinpai = new ArrayList<TextView>();
	private ArrayList<TextView> shoujia = new ArrayList<TextView>();
	/**
	 * Category results for modes 2 and 10, appended page by page.
	 */
	private ArrayList<FenleiGoodList> goodLists = new ArrayList<FenleiGoodList>();
	/**
	 * Search results for mode 1, appended page by page.
	 */
	private ArrayList<SousuoGoodList> sousuoGoodList = new ArrayList<SousuoGoodList>();
	private String[] mStrings = {"Abbaye de Belloc", "Abbaye du Mont des Cats", "Abertam", "Abondance", "Ackawi",
			"Acorn", "Adelost", "Affidelice au Chablis", "Afuega'l Pitu", "Airag", "Airedale", "Aisy Cendre",
			"Allgauer Emmentaler"};
	TextView bottom;
	/**
	 * Requests start before initView assigns mPullRefreshGridView, adapter and bottom; the xUtils
	 * callbacks are delivered on the main thread, so they can only run after onCreate returns and
	 * those fields are set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fenleixiangqing);
		
		 Intent intent = getIntent();
		 loader = ImageLoader.getInstance();
	     // Loading, empty-URI and failure states all show the same drawable; RGB_565 uses two
	     // bytes per pixel instead of four for ARGB_8888.
	     options = new DisplayImageOptions.Builder()
	                .showImageOnLoading(R.drawable.car)
	                .showImageForEmptyUri(R.drawable.car)
	                .showImageOnFail(R.drawable.car)
	                .cacheInMemory(true)
	                .cacheOnDisk(true)
	                .considerExifParams(true)
	                .bitmapConfig(Bitmap.Config.RGB_565)
	                .build();
		// A mode other than 1, 2 or 10 starts no request, and MyAdapter.getCount then returns 0.
		if(AppStore.keyWord == 1){
			keyWord =	intent.getStringExtra("keyWord");
			initSousuo();
		}else if (AppStore.keyWord ==  2) {
			// Only mode 2 wires the filter anchors and builds the price list; mode 10 makes the
			// filter bar visible in initView, but its anchors get no listeners.
			typeId = intent.getStringExtra("typeId");
			pinpaiId = intent.getStringExtra("pinpaiId");
			pinpaiName = intent.getStringExtra("pinpaiName");
			initViewSelect();
			initshoujia();
			initData();
		}else if (AppStore.keyWord ==  10) {
			name = intent.getStringExtra("name");
			typeId = intent.getStringExtra("typeId");
			pinpaiId = intent.getStringExtra("pinpaiId");
			pinpaiName = intent.getStringExtra("pinpaiName");
			initData();
		}
		initView();
	}
	
	private void initViewSelect() {
		textpinpai = (TextView) findViewById(R.id.fenlie_pinpai);//品牌按钮
		textjiage = (TextView) findViewById(R.id.fenlei_jiage);
		 imagePinpai = (ImageView) findViewById(R.id.fenlei_pinpai_image);//品牌按钮
		imageJiage = (ImageView) findViewById(R.id.fenlei_pinpai_image);//价格按钮
		linearPinpai = (LinearLayout) findViewById(R.id.fenlie_pinpai_linear);//品牌
		linearJiage = (LinearLayout) findViewById(R.id.fenlie_jiage_linear);//价格
		// Highlights the tapped anchor in red and greys the other; selectFlag has to be set before
		// showMonthWindow, because that method picks the list from it.
		linearPinpai.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				textpinpai.setTextColor(Color.rgb(234, 63, 36));
				textjiage.setTextColor(getResources().getColor(R.color.huise));
				selectFlag = 0 ;
				showMonthWindow(linearPinpai);
			}
		});
		
		linearJiage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				textjiage.setTextColor(Color.rgb(234, 63, 36));
				textpinpai.setTextColor(getResources().getColor(R.color.huise));
				selectFlag = 1 ;
				showMonthWindow(linearJiage);
			}
		});
	}

	/**
	 * Posts the keyword and current page to the search endpoint and appends the results; a result
	 * other than "ok" is shown as a toast.
	 */
	private void initSousuo() {
		showMesaage();
		Random suiji = new Random();
		suiji.nextInt();
		String url = MyContacts.Sousuo_URL;
		RequestParams params = new RequestParams();
		try {
			// Any exception while adding parameters is swallowed, and the request is then sent
			// with whatever parameters were added.
			params.addBodyParameter("keyWord", URLEncoder.encode(keyWord));
			params.addBodyParameter("pageNo", pageNo);
		} catch (Exception e) {
		}
		
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissMesage();
						mPullRefreshGridView.onRefreshComplete();
						// Undoes the increment made by onPullUpToRefresh, e.g. "3" back to "2", so
						// the next pull asks for page 3 again; a failed first load turns "1" into
						// "0", and the next pull requests "1".
						pageNo = (Integer.parseInt(pageNo) - 1) + "";
                		Toast.makeText(context, "网络异常，数据请求失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
		                    JSONObject jsonObject = new JSONObject(responseInfo.result);
		                    // Search mode never sets shuaxin_state to "1", so pull-up keeps
		                    // requesting further pages even after an empty goodlist.
		                    if (jsonObject.getString("result").equals("ok")) {
		                    	JSONArray jsonArray2 = jsonObject.getJSONArray("goodlist");
		                    	initSousuoGoodList(jsonArray2);
		                    	adapter.notifyDataSetChanged();
		                	}else {
		                		Toast.makeText(context, jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
							}
		                    dismissMesage();
		                    mPullRefreshGridView.onRefreshComplete();
		                } catch (JSONException e) {
							e.printStackTrace();
							dismissMesage();
							mPullRefreshGridView.onRefreshComplete();
						}
					}
				});
	
	}
	
	
	//搜索出来的商品列表数据
	protected void initSousuoGoodList(JSONArray jsonArray2) {
		// Appends rather than replaces, so pages accumulate; an entry missing any field throws
		// inside the try and only that entry is skipped.
		int len = jsonArray2.length();
		for(int i=0;i<len;i++){
			try {
				JSONObject object = (JSONObject) jsonArray2.get(i);
				SousuoGoodList list = new SousuoGoodList();
				list.setName(object.getString("goodName"));
				list.setId(object.getString("goodId"));
				list.setImageUrl(object.getString("imageUrl"));
				list.setIsHot(object.getString("isHot"));
				list.setPrice(object.getString("price"));
				list.setPrice2(object.getString("price2"));
				list.setYueshu(object.getString("yueshu"));
				list.setYuefu(object.getString("yuefu"));
				sousuoGoodList.add(list);
			} catch (Exception e) {
			}
		}
	}
	
	//加载框
	void showMesaage() {
		// The dialog is created once and reused; it is non-cancelable, so back cannot dismiss it
		// while a request runs.
		if(dialog == null){
			dialog=new LoadingDialog(context);
		}
		dialog.setCancelable(false);
		dialog.show();
	}
	
	//停止进度条
	void dismissMesage() {
		// The null check covers a dismiss before any show.
		if(dialog!=null){
			dialog.dismiss();
		}
	}

	/**
	 * Sends a GET for the current category filters and page, appends the goods and rebuilds the
	 * brand list from the same response.
	 */
	private void initData() {
		showMesaage();
		Random suiji = new Random();
		int  number = suiji.nextInt();
			// e.g. typeId 5, no brand, range 0-999 and page 2 append
			// typeId=5&pinpaiId=-1&Extent=0-999&dd=<random>&pageNo=2 to the base; dd takes a fresh
			// random int on each call.
			String url= MyContacts.Fenlei_Chaxun_URL+"typeId="+typeId+"&pinpaiId="+pinpaiId+"&Extent="+Extent+"&dd="+number+"&pageNo="+pageNo;
			HttpUtils httpUtils=new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.GET,
	                url,
	                new RequestCallBack<String>() {
	                	
	                	
	                    @Override
	                    public void onFailure(HttpException error, String msg) {
	                    	dismissMesage();
	                    	mPullRefreshGridView.onRefreshComplete();
	                    	pageNo = (Integer.parseInt(pageNo) - 1) + "";
	                		Toast.makeText(context, "网络异常，数据请求失败", Toast.LENGTH_SHORT).show();
	                    }
	                    @Override
	                    public void onSuccess(ResponseInfo<String> responseInfo) {
	                        try {
	                            JSONObject jsonObject = new JSONObject(responseInfo.result);
	                            if (jsonObject.getString("result").equals("ok")) {
	                            	JSONArray jsonArray = jsonObject.getJSONArray("Goods");
	                            	// An empty Goods array marks the end: shuaxin_state "1" makes
	                            	// later pull-ups toast instead of requesting, and the footer
	                            	// labels and the bottom view switch to the end state.
	                            	if(jsonArray.length() == 0){
	                    				AppStore.shuaxin_state = "1";
	                    				Toast.makeText(context, "没有更多商品了", Toast.LENGTH_SHORT).show();
	                    	    		ILoadingLayout endLabels = mPullRefreshGridView.getLoadingLayoutProxy(false, true);
	                    	    		endLabels.setPullLabel("没有更多商品了");
	                    	    		bottom.setVisibility(View.GONE);
	                    	    		endLabels.setRefreshingLabel("没有更多商品了");
	                    	    		endLabels.setReleaseLabel("没有更多商品了");
	                    	    		dismissMesage();
	                    	    		mPullRefreshGridView.onRefreshComplete();
	                    				adapter.notifyDataSetChanged();
	                    			}else {
	                    				initGoodList(jsonArray);
	                    			}
	                            	// The brand list is rebuilt from every ok response; a missing
	                            	// pinpaiList key throws JSONException, which jumps to the
	                            	// catch and skips the adapter refresh below.
	                            	JSONArray	pinpaiArray = jsonObject.getJSONArray("pinpaiList");
	                            	
	                            	int len = pinpaiArray.length();
	                            	pinpaiList = new ArrayList<FenleiList>();
	                            	pinpaiList.clear();
	    							for(int i=0;i<len;i++){
	    								JSONObject jsobject = (JSONObject) pinpaiArray.get(i);
	    								FenleiList fenleilist  = new FenleiList();
	    								fenleilist.setTypeId(jsobject.getString("pinpaiId"));
	    								fenleilist.setTypeName(jsobject.getString("name"));
	    								pinpaiList.add(fenleilist);
								}
	    							initpinpai();
	                        	}else {
	                        		Toast.makeText(context, jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
								}
	                            dismissMesage();
	                            mPullRefreshGridView.onRefreshComplete();
	                            adapter.notifyDataSetChanged();
	                        } catch (JSONException e) {
								e.printStackTrace();
								dismissMesage();
								mPullRefreshGridView.onRefreshComplete();
							}
	                    }
	                });
	}
	
	/**
	 * Parses each Goods entry into a FenleiGoodList and appends it to goodLists; an entry missing
	 * any of the eight fields read here is skipped alone.
	 */
	protected void initGoodList(JSONArray jsonArray) {
		int len = jsonArray.length();
    	for(int i=0;i<len;i++){
    		try {
				JSONObject object = (JSONObject) jsonArray.get(i);
				FenleiGoodList list = new FenleiGoodList();
				list.setGoodId(object.getString("goodId"));
				list.setGoodName(object.getString("goodName"));
				list.setImageUrl(object.getString("imageUrl"));
				list.setIsHot(object.getString("isHot"));
				list.setPrice1(object.getString("price"));
				list.setPrice2(object.getString("price2"));
				list.setYuefu(object.getString("yuefu"));
				list.setYueshu(object.getString("yueshu"));
				goodLists.add(list);
    		} catch (Exception e) {
			}
    	}
    	
	}

	private void initpinpai() {
	
	}

	/**
	 * Binds the views, sets the title and filter bar visibility by mode, sets the pull labels, and
	 * installs the grid, back and scroll-to-top listeners.
	 */
	private void initView() {
		pinpaiLinearLayout = (LinearLayout) findViewById(R.id.fenlie_select);
		biaotiTextView = (TextView) findViewById(R.id.flxq_fenlei_tv);
		if (AppStore.keyWord ==1) {
			pinpaiLinearLayout.setVisibility(View.GONE);
			biaotiTextView.setText(keyWord);
		}else if (AppStore.keyWord ==  2) {
			pinpaiLinearLayout.setVisibility(View.VISIBLE);
			biaotiTextView.setText(pinpaiName);
		}else if (AppStore.keyWord ==  10) {
			pinpaiLinearLayout.setVisibility(View.VISIBLE);
			biaotiTextView.setText(name);
		}
		backButton = (Button) findViewById(R.id.flxq_back_btn);//返回键
		bottom = (TextView) findViewById(R.id.fenlei_bottom);
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.flxq_gridview);//上拉加载控件
		// The flag is static, so it is reset here in case an earlier screen left it at "1".
		AppStore.shuaxin_state = "0";
		ILoadingLayout startLabels =  mPullRefreshGridView.getLoadingLayoutProxy();
		startLabels.setPullLabel("下拉刷新");
		startLabels.setRefreshingLabel("正在刷新...");
		startLabels.setReleaseLabel("刷新...");
		mGridView = mPullRefreshGridView.getRefreshableView();
		if(AppStore.shuaxin_state.equals("0")){
			ILoadingLayout endLabels = mPullRefreshGridView.getLoadingLayoutProxy(false, true);
	    	endLabels.setPullLabel("上拉加载");
	    	endLabels.setRefreshingLabel("正在加载...");
	    	endLabels.setReleaseLabel("加载中...");
		}
		
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Pull-down does not reload anything; it only ends the refresh animation.
				mPullRefreshGridView.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh( PullToRefreshBase<GridView> refreshView) {
				// e.g. "1" becomes "2" before the request; the increment happens even when the end
				// flag blocks the request.
				int page = Integer.parseInt(pageNo);
				pageNo =(page +1)+"" ;
				if(AppStore.shuaxin_state.equals("0")){
		    		
		    		// Mode 10 pages through initData like mode 2.
		    		if (AppStore.keyWord ==1) {
		    			initSousuo();
					}else if (AppStore.keyWord ==  2 || AppStore.keyWord == 10) {
						initData();
					}
				}else {
			    	Toast.makeText(context, "没有更多商品了", Toast.LENGTH_SHORT).show();
			    	mPullRefreshGridView.onRefreshComplete();
				}
			}
		});
		adapter = new MyAdapter();
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {//GridView的点击事件
				// position indexes straight into the list that MyAdapter.getCount counts for the
				// same mode.
				if (AppStore.keyWord ==1) {
					SousuoGoodList list = sousuoGoodList.get(position);
					Intent intent = new Intent();
					intent.putExtra("goodId", list.getId());
					intent.setClass(context, GoodXiangqingActivity.class);
					startActivity(intent);
				}else if (AppStore.keyWord ==  2 || AppStore.keyWord == 10) {
					FenleiGoodList list = goodLists.get(position);
					Intent intent = new Intent();
					intent.putExtra("goodId", list.getGoodId());
					intent.setClass(context, GoodXiangqingActivity.class);
					startActivity(intent);
				}
			}
		});
		backButton.setOnClickListener(this);//返回键的点击事件
	
		//初始化顶部品牌状态
		for(int j=0 ; j <AppStore.pinpaiList.length() ; j++)
		{
			// Highlights brand TextView j+1 for the AppStore.pinpaiList entry j whose pinpaiId
			// matches; the size check keeps j+1 inside pinpai. 0xffea3f24 is the same opaque red
			// as Color.rgb(234, 63, 36).
			try {
				JSONObject object = (JSONObject) AppStore.pinpaiList.get(j);
				if (j+1 < pinpai.size() && pinpaiId.equals(object.getString("pinpaiId"))) {
					pinpai.get(j+1).setBackgroundColor(0xffea3f24);
					pinpai.get(j+1).setTextColor(Color.WHITE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Tapping this icon scrolls the grid back to its first item.
		ico_list_gotop_fenlei = (ImageView) findViewById(R.id.ico_list_gotop_fenlei);
		ico_list_gotop_fenlei.setOnClickListener(new View.OnClickListener() {   
		    @Override
		    public void onClick(View v) {
		        mGridView.setSelection(0);   
		    } 
		});   
	}
	ImageView ico_list_gotop_fenlei;
	
	void initshoujia(){
		// Builds six price entries whose typeId is the index as text, "0" to "5"; the price click
		// uses the name, not this id.
		monthList = new ArrayList<FenleiList>();
		for(int i=0; i<shoujiaList.length;i++){
			FenleiList f= new FenleiList();
			f.setTypeName(shoujiaList[i]);
			f.setTypeId(i+"");
			monthList.add(f);
		}
	}
	
	/**
	 * 品牌/价格筛选下拉窗口
	 * 
	 * @param parent
	 */
	private void showMonthWindow(View parent) {

		// 创建popuwindow窗口
		if (popupWindowMonth == null) {
			// The popup is inflated once, and its width comes from whichever anchor opened it
			// first.
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.popuwindow_view, null);
			monthListView = (ListView) view.findViewById(R.id.popu_lv);
			popupWindowMonth = new PopupWindow(view, parent.getWidth(),
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		popupWindowMonth.setFocusable(true);
		popupWindowMonth.setOutsideTouchable(true);

		//点击空白处可消失
		popupWindowMonth.setBackgroundDrawable(new BitmapDrawable());
		
		//判断当前的集合
		if(selectFlag==0){
			// MonthAdapter reads currentList, so selectFlag must be set before this method is
			// called. Both anchor click listeners do that first.
			currentList = pinpaiList;
		}else {
			currentList = monthList;
		}
		
		popupWindowMonth.showAsDropDown(parent, 0, 0);
 
		// A new adapter is attached on each open so that it reads the currentList chosen just
		// above.
		monthAdapter = new MonthAdapter();
		
		monthListView.setAdapter(monthAdapter);
		monthListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Any selection clears the loaded goods and restarts at page 1, so the next
				// initData fills an empty list; pageNo is briefly "0" before being set to "1".
				FenleiList goodmonth = currentList.get(position);
				goodLists.clear();
				pageNo = "0";
				if (selectFlag == 0) {
					  textpinpai.setText(goodmonth.getTypeName());
					  // Brand entries come from the server; a pick sends its pinpaiId, and a name
					  // of "全部" sends "-1".
					  if(goodmonth.getTypeName().equals("全部")){
						  pinpaiId = "-1" ;
					  }else {
						  pinpaiId =goodmonth.getTypeId();
					  }
					// Clearing the end flag and restoring the footer labels re-enables pull-up
					// paging after an earlier empty page.
					AppStore.shuaxin_state = "0";
					ILoadingLayout endLabels = mPullRefreshGridView.getLoadingLayoutProxy(false, true);
					endLabels.setPullLabel("上拉加载");
					endLabels.setRefreshingLabel("正在加载...");
					endLabels.setReleaseLabel("加载中...");
					mPullRefreshGridView.getRefreshableView();
					pageNo = "1";
					bottom.setVisibility(View.VISIBLE);
					mGridView.setSelection(0);
                    initData();
				} else {
					  // The label shows the range followed by 元, e.g. "1000-1999元", while Extent
					  // takes the range text itself.
					  textjiage.setText(goodmonth.getTypeName()+"元");
					  if(goodmonth.getTypeName().equals("全部")){
						  Extent = "-1" ;
					  }else {
						  Extent =goodmonth.getTypeName();
					  }
					AppStore.shuaxin_state = "0";
					ILoadingLayout endLabels = mPullRefreshGridView.getLoadingLayoutProxy(false, true);
					endLabels.setPullLabel("上拉加载");
					endLabels.setRefreshingLabel("正在加载...");
					endLabels.setReleaseLabel("加载中...");
					mPullRefreshGridView.getRefreshableView();
					pageNo = "1";
					bottom.setVisibility(View.VISIBLE);
					mGridView.setSelection(0);
                    initData();
				}
				popupWindowMonth.dismiss();
			}
		});
	}
	
	/**
	 * Sleeps two seconds off the UI thread and returns mStrings, then refreshes the adapter and
	 * ends the pull animation on the UI thread; it never changes the goods lists.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return mStrings;
		}

		@Override
		protected void onPostExecute(String[] result) {
			adapter.notifyDataSetChanged();
			mPullRefreshGridView.onRefreshComplete();
			
			super.onPostExecute(result);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, and it closes the screen.
		switch (v.getId()) {
		case R.id.flxq_back_btn://返回键的点击事件
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reads sousuoGoodList in mode 1 and goodLists in modes 2 and 10; getItem returns null, so the
	 * click handler reads the lists directly.
	 */
	class MyAdapter extends BaseAdapter{
		ViewHolder holder;

		@Override
		public int getCount() {
			int size = 0;
			if(AppStore.keyWord ==1){
				size = sousuoGoodList.size();
			}else if (AppStore.keyWord ==2 ||AppStore.keyWord ==10) {
				size = goodLists.size();
			}
			return size;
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
			// Inflates and caches the child views only for a new cell; recycled cells reuse the
			// holder stored in the tag.
			if(convertView == null ){
    			convertView = LayoutInflater.from(context).inflate(R.layout.flxq_gridview_item,null);
    			holder = new ViewHolder();
    			holder.lingshoufu_tv = (TextView) convertView.findViewById(R.id.flxq_lingshoufu);//零手付
    			holder.name_tv = (TextView) convertView.findViewById(R.id.flxqshangpin_name);//商品名称
    			holder.rexiao_tv = (TextView) convertView.findViewById(R.id.flxq_rexiao);//热销
    			holder.shangpin_iv = (ImageView) convertView.findViewById(R.id.flxqshangpin_iv);//商品图片
    			holder.shoujia_tv = (TextView) convertView.findViewById(R.id.flxq_shoujiaprice);//售价
    			holder.temai_tv = (TextView) convertView.findViewById(R.id.flxq_temai);//特卖
    			holder.yuegong_tv = (TextView) convertView.findViewById(R.id.flxq_yuegong);//月供
    			convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (AppStore.keyWord==1) {
				SousuoGoodList list = sousuoGoodList.get(position);
				// Only "0" and "1" change visibility; any other value keeps whatever state the
				// recycled cell already had.
				if(list.getYueshu().equals("0")){
					holder.lingshoufu_tv.setVisibility(View.VISIBLE);
				}else if (list.getYueshu().equals("1")) {
					holder.lingshoufu_tv.setVisibility(View.INVISIBLE);
				}
				if (list.getIsHot().equals("0")) {
					holder.rexiao_tv.setVisibility(View.INVISIBLE);
				}else if (list.getIsHot().equals("1")) {
					holder.rexiao_tv.setVisibility(View.VISIBLE);
				}
				holder.name_tv.setText(list.getName());
				// The sale price shown is price2; price is parsed but not displayed here.
				holder.shoujia_tv.setText("售价 ￥"+list.getPrice2());
				holder.yuegong_tv.setText("月供：¥ "+list.getYuefu()+" 起");
				loader.displayImage(list.getImageUrl(),holder.shangpin_iv, options);
			}else if (AppStore.keyWord==2 || AppStore.keyWord==10) {
				FenleiGoodList list = goodLists.get(position);
				
				// This mode reads shoufu and isTe, which initGoodList does not set in this class.
				if(list.getShoufu().equals("0")){
					holder.lingshoufu_tv.setVisibility(View.VISIBLE);
				}else if (list.getShoufu().equals("1")) {
					holder.lingshoufu_tv.setVisibility(View.INVISIBLE);
				}
				if (list.getIsHot().equals("0")) {
					holder.rexiao_tv.setVisibility(View.INVISIBLE);
				}else if (list.getIsHot().equals("1")) {
					holder.rexiao_tv.setVisibility(View.VISIBLE);
				}
				if(list.getIsTe().equals("0")){
					holder.temai_tv.setVisibility(View.INVISIBLE);
				}else if (list.getIsTe().equals("1")) {
					holder.temai_tv.setVisibility(View.VISIBLE);
				}
				holder.name_tv.setText(list.getGoodName());
				holder.shoujia_tv.setText("售价 ￥"+list.getPrice2());
				holder.yuegong_tv.setText("月供：¥ "+list.getYuefu()+" 起");
				loader.displayImage(list.getImageUrl(),holder.shangpin_iv, options);
			}

			return convertView;
		}
		
	}
	
	class monthViewHolder{
		TextView bili_tv;
	}
	
	//筛选下拉列表的适配器
	class MonthAdapter extends BaseAdapter{
		monthViewHolder holder;
		@Override
		public int getCount() {
			// currentList has to be assigned before the adapter is queried; showMonthWindow
			// assigns it before attaching a new adapter.
			return currentList.size();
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
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.popu_list_item,null);
				holder = new monthViewHolder();
				holder.bili_tv = (TextView) convertView.findViewById(R.id.bili_tv);
				 convertView.setTag(holder);
			}else{
				 holder = (monthViewHolder) convertView.getTag();
			}
			// Each row shows only the entry's name; the click handler decides whether the id or
			// the name is used.
			FenleiList bili = currentList.get(position);
			holder.bili_tv.setText(bili.getTypeName());
			return convertView;
		}
		
	}
	
	class ViewHolder{
		ImageView shangpin_iv;		//商品图片
		TextView name_tv;			//名称
		TextView lingshoufu_tv;		//零手付
		TextView yuegong_tv;		//月供
		TextView shoujia_tv;		//售价
		TextView rexiao_tv;			//热销
		TextView temai_tv;			//特卖
	}
	
}
