/*
 * Serves a fixed list of free-classroom fragments to a ViewPager and keeps a RadioGroup in step
 * with the visible page. getItem hands back the prebuilt fragment at each position, and
 * onPageSelected checks the radio button for page 0 or 1. The radio sync only happens when this
 * object is also registered as the pager's page change listener.
 */
package com.beltanex.njmu.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.fragment.FreeClassroomFragment;

import java.util.List;

/**
 * 
 * 分页列表适配器
 *
 */
public class FreeClassroomPagerListAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener{
	private List<FreeClassroomFragment> pagerList;
	
	private RadioGroup selectTag;
	
	public FreeClassroomPagerListAdapter(FragmentManager fm,List<FreeClassroomFragment> pagerList,RadioGroup selectTag) {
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
		// Returns the stored instance rather than creating one; FragmentPagerAdapter asks for it
		// only when no fragment is attached for that position yet.
		return pagerList.get(position);
	}

	@Override
	public void onPageSelected(int arg0) {
		// Only pages 0 and 1 have a matching button; any further page leaves the current check
		// unchanged.
		if (arg0 == 0) {
			selectTag.check(R.id.free_classroom_rb_jiangning);
		} else if (arg0 == 1) {
			selectTag.check(R.id.free_classroom_rb_wutai);
		}
	}

}
