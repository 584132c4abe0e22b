/*
 * Serves a fixed list of BusTimeFragment pages to a ViewPager and, as its page-change listener,
 * keeps a RadioGroup in step with the page shown. getItem hands back the page at that index from
 * the list, so the list owns the fragment instances. The RadioGroup only follows swipes if this
 * object is also registered as the pager's page-change listener.
 */
package com.beltanex.njmu.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.widget.RadioGroup;

import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.fragment.BusTimeFragment;

import java.util.List;

/**
 * 校车时刻的ViewPager适配器
 *
 */
public class BusTimePagerListAdapter extends FragmentPagerAdapter implements
		OnPageChangeListener {

	private RadioGroup selectTag;
	private List<BusTimeFragment> pagerList;

	public BusTimePagerListAdapter(FragmentManager fm,
								   List<BusTimeFragment> pagerList, RadioGroup selectTag) {
		super(fm);
		this.pagerList = pagerList;
		this.selectTag = selectTag;
	}

	@Override
	public int getCount() {
		return pagerList.size();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public Fragment getItem(int arg0) {
		return pagerList.get(arg0);
	}

	/**
	 * 滑动时RadioGroup跟随变化
	 */
	@Override
	public void onPageSelected(int arg0) {
		// Only pages 0 and 1 map to radio buttons; any later page leaves the current check
		// unchanged.
		if (arg0 == 0) {
			selectTag.check(R.id.bustime_rb_jiangning);
		} else if (arg0 == 1) {
			selectTag.check(R.id.bustime_rb_wutai);
		}
	}
}
