/*
 * A ViewPager that catches IllegalArgumentException thrown while deciding whether to intercept a
 * touch, prints it and declines to intercept, so the gesture stays with the child page.
 */
package com.beltanex.njmu.widget.pictureview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放PhotoView的ViewPager: 缩放手势中ViewPager可能因指针索引抛IllegalArgumentException, 在此忽略。
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
	}
}
