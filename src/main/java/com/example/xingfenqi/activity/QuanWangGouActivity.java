/*
 * Shows a form for an installment purchase request: a goods link, a price, a down payment, a
 * number of months and a remark. On creation it loads the month options by GET and makes the first
 * one the default; tapping the month row opens a drop-down list to pick another. Submitting checks
 * AppStore.userid first: when it is "-1" and saved credentials are flagged, it logs in and then
 * clicks submit again, otherwise it opens the Login screen. The form is POSTed with the shared
 * AppStore cookie store, and a "nosession" reply marks the user logged out and repeats the login
 * check.
 */
package com.example.xingfenqi.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xingfenqi.R;
import com.example.xingfenqi.app.AppStore;
import com.example.xingfenqi.entry.GoodBili;
import com.example.xingfenqi.utils.SPUtils;
import com.example.xingfenqi.view.LoadingDialog;
import com.example.xingfenqi.web.MyContacts;
import com.example.xingfenqi.view.CommomTools;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zbar.lib.CaptureActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuanWangGouActivity extends BaseActivity implements View.OnClickListener{

	private View view;
	private TextView qwg_tijiao;
	private EditText qwg_beizhu, qwg_price1, qwg_price2;
	EditText edittext;
	/**
	 * Login URL that saved credentials are posted to when no user id is held.
	 */
	private String Login_url = MyContacts.Login_Url;
	private LinearLayout yueshuLayout,qwg_sfbl_ll;
	private TextView yueshuTextView,qwg_sfbl;
	private PopupWindow popupWindow;
	private ListView yueshuListView;
 	private BiliAdapter adapter;
	/**
	 * Month options in the order the server sent them; a row's position in the popup list is the
	 * index used here by BiliAdapter and onItemClick.
	 */
	private ArrayList<GoodBili> biliList    = new ArrayList<GoodBili>();
	private Context context  = this; 
	private Button backButton ;
	private String QWG_Tj_Url=MyContacts.QWG_Tj_Url;
	/**
	 * Month-option id sent as "yueshu", worked out again on each submit.
	 */
	String yueshuId;
	HttpUtils httpUtils;
	LoadingDialog dialog;
	Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quanwanggou);
		initView();
		initData();
	}
	
	/**
	 * Posts credentials with the shared cookie store. On "ok" it copies the user fields into
	 * AppStore and clicks submit again with the user id just stored. Any other result is shown as
	 * a toast and sends the user to Login, closing this page.
	 */
	private void Login(String url, RequestParams params){
		showMesaage();
		httpUtils = new HttpUtils();
		httpUtils.configCookieStore(AppStore.cookiestore);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dismissMesage();
				Toast.makeText(context, "登录异常", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				 DefaultHttpClient c = (DefaultHttpClient)httpUtils.getHttpClient();
		            CookieStore tempconc = c.getCookieStore();
		            // Cookies are copied back only when the client holds at least one, so an empty
		            // store does not replace a session already in AppStore.
		            if(tempconc.getCookies().size()>0) AppStore.cookiestore = tempconc;
		            try {
		            	JSONObject jsonObject=new JSONObject(arg0.result);
			           if(jsonObject.getString("result").equals("ok")){ 
			                  AppStore.telphoneverify = jsonObject.getString("telphoneverify");
						       AppStore.emailverify  = jsonObject.getString("emailverify");
						       AppStore.userid =jsonObject.getString("userId");
						       AppStore.userid =jsonObject.getString("userId");
						       AppStore.telphoneverify = jsonObject.getString("telphoneverify");
						       AppStore.emailverify =  jsonObject.getString("emailverify");
			    			   AppStore.usertel  = jsonObject.getString("phone");           	
			    			   AppStore.ShouHuoName = jsonObject.getString("truename");
			    			   AppStore.ShouHuoPhone = jsonObject.getString("phone");
			    			   AppStore.ShouHuoEmail = AppStore.username;
			    			   AppStore.ShouHuoAddress = jsonObject.getString("address");
			    			   AppStore.messageCount=jsonObject.getString("messageCount"); 
			    			   AppStore.Login_State = "1";		    					    
			    			   // The form fields are not touched by the login, so the values
			    			   // already typed are what gets submitted.
			    			   qwg_tijiao.performClick();//登录后提交申请
			    		  }else {
				    		    Toast.makeText(context, jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
				    		    intent=new Intent(context, Login.class);
								startActivity(intent);
								finish();
						   }
			           dismissMesage();
			      } catch (JSONException e) {
			    	e.printStackTrace();
				    dismissMesage();
			    }
			}
		});
	}
	
	
	private void initView() {

		yueshuLayout = (LinearLayout) findViewById(R.id.qwg_yueshu_ll);
		yueshuTextView = (TextView) findViewById(R.id.qwg_yueshu_tv);
		qwg_tijiao = (TextView) findViewById(R.id.qwg_tijiao);
		qwg_price1 = (EditText) findViewById(R.id.qwg_price1);
		qwg_price2 = (EditText) findViewById(R.id.qwg_price2);
		qwg_beizhu = (EditText) findViewById(R.id.qwg_beizhu);
		edittext=(EditText) findViewById(R.id.wrap_urllink);
		// Lets other code reach this link field through AppStore; onDestroy clears the reference.
		AppStore.edittextLink=edittext;
		yueshuLayout.setOnClickListener(this);
		
		Button saomiao=(Button) findViewById(R.id.qwg_erwork);
		 // Opens CaptureActivity with startActivity, so no result is requested from it.
		 saomiao.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					 Intent intent = new Intent(QuanWangGouActivity.this,
								CaptureActivity.class);
					startActivity(intent);
				}
			});
	     qwg_tijiao.setOnClickListener(new View.OnClickListener() {	                  
			@Override
			public void onClick(View v) {
					String Username = (String) SPUtils.get(context, "username","");
					String Pwd = (String) SPUtils.get(context, "password", "");
					String userid=AppStore.userid; 
					// Saved "state" defaults to "no"; only "yes" (any case) allows a login with
					// the stored username and password.
					String state = (String)SPUtils.get(context, "state","no"); 
					// "-1" means no logged-in user. For example, userid "-1" with state "yes"
					// starts a login and returns, and the submit runs later from Login's success
					// path; with any other state the Login screen opens and nothing is sent.
					if(userid.equalsIgnoreCase("-1")){
						 if (state.equalsIgnoreCase("yes")) {
							 Login(Login_url, CommomTools.loginParams(Username, Pwd));
							 return;//登录成功后再提交
						} else {
							Intent intent=new Intent(QuanWangGouActivity.this, Login.class);
							startActivity(intent);
							return;
						}
					}
					String link = edittext.getText().toString();
					String price1=qwg_price1.getText().toString();
				    String price2=qwg_price2.getText().toString();
				    // Month text "1" is what a successful submit resets the field to, and it sends
				    // id "1"; any other text sends the id stored by the popup choice or by
				    // showBili's default.
				    if(yueshuTextView.getText().toString().equals("1")){
				    	yueshuId="1";
				    }else{
				    	 yueshuId=AppStore.qwg_yueshuId;
				    }
				
				    String beizhu=qwg_beizhu.getText().toString();
				    String fenqiyueshu=yueshuTextView.getText().toString();
				    // Fields are checked in a fixed order and only the first empty one is
				    // reported; for example, with the link filled and price1 empty, only the price
				    // message appears.
				    if (link.equalsIgnoreCase("")) {
						Toast.makeText(QuanWangGouActivity.this,
								"连接数据不能为空！", Toast.LENGTH_LONG).show();
					} else if (price1.equalsIgnoreCase("")) {
						Toast.makeText(QuanWangGouActivity.this,
								"价格数据不能为空！", Toast.LENGTH_LONG).show();
					} else if (price2.equalsIgnoreCase("")) {
						Toast.makeText(QuanWangGouActivity.this,
								"首付数据不能为空！", Toast.LENGTH_LONG).show();
					} else if (fenqiyueshu.equalsIgnoreCase("")) {
						Toast.makeText(QuanWangGouActivity.this,
								"分期月数不能为空！", Toast.LENGTH_LONG).show(); 
					} else if (beizhu.equalsIgnoreCase("")) {
						Toast.makeText(QuanWangGouActivity.this,
								"备注数据不能为空！", Toast.LENGTH_LONG).show();
					} else {
						String url=QWG_Tj_Url;
						RequestParams params = new RequestParams();
						try {
							// The link and the remark are URL-encoded as UTF-8, while the prices
							// and the month id go as typed.
							params.addBodyParameter("goodLink", URLEncoder.encode(link, "UTF-8"));
						    params.addBodyParameter("price1",price1);
						    params.addBodyParameter("price2",price2);
						    params.addBodyParameter("yueshu",yueshuId);
						    params.addBodyParameter("beizhu",URLEncoder.encode(beizhu, "UTF-8"));
						} catch (Exception e){}
						initTijiao(url,params);
						}
			}
	      });	
	}
	/**
	 * Repeats the submit's login check. With userid "-1" and state "yes" it posts the login with
	 * "dd=" and a random int added to Login_url; with userid "-1" and another state it opens
	 * Login. Otherwise it only shows and hides the loading dialog.
	 */
	private void PanDuanLogin(){
		showMesaage();
		String Username = (String) SPUtils.get(context, "username","");
		String Pwd = (String) SPUtils.get(context, "password", "");
		String userid=AppStore.userid;
		String state = (String)SPUtils.get(context, "state","no");
		Random suiji = new Random();
		int randomValue = suiji.nextInt();
		if(userid.equalsIgnoreCase("-1")){
			 if (state.equalsIgnoreCase("yes")) {
		    	String url = Login_url+"dd="+randomValue;
			   Login(url, CommomTools.loginParams(Username, Pwd));
			}else{
				Intent intent=new Intent(this, Login.class);
				startActivity(intent);
			  }		
		   }
		dismissMesage();
	}
	/**
	 * Posts the form. "ok" clears every field and sets the month text to "1". "nosession" marks
	 * the user logged out and runs PanDuanLogin, which can log in and click submit again. Any
	 * other result is shown as a toast.
	 */
	private void initTijiao(String url, RequestParams params) {
		showMesaage();
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCookieStore(AppStore.cookiestore);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dismissMesage();
				Toast.makeText(context, "网络异常，数据请求失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				  try {
					    JSONObject jsonObject=new JSONObject(arg0.result);     
					   if(jsonObject.getString("result").equals("ok")){ 
						   Toast.makeText(context, "预订成功", Toast.LENGTH_SHORT).show();
						    edittext.setText("");
						    qwg_price1.setText("");
						    qwg_price2.setText("");
						    yueshuTextView.setText("1");
						    qwg_beizhu.setText("");					
					    } else if (jsonObject.getString("result").equals("nosession")) {
					    	  Toast.makeText(context, "获取数据失败，请重新登录", Toast.LENGTH_SHORT).show();
					    	  AppStore.userid = "-1";//会话已失效，填写的内容保留
					    	  PanDuanLogin();
						} else {
							  Toast.makeText(context, jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
						}
					   dismissMesage();
				  } catch (JSONException e) {
					    e.printStackTrace();
					    dismissMesage();
				  }

			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Only request code 1 is handled; it shows the "str1" extra as a toast.
			switch (requestCode) {
			case 1:
				String str=data.getExtras().getString("str1");
				Toast.makeText(this, str, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// The month row opens the option list below the month text.
		case R.id.qwg_yueshu_ll:
			showWindow(yueshuTextView);			 	
			break;
		default:
			break;
		}	
	}
	
	/**
	 * One LoadingDialog is made lazily and reused. It is not cancelable, so the user cannot close
	 * it while a request runs.
	 */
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
	
	
	
	
	
  //初始化数据
    private void initData(){
    	// Loads the month options by GET with the shared cookie store. "ok" passes the "months"
    	// array on; "nosession" only shows a toast and leaves the list empty.
    	showMesaage();
    	Random suiji = new Random();
		int randomValue = suiji.nextInt();
		String url = MyContacts.QWG_Url ;
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCookieStore(AppStore.cookiestore);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dismissMesage();
				Toast.makeText(context, "网络异常，数据请求失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
				    JSONObject jsonObject=new JSONObject(arg0.result);										
					  if(jsonObject.getString("result").equals("ok")){ 
						    JSONArray array=jsonObject.getJSONArray("months");
						    initMonthList(array);
					  } else if(jsonObject.getString("result").equals("nosession")){
					  		Toast.makeText(context, "获取数据失败，请重新登录", Toast.LENGTH_SHORT).show();
						    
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
     * Each element becomes a GoodBili from its "id" and "num" and is added to the end of the list;
     * an element that fails to parse is skipped. For example, [{id:"2",num:"6"},{id:"3",num:"12"}]
     * shows "6" and stores id "2" as the default.
     */
    protected void initMonthList(JSONArray jsonArray) {
    	 int len = jsonArray.length();
    	 for(int i=0; i<len;i++){
    		 try {
    			 JSONObject object = (JSONObject) jsonArray.get(i);
    			 GoodBili list = new GoodBili();
    			 list.setBiliId(object.getString("id"));
    			 list.setBiliNum(object.getString("num"));
    			 biliList.add(list); 
			 
    			 // Runs after each add, so the list is never empty here, and it keeps resetting
    			 // the default to element 0.
    			 showBili();
    		 } catch (Exception e) {}
    	}	
	}
  /**
   * The popup is built on the first call only, as wide as the anchor. Each call attaches a new
   * adapter over the current biliList. Picking a row stores its id in AppStore.qwg_yueshuId, shows
   * its num and closes the popup.
   */
  private void showWindow(View parent) {  	  
		if (popupWindow == null) {
		  LayoutInflater layoutInflater	 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);  
			 view = layoutInflater.inflate(R.layout.popuwindow_view, null);  
			 yueshuListView = (ListView) view.findViewById(R.id.popu_lv); 	 
                // 创建一个PopuWidow对象  
             popupWindow = new PopupWindow(view, parent.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);  
       }  
           popupWindow.setFocusable(true); 
	       popupWindow.setOutsideTouchable(true);
           // Together with setOutsideTouchable, a background drawable lets a tap outside the popup
           // close it.
           popupWindow.setBackgroundDrawable(new BitmapDrawable());  
	        // 显示PopupWindow，其中：  
		   // 第一个参数是PopupWindow的锚点，第二和第三个参数分别是PopupWindow相对锚点的x、y偏移  
           popupWindow.showAsDropDown(parent, 0, 0);  
           adapter=new BiliAdapter();
           yueshuListView.setAdapter(adapter);
           
           yueshuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GoodBili bili = biliList.get(position);
				AppStore.qwg_yueshuId = bili.getBiliId();
				yueshuTextView.setText(bili.getBiliNum());
				popupWindow.dismiss();
			}
           });
    } 
  /**
   * Sets element 0 as the default month and makes the month text itself open the popup too.
   */
  private void showBili(){		
		yueshuTextView.setText(biliList.get(0).getBiliNum());		
		AppStore.qwg_yueshuId = biliList.get(0).getBiliId();//默认显示的月数
		yueshuTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWindow(yueshuTextView);
	
			}
		});
	}
  /**
   * One row per biliList entry, each showing its num; rows are reused through the ViewHolder tag.
   */
  class BiliAdapter extends BaseAdapter {
		ViewHolder holder;
		@Override
		public int getCount() {
			return biliList.size();
		}
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView=LayoutInflater.from(context).inflate(R.layout.popu_list_item, null);
				holder = new ViewHolder();
				holder.bili_tv=(TextView)convertView.findViewById(R.id.bili_tv);
				convertView.setTag(holder);
				}else {
					holder = (ViewHolder) convertView.getTag(); 
				}       
			GoodBili bili = biliList.get(position);
			holder.bili_tv.setText(bili.getBiliNum());
			return convertView;
		}		
	}

	class ViewHolder{
		public TextView bili_tv;				
	}

	// 页面销毁时不再经 AppStore 留住本页的链接输入框
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only while it still points at this page's field, so a field stored there by
		// another instance is left in place.
		if (AppStore.edittextLink == edittext) AppStore.edittextLink = null;
	}
	 private long mExitTime = 0; 
	/**
	 * Two back presses within 2000 ms end the process. For example, presses at t and t+1500 exit;
	 * a second press at t+2500 shows the toast again and restarts the timer. Other keys go to the
	 * superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		 boolean result = false;  
		 if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {  
			 if ((System.currentTimeMillis() - mExitTime) > 2000) { 
				 Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();  
				 mExitTime = System.currentTimeMillis();  
	     } else {  
		              System.exit(0);  
	      }  
		 result = true;  
     } else {  
	           result = super.onKeyDown(keyCode, event);  
      }  
	  return result;  
	 }   
}
