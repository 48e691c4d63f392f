/*
 * Help menu screen with seven entries. OnClick stores a number through SPUtils, under "id" (1 to
 * 4) or "index" (1 to 3), and opens MyActivity_Help_CJ or MyActivity_Help_Guanyu. Those screens
 * read the stored value back to choose their title and content URL, so the choice travels through
 * SPUtils, not through Intent extras.
 */
package com.example.xingfenqi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.example.xingfenqi.R;
import com.example.xingfenqi.utils.SPUtils;

public class MyActivity_Help extends Activity {
	private Context context = this;
	Bundle bundle;
	private RelativeLayout Changjian;//常见问题
	private RelativeLayout XinYong;//信用认证问题
	private RelativeLayout ZhiNan;//分期指南
	private RelativeLayout HuanKuan;//还款与售后
	private RelativeLayout LianXi;//联系我们
	private RelativeLayout JiaRu;//加入我们
	private RelativeLayout GuanYu;//关于我们
	Intent intent;
	private Button help_back_btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_help);
		initHelp();
		help_back_btn=(Button)findViewById(R.id.help_back_btn);
		help_back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.my_activity__help, menu);
		return true;
	}
	/**
	 * Looks up the seven entry layouts; their ids are the ones matched in OnClick.
	 */
	private void initHelp(){
		Changjian=(RelativeLayout)findViewById(R.id.Changjian);
		XinYong=(RelativeLayout)findViewById(R.id.XinYong);
		ZhiNan=(RelativeLayout)findViewById(R.id.ZhiNan);
		HuanKuan=(RelativeLayout)findViewById(R.id.HuanKuan);
		LianXi=(RelativeLayout)findViewById(R.id.LianXi);
		JiaRu=(RelativeLayout)findViewById(R.id.JiaRu);
		GuanYu=(RelativeLayout)findViewById(R.id.GuanYu);
	}
	/**
	 * Nothing in this class registers it as a listener, so it runs only when the layout routes
	 * clicks to it by name. The four question categories share one target activity and the three
	 * info pages share another, differing only in the stored value; tapping XinYong, for example,
	 * writes "2" under "id".
	 */
	public void OnClick(View v) {
		switch (v.getId()) {
			case R.id.Changjian:
				SPUtils.put(context,"id", "1");
				intent = new Intent(context,MyActivity_Help_CJ.class);
				startActivity(intent);
				break;
			case R.id.XinYong:
				SPUtils.put(context,"id", "2");
				intent = new Intent(context,MyActivity_Help_CJ.class);
				startActivity(intent);
				break;
			case R.id.ZhiNan:
				SPUtils.put(context,"id", "3");
				intent = new Intent(context,MyActivity_Help_CJ.class);
				startActivity(intent);
				break;
			case R.id.HuanKuan:
				SPUtils.put(context,"id", "4");
				intent = new Intent(context,MyActivity_Help_CJ.class);
				startActivity(intent);
				break;
			case R.id.LianXi:
				SPUtils.put(context,"index", "1");
				intent = new Intent(context,MyActivity_Help_Guanyu.class);
				startActivity(intent);
				break;
			case R.id.JiaRu:
				SPUtils.put(context,"index", "2");
				intent = new Intent(context,MyActivity_Help_Guanyu.class);
				startActivity(intent);
				break;
			case R.id.GuanYu:
				SPUtils.put(context,"index", "3");
				intent = new Intent(context,MyActivity_Help_Guanyu.class);
				startActivity(intent);
				break;
		}
	}
}
