/*
 * Pages through a fixed list of prebuilt emoji grid views, one view per page, and each view serves
 * as its own page key.
 */
package com.beltanex.njmu.chat;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 表情翻页：每页是一个已建好的表情网格
 */
public class PagesAdapter extends PagerAdapter {

	private ArrayList<View> views;

	public PagesAdapter(ArrayList<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removing the view here is what lets instantiateItem add the same view again later,
		// because a view that already has a parent cannot be added twice.
		container.removeView((View) object);
	}
}
