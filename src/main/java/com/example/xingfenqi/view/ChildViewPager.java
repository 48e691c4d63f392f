/*
 * A ViewPager that exposes a public currentSelectid field, starting at 0, for other code to record
 * the selected page.
 */
package com.example.xingfenqi.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 轮播图用的 ViewPager，currentSelectid 记录当前选中的页（由页面监听器设置）。
 */
public class ChildViewPager extends ViewPager {
	public int currentSelectid = 0;

	public ChildViewPager(Context context) {
		super(context);
	}

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
