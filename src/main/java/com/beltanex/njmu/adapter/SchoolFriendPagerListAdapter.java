/*
 * Feeds a ViewPager with fragments from a caller-supplied list through the state-saving fragment
 * pager base and mirrors page selection onto a RadioGroup. Tab syncing only happens if this
 * adapter is also set as the pager's page-change listener. The scroll callbacks are empty.
 */
package com.beltanex.njmu.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.beltanex.ischool.njmu.R;

import java.util.List;

public class SchoolFriendPagerListAdapter extends FragmentStatePagerAdapter
		implements ViewPager.OnPageChangeListener {

	private List<Fragment> pagerList;
	private RadioGroup selectTag;

	public SchoolFriendPagerListAdapter(FragmentManager fm,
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
		// Page 0 checks the message button and page 1 the contacts button; any other position
		// leaves the group unchanged.
		if (position == 0) {
			selectTag.check(R.id.school_friend_radio_message);
		} else if (position == 1) {
			selectTag.check(R.id.school_friend_radio_contacts);
		}
	}

}
