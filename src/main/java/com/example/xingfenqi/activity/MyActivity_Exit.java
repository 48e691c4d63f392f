/*
 * Logs the user out as soon as the screen is created. It blanks the saved username and password,
 * sets the saved "state" to "no", resets AppStore.userid to "-1" and drops the shared cookie
 * store. It then opens Login and finishes, so the user never stays on this screen. The loading
 * dialog is shown and dismissed within the same onCreate call.
 */
package com.example.xingfenqi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.Toast;

import com.example.xingfenqi.R;
import com.example.xingfenqi.app.AppStore;
import com.example.xingfenqi.utils.SPUtils;
import com.example.xingfenqi.view.LoadingDialog;

public class MyActivity_Exit extends Activity {
	LoadingDialog dialog;
	private Context context = this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_exit);
		showMesaage();
		SPUtils.put(context, "username","");
		SPUtils.put(context, "password","");
		AppStore.userid="-1";
		// A "no" state makes other screens open Login instead of re-logging in silently.
		SPUtils.put(context, "state","no");
		dismissMesage();
		// Clearing the cookie store means later requests carry no session.
		AppStore.cookiestore=null;
		Toast.makeText(context, "您已退出登录", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(context,Login.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_activity__exit, menu);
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
