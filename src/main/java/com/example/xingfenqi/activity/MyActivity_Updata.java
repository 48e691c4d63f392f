/*
 * Loads the user's profile values from the server into six text boxes and submits edits back.
 * onCreate builds a URL with a random dd parameter and calls initUpdata, which finds the views,
 * fetches the current values using the shared cookie store, fills each box and installs the submit
 * listener. On submit, the Card value is checked with IDCard.verify; only if it passes are all six
 * values percent-encoded into a query and passed to tijiao, which closes the screen on an ok
 * result. One LoadingDialog field is created on first use and shown around each request.
 */
package com.example.xingfenqi.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Toast;

import com.example.xingfenqi.R;
import com.example.xingfenqi.app.AppStore;
import com.example.xingfenqi.utils.IDCard;
import com.example.xingfenqi.view.LoadingDialog;
import com.example.xingfenqi.web.MyContacts;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyActivity_Updata extends Activity {
	private AutoCompleteTextView Truename;
	private AutoCompleteTextView  Card;
	private AutoCompleteTextView Xuehao;
	private AutoCompleteTextView Address;
	private AutoCompleteTextView intoYear;
	private AutoCompleteTextView className;
	private Button tijiao;
	LoadingDialog dialog;
	private String UpData_Url=MyContacts.UpData_Url;
	private Context context=this;
	private Button updata_back_btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_updata);
		Random suiji=new Random();
		int randomNumber=suiji.nextInt();
		// The random dd value makes each load URL differ, so a cached reply is not reused; nextInt
		// may give a negative number.
		String url=UpData_Url+"?dd="+randomNumber;
		initUpdata(url);
		updata_back_btn=(Button)findViewById(R.id.updata_back_btn);
		updata_back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_activity__updata, menu);
		return true;
	}
	private void initUpdata(String url){
		// Keeps the soft keyboard hidden when the screen opens, even though the boxes take text
		// input.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Truename=(AutoCompleteTextView)findViewById(R.id.Truename);
		Card=(AutoCompleteTextView)findViewById(R.id.Card);
		Xuehao=(AutoCompleteTextView)findViewById(R.id.Xuehao);
		Address=(AutoCompleteTextView)findViewById(R.id.Address);
		intoYear=(AutoCompleteTextView)findViewById(R.id.intoYear);
		className=(AutoCompleteTextView)findViewById(R.id.className);
		tijiao=(Button)findViewById(R.id.tijiao);
		// The submit listener is attached right after the request is sent, not inside the
		// callback, so it exists even when the load fails.
		showMesaage();
		HttpUtils utils=new HttpUtils();
		utils.configCookieStore(AppStore.cookiestore);
		utils.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				MyActivity_Updata.this.dismissMesage();
				Toast.makeText(context, "网络异常，数据请求失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				JSONObject object;
				try {
					object=new JSONObject(arg0.result);
					// Only ok fills the boxes, and nosession shows a re-login toast. If any of the
					// six keys is missing, getString throws, the boxes not yet filled stay as laid
					// out and the failure toast appears.
					if(object.getString("result").equals("ok")){
						// A JSON null comes back from getString as the text "null". It is mapped
						// to an empty field so the user does not see that word.
						if(object.getString("Truename").equals("null")){
							Truename.setText("");
						}else{
							Truename.setText(object.getString("Truename"));
						}
						if(object.getString("Card").equals("null")){
							Card.setText("");
						}else{
							Card.setText(object.getString("Card"));
						}
						if(object.getString("Xuehao").equals("null")){
							Xuehao.setText("");
						}else{
							Xuehao.setText(object.getString("Xuehao"));
						}
						if(object.getString("Address").equals("null")){
							Address.setText("");
						}else{
							Address.setText(object.getString("Address"));
						}
						if(object.getString("intoYear").equals("null")){
							intoYear.setText("");
						}else{
							intoYear.setText(object.getString("intoYear"));
						}
						if(object.getString("className").equals("null")){
							className.setText("");
						}else{
							className.setText(object.getString("className"));
						}
						
					}else if(object.getString("result").equals("nosession")){
						Toast.makeText(context, "获取数据失败，请重新登录", Toast.LENGTH_SHORT).show();
					}
					dismissMesage();
				} catch (JSONException e) {
					e.printStackTrace();
					dismissMesage();
					Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		tijiao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String name=Truename.getText().toString();
				String number=Card.getText().toString();
				String xuehao=Xuehao.getText().toString();
				String dizhi=Address.getText().toString();
				String year=intoYear.getText().toString();
				String classNo=className.getText().toString();
				IDCard idCard=new IDCard();
				// Only a Card number accepted by IDCard.verify is submitted. The other fields are
				// sent as typed, including empty ones; for example, an empty address gives
				// address= in the query.
				boolean isIdCard = idCard.verify(number);
				if(isIdCard){
					// The parameters are appended directly to TijiaoUpData_Url with no separator
					// added, so that URL has to end where the first parameter can begin.
					String TijiaoUrl=MyContacts.TijiaoUpData_Url+"truename="+encode(name)+"&card="+encode(number)+"&xuehao="+
									encode(xuehao)+"&address="+encode(dizhi)+"&intoYear="+encode(year)+"&className="+encode(classNo);
					tijiao(TijiaoUrl);
				}else{
					Toast.makeText(context, "请输入正确的身份证号码", Toast.LENGTH_SHORT).show();
				}
				
			
			}
		});
		
	}
	// percent-encodes a query value so '&' or '=' typed by the user cannot break the parameters
	private static String encode(String value){
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java platforms are required to support UTF-8, so in practice this fallback is never
			// reached.
			return value;
		}
	}
	/**
	 * Sends the edited values. On ok it shows a toast and finishes the activity; any other result
	 * only closes the dialog and leaves the form open for another try.
	 */
	private void tijiao(String url){
		showMesaage();
		HttpUtils httpUtils=new HttpUtils();
		httpUtils.configCookieStore(AppStore.cookiestore);
		httpUtils.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				MyActivity_Updata.this.dismissMesage();
				Toast.makeText(context, "网络异常，数据请求失败", Toast.LENGTH_SHORT).show();
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				JSONObject object;
				try {
					object = new JSONObject(arg0.result);
					if(object.getString("result").equals("ok")){
						Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
						MyActivity_Updata.this.finish();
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
	 * Creates the dialog once and reuses it. It is set non-cancelable so the user cannot close it
	 * while a request is pending.
	 */
	void showMesaage(){
		if (dialog==null) {
			dialog=new LoadingDialog(context);
		}
		dialog.setCancelable(false);
		dialog.show();
	}
	
	void dismissMesage(){
		if (dialog!=null) {
			dialog.dismiss();
		}
	}
	
}
