/*
 * Shows the page named by the launching Intent's "url" extra inside a WebView, with a back button
 * that closes the screen.
 */
package com.example.xingfenqi.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.example.xingfenqi.R;

/**
 * 我的预定里点商品链接后打开的网页；地址由 MyActivity_YuDing 放在 extra "url" 里。
 */
public class MyActivity_YuDing_Web extends Activity {
	private WebView webView1;
	private Button yuding_web_back_btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yuding_web);
		// The launching Intent must carry extras with a "url" string, and that address is loaded
		// exactly as given.
		String url = getIntent().getExtras().getString("url");
		webView1 = (WebView) findViewById(R.id.webView1);
		webView1.setWebViewClient(new WebViewClient());//链接在本页内打开
		webView1.loadUrl(url);
		yuding_web_back_btn = (Button) findViewById(R.id.yuding_web_back_btn);
		yuding_web_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing returns to whichever screen started this one.
				finish();
			}
		});
	}
}
