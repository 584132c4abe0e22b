/*
 * Shows a horizontally paging, auto-advancing carousel of ad images with a row of dot indicators.
 * initData must run before startPlay: it builds one ImageView and one dot per ad and sets the
 * adapter. A Timer fires a task every period, and the task posts a message to a Handler that moves
 * the pager one page forward. The adapter reports a practically endless page count and maps every
 * position onto an ad by modulo. It also pauses auto-advance while the user drags and moves the
 * focused dot as pages change.
 */
package com.beltanex.njmu.widget;


import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.beltanex.android.framework.log.MyLog;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.activity.WebViewActivity;
import com.beltanex.njmu.domain.AD;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 轮转组件(例: 广告)
 */
public class AdRotation extends RelativeLayout {

	/** 轮转间隔 */
	private final static long PERIOD = 5000;

	/** 延迟开始滚动 */
	private final static long DELAY = 5000;
	/**
	 * Holds one dot view per ad, in the same order as the ads.
	 */
	private LinearLayout mSpace;
	private ViewPager viewPager;

	private Timer mTimer;
	private RotationTimerTask rotationTimerTask;
	private Handler rotationHandler;
	/**
	 * Written by the page-change listener and read by the handler; a false value makes timer ticks
	 * skip advancing.
	 */
	private boolean isAutoPlay = true;

	public AdRotation(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWidget(context);
	}

	/** 初始化组件 */
	private void initWidget(Context context) {
		inflate(context, R.layout.widget_ad_rotation, this);

		this.viewPager = (ViewPager) findViewById(R.id.widget_ad_rotation_vp);
		mSpace = (LinearLayout) findViewById(R.id.widget_ad_rotation_vp_space);
	}

	/** 初始化数据 */
	public void initData(List<AD> ads, Context context) {
		// Creates the image views and dots immediately, so calling this twice would add a second
		// set of dots to mSpace.
		AdPagerAdapter pagerAdapter = new AdPagerAdapter(context, ads);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(pagerAdapter);
	}

	/** 开始轮转 */
	public void startPlay() {
		if (mTimer == null) {
			mTimer = new Timer();
		}
		// The handler is bound to the looper of the thread calling startPlay, so page changes run
		// there rather than on the timer thread.
		rotationHandler = new RotationHandler();
		// A cancelled TimerTask cannot be scheduled again, so the old task is cancelled and a new
		// one is made; otherwise repeated calls would stack tasks and speed up rotation.
		if (rotationTimerTask != null) {
			rotationTimerTask.cancel();
		}
		rotationTimerTask = new RotationTimerTask();
		// The first tick comes after DELAY (5 s) and then one every PERIOD (5 s).
		mTimer.schedule(rotationTimerTask, DELAY, PERIOD);
	}

	/** 暂停轮转 */
	public void stopPlay() {
		// Cancels only the task and keeps the Timer, so startPlay can reuse it.
		if (rotationTimerTask != null) {
			rotationTimerTask.cancel();
		}
	}

	/** 翻页事件控制 */
	public class DepthPageTransformer implements ViewPager.PageTransformer {
		private static final float MIN_SCALE = 0.75f;

		@Override
		@SuppressLint("NewApi")
		public void transformPage(View view, float position) {
			int pageWidth = view.getWidth();

			// position is the page's offset from the centre in page widths: 0 is centred, -1 is
			// one page to the left and 1 is one page to the right.
			if (position < -1) { // [-Infinity,-1)
				// This page is way off-screen to the left.
				view.setAlpha(0);

			} else if (position <= 0) { // [-1,0]
				view.setAlpha(1);
				view.setTranslationX(0);
				view.setScaleX(1);
				view.setScaleY(1);

			} else if (position <= 1) { // (0,1]
				view.setAlpha(1 - position);
				// Shifting the page against its slide keeps it in place while it fades and
				// shrinks. For example, at 0.5 the alpha is 0.5, the shift is minus half a width
				// and the scale is 0.75 + 0.25 × 0.5 = 0.875.
				view.setTranslationX(pageWidth * -position);

				float scaleFactor = MIN_SCALE
						+ (1 - MIN_SCALE) * (1 - Math.abs(position));
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);
			} else { // (1,+Infinity]
				// This page is way off-screen to the right.
				view.setAlpha(0);
			}
		}
	}

	/** 轮转定时器 */
	private class RotationTimerTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer's background thread, so it only posts a message and leaves the
			// view work to the handler.
			rotationHandler.obtainMessage().sendToTarget();
		}
	}

	/** 轮转处理器 */
	private class RotationHandler extends android.os.Handler {
		@Override
		public void handleMessage(Message msg) {
			if (isAutoPlay) {
				int index = viewPager.getCurrentItem();
				// With the endless page count, index + 1 is always a valid page, so rotation wraps
				// through the ads without a jump back.
				viewPager.setCurrentItem(index + 1, true);
			}
		}
	}

	/** 图片数据适配器 */
	private class AdPagerAdapter extends PagerAdapter implements
			ViewPager.OnPageChangeListener {

		private Context context;
		private List<AD> adItems;
		private List<ImageView> items = new ArrayList<ImageView>();

		public int getItemCount() {
			return items.size();
		}

		public AdPagerAdapter(Context context, List<AD> adItems) {
			this.context = context;
			this.adItems = adItems;

			// Requires a non-empty list, because every later position is reduced modulo the number
			// of ads.
			for (int i = 0; i < adItems.size(); i++) {
				ImageView imageView = new ImageView(context);
				ViewGroup.LayoutParams viewPagerImageViewParams = new ViewGroup.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				imageView.setLayoutParams(viewPagerImageViewParams);

				imageView.setScaleType(ImageView.ScaleType.FIT_XY);

				items.add(imageView);

				View view = new View(context);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						14, 14);
				layoutParams.setMargins(3, 0, 3, 0);
				view.setLayoutParams(layoutParams);
				// A single ad has nothing to page through, so its dot is hidden.
				if (adItems.size() == 1) {
					view.setVisibility(View.GONE);
				}
				if (i == 0) {
					view.setBackgroundResource(R.drawable.dot_focused);

				} else {
					view.setBackgroundResource(R.drawable.dot_normal);
				}
				mSpace.addView(view);
			}
		}

		@Override
		public int getCount() {
			// Reports a practically endless count so the user and the timer can keep paging
			// forward; real positions come from position % items.size().
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the shared ImageView for this ad slot, found by the same modulo that
			// instantiateItem uses.
			container.removeView(items.get(position % items.size()));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Maps any page to an ad; for example, with 3 ads page 7 gives index 1, the second ad.
			AD adItem = adItems.get(position % items.size());

			String imageUrl = AppEnvironmentConfig.SERVER_URL
					+ adItem.getAdImage();

			ImageView reused = items.get(position % items.size());
			// Each ad owns a single ImageView that is reused for every page showing it. A view can
			// have only one parent, so it is detached from where it sits before being added.
			if (reused.getParent() != null) {
				((ViewGroup) reused.getParent()).removeView(reused);
			}
			container.addView(reused, 0);

			ImageView item = items.get(position % items.size());

			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.ARGB_8888).build();
			ImageLoader.getInstance().displayImage(imageUrl, item, options);
			item.setTag(adItem);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AD ad = (AD) v.getTag();
					// Event type "1" opens the ad's redirect URL in WebViewActivity; type "2" only
					// logs, and other types do nothing on click.
					if ("1".equals(ad.getEventType())) {
						Intent intent = new Intent(context, WebViewActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("titleName", ad.getName());
						intent.putExtra("httpUrl", ad.getRedirectorUrl());
						intent.putExtra("clientType", "chrom");
						context.startActivity(intent);
					} else if ("2".equals(ad.getEventType())) {
						MyLog.log("展示图片开发中...........");
					}
				}
			});
			return item;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
			case ViewPager.SCROLL_STATE_IDLE:
				isAutoPlay = true;
				break;
			// Dragging pauses auto-advance so a timer tick does not fight the user's swipe; idle
			// and settling turn it back on.
			case ViewPager.SCROLL_STATE_DRAGGING:
				isAutoPlay = false;
				break;
			case ViewPager.SCROLL_STATE_SETTLING:
				isAutoPlay = true;
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int selectedPage) {

			// Resets the previous, current and next dots before focusing the current one. For
			// example, with 3 ads, page 4 resets dots 0, 1 and 2 and then focuses dot 1.
			if (selectedPage > 0) {
				mSpace.getChildAt((selectedPage - 1) % items.size())
						.setBackgroundResource(R.drawable.dot_normal);
			}
			mSpace.getChildAt(selectedPage % items.size()).setBackgroundResource(
					R.drawable.dot_normal);
			mSpace.getChildAt((selectedPage + 1) % items.size())
					.setBackgroundResource(R.drawable.dot_normal);
			int position = (selectedPage % items.size());
			mSpace.getChildAt(position).setBackgroundResource(
					R.drawable.dot_focused);
		}
	}
}
