/*
 * ViewPager that pages forward on a timer posted to its own message queue, jumping back to page 0
 * without animation after the last page. startAutoScroll and stopAutoScroll post and remove the
 * repeating task, and a touch pauses an active loop that its release then restarts. At
 * construction it uses reflection to replace the pager's private scroller with one whose duration
 * can be multiplied.
 */
package com.beltanex.njmu.widget.autoscrollviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 自动轮播的ViewPager: 每隔interval翻到下一页, 到最后一页后回到第一页; 手指按住时暂停。
 */
public class AutoScrollViewPager extends ViewPager {

	/** 默认轮播间隔 */
	public static final long DEFAULT_INTERVAL = 1500;

	private long interval = DEFAULT_INTERVAL;
	private boolean isAutoScroll = false;
	/**
	 * Records that the current touch, not the caller, paused the loop, so release restarts it only
	 * in that case.
	 */
	private boolean isStoppedByTouch = false;
	private DurationScroller scroller;

	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			scrollOnce();
			// Reposts itself, so the loop runs until stopAutoScroll removes it; a changed interval
			// applies from the next post.
			postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
		setViewPagerScroller();
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setViewPagerScroller();
	}

	/** 开始轮播 */
	public void startAutoScroll() {
		isAutoScroll = true;
		// Removing first keeps repeated calls from queuing two loops.
		removeCallbacks(scrollTask);
		postDelayed(scrollTask, interval);
	}

	/** 停止轮播 */
	public void stopAutoScroll() {
		isAutoScroll = false;
		removeCallbacks(scrollTask);
	}

	/** 轮播间隔(毫秒) */
	public void setInterval(long interval) {
		this.interval = interval;
	}

	/** 翻页动画时长的倍数 */
	public void setScrollDurationFactor(double scrollFactor) {
		if (scroller != null) {
			scroller.scrollFactor = scrollFactor;
		}
	}

	/** 翻到下一页 */
	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		int count;
		// With no adapter or a single page there is nothing to page to; the loop keeps running and
		// checks again on the next tick.
		if (adapter == null || (count = adapter.getCount()) <= 1) {
			return;
		}
		int nextItem = getCurrentItem() + 1;
		if (nextItem >= count) {
			// With 3 pages, from page 2 the next item is 3, so it jumps to 0 without animation.
			setCurrentItem(0, false);
		} else {
			setCurrentItem(nextItem, true);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// Pauses only if the loop was running, so a touch never starts a stopped pager.
		if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
			isStoppedByTouch = true;
			stopAutoScroll();
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& isStoppedByTouch) {
			isStoppedByTouch = false;
			startAutoScroll();
		}
		return super.dispatchTouchEvent(ev);
	}

	/** 换上可调时长的Scroller */
	private void setViewPagerScroller() {
		try {
			// Reuses ViewPager's own interpolator so paging looks the same and only its speed
			// changes. If either field lookup fails, the stack trace is printed, scroller stays
			// null and setScrollDurationFactor does nothing.
			Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
			interpolatorField.setAccessible(true);
			Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
			scroller = new DurationScroller(getContext(), (Interpolator) interpolatorField.get(null));
			scrollerField.set(this, scroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 把翻页时长乘以scrollFactor的Scroller */
	private static class DurationScroller extends Scroller {

		double scrollFactor = 1;

		DurationScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// A 600 ms scroll with a factor of 2 lasts 1200 ms.
			super.startScroll(startX, startY, dx, dy, (int) (duration * scrollFactor));
		}
	}
}
