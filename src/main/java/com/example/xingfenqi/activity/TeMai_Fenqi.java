package com.example.xingfenqi.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.example.xingfenqi.R;

/**
 * Shows only the activity_temai_fenqi layout and loads no data.
 */
public class TeMai_Fenqi extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_temai_fenqi);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.te_mai__fenqi, menu);
		return true;
	}

}
