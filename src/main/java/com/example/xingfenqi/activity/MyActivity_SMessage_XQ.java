/*
 * Shows the full text of one system message. It reads the "id" extra passed by the list screen,
 * builds the detail URL from it, and sends a GET with the shared AppStore cookies. The reply's
 * time, title and info fields are written into three TextViews. A non-cancelable loading dialog
 * stays up until the request succeeds, fails or cannot be parsed.
 */
package com.example.xingfenqi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xingfenqi.R;
import com.example.xingfenqi.app.AppStore;
import com.example.xingfenqi.view.LoadingDialog;
import com.example.xingfenqi.web.MyContacts;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyActivity_SMessage_XQ extends Activity {
	private Context context=this;
	private Button Smessage_xq_back_btn;
	private String SysMessage_XQ_Url=MyContacts.SysMessage_XQ_Url;
	LoadingDialog dialog;
	private TextView title;
	private TextView time;
	private TextView info;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_smessage_xq);
		Random suiji=new Random();
		int randomValue=suiji.nextInt();
		Intent intent = getIntent();
		// The activity must be started with an extras Bundle holding "id", as the list screen
		// does; getExtras returns null when no extras were passed.
		String id = intent.getExtras().getString("id");
		// The id goes directly after the base URL, followed by a random dd value; for example, id
		// 15 with random 42 ends in "15&dd=42".
		String url = SysMessage_XQ_Url+id+"&dd="+randomValue;
		initMessage(url);
		
		Smessage_xq_back_btn = (Button)findViewById(R.id.Smessage_xq_back_btn);
		Smessage_xq_back_btn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_activity__smessage__xq, menu);
		return true;
	}
	
	private void initMessage(String url){
		// The views are looked up before the request so the callback can fill them.
		time=(TextView)findViewById(R.id.time);
		title=(TextView)findViewById(R.id.title);
		info=(TextView)findViewById(R.id.info);
		
		showMesaage();
		HttpUtils httpUtils=new HttpUtils(); 
		httpUtils.configCookieStore(AppStore.cookiestore);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dismissMesage();
				Toast.makeText(context, "网络异常，数据请求失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> data) {
				try {
				// A missing key throws JSONException. Fields set before it keep their new text,
				// and the later ones stay unchanged.
				JSONObject jsonObject = new JSONObject(data.result);
				time.setText(jsonObject.getString("time"));
				title.setText(jsonObject.getString("title"));
				info.setText(jsonObject.getString("info"));
				dismissMesage();
				} catch (JSONException e) {
					e.printStackTrace();
					dismissMesage();
				}
				
			}	
		  });
	}
	/**
	 * One dialog instance is reused and made non-cancelable while the request runs.
	 */
	void showMesaage()
	{
		if(dialog==null){
			dialog = new LoadingDialog(context);
		}		
		dialog.setCancelable(false);
		dialog.show();
	}
	void dismissMesage()
	{
		// Does nothing if the dialog was never created.
		if(dialog!=null){					
			dialog.dismiss();
		}		
	}
}
