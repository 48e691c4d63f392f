/*
 * Shows the contact, join or about page in a WebView. The page is chosen by the "index" value that
 * MyActivity_Help stored through SPUtils.
 */
package com.example.xingfenqi.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.example.xingfenqi.R;
import com.example.xingfenqi.utils.SPUtils;
import com.example.xingfenqi.web.MyContacts;

public class MyActivity_Help_Guanyu extends Activity {
	private String url = MyContacts.HelperGY_Url;
	private Context context = this;
	private WebView GuanYu;
	private TextView GY_title;
	private Button anquan_guanyu_back_btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_help_guanyu);
		GuanYu = (WebView) findViewById(R.id.GuanYu);
		GY_title=(TextView)findViewById(R.id.GY_title);
		// Values 1 to 3 set the matching title; with the "" default no title is set and the page
		// URL is HelperGY_Url alone. For "2" the title is 加入我们 and the URL is HelperGY_Url + "2".
		String index=(String)SPUtils.get(context,"index","");
		if(index.equals("1")){
			GY_title.setText("联系我们");
		}else if(index.equals("2")){
			GY_title.setText("加入我们");
		}else if(index.equals("3")){
			GY_title.setText("关于我们");
		}
		GuanYu.loadUrl(url + index);
		anquan_guanyu_back_btn=(Button)findViewById(R.id.anquan_guanyu_back_btn);
		anquan_guanyu_back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes this page and returns to the help menu.
				finish();
				
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.my_activity__help__guanyu, menu);
		return true;
	}

}
