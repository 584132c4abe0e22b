/*
 * Robolectric tests that open the home screen against the test servers and check its ad pager.
 * setUp starts the servers, builds MainActivity and waits until the pager has an adapter, then
 * keeps that adapter and the row of dots. tap builds the view for one pager position, clicks it
 * and returns the intent that the click started. The tests check the dot row, the page a link ad
 * opens and the picture viewer a picture ad opens.
 */
package com.beltanex.njmu.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.TestSupport;
import com.beltanex.njmu.activity.GroupPictureViewActivity;
import com.beltanex.njmu.activity.MainActivity;
import com.beltanex.njmu.activity.WebViewActivity;
import com.beltanex.njmu.widget.autoscrollviewpager.AutoScrollViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The home screen's ads: the /ad/getAds answer that MainFragment puts in its ImagePagerAdapter. */
@RunWith(RobolectricTestRunner.class)
public class ImagePagerAdapterTest {

	private Activity activity;
	private ImagePagerAdapter adapter;
	private LinearLayout dots;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServers();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AutoScrollViewPager ads = (AutoScrollViewPager) activity.findViewById(R.id.main_ad_totation);
		// The pager only gets an adapter once the ad answer has arrived, so reading it earlier
		// would give null.
		TestSupport.waitFor(() -> ads.getAdapter() != null);
		adapter = (ImagePagerAdapter) ads.getAdapter();
		dots = (LinearLayout) activity.findViewById(R.id.main_auto_scroll_viewpager_space);
	}

	private Intent tap(int position) {
		// A fresh view, with no recycled view and a throwaway parent, is enough to trigger the
		// click listener the adapter attaches.
		adapter.getView(position, null, new FrameLayout(activity)).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void theServersCurrentAdsAreShownWithADotEach() {
		// the ad whose time is over is not sent
		assertEquals(3, dots.getChildCount());
		// With three ads, page 4 maps to dot 1 (4 mod 3 = 1), so only that dot turns focused and
		// dot 0 goes back to normal.
		adapter.onPageSelected(4);
		assertEquals(R.drawable.dot_focused, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.dot_normal, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
	}

	@Test
	public void aLinkAdOpensItsPageInWebViewActivity() {
		Intent intent = tap(0);
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("建校纪念专题", intent.getStringExtra("titleName"));
		String url = AppEnvironmentConfig.SERVER_URL + "/pages/ad/1.html";
		assertEquals(url, intent.getStringExtra("httpUrl"));
		assertEquals("chrom", intent.getStringExtra("clientType"));
		// The extras are fed into a real WebViewActivity to prove it loads exactly the URL the ad
		// passed.
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.wv_web_view)).getLastLoadedUrl());
	}

	@Test
	public void aPictureAdOpensAllAdPicturesAtItsOwn() {
		// position 5 of the endless pager is the third ad
		Intent intent = tap(5);
		assertEquals(GroupPictureViewActivity.class.getName(), intent.getComponent().getClassName());
		ArrayList<String> urls = intent.getStringArrayListExtra("picture_url");
		assertEquals(3, urls.size());
		assertEquals(AppEnvironmentConfig.SERVER_URL + "/upload/ad/4.png", urls.get(2));
		// The extras hold all three ad pictures, with the start index 2 being the tapped ad's
		// place among them.
		assertEquals(2, intent.getIntExtra("picture_position", -1));
		assertTrue(intent.getBooleanExtra("picture_readonly", false));
	}
}
