/*
 * Shows one level of a province, city and school picker as a list, taking its data from the shared
 * AppStore arrays according to the "state" extra it was started with. Tapping a row either opens a
 * new copy of this screen for the next level, or writes the picked name into AppStore.schoolView
 * and closes. When it opens the next level, it first stores that level's array in an AppStore
 * static field rather than in the Intent, so the array must be set before startActivity. Each copy
 * then calls finish, so the picker levels do not pile up on the back stack.
 */
package com.example.xingfenqi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xingfenqi.R;
import com.example.xingfenqi.app.AppStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Regist_Second_School extends Activity {
	private Context context=this;
	private Button second_school_back_btn;
	/**
	 * The array shown by the list; diqu sets it, and both click handlers read it, so a row
	 * position indexes straight into it.
	 */
	JSONArray	jsonarray;
	 JSONObject object;
	private ListView Addschool;
	/**
	 * Picker level from the launching Intent: "province" or "city", with anything else treated as
	 * the school level.
	 */
	String state;
	/**
	 * Holder of the row last bound in getView; it is reassigned on every call, so it only has
	 * meaning inside that call.
	 */
	ViewHolder holder=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_regist__second__school);
		state=getIntent().getStringExtra("state");
		
		initAddschool();
		second_school_back_btn = (Button) findViewById(R.id.second_school_back_btn);
		second_school_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.regist__second__school, menu);
		return true;
	}

	private void initAddschool() {
Addschool = (ListView) findViewById(R.id.Addschool);
diqu();
Addschool.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
       
		try {
			
			// In the list-row handler, a "city" row ends the picker with its name, while any other
			// level drills into the row's "City" array as the next level.
			if (state.equalsIgnoreCase("city")) {
				JSONObject object = (JSONObject)jsonarray.get(position);
            String school=object.getString("name");
				
				if (AppStore.schoolView!=null) {
					AppStore.schoolView.setText(school);
				}
				
				
				finish();
			}else{
				JSONObject object = (JSONObject)jsonarray.get(position);
				JSONArray	cityarray = object.getJSONArray("City");
				
				AppStore.cityArray=cityarray;
				
				Intent intent=new Intent(Regist_Second_School.this,
						Regist_Second_School.class);
				intent.putExtra("state", "city");

				startActivity(intent);
			    finish();
				
			
			}
		} catch (Exception e) {
		}

	}
});
	}
	/**
	 * Picks the AppStore array that matches state and binds it to the list; for example,
	 * "province" shows AppStore.provinceArray, and an unrecognised state falls through to the
	 * school array.
	 */
	private void diqu() {
	
		if (state.equalsIgnoreCase("city")) {
			jsonarray=AppStore.cityArray;
		}else if (state.equalsIgnoreCase("province")) {
			jsonarray=AppStore.provinceArray;
		}else {
			jsonarray=AppStore.schoolArray;
		}
		DiquAdapter adapter=new DiquAdapter(jsonarray);
		Addschool.setAdapter(adapter);
	
	}
	public class DiquAdapter extends BaseAdapter{
		JSONArray dataList=new JSONArray();
		public DiquAdapter(JSONArray array) {
			this.dataList=array;
		}

		@Override
		public int getCount() {
			return dataList.length();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_addressinfo, null);
				holder = new ViewHolder();
			
				holder.item_address_city = (TextView) convertView.findViewById(R.id.item_address_city);
				holder.shengshi = (LinearLayout) convertView.findViewById(R.id.shengshi);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				object = (JSONObject) dataList.get(position);
				holder.item_address_city.setText(object.getString("name"));
				
				// The row position is stored as a string tag so the listener can read it back; row
				// 3 is tagged "3" and parsed back to 3 on click.
				holder.shengshi.setTag(position+"");
				holder.shengshi.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String tag = (String) v.getTag();
						int position = Integer.parseInt(tag);
						
				// The row click chooses by level: a city opens the school level from its "school"
				// array, a province opens the city level from its "City" array, and a school
				// records its id and name and closes the picker.
				try {
						if (state.equalsIgnoreCase("city")) {
							JSONObject jsonObject = (JSONObject)jsonarray.get(position);
							JSONArray array=	jsonObject.getJSONArray("school");
							
							AppStore.schoolArray=array;
							
							Intent intent=new Intent(Regist_Second_School.this,
									Regist_Second_School.class);
							intent.putExtra("state", "school");

							startActivity(intent);
						   finish();
							
						}else if (state.equalsIgnoreCase("province")) {
							JSONObject object = (JSONObject)jsonarray.get(position);
							JSONArray	cityarray = object.getJSONArray("City");
							
							AppStore.cityArray=cityarray;
							
							Intent intent=new Intent(Regist_Second_School.this,
									Regist_Second_School.class);
							intent.putExtra("state", "city");

							startActivity(intent);
						    finish();
							
						}else {
							JSONObject object = (JSONObject)jsonarray.get(position);
				            String school=object.getString("name");
				            int schoolid=object.getInt("id");
				            // The numeric id is kept as a string, so 42 becomes "42".
				            AppStore.schoolId=schoolid+"";
							if (AppStore.schoolView!=null) {
								AppStore.schoolView.setText(school);
							}
							
							
							finish();
						}
				} catch (Exception e) {
				}

					}
				});
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
	}
	class ViewHolder {
		TextView item_address_city;
		LinearLayout shengshi;
	}
}
