/*
 * Shows one help question's detail page in a WebView, loading HelperWT_XQ_Url with the "id" extra
 * appended.
 */
package com.example.xingfenqi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.example.xingfenqi.R;
import com.example.xingfenqi.view.LoadingDialog;
import com.example.xingfenqi.web.MyContacts;

public class MyActivity_Help_CJ_XQ extends Activity {
	private String url=MyContacts.HelperWT_XQ_Url;
	private Context context = this;
	private WebView changjian_xq;
	LoadingDialog dialog;
	private Button anquan_cj_xq_back_btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_activity_help_cj_xq);
		Intent intent = getIntent();		
		// getExtras() must return a Bundle holding "id", as MyActivity_Help_CJ supplies; an id of
		// "12" loads HelperWT_XQ_Url + "12".
		String id = intent.getExtras().getString("id");
		changjian_xq=(WebView)findViewById(R.id.changjian_xq);
		changjian_xq.loadUrl(url+id);
		anquan_cj_xq_back_btn=(Button)findViewById(R.id.anquan_cj_xq_back_btn);
		anquan_cj_xq_back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes this screen and returns to the question list.
				finish();
				
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.my_activity__help__cj__xq, menu);
		return true;
	}
}
