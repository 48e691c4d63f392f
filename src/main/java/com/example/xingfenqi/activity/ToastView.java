/*
 * Builds a short-duration Toast whose view is inflated from a custom layout holding the given
 * text. The caller may change its gravity before calling show.
 */
package com.example.xingfenqi.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xingfenqi.R;

/**
 * 自定义样式的 Toast：布局 R.layout.taost_view，文字显示在其中的 R.id.toast_text。
 */
public class ToastView {
	private final Toast toast;

	public ToastView(Context context, String text) {
		// Inflated without a parent, so the layout's root layout parameters come from no
		// container.
		View view = LayoutInflater.from(context).inflate(R.layout.taost_view, null);
		TextView textView = (TextView) view.findViewById(R.id.toast_text);
		textView.setText(text);
		// A Toast created with new, rather than makeText, needs setView before show.
		toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
	}

	public void setGravity(int gravity, int xOffset, int yOffset) {
		toast.setGravity(gravity, xOffset, yOffset);
	}

	public void show() {
		toast.show();
	}
}
