/*
 * Shows a product detail screen. It fetches the product named by the "goodId" intent extra, fills
 * an image carousel, builds selectable chips for colour, memory, version and instalment months,
 * and recomputes the down payment and monthly payment whenever a choice changes. onCreate runs
 * initView, initData and initMiddleButton in that order. initData's callback fills typeList,
 * biliList and monthList and sets the current selections that showPrice, getPriceGoods and the
 * bottom purchase panel read. The purchase and favourite clicks first pass PanduanLogin, which may
 * log in in the background and then replay the click through loginThen.
 */
package com.example.xingfenqi.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xingfenqi.R;
import com.example.xingfenqi.adapter.MyPagerAdapter;
import com.example.xingfenqi.app.AppStore;
import com.example.xingfenqi.entry.GoodBili;
import com.example.xingfenqi.entry.GoodMonth;
import com.example.xingfenqi.entry.GoodType;
import com.example.xingfenqi.utils.SPUtils;
import com.example.xingfenqi.view.ChildViewPager;
import com.example.xingfenqi.view.CommomTools;
import com.example.xingfenqi.view.LoadingDialog;
import com.example.xingfenqi.web.MyContacts;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Random;

import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as a click listener only for the back button. Every other click is handled by
 * an anonymous listener created in the init and show methods.
 */
public class GoodXiangqingActivity extends BaseActivity implements OnClickListener {

    private Button backButton;
    private ChildViewPager mainViewPager = null;
    private ImageView dialog_Image;
    private ImageLoader loader;
    private DisplayImageOptions options;
    private Context context = this;
    private TextView goodnameTextView;
    private RelativeLayout xiangqingLayout;
    private LinearLayout yanseLayout;
    /**
     * Carousel image URLs in server order. initData appends them and initPhoto reads them.
     */
    private ArrayList<String> lunboList = new ArrayList<String>();
    /**
     * Indicator dots, one per lunboList entry. A dot's index matches the page position passed to
     * onPageSelected.
     */
    private ArrayList<ImageView> imgList = new ArrayList<ImageView>();
    /**
     * Carousel pages handed to MyPagerAdapter. Only entries with a non-empty URL get a page.
     */
    private ArrayList<View> list_view = new ArrayList<View>();
    private LinearLayout linearlayout_indicator;
    /**
     * Every variant parsed from "typelist". getPriceGoods searches it for the selected colour,
     * memory and version.
     */
    private ArrayList<GoodType> typeList = new ArrayList<GoodType>();
    private ArrayList<GoodBili> biliList = new ArrayList<GoodBili>();    //首付比例
    private ArrayList<GoodMonth> monthList = new ArrayList<GoodMonth>(); //月数
    private int selectItem = -1;
    /**
     * Month chips in monthList order. A chip's tag is its index into both lists.
     */
    private ArrayList<TextView> yueshuList = new ArrayList<TextView>();
    private ArrayList<TextView> yanseList = new ArrayList<TextView>();
    private ArrayList<TextView> neicunList = new ArrayList<TextView>();
    private ArrayList<TextView> banbenList = new ArrayList<TextView>();
    /**
     * The current colour, memory and version selections. They start empty, are set to the first
     * distinct value by showColor, showMem and showVersion, and are replaced on each chip click.
     */
    private String yanse = "";
    private String neicun = "";
    private String banben = "";
    /**
     * Set to the first monthList entry when months load, and null until then. showPrice
     * dereferences it.
     */
    private GoodMonth currentMonth;
    private TextView shouFuView;    //首付
    private TextView yuegongView;    //月供视图
    private View view;
    /**
     * Both popups are created lazily on first show and reused afterwards, so they keep the width
     * of their first anchor view.
     */
    private PopupWindow popupWindow;
    private PopupWindow popupWindowMonth;
    private ListView biliListView;
    private ListView monthListView;
    private BiliAdapter adapter;
    private MonthAdapter monthAdapter;
    /**
     * Set to the first biliList entry when ratios load, and replaced by a pick in the ratio popup.
     */
    private GoodBili currentBili;
    private LinearLayout sfblLayout;
    private TextView sfblTextView;
    private LinearLayout yueshuLayout;
    private LinearLayout banbenLayout;
    private LinearLayout neicunLayout;
    private LoadingDialog dialog;
    private TextView shichangjiaTextView;
    private LinearLayout good_xiangqing;
    Dialog alertDialog;
    ScrollView liebiao;
    WebView webView1;
    LinearLayout xiangqing_shoufu_layout;
    LinearLayout xiangqing_yueshu_layout;
    /**
     * Kept as a field so Login's success callback can read the cookie store from the same client
     * that sent the request.
     */
    HttpUtils httpUtils;

    private WebView webView;
    private String goodId;// 商品id
    private TextView pop_shoufu;// 首付比例
    private TextView pop_yueshu;// 月数
    private TextView pop_yuegong;// 月供
    private TextView pop_fuwufei;// 服务费
    private TextView fenqi_yueshu;
    Button qiangong;
    Button shoucang;
    String uri;
    /**
     * Each login-guarded handler sets this before calling PanduanLogin. Login's success callback
     * calls performClick on it, so the guarded action runs once the user id is known.
     */
    private View loginThen; // 自动登录成功后再点一次的按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_xiangqing);
        loader = ImageLoader.getInstance();
        // Uses the car drawable while loading, for an empty URI and on failure. Images are cached
        // in memory and on disk, and decoded as RGB_565.
        options = new DisplayImageOptions.Builder() // 设置图片显示相关参数
                .showImageOnLoading(R.drawable.car) // 默认图片
                .showImageForEmptyUri(R.drawable.car) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.car) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565) // 图片存储解码方式
                .build(); // 构建完成
        // This id is only the request key. initData replaces it with the id the server returns.
        goodId = getIntent().getStringExtra("goodId");
        // initView must run first because initData's callbacks and initMiddleButton write into the
        // views it looks up.
        initView();
        initData();
        initMiddleButton();
    }

    /**
     * 显示popwindow
     */
    private void showPopwindow() {
        // A new popup is inflated on every call rather than cached. It gets a translucent black
        // background and is anchored 10 px below the buy button. The dismiss listener only logs.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view1 = inflater.inflate(R.layout.activity_good_xiangqingactivity_dialog, null);
        PopupWindow popWindow = new PopupWindow(view1, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // 使其聚集
        popWindow.setFocusable(true);
        // 设置允许在外点击消失
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        popWindow.setBackgroundDrawable(dw);
        // 设置popWindow的显示和消失动画
        popWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        // 在按钮下方显示
        popWindow.showAsDropDown(findViewById(R.id.good_lijiqianggou), 0,
                10);

        // popWindow消失监听方法
        popWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                System.out.println("popWindow消失");
            }
        });
    }

    /**
     * The bottom purchase panel. showDialog makes it visible and the close text hides it again.
     */
    LinearLayout downview;

    /**
     * Opens the bottom panel and the dim layer, and rebinds the panel's listeners on every open.
     * It fills in the price, name and image and copies the price and name into AppStore. It
     * dereferences getPriceGoods' result, which the buy button's handler checks for null before
     * calling it.
     */
    private void showDialog() {
        downview = (LinearLayout) findViewById(R.id.good_bottom_area);
        downview.setVisibility(View.VISIBLE);
        findViewById(R.id.good_bottom_blackarea).setVisibility(View.VISIBLE);

        TextView guanbi = (TextView) findViewById(R.id.guanbi);
        guanbi.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                downview.setVisibility(View.GONE);
                findViewById(R.id.good_bottom_blackarea).setVisibility(View.GONE);
            }
        });

        Button lijigoumai = (Button) findViewById(R.id.lijigoumai);
        lijigoumai.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored so that a background login can click this button again once it succeeds.
                loginThen = v;
                if (PanduanLogin() == true) {
                    Intent intent = new Intent(context, GoodXiangqingActivity_dingdan.class);

                    // The URL combines goodId, the matched variant id and the ids of currentBili
                    // and currentMonth. The random "dd" integer makes each request URL differ.
                    GoodType goods = getPriceGoods(yanse, neicun, banben);
                    Random suiji = new Random();
                    int randomValue = suiji.nextInt();
                    String url = MyContacts.GOOD_BUY + "goodId=" + goodId + "&id=" + goods.getId()
                            + "&biliId=" + currentBili.getBiliId() + "&monthId=" + currentMonth.getMonthId() + "&dd=" + randomValue;
                    intent.putExtra("buyurl", url);
                    startActivity(intent);
                }
            }
        });

        // 价格
        TextView shoujia = (TextView) findViewById(R.id.xiangqing_shoujia);
        GoodType goods = getPriceGoods(yanse, neicun, banben);
        shoujia.setText("商品价格: ￥" + goods.Price1);
        // The order total is stored as the variant's raw Price1 string.
        AppStore.dingdan_zongjia = goods.Price1;

        TextView name = (TextView) findViewById(R.id.xiangqing_name);
        name.setText(goodnameTextView.getText().toString());
        AppStore.GoodsName = goodnameTextView.getText().toString();
        // 首付比例
        pop_shoufu = (TextView) findViewById(R.id.xiangqing_shoufu);
        xiangqing_shoufu_layout = (LinearLayout) findViewById(R.id.xiangqing_shoufu_layout);
        xiangqing_shoufu_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the down-payment row opens the ratio list under pop_shoufu and also
                // opens a separate popup under the buy button.
                showshoufubliWindow(pop_shoufu);
                showPopwindow();
            }
        });

        // 月数
        fenqi_yueshu = (TextView) findViewById(R.id.fenqi_yueshu);
        pop_yueshu = (TextView) findViewById(R.id.xianqing_yueshu);
        xiangqing_yueshu_layout = (LinearLayout) findViewById(R.id.xiangqing_yueshu_layout);
        xiangqing_yueshu_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonthWindow(pop_yueshu);
            }
        });

        // 月供
        pop_yuegong = (TextView) findViewById(R.id.xiangqing_yuegong);
        dialog_Image = (ImageView) findViewById(R.id.dialog_Image);
        // AppStore.ImageUrl holds the first carousel image object set by initData, and its "url"
        // field feeds the panel thumbnail. If parsing fails, uri keeps its earlier value (null on
        // the first open).
        String json = AppStore.ImageUrl.toString();
        try {
            JSONObject object = new JSONObject(json);
            uri = object.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loader.displayImage(uri, dialog_Image);
    }

    /***
     * 中间两个按钮
     */
    void initMiddleButton() {
        // 立即抢购
        qiangong = (Button) findViewById(R.id.good_lijiqianggou);
        qiangong.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns without opening the panel when no variant matches the current colour,
                // memory and version.
                if (getPriceGoods(yanse, neicun, banben) == null) return; // 暂无此款
                showDialog();
                // Runs after showDialog because the pop_* views are looked up there. Only then
                // does showPrice's branch for them execute.
                showPrice();

            }
        });
        // 我要收藏
        shoucang = (Button) findViewById(R.id.good_woyaoshoucang);
        shoucang.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no logged-in user this returns. The favourite request then runs later, when
                // Login replays the click through loginThen.
                loginThen = v;
                if (!PanduanLogin()) return;
                showMesaage();
                Random suiji = new Random();
                int randomValue = suiji.nextInt();

                getPriceGoods(yanse, neicun, banben);
                String url = MyContacts.GOOD_COLLECT + "goodId=" + goodId + "&dd=" + randomValue;
                HttpUtils httpUtils = new HttpUtils();
                // Shares the AppStore cookie store so the request carries the logged-in session.
                httpUtils.configCookieStore(AppStore.cookiestore);
                httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dismissMesage();
                        Toast.makeText(context, "网络异常，购买数据问题", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            // Any result other than "ok" is reported as needing a login. The
                            // loading dialog is dismissed on every path.
                            if (jsonObject.getString("result").equals("ok")) {
                                Toast.makeText(context, "收藏成功！", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, "请用户登录后收藏", Toast.LENGTH_SHORT).show();
                            }
                            dismissMesage();
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            dismissMesage();
                        }
                    }
                });
            }
        });
    }

    /***
     * 执行抢购的判断登录的方法;
     */
    private boolean PanduanLogin() {
        // Returns true when AppStore.userid is anything other than "-1" (compared ignoring case).
        // For "-1" with saved state "yes", it starts a background Login using the stored username
        // and password. Otherwise it opens the Login screen. Both of those paths return false.
        boolean result = true;
        String Username = (String) SPUtils.get(context, "username", "");
        String Pwd = (String) SPUtils.get(context, "password", "");
        String userid = AppStore.userid;
        String state = (String) SPUtils.get(context, "state", "no");
        Random suiji1 = new Random();
        int randomValue = suiji1.nextInt();
        if (userid.equalsIgnoreCase("-1")) {
            if (state.equalsIgnoreCase("yes")) {
                String url = MyContacts.Login_Url + "dd=" + randomValue;
                Login(url, CommomTools.loginParams(Username, Pwd));
                result = false; // 登录成功后再继续
            } else {
                // 执行登录;
                Intent intent = new Intent(context, Login.class);
                startActivity(intent);
                result = false;
            }
        }
        return result;
    }

    void showMesaage() {
        // One LoadingDialog is created lazily and reused. It cannot be cancelled, so every
        // callback path must call dismissMesage.
        if (dialog == null) {
            dialog = new LoadingDialog(context);
        }
        dialog.setCancelable(false);
        dialog.show();
    }

    void dismissMesage() {
        // Does nothing if the dialog was never created.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /***
     * 登录的请求数据的地方;
     *
     * @param url
     */
    private void Login(String url, RequestParams params) {
        // Shows the loading dialog for the POST; both callback branches dismiss it.
        showMesaage();
        httpUtils = new HttpUtils();
        httpUtils.configCookieStore(AppStore.cookiestore);
        httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                dismissMesage();
                Toast.makeText(context, "登录异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                HttpClient httpClient = httpUtils.getHttpClient();
                CookieStore tempconc = ((DefaultHttpClient) httpClient).getCookieStore();
                // Replaces AppStore.cookiestore only when the response's store holds at least one
                // cookie, so an empty store does not overwrite an existing session.
                if (tempconc.getCookies().size() > 0) {
                    AppStore.cookiestore = tempconc;
                }
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // On "ok" it copies the profile into AppStore, sets Login_State to "1" and
                    // replays the pending click.
                    if (jsonObject.getString("result").equals("ok")) {
                        AppStore.telphoneverify = jsonObject.getString("telphoneverify");
                        AppStore.emailverify = jsonObject.getString("emailverify");
                        AppStore.userid = jsonObject.getString("userId");
                        AppStore.telphoneverify = jsonObject.getString("telphoneverify");
                        AppStore.emailverify = jsonObject.getString("emailverify");
                        AppStore.usertel = jsonObject.getString("phone");
                        AppStore.ShouHuoName = jsonObject.getString("truename");
                        AppStore.ShouHuoPhone = jsonObject.getString("phone");
                        AppStore.ShouHuoEmail = AppStore.username;
                        AppStore.ShouHuoAddress = jsonObject.getString("address");
                        AppStore.messageCount = jsonObject.getString("messageCount");
                        AppStore.Login_State = "1";
                        // The replay happens after userid is set, so PanduanLogin inside the
                        // replayed handler now returns true.
                        if (loginThen != null) loginThen.performClick();
                    } else {
                        // On any other result it shows the server's text, opens the Login screen
                        // and finishes this screen.
                        Toast.makeText(context, jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context, Login.class);
                        startActivity(intent);
                        GoodXiangqingActivity.this.finish();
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
     * 初始化数据并封装;
     */
    private void initData() {
        // The loading dialog stays up until the detail request's callback dismisses it.
        showMesaage();
        Random suiji = new Random();
        int randomValue = suiji.nextInt();
        String url = MyContacts.Good_Xiangqing_URL + "goodId=" + goodId + "&dd=" + randomValue;

        HttpUtils httpUtils = new HttpUtils();
        // Unlike the favourite and login requests, this client is not given the AppStore cookie
        // store.
        httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                dismissMesage();
                Toast.makeText(context, "网络异常，数据请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.getString("result").equals("ok")) {
                        // goodId is overwritten with the server's value, so later purchase,
                        // favourite and detail-page URLs use it.
                        goodId = jsonObject.getString("goodId") + "";
                        goodnameTextView.setText(jsonObject.getString("goodName"));
                        // 轮播图
                        JSONArray array = jsonObject.getJSONArray("Image");
                        // The first image is saved for the purchase panel. An empty array throws
                        // here, and the catch then skips every later step.
                        AppStore.ImageUrl = (JSONObject) array.get(0);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = (JSONObject) array.get(i);
                            lunboList.add(object.getString("url"));
                        }
                        initPhoto();
                        // 类型
                        JSONArray typeArray = jsonObject.getJSONArray("typelist");
                        // The order matters: types set the default selections, bili sets
                        // currentBili and months set currentMonth, and showPrice needs all three.
                        // A missing key throws and skips whatever follows it.
                        initTypeList(typeArray);
                        // 首付比例
                        JSONArray biliArray = jsonObject.getJSONArray("bili");
                        initBiliList(biliArray);
                        // 月数
                        JSONArray monthArray = jsonObject.getJSONArray("Month");
                        initMonthList(monthArray);
                        // 显示商品信息
                        showPrice();
                    } else {
                        // A non-"ok" result is shown to the user as a toast.
                        Toast.makeText(context, jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
                    }
                    dismissMesage();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    dismissMesage();
                }
            }
        });
    }

    /***
     * 初始化月数列表;
     *
     * @param monthArray
     */
    protected void initMonthList(JSONArray monthArray) {
        // An entry missing any key throws inside the try and is skipped silently, so monthList can
        // be shorter than the array.
        int len = monthArray.length();
        for (int i = 0; i < len; i++) {
            try {
                JSONObject object = (JSONObject) monthArray.get(i);
                GoodMonth goodMonth = new GoodMonth();
                goodMonth.setInterest(object.getString("Interest"));
                goodMonth.setMonthId(object.getString("monthId"));
                goodMonth.setMonthNum(object.getString("monthNum"));

                monthList.add(goodMonth);
            } catch (Exception e) {
            }
        }

        // 展示月数列表
        for (int j = 0; j < monthList.size(); j++) {
            GoodMonth month = monthList.get(j);
            // Reassigned to the first entry on every pass. The first chip is the one drawn
            // highlighted.
            currentMonth = monthList.get(0);// 数据准备好之后就取第〇个
            TextView textView = getOneTextView(month.getMonthNum() + "月", (
                    j == 0));
            yueshuList.add(textView);

            // The tag stores the chip's index. A click resets every chip's background, highlights
            // the chosen one, sets currentMonth and reprices.
            textView.setTag(j);
            textView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    int p = (Integer) v.getTag();
                    for (int i = 0; i < yueshuList.size(); i++) {
                        yueshuList.get(i).setBackgroundResource(R.drawable.sousuo_shape);
                    }
                    yueshuList.get(p).setBackgroundResource(R.drawable.rexiao_shape);
                    // 选中的值
                    currentMonth = monthList.get(p);
                    showPrice();
                }
            });
            yueshuLayout.addView(textView);
        }
    }

    /***
     * 代码生成一个textview;
     *
     * @param text
     * @param flag
     * @return
     */
    private TextView getOneTextView(String text, Boolean flag) {
        // Margins and padding are in pixels, and the text size of 16 is in sp. A true flag gives
        // the highlighted rexiao_shape background. The colour, memory and version builders
        // override the background afterwards.
        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = 10;
        layoutParams.topMargin = 10;
        layoutParams.bottomMargin = 10;
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(0xFF808080);
        textView.setTextSize(16);
        textView.setLayoutParams(layoutParams);

        if (flag) {
            textView.setBackgroundResource(R.drawable.rexiao_shape);
        } else {
            textView.setBackgroundResource(R.drawable.sousuo_shape);
        }

        textView.setPadding(5, 5, 5, 5);
        return textView;
    }

    /**
     * 初始化首付比例
     *
     * @param biliArray
     */
    protected void initBiliList(JSONArray biliArray) {
        // Same skip-on-error parsing as the month list.
        int len = biliArray.length();
        for (int i = 0; i < len; i++) {
            try {
                JSONObject object = (JSONObject) biliArray.get(i);
                GoodBili goodBili = new GoodBili();

                goodBili.setBiliId(object.getString("biliId"));
                goodBili.setBiliNum(object.getString("biliNum"));
                biliList.add(goodBili);
                // currentBili and the label are reset after every successful add, so the net
                // default is the first ratio.
                currentBili = biliList.get(0);
                showBili();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Labels the ratio row with the first entry (biliNum "30" shows "30%"). A tap opens the ratio
     * popup under sfblLayout.
     */
    private void showBili() {
        // 设置首付比例
        sfblTextView.setText(biliList.get(0).getBiliNum() + "%");
        // 点击
        sfblLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showshoufubliWindow(sfblLayout);
            }
        });
    }

    private void showMonthWindow(View parent) {
        // The popup's width comes from the first anchor it is shown under. Later calls reuse it at
        // that width.
        if (popupWindowMonth == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.popuwindow_view, null);
            monthListView = (ListView) view.findViewById(R.id.popu_lv);
            popupWindowMonth = new PopupWindow(view, parent.getWidth(), LayoutParams.WRAP_CONTENT);
        }
        // 获取焦点
        popupWindowMonth.setFocusable(true);
        // 在窗口之外点击取消
        popupWindowMonth.setOutsideTouchable(true);
        // 设置背景
        popupWindowMonth.setBackgroundDrawable(new BitmapDrawable());
        // 显示
        popupWindowMonth.showAsDropDown(parent, 0, 0);

        // 设置适配器
        monthAdapter = new MonthAdapter();
        monthListView.setAdapter(monthAdapter);
        // 设置点击事件
        monthListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes monthList directly because MonthAdapter lists months in the
                // same order. For monthNum "12", this shows " x12" and "12个月".
                GoodMonth goodmonth = monthList.get(position);
                fenqi_yueshu.setText(" x" + goodmonth.monthNum);
                AppStore.dingdan_yueshu = goodmonth.monthNum;
                pop_yueshu.setText(goodmonth.monthNum + "个月");
                currentMonth = monthList.get(position);

                popupWindowMonth.dismiss();
                showPrice();
            }
        });
    }

    /***
     * 显示首付比例的窗口
     *
     * @param parent
     */
    private void showshoufubliWindow(View parent) {
        // Called both from sfblLayout and from the pop_shoufu row, so the popup's width comes from
        // whichever is used first.
        if (popupWindow == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Reuses the shared view field that the month popup also assigns. Each popup keeps its
            // own ListView reference.
            view = layoutInflater.inflate(R.layout.popuwindow_view, null);
            biliListView = (ListView) view.findViewById(R.id.popu_lv);
            popupWindow = new PopupWindow(view, parent.getWidth(), LayoutParams.WRAP_CONTENT);
        }

        // 获取焦点,在窗口之外点击取消
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // 设置背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置窗口显示的位置
        popupWindow.showAsDropDown(parent, 0, 0);
        // 为列表设置适配器
        adapter = new BiliAdapter();
        biliListView.setAdapter(adapter);
        // 设置条目的点击事件
        biliListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                /**
                 * 1、设置刚刚被点击的值
                 * 2、关闭窗口
                 * 3、显示价格
                 */
                GoodBili bili = biliList.get(position);
                sfblTextView.setText(bili.getBiliNum() + "%");
                currentBili = bili;
                popupWindow.dismiss();
                showPrice();
            }
        });
    }

    /***
     * 初始化商品的类型的地方;
     *
     * @param typeArray
     */
    protected void initTypeList(JSONArray typeArray) {
        // An entry missing any of the six keys is skipped, since each getString throws on a
        // missing key.
        int len = typeArray.length();
        for (int i = 0; i < len; i++) {
            try {
                JSONObject object = (JSONObject) typeArray.get(i);
                GoodType goodType = new GoodType();
                goodType.setColor(object.getString("Color"));
                goodType.setId(object.getString("id"));
                goodType.setMemory(object.getString("Memory"));
                goodType.setPrice1(object.getString("Price1"));
                goodType.setPrice2(object.getString("Price2"));
                goodType.setVersion(object.getString("Version"));
                typeList.add(goodType);
            } catch (Exception e) {
            }
        }
        // Called after parsing so the distinct value lists cover every variant.
        showType(); // 显示商品的几种类型;
    }

    /**
     * 获取商品的价钱
     */
    private GoodType getPriceGoods(String color, String mem, String version) {
        // Scans every variant and compares all three values ignoring case. When several variants
        // share a combination, the last one wins. It returns null when none matches, for example
        // when "red" is selected but only blue variants exist.
        GoodType good = null;
        for (int i = 0; i < typeList.size(); i++) {
            GoodType goodtype = typeList.get(i);
            String colorStr = goodtype.getColor();
            String memStr = goodtype.getMemory();
            String versionStr = goodtype.getVersion();
            if (color.equalsIgnoreCase(colorStr) && mem.equalsIgnoreCase(memStr)
                    && versionStr.equalsIgnoreCase(version)) {
                good = goodtype;
            }
        }
        return good;
    }

    /***
     * 获取所有的颜色,将所有的不重复的颜色放进对应的list中;
     */
    private ArrayList<String> getColors() {
        // Keeps the first spelling of each value and drops empty strings through findOneItem. For
        // example, ["Red", "red", "", "Blue"] gives ["Red", "Blue"].
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < typeList.size(); i++) {
            GoodType goodtype = typeList.get(i);
            String color = goodtype.getColor();
            if (findOneItem(list, color) == 0) {
                list.add(color);
            }
        }
        return list;
    }

    /**
     * 获取商品的版本
     */
    private ArrayList<String> getVersions() {
        // Same distinct, non-empty collection as getColors, applied to versions.
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < typeList.size(); i++) {
            GoodType goodtype = typeList.get(i);
            String version = goodtype.getVersion();
            if (findOneItem(list, version) == 0) {
                list.add(version);
            }
        }
        return list;
    }

    /**
     * 获取所有商品的内存;
     */
    private ArrayList<String> getMemorys() {
        // Same distinct, non-empty collection as getColors, applied to memory sizes.
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < typeList.size(); i++) {
            GoodType goodtype = typeList.get(i);
            String memory = goodtype.getMemory();
            if (findOneItem(list, memory) == 0) {
                list.add(memory);
            }
        }
        return list;
    }

    /***
     * 查看要增加的商品在不在对应的list里;
     *
     * @param list
     * @param strItem
     * @return
     */
    private int findOneItem(ArrayList<String> list, String strItem) {
        // Returns 1, meaning "do not add", when strItem is empty or already present ignoring case.
        // Otherwise it returns 0.
        int ret = 0;
        if (!strItem.equalsIgnoreCase("")) {
            for (int i = 0; i < list.size(); i++) {
                String temp = list.get(i);
                if (temp.equalsIgnoreCase(strItem)) {
                    ret = 1;
                    break;
                }
            }
        } else {
            ret = 1;
        }
        return ret;
    }

    /***
     * 展示颜色
     *
     * @param arrayList
     */
    private void showColor(ArrayList<String> arrayList) {
        // The first value is the default selection. showType calls this only with a non-empty
        // list.
        yanse = arrayList.get(0);
        for (int j = 0; j < arrayList.size(); j++) {
            final String color = arrayList.get(j);
            final TextView textView = getOneTextView(color, (j == 0));
            // The first chip gets xiangqing_duihao and the others xiangqing_huise.
            textView.setBackgroundResource(j == 0 ? R.drawable.xiangqing_duihao : R.drawable.xiangqing_huise);
            yanseList.add(textView);
            textView.setPadding(5, 5, 5, 5);
            textView.setTag(j);
            textView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    int p = (Integer) v.getTag();
                    // 颜色
                    for (int i = 0; i < yanseList.size(); i++) {
                        yanseList.get(i).setBackgroundResource(R.drawable.xiangqing_huise);
                        // Padding is set again after each background change, because setting a
                        // background resource can replace the view's padding with the drawable's.
                        yanseList.get(i).setPadding(5, 5, 5, 5);
                    }
                    yanseList.get(p).setBackgroundResource(R.drawable.xiangqing_duihao);
                    yanseList.get(p).setPadding(5, 5, 5, 5);
                    // 选中的值
                    yanse = yanseList.get(p).getText().toString();
                    showPrice();
                }
            });
            yanseLayout.addView(textView);
        }
    }

    /***
     * 显示内存
     *
     * @param arrayList
     */
    private void showMem(ArrayList<String> arrayList) {
        // The first memory value is the default selection.
        neicun = arrayList.get(0);
        for (int j = 0; j < arrayList.size(); j++) {
            final String memory = arrayList.get(j);
            // 内存值为"G"时隐藏内存条目
            if (memory.equals("G")) {
                findViewById(R.id.good_memery).setVisibility(View.GONE);
            }
            final TextView textView = getOneTextView(memory, (j == 0));
            neicunList.add(textView);
            textView.setBackgroundResource(j == 0 ? R.drawable.xiangqing_duihao : R.drawable.xiangqing_huise);
            textView.setPadding(5, 5, 5, 5);
            textView.setTag(j);
            textView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    int p = (Integer) v.getTag();
                    for (int i = 0; i < neicunList.size(); i++) {
                        neicunList.get(i).setBackgroundResource(R.drawable.xiangqing_huise);
                        neicunList.get(i).setPadding(5, 5, 5, 5);

                    }
                    neicunList.get(p).setBackgroundResource(R.drawable.xiangqing_duihao);
                    neicunList.get(p).setPadding(5, 5, 5, 5);

                    // The memory selection is taken from the clicked chip's text.
                    neicun = neicunList.get(p).getText().toString();
                    showPrice();
                }
            });
            neicunLayout.addView(textView);
        }
    }

    /***
     * 显示版本
     *
     * @param arrayList
     */
    private void showVersion(ArrayList<String> arrayList) {
        // The first version is the default selection. The chips behave like the colour chips.
        banben = arrayList.get(0);
        for (int j = 0; j < arrayList.size(); j++) {
            final String version = arrayList.get(j);
            final TextView textView = getOneTextView(version, (j == 0));
            banbenList.add(textView);
            textView.setBackgroundResource(j == 0 ? R.drawable.xiangqing_duihao : R.drawable.xiangqing_huise);
            textView.setPadding(5, 5, 5, 5);
            textView.setTag(j);
            textView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    int p = (Integer) v.getTag();
                    for (int i = 0; i < banbenList.size(); i++) {
                        banbenList.get(i).setBackgroundResource(R.drawable.xiangqing_huise);
                        banbenList.get(i).setPadding(5, 5, 5, 5);
                    }
                    banbenList.get(p).setBackgroundResource(R.drawable.xiangqing_duihao);
                    banbenList.get(p).setPadding(5, 5, 5, 5);
                    // The version selection is taken from the clicked chip's text.
                    banben = banbenList.get(p).getText().toString();
                    showPrice();
                }
            });
            banbenLayout.addView(textView);
        }
    }

    /***
     * 显示商品的价格首付月供;
     */
    private void showPrice() {
        // 商品的价格
        GoodType goods = getPriceGoods(yanse, neicun, banben);
        // The "暂无此款" text replaces the price, and no payment is computed.
        if (goods == null) { // 没有这种颜色/内存/版本的组合
            shichangjiaTextView.setText("暂无此款");
            return;
        }
        shichangjiaTextView.setText("￥ " + goods.getPrice1());
        // 算算
        double price1 = Double.parseDouble(goods.getPrice1()); // 原价
        double bili = Double.parseDouble(currentBili.getBiliNum()) / 100.0; // 首付比例
        double interest = Double.parseDouble(currentMonth.getInterest()) / 100.0; // 利率
        double month = Double.parseDouble(currentMonth.getMonthNum());// 几个月

        double shoufu = (price1 * bili); // 求出首付
        // Stored as the raw double text (900 gives "900.0"), unlike the two-decimal strings below.
        AppStore.dingdan_shoufu = shoufu + "";
        double yuegong = (price1 * (1.0 - bili) / month)
                * (1.0 + interest);
        // The pop_* views exist only after showDialog has run. Before that, only the main price
        // views update.
        if (pop_yuegong != null) {

            pop_yuegong.setText(String.format("%.2f元", yuegong));
            AppStore.dingdan_yuegong = String.format("%.2f元", yuegong);
            AppStore.dingdan_yueshu = currentMonth.getMonthNum();
            pop_yueshu.setText(currentMonth.getMonthNum() + "个月");
            fenqi_yueshu.setText(" x" + currentMonth.getMonthNum());

            pop_shoufu.setText(String.format("%.2f元", shoufu));
        }
        if (pop_fuwufei != null) {
            // 服务费
            AppStore.dingdan_fuwufei = (price1 - shoufu) * interest;
        }

        shouFuView.setText(String.format("%.2f ", shoufu));
        yuegongView.setText(String.format("%.2f元", yuegong));
    }

    /***
     * 显示选择颜色,内存,版本;
     */
    private void showType() {

        // For each dimension, an empty distinct list hides its section. The selection then stays
        // "", and matches only variants whose value is also empty.
        ArrayList<String> arrayListColor = getColors();
        if (arrayListColor.size() > 0) {
            showColor(arrayListColor);
        } else {
            findViewById(R.id.good_color).setVisibility(View.GONE);
        }
        ArrayList<String> arrayListMem = getMemorys();
        if (arrayListMem.size() > 0) {
            showMem(arrayListMem);
        } else {
            findViewById(R.id.good_memery).setVisibility(View.GONE);
        }
        ArrayList<String> arrayListVersion = getVersions();
        if (arrayListVersion.size() > 0) {
            showVersion(arrayListVersion);
        } else {
            findViewById(R.id.good_version).setVisibility(View.GONE);
        }
    }

    /***
     * 展示图片轮播
     */
    void initPhoto() {
        // Does nothing when no image URLs were parsed.
        if (lunboList.size() == 0) {
            return;
        }
        // Clearing first keeps a repeated call from duplicating pages or dots.
        imgList.clear(); // 指示点
        list_view.clear();
        linearlayout_indicator.removeAllViews();
        // 轮播的图片
        for (int i = 0; i < lunboList.size(); i++) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ScaleType.FIT_CENTER);
            String imagUrl = lunboList.get(i);
            // A page is added only for a non-empty URL, but a dot is added for every entry.
            if (!TextUtils.isEmpty(imagUrl)) {
                loader.displayImage(imagUrl, imageView, options);// 加载图片
                list_view.add(imageView);
            }
            // 添加线性布局的参数对象
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            // 在线性布局上同时显示一个图片视图;
            ImageView iv_indicator = new ImageView(context);
            iv_indicator.setLayoutParams(layoutParams); // 设置参数;
            iv_indicator.setBackgroundResource(R.drawable.page_indicator_unfocused);
            linearlayout_indicator.addView(iv_indicator);

            imgList.add(iv_indicator);// 保存一个指示点
            // Re-marks the first dot as focused on every pass, so it starts selected.
            imgList.get(0).setBackgroundResource(R.drawable.page_indicator_focused);
        }
        // 将轮播的数据添加到对应的适配器中;
        MyPagerAdapter myPagerAdapter = new MyPagerAdapter(list_view, context);
        mainViewPager.setAdapter(myPagerAdapter);
        // 给viewpager添加监听;
        mainViewPager.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Highlights only the dot at the selected position and records that position on
                // the pager.
                for (int i = 0; i < imgList.size(); i++) {
                    if (i == position) {
                        imgList.get(i).setBackgroundResource(R.drawable.page_indicator_focused);
                        mainViewPager.currentSelectid = position; // 记录当前选中页
                    } else {
                        imgList.get(i).setBackgroundResource(R.drawable.page_indicator_unfocused);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initView() {
        mainViewPager = (ChildViewPager) findViewById(R.id.xiangqing_viewpager);
        linearlayout_indicator = (LinearLayout) findViewById(R.id.xiangqing_linearlayout_indicator);
        goodnameTextView = (TextView) findViewById(R.id.xiangqing_goodname_tv);
        xiangqingLayout = (RelativeLayout) findViewById(R.id.xiangqing_rl);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels; // 屏幕宽度（像素）
        // The carousel is square-ish at 0.8 × screen width; a 1080 px screen gives an 864 px
        // height.
        int height = (int) (width * 0.8); // 轮播区域高度（像素）

        LayoutParams params = new LinearLayout.LayoutParams(width, height);
        xiangqingLayout.setLayoutParams(params);
        // 颜色的大布局
        yanseLayout = (LinearLayout) findViewById(R.id.xiangqing_yanse_ll);
        banbenLayout = (LinearLayout) findViewById(R.id.xiangqing_banben_ll);
        neicunLayout = (LinearLayout) findViewById(R.id.xiangqing_neicun_ll);
        sfblLayout = (LinearLayout) findViewById(R.id.xiangqing_sfbl_ll);
        sfblTextView = (TextView) findViewById(R.id.xiangqing_sfbl);
        yueshuLayout = (LinearLayout) findViewById(R.id.xiangqing_yueshu);
        backButton = (Button) findViewById(R.id.xiangqing_back_btn);
        backButton.setOnClickListener(this);

        shichangjiaTextView = (TextView) findViewById(R.id.xiangqing_shichangjia_tv);

        shouFuView = (TextView) findViewById(R.id.good_shoufu);
        yuegongView = (TextView) findViewById(R.id.good_yuegong);

        liebiao = (ScrollView) findViewById(R.id.liebiao);
        webView1 = (WebView) findViewById(R.id.webView1);
        liebiao.setOnTouchListener(new OnTouchListener() {
            int Web_State = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                /**判断Action_up，如果是，则不马上执行任务*/
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    /**发送延迟消息，检查滚动是否已停止*/
                    handler.sendMessageDelayed(handler.obtainMessage(touchEventId, v), 5);
                }
                /**返回为false时，自动接着执行onTouchEvent*/
                return false;
            }

            private void handleStop(Object view) {
                // The detail web page loads only on the first detected stop. Web_State then blocks
                // any reload. Because loadUrl returns before the page loads, the loading dialog
                // closes at once.
                if (Web_State == 0) {
                    showMesaage();
                    webView1.setVisibility(View.VISIBLE);
                    Random suiji = new Random();
                    int randomValue = suiji.nextInt();
                    String url = MyContacts.Xiangqing_URL + "goodId=" + goodId + "&dd="
                            + randomValue;
                    webView1.loadUrl(url);
                    Web_State = 1;
                    dismissMesage();
                }
            }

            /**上一次的lastY*/
            private int lastY = 0;
            /**滚动检测消息的标识*/
            private int touchEventId = -9983761;

            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    View scroller = (View) msg.obj;
                    if (msg.what == touchEventId) {
                        // The scroll counts as stopped when its offset equals the last sample;
                        // otherwise a new check is posted. Example: with lastY 0 and scrollY 300,
                        // it re-posts and records 300; the next check sees 300 and calls
                        // handleStop. Because lastY starts at 0, an unscrolled view counts as
                        // stopped at once.
                        if (lastY == scroller.getScrollY()) {
                            handleStop(scroller);
                        } else {
                            handler.sendMessageDelayed(handler.obtainMessage(touchEventId, scroller), 5);
                            lastY = scroller.getScrollY();
                        }
                    }
                }
            };
        });

        // 类型编号大于2时隐藏“内存”条目
        Intent intent = getIntent();
        String temai_typeId = AppStore.temai_typeId; // 特卖的
        String typeId = intent.getStringExtra("typeId");
        try {

            // If either type id is above 2, the memory section is hidden. The check
            // short-circuits, and a missing or non-numeric typeId throws NumberFormatException;
            // the catch then leaves the section as it was.
            if (Integer.parseInt(typeId) > 2 || Integer.parseInt(temai_typeId) > 2) {
                LinearLayout good_memery_layout = (LinearLayout) findViewById(R.id.good_memery);
                good_memery_layout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button routes here, and it closes the screen.
        switch (v.getId()) {
            case R.id.xiangqing_back_btn:
                finish();
                break;
        }
    }

    /**
     * 执行抢购的判断登录的方法;
     */
    void qianggou() {
        // Runs the login check without using its result, shows the loading dialog and builds a
        // purchase URL in the same format as the buy-now handler.
        PanduanLogin();
        showMesaage();
        Random suiji = new Random();
        int randomValue = suiji.nextInt();
        GoodType goods = getPriceGoods(yanse, neicun, banben);
        String url = MyContacts.GOOD_BUY + "goodId=" + goodId + "&id=" + goods.getId()
                + "&biliId=" + currentBili.getBiliId() + "&monthId=" + currentMonth.getMonthId() + "&dd=" + randomValue;
    }

    /**
     * Lists biliList as percentages in the ratio popup. getItem returns null, so callers index
     * biliList by position instead.
     */
    class BiliAdapter extends BaseAdapter {
        ViewHolder holder;

        @Override
        public int getCount() {
            return biliList.size();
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
            mViewHolder holder;

            // Inflates a row only when none is recycled. Otherwise it reuses the holder stored in
            // the row's tag.
            if (convertView == null) {
                // 1、加载视图
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.popu_list_item, null);
                // 2、实例化ViewHolder
                holder = new mViewHolder();
                // 3、findViewById
                holder.bili_tv = (TextView) convertView.findViewById(R.id.bili_tv);
                // 设置tag
                convertView.setTag(holder); // holder存储到convertView
            } else {
                // holder 可以重用
                holder = (mViewHolder) convertView.getTag();
            }
            // 赋值
            GoodBili bili = biliList.get(position);
            holder.bili_tv.setText(bili.getBiliNum() + "%");
            return convertView;
        }

    }

    /**
     * Lists monthList in the month popup, with "12" showing as "12月". It reuses rows the same way
     * BiliAdapter does.
     */
    class MonthAdapter extends BaseAdapter {
        ViewHolder holder;

        @Override
        public int getCount() {
            return monthList.size();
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
                // 1、加载视图
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.popu_list_item, null);
                // 2、实例化ViewHolder
                holder = new ViewHolder();
                // 3、findViewById
                holder.bili_tv = (TextView) convertView.findViewById(R.id.bili_tv);
                // 设置tag
                convertView.setTag(holder); // holder存储到convertView
            } else {
                // holder 可以重用
                holder = (ViewHolder) convertView.getTag();
            }
            // 赋值
            GoodMonth bili = monthList.get(position);
            holder.bili_tv.setText(bili.getMonthNum() + "月");
            return convertView;
        }
    }

    /**
     * Holds the single text view of a popu_list_item row for BiliAdapter.
     */
    class mViewHolder {
        TextView bili_tv;
    }

    /**
     * Holds the same row text view for MonthAdapter.
     */
    class ViewHolder {
        TextView bili_tv;
    }
}
