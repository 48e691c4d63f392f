/*
 * Shows a product description or parameter page in a WebView. The "title" extra picks the header
 * text and the "jieshao" extra is the URL that gets loaded. A non-cancelable loading dialog stays
 * up until the page finishes.
 */
package com.example.xingfenqi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.example.xingfenqi.R;
import com.example.xingfenqi.view.LoadingDialog;

public class Goods_JieShao extends Activity {
	private Button xiangqing_back_btn;
	LoadingDialog dialog;
	private Context context = this;
	private WebView wv;
	private TextView title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_jieshao);
		wv = (WebView) findViewById(R.id.webView1);
		xiangqing_back_btn = (Button) findViewById(R.id.xiangqing_back_btn);
		title = (TextView) findViewById(R.id.title);
		
		showMesaage();
		Intent i = getIntent();
		Bundle bundle = i.getExtras();
		// The intent must carry extras with a non-null "title". Any value other than "详情" or "参数"
		// leaves the layout's own title text.
		String Web_title = bundle.getString("title");
		if(Web_title.equals("详情")){
			title.setText("商品详情-星分期");
		}else if(Web_title.equals("参数")){
			title.setText("商品参数-星分期");
		}
		
		String url = bundle.getString("jieshao");
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				dismissMesage();
			}
		});
		wv.loadUrl(url);
		
		xiangqing_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.goods__jie_shao, menu);
		return true;
	}

	void showMesaage() {
		if (dialog == null) {
			dialog = new LoadingDialog(context);
		}
		dialog.setCancelable(false);
		dialog.show();
	}

	void dismissMesage() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
