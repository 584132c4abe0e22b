/*
 * Backs a ViewPager with a list of MytopicListFragment pages and keeps a RadioGroup of tabs in
 * step with it. The class acts as both the pager's adapter and its page-change listener. When a
 * page is selected, onPageSelected checks the radio button for that page; only the first three
 * pages have a button. instantiateItem writes the fragment the pager actually uses back into the
 * list.
 */
package com.beltanex.njmu.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.fragment.MytopicListFragment;

import java.util.List;

public class MyTopicPagerListAdapter extends FragmentPagerAdapter implements
		ViewPager.OnPageChangeListener {

	private List<MytopicListFragment> pagerList;
	private RadioGroup selectTag;

	public MyTopicPagerListAdapter(FragmentManager fm,
			List<MytopicListFragment> pagerList, RadioGroup selectTag) {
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
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when its FragmentManager has no fragment for the
		// position, so after a restore the restored instance is used instead.
		return pagerList.get(position);
	}

	/**
	 * After the system recreates the screen the pager shows the fragments it restored, so the list
	 * is pointed at the page shown and the screen's calls reach it.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object fragment = super.instantiateItem(container, position);
		pagerList.set(position, (MytopicListFragment) fragment);
		return fragment;
	}

	@Override
	public void onPageSelected(int position) {
		// Positions 0 to 2 map to send time, reply time and featured topics. Any later position
		// leaves the checked button unchanged.
		if (position == 0) {
			selectTag.check(R.id.rb_my_topic_sendtime);
		} else if (position == 1) {
			selectTag.check(R.id.rb_my_topic_replytime);
		} else if (position == 2) {
			selectTag.check(R.id.rb_my_topic_essencetopic);
		}

	}

}
