/*
 * Shows an installment order confirmation built from values already placed in AppStore static
 * fields. These cover the financed amount, total, down payment, monthly payment and term, the
 * receiver's details, the product name and the image. The email field is filled from the
 * "username" shared preference. Pressing submit sends a GET to the buy URL passed in the intent,
 * using the shared AppStore cookie store, and closes the screen once the server answers "ok".
 */
package com.example.xingfenqi.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xingfenqi.R;
import com.example.xingfenqi.app.AppStore;
import com.example.xingfenqi.utils.SPUtils;
import com.example.xingfenqi.view.CommomTools;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodXiangqingActivity_dingdan extends Activity {
	private TextView dingdan_fqjine;
	private TextView dingdan_fqzongjia;
	private TextView dingdan_fqyuegong;
private Context context = this;
	private TextView dingdan_fqshoufu;
	private TextView dingdan_fqfuwufei;
	private TextView dingdan_fqyueshu;
	private TextView ShouHuoName;
	private TextView ShouHuoPhone;
	private TextView ShouHuoEmail;
	private TextView ShouHuoAddress;
	/**
	 * Purchase endpoint taken from the "buyurl" intent extra in onCreate. It is requested as-is
	 * when the submit button is pressed.
	 */
	String urlbuy;
//图片加载
	private ImageView Image;
	private ImageLoader loader;
	private DisplayImageOptions options;
	private Button xiangqing_back_btn;
	private TextView goodsName;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_good_xiangqingactivity_dingdan);
		xiangqing_back_btn = (Button) findViewById(R.id.xiangqing_back_btn);
		xiangqing_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		//分期详情商品信息
				dingdan_fqjine = (TextView) findViewById(R.id.dingdan_fqjine);
				dingdan_fqzongjia = (TextView) findViewById(R.id.dingdan_fqzongjia);
				dingdan_fqshoufu = (TextView) findViewById(R.id.dingdan_fqshoufu);
				dingdan_fqyuegong = (TextView) findViewById(R.id.dingdan_fqyuegong);
				dingdan_fqfuwufei = (TextView) findViewById(R.id.dingdan_fqfuwufei);
				dingdan_fqyueshu = (TextView) findViewById(R.id.dingdan_fqyueshu);
				//获取分期商品的价格
				double fenqi_zongjia = Double.parseDouble(AppStore.dingdan_zongjia);
			    double fenqi_shoufu = Double.parseDouble(AppStore.dingdan_shoufu);
			    // The financed amount is total minus down payment. For total "3000" and down
			    // payment "500", the label reads "￥2500.00". The total label reads "(总价￥3000.0"
			    // because the double is concatenated without formatting.
			    double fenqi_jine = fenqi_zongjia - fenqi_shoufu;
	    		String yueshu = AppStore.dingdan_yueshu;
				
				dingdan_fqjine.setText(String.format("￥%.2f", fenqi_jine));
				dingdan_fqzongjia.setText("(总价￥"+fenqi_zongjia+"");
				dingdan_fqshoufu.setText(String.format("-首付￥ %.2f)", fenqi_shoufu));
				dingdan_fqyuegong.setText("￥"+AppStore.dingdan_yuegong);
				// An empty term is shown as "x1". The term must not be null, or the equals call
				// throws.
				if(yueshu.equals("")){
					dingdan_fqyueshu.setText("x"+"1");
				}else{
					dingdan_fqyueshu.setText("x"+AppStore.dingdan_yueshu);
				}
				
				
				//获取收货人信息
				ShouHuoName = (TextView) findViewById(R.id.ShouHuoName);
				ShouHuoPhone = (TextView) findViewById(R.id.ShouHuoPhone);
				ShouHuoEmail = (TextView) findViewById(R.id.ShouHuoEmail);
				ShouHuoAddress = (TextView) findViewById(R.id.ShouHuoAddress);
				ShouHuoName.setText(AppStore.ShouHuoName);
				ShouHuoPhone.setText(AppStore.ShouHuoPhone);
				//用SharePreferences获取
				ShouHuoEmail.setText((String)SPUtils.get(context, "username", ""));
				ShouHuoAddress.setText(AppStore.ShouHuoAddress);
				Image = (ImageView) findViewById(R.id.Image);
				//对图片进行解析
				String json = AppStore.ImageUrl.toString();
			    try {
			    	 JSONObject jsonObject = new JSONObject(json);
			       if(jsonObject.getString("url")!=null){
			    	 String uri = jsonObject.getString("url");
			       
					initImage(uri);
			       }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			    //购买地址由启动本页面的Intent传入
			   urlbuy =  getIntent().getStringExtra("buyurl");
			   Button button = (Button) findViewById(R.id.dingtdang_tijiao);
			    button.setOnClickListener(new View.OnClickListener() {
			    	//将分期购买提交
					@Override
					public void onClick(View arg0) {
										CommomTools.showMesaage(GoodXiangqingActivity_dingdan.this);
										HttpUtils httpUtils = new HttpUtils();
										// Reuses the app-wide cookie store so the purchase request
										// carries the cookies stored there by earlier requests.
										httpUtils.configCookieStore(AppStore.cookiestore);
										httpUtils.send(HttpRequest.HttpMethod.GET,urlbuy,new RequestCallBack<String>() {
													@Override
													public void onFailure(HttpException arg0, String arg1) {
														CommomTools.dismissMesage();
														Toast.makeText(context, "网络异常，购买数据问题", Toast.LENGTH_SHORT).show();
													}
													@Override
													public void onSuccess(ResponseInfo<String> arg0) {
														try {
															JSONObject jsonObject = new JSONObject(arg0.result);
															String result = jsonObject.getString("result");
															// Only "ok" counts as success and closes the screen.
															// Any other result text is shown as a toast and the
															// user stays on this screen.
															if (result.equals("ok")) {
																Toast.makeText(context, "购买成功！",Toast.LENGTH_SHORT).show();
																finish();
															} else {
																Toast.makeText(context, result,Toast.LENGTH_SHORT).show();
															}
															// Dismissed on success, on a non-ok result and on a
															// JSON error alike, so the progress dialog never
															// stays up after a response.
															CommomTools.dismissMesage();
														} catch (JSONException e) {
															e.printStackTrace();
															CommomTools.dismissMesage();
															Toast.makeText(context, "网络异常，购买数据问题", Toast.LENGTH_SHORT).show();
														}
													}
												});
					}
				});
				
				//获取商品的名称
				goodsName = (TextView) findViewById(R.id.goodsName);
				goodsName.setText(AppStore.GoodsName);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.good_xiangqing_activity_dingdan, menu);
		return true;
	}

	//加载图片代码
	private void initImage(String uri) {
		Image = (ImageView) findViewById(R.id.Image);
		loader = ImageLoader.getInstance();
		// The same car drawable is shown while loading, for an empty URI and on failure. Results
		// are cached in memory and on disk, and RGB_565 stores two bytes per pixel with no alpha
		// channel.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.car)
				.showImageForEmptyUri(R.drawable.car)
				.showImageOnFail(R.drawable.car)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)

				.bitmapConfig(Bitmap.Config.RGB_565).build();
		loader.displayImage(uri, Image, options);
	}
}
