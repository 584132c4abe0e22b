/*
 * Supplies search fragments to a ViewPager from a caller-supplied list through the state-saving
 * fragment pager base and mirrors the selected page onto a RadioGroup. This happens only when the
 * adapter is also set as the pager's page-change listener.
 */
package com.beltanex.njmu.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.beltanex.ischool.njmu.R;

import java.util.List;

public class SchoolFriendSearchPagerListAdapter extends
		FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

	private List<Fragment> pagerList;
	private RadioGroup selectTag;

	public SchoolFriendSearchPagerListAdapter(FragmentManager fm,
			List<Fragment> pagerList, RadioGroup selectTag) {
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
	public Fragment getItem(int position) {
		return pagerList.get(position);
	}

	@Override
	public void onPageSelected(int position) {
		// Page 0 checks the exact-search button and page 1 the class-search button; other
		// positions change nothing.
		if (position == 0) {
			selectTag.check(R.id.exact_search);
		} else if (position == 1) {
			selectTag.check(R.id.class_search);
		}
	}

}
