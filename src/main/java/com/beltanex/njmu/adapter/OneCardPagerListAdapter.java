/*
 * Backs a ViewPager with a fixed list of OneCardFragment pages and keeps a RadioGroup of tabs in
 * step with it. Pages are handed out by index straight from the list given to the constructor, so
 * page order is list order. Tab syncing happens only once this adapter is also set as the pager's
 * page-change listener. Then each page selection checks the radio button mapped to that index. The
 * scroll callbacks do nothing.
 */
package com.beltanex.njmu.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.fragment.OneCardFragment;

import java.util.List;

public class OneCardPagerListAdapter extends FragmentPagerAdapter implements
		ViewPager.OnPageChangeListener {
	/**
	 * 视图序列
	 */
	private List<OneCardFragment> pagerList;
	/**
	 * 当前选中的tag
	 */
	private RadioGroup selectTag;

	public OneCardPagerListAdapter(FragmentManager fm,
			List<OneCardFragment> pagerList, RadioGroup selectTag) {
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

	/**
	 * 修改RadioGroup选择
	 */
	public void onPageSelected(int position) {
		// Positions 0 to 5 each map to one button; any higher index matches no branch, so the
		// button checked before stays checked.
		if (position == 0) {
			selectTag.check(R.id.rb_expense);
		} else if (position == 1) {
			selectTag.check(R.id.rb_saving);
		} else if (position == 2) {
			selectTag.check(R.id.rb_assistance);
		} else if (position == 3) {
			selectTag.check(R.id.rb_transfer);
		} else if (position == 4) {
			selectTag.check(R.id.rb_withdrawing);
		} else if (position == 5) {
			selectTag.check(R.id.rb_withhold);
		}
	}
}
