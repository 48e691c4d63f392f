/*
 * Hosts the Login and Regist_First screens as two TabHost tabs, switched by a pair of radio
 * buttons. The intent extra "isflag" (true when absent) picks the first tab and checked button.
 * While MyApplication.loginandregester is 1, the buttons are hidden on resume; onDestroy resets it
 * to 0.
 */
package com.example.xingfenqi.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.example.xingfenqi.R;
import com.example.xingfenqi.app.MyApplication;

@SuppressWarnings("deprecation")
public class RadioButtonActivity extends TabBaseActivity implements
		View.OnClickListener {
	public static final String cLogin = "Login";
	public static final String cRegister = "Register";
    private boolean isflag = true;
	private Bundle bundle = null;
	private RadioGroup cardGroup;
	private Button login_back;
	private RadioButton login, register;
	private ImageView radiobutton_title_back;
	public TabHost th;
	
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.radiobutton);
		init();
		card();
		initInfo();
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(MyApplication.loginandregester==1){
			login.setVisibility(View.INVISIBLE);
			register.setVisibility(View.INVISIBLE);
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.loginandregester=0;
	}
	private void init() {
		th = (TabHost) findViewById(android.R.id.tabhost);
		radiobutton_title_back = (ImageView) findViewById(R.id.radiobutton_title_back);
		login = (RadioButton) findViewById(R.id.login_item);
		cardGroup = (RadioGroup) findViewById(R.id.main_buttom_toolbar);
		// The ids 0 and 1 are used directly as tab indexes by the group listener in card, matching
		// the tab order in initInfo.
		login.setId(0);
		login.setText("登录");
		register = (RadioButton) findViewById(R.id.register_item);
		register.setId(1);
		register.setText("注册");
		th.setOnClickListener(this);
		radiobutton_title_back.setOnClickListener(this);
		login.setOnClickListener(this);
		register.setOnClickListener(this);
	}

	private void initInfo() {
		if (getIntent().getExtras() != null) {
			isflag = getIntent().getExtras().getBoolean("isflag");
		}
		login.setChecked(isflag);
		register.setChecked(!isflag);
		// Tabs must be added in this order so that index 0 is Login and index 1 is Regist_First.
		TabHost.TabSpec tspecHome = th.newTabSpec(cLogin);
		tspecHome.setIndicator(cLogin);
		Intent homeIntent = new Intent(this, Login.class);
		tspecHome.setContent(homeIntent);
		th.addTab(tspecHome);

		TabHost.TabSpec tspecUser = th.newTabSpec(cRegister);
		tspecUser.setIndicator(cRegister);
		Intent userIntent = new Intent(this, Regist_First.class);
		tspecUser.setContent(userIntent);
		th.addTab(tspecUser);

		if (isflag) {
			th.setCurrentTab(0);
		} else {
			th.setCurrentTab(1);
		}
	}
	@Override
	public void onClick(View v) {
		// Only the back image is handled here; tab switching comes from the RadioGroup listener.
		switch (v.getId()) {
		case R.id.radiobutton_title_back:
			finish();
			break;
		}
	}

	 public void card() {
		cardGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Example: checking register gives checkedId 1, which shows tab 1 and
						// gives register the selected background.
						th.setCurrentTab(checkedId);
						if (checkedId == 1) {
							register.setBackgroundResource(R.drawable.re_xuan);
							login.setBackgroundResource(R.drawable.re_noxuan);
						} else if (checkedId == 0) {
							register.setBackgroundResource(R.drawable.re_noxuan);
							login.setBackgroundResource(R.drawable.re_xuan);
						}
					}
				});
	 }
}
