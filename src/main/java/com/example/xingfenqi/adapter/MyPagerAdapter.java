/*
 * Supplies a ViewPager with pages taken from a fixed list of prebuilt views, one page per element,
 * and uses each view itself as the page key.
 */
package com.example.xingfenqi.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 轮播图适配器：每一页就是列表中的一个 View。
 */
public class MyPagerAdapter extends PagerAdapter {
	private final ArrayList<View> views;
	private final Context context;

	public MyPagerAdapter(ArrayList<View> views, Context context) {
		this.views = views;
		this.context = context;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity works as the test because instantiateItem returns the page view itself as the
		// key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// A view can still be attached from an earlier instantiation; detaching it first avoids
		// the exception addView throws for a child that already has a parent.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
