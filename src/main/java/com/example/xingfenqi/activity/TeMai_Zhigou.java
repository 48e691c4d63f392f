package com.example.xingfenqi.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.example.xingfenqi.R;

/**
 * Shows only the activity_temai_zhigou layout; the options menu comes from te_mai__zhigou.
 */
public class TeMai_Zhigou extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temai_zhigou);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.te_mai__zhigou, menu);
		return true;
	}

}
