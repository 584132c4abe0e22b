/*
 * PagerAdapter base that keeps removed page views and hands them back to subclasses for reuse.
 * destroyItem removes a page from the container and stores it; instantiateItem takes the most
 * recently stored view, if any, as convertView for getView and adds the result to the container.
 */
package com.beltanex.njmu.widget.autoscrollviewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 回收页面View的PagerAdapter: 移走的页面放回收站, 下次作为convertView交给getView重用。
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

	/** 回收的页面 */
	private final List<View> scrapViews = new ArrayList<View>();

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		// A reused view may have shown any position, so getView must reset all of its content.
		View convertView = scrapViews.isEmpty() ? null : scrapViews.remove(scrapViews.size() - 1);
		View view = getView(position, convertView, container);
		container.addView(view);
		return view;
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		scrapViews.add(view);
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		// Pages are their own keys, since instantiateItem returns the view itself.
		return view == object;
	}

	/** 取第position页的View, convertView不为null时可重用 */
	public abstract View getView(int position, View convertView, ViewGroup container);
}
