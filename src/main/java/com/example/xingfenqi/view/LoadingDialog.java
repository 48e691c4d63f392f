/*
 * Modal progress dialog using the CustomProgressDialog style and the dialog_loading layout,
 * centered in its window. show makes it non-cancelable, any key press dismisses it, and a focus
 * change starts the spinner animation on the image's background. setMessage and showMessage set
 * optional text.
 */
package com.example.xingfenqi.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.xingfenqi.R;

public class LoadingDialog extends Dialog {
	
	public LoadingDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
		setContentView(R.layout.dialog_loading); 
		getWindow().getAttributes().gravity = Gravity.CENTER;
	}
	/**
	 * Sets cancelable to false on every show, so a touch outside the dialog does not cancel it;
	 * key presses are handled separately in onKeyDown.
	 */
	public void show() {
		setCancelable(false);
		super.show();
	}
	@Override
	public void dismiss() {
		super.dismiss();
	}
	public LoadingDialog showMessage(String message) {
		setMessage(message);
		show();
		return this;
	}
	/**
	 * Runs when focus is gained and when it is lost. The cast requires the background of
	 * iv_dialog_loading to be an AnimationDrawable; any other type throws ClassCastException.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
        ImageView imageView = (ImageView) findViewById(R.id.iv_dialog_loading);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
        animationDrawable.start();
	}
	
	public LoadingDialog setMessage(String message) {
		TextView tvMsg = (TextView)findViewById(R.id.tv_dialog_loading);
		// If the layout has no tv_dialog_loading view, the message is silently dropped and no
		// exception is thrown.
		if (tvMsg != null){
			tvMsg.setText(message);
		}
		return this;
	}
	
	/**
	 * Any key, not only back, dismisses the dialog before the default key handling runs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		dismiss();
		return super.onKeyDown(keyCode, event);
	}
}
