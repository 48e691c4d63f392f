/*
 * Stand-in for the QR scanner screen com.zbar.lib.CaptureActivity (camera + decoder; no device is
 * rebuilt). With no camera to scan from it closes at once without a result, so the caller's link
 * field keeps what it held.
 */
package com.zbar.lib;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
