/*
 * Shows a two-column category browser. On start it fetches a JSON category list, fills the left
 * column with categories and fills the right column with the brands of the selected category.
 * Tapping a left row swaps the right column's contents. Tapping a right row records the choice in
 * AppStore static fields, opens the detail screen and closes this one. Both adapters render from
 * the shared lists fenleiLeftList and fenleiRightList, while typeId and pinpaiName track the
 * current category.
 */
package com.example.xingfenqi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xingfenqi.R;
import com.example.xingfenqi.app.AppStore;
import com.example.xingfenqi.entry.FenleiList;
import com.example.xingfenqi.view.LoadingDialog;
import com.example.xingfenqi.web.MyContacts;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FenleiActivity extends BaseActivity implements View.OnClickListener {
	private Context context = this;
	private Button backButton;
	private ListView fenleiListView;
	private MyAdapter adapter;
	private LoadingDialog dialog;
	/**
	 * Filled from the server response. Its positions match rows in the left ListView, so click
	 * positions index it directly.
	 */
	private ArrayList<FenleiList> fenleiLeftList = new ArrayList<FenleiList>();
    private String pinpaiName;
    private MyRightAdapter rightAdapter;
    private ListView fenleiRightView;
    /**
     * Rebuilt from the selected category's brand array each time a category is chosen. Entries
     * reuse FenleiList, with typeName holding the brand name and typeId holding the brand id.
     */
    private ArrayList<FenleiList> fenleiRightList = new ArrayList<FenleiList>();
	private ArrayList<TextView> pinpaiList = new ArrayList<TextView>();
	private String pinpaiId;
	/**
	 * Category id of the currently selected left row. It is set by the initial load and by each
	 * left click, and read when a brand is tapped.
	 */
	private String typeId;//从网页上刷数据时点击事件需要的页面 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fenlei);
		// initView must run before initData because the HTTP callback uses adapter and
		// rightAdapter, which would otherwise still be null.
		initView();
		initData();
	}

	/**
	 * Creates the loading dialog on first use and reuses it afterwards. It is non-cancelable, so
	 * the user cannot dismiss it before the request ends.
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

	private void initData() {
		showMesaage();

        Random suiji = new Random();
        suiji.nextInt();
       
		 String url = MyContacts.Fenlei_URL;
		HttpUtils httpUtils = new HttpUtils();
		// Asynchronous GET whose callbacks run after onCreate returns. Every exit path (network
		// failure, non-ok result, JSON error) dismisses the dialog.
		httpUtils.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dismissMesage();
				Toast.makeText(context, "网络异常，数据请求失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject jsonObject = new JSONObject(arg0.result);
					// Any result other than "ok" is shown to the user verbatim as a toast.
					if (jsonObject.getString("result").equals("ok")) {
						JSONArray jsonArray = jsonObject.getJSONArray("fenlielist");
						initFenleiList(jsonArray);
						// Preselects the first category so the right column is filled on first
						// display. With an empty category list both columns stay empty.
						if (fenleiLeftList.size() > 0) {
							adapter.setSelectItem(0);
							FenleiList fen = fenleiLeftList.get(0);
							FenleiActivity.this.typeId = fen.getTypeId();
							FenleiActivity.this.pinpaiName =fen.getTypeName();
							initPinpaiList(fen.getPinpailist());
						}
						adapter.notifyDataSetChanged();
						fenleiListView.setSelection(0);
					} else {
						Toast.makeText(context, jsonObject.getString("result"),Toast.LENGTH_SHORT).show();
					}
					dismissMesage();
				} catch (JSONException e) {
					e.printStackTrace();
					dismissMesage();
					Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Appends one entry per array element. An element missing typeId, typeName or pinpailist
	 * throws inside the loop, is logged and skipped, so the remaining categories still load.
	 */
	protected void initFenleiList(JSONArray jsonArray) {
		int len = jsonArray.length();
		for (int i = 0; i < len; i++) {
			try {
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				FenleiList fen = new FenleiList();
				fen.setTypeId(jsonObject.getString("typeId"));
				fen.setTypeName(jsonObject.getString("typeName"));
				fen.setPinpailist(jsonObject.getJSONArray("pinpailist"));
				fenleiLeftList.add(fen);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	 private void initView() {
	        fenleiListView = (ListView) findViewById(R.id.fenlei_lv);
	        adapter = new MyAdapter();
	        // Single choice mode; the visible highlight itself comes from each adapter's
	        // selectItem field.
	        fenleiListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	        fenleiListView.setAdapter(adapter);

	        fenleiRightView = (ListView) findViewById(R.id.fenlei_right);
	        rightAdapter = new MyRightAdapter();
	        fenleiRightView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	        fenleiRightView.setAdapter(rightAdapter);
	        fenleiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	                // Sets the highlight first, then notifies both adapters so the left row and
	                // the new brand list redraw together.
	                adapter.setSelectItem(arg2);
	                FenleiList fen = fenleiLeftList.get(arg2);
					FenleiActivity.this.typeId = fen.getTypeId();
					FenleiActivity.this.pinpaiName =fen.getTypeName();
					initPinpaiList(fen.getPinpailist());
	                adapter.notifyDataSetChanged();
	                rightAdapter.notifyDataSetChanged();
	            }
	        });
	        fenleiRightView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	                rightAdapter.setSelectItem(arg2);
	                FenleiList fen = fenleiRightList.get(arg2);
	                FenleiActivity.this.pinpaiName = fen.getTypeName();
	                Intent intent = new Intent(context,FenLeiXiangqingActivity.class);
	                intent.putExtra("typeId", FenleiActivity.this.typeId);//分类页数据
	                // Display names are indexed by category id, so typeId must parse to an integer
	                // from 0 to 7. For example, typeId "1" sends pinpaiName "手机".
	                String [] names = new String[]{"热卖","手机","电脑/平板","数码/摄影","护肤/日用","运动/户外","名品/潮流","旅游/驾校"};
	                int a = Integer.parseInt(FenleiActivity.this.typeId);//刷选出分类中的名称参数 
	                intent.putExtra("pinpaiName", names[a]);
	                intent.putExtra("pinpaiId", fen.getTypeId());
	                // The destination reads the brand list, the mode value 2 and the category id
	                // from these static fields rather than from the intent.
	                AppStore.fenleiRightList = fenleiRightList;
	                AppStore.keyWord = 2;
	                AppStore.typeid = FenleiActivity.this.typeId;
	                startActivity(intent);
	                finish();
	            }
	        });
	        backButton = (Button) findViewById(R.id.fenlei_back_btn);
			backButton.setOnClickListener(this);
	    }
	 /**
	  * Clears the right list before refilling it so brands from the previously selected category
	  * don't remain. Elements lacking name or pinpaiId are dropped without logging, and the right
	  * adapter is notified at the end.
	  */
	 protected void initPinpaiList(JSONArray jsonArray) {
	        int len = jsonArray.length();
	        fenleiRightList.clear();
	        for (int i = 0; i < len; i++) {
	            try {
	                JSONObject object = (JSONObject) jsonArray.get(i);
	                FenleiList fen = new FenleiList();
	                fen.typeName = object.getString("name");
	                fen.typeId = object.getString("pinpaiId");
	                fenleiRightList.add(fen);
	            } catch (Exception e) {
	            }
	        }
	        rightAdapter.notifyDataSetChanged();
	    }
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.fenlei_back_btn:
			finish();
			break;
		default:
			break;
		}
	}

	 /**
	  * Caches a row's text view and selection marker so getView skips findViewById on recycled
	  * rows.
	  */
	 class ViewHolder {
	        public TextView xilie_tv;
	        public View view;
	    }

	 /**
	  * Right-column adapter. selectItem starts at -1, so no brand is highlighted until one is
	  * tapped.
	  */
	 class MyRightAdapter extends BaseAdapter {
	        private int selectItem = -1;
	        ViewHolder holder;

	        @Override
	        public int getCount() {
	            return fenleiRightList.size();
	        }

	        @Override
	        public Object getItem(int arg0) {
	            return null;
	        }

	        @Override
	        public long getItemId(int arg0) {
	            return arg0;
	        }

	        @Override
	        public View getView(int position, View convertView, ViewGroup arg2) {
	            ViewHolder holder;
	            if (convertView == null) {
	                convertView = LayoutInflater.from(context).inflate(R.layout.fenlei_list_item, null);
	                holder = new ViewHolder();
	                holder.xilie_tv = (TextView) convertView.findViewById(R.id.fenlei_xilie_tv);
	                holder.view = (View) convertView.findViewById(R.id.view1);
	                convertView.setTag(holder);
	            } else {
	                holder = (ViewHolder) convertView.getTag();
	            }
	            FenleiList fen = fenleiRightList.get(position);
	            holder.xilie_tv.setText(fen.getTypeName());
	            // The selected row shows its marker and uses text color 0XFFea3f24. Other rows
	            // hide the marker and use opaque white text. INVISIBLE keeps the marker's space,
	            // so rows don't shift when the selection moves.
	            if (selectItem == position) {
	                holder.view.setVisibility(View.VISIBLE);
	                holder.xilie_tv.setTextColor(0XFFea3f24);
	            } else {
	                holder.view.setVisibility(View.INVISIBLE);
	                holder.xilie_tv.setTextColor(0xFFFFFFFF);
	            }
	            return convertView;
	        }

	        /**
	         * Only stores the index; callers must call notifyDataSetChanged for the change to
	         * appear.
	         */
	        public void setSelectItem(int selectItem) {
	            this.selectItem = selectItem;
	        }
	    }
	/**
	 * Left-column adapter with the same row layout and highlight rules as MyRightAdapter, but it
	 * reads fenleiLeftList.
	 */
	class MyAdapter extends BaseAdapter {
		private int selectItem = -1;
		ViewHolder holder;

		@Override
		public int getCount() {
			return fenleiLeftList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.fenlei_list_item, null);
				holder = new ViewHolder();
	             holder.xilie_tv = (TextView) convertView.findViewById(R.id.fenlei_xilie_tv);
	             holder.view = (View) convertView.findViewById(R.id.view1);
	             convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			FenleiList fen = fenleiLeftList.get(position);
			holder.xilie_tv.setText(fen.getTypeName());
            if (selectItem == position) {
                holder.view.setVisibility(View.VISIBLE);
                holder.xilie_tv.setTextColor(0XFFea3f24);
            } else {
                holder.view.setVisibility(View.INVISIBLE);
                holder.xilie_tv.setTextColor(0xFFFFFFFF);
            }
			return convertView;
		}

		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
		}
	}
}
