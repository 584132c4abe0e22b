/*
 * Supplies a list of CurriculumFragment pages to a ViewPager and, as its page-change listener,
 * checks the matching weekday radio button when a page is selected. FragmentStatePagerAdapter can
 * destroy off-screen fragments and save their state, but getItem returns the instance held in
 * pagerList, so the list owns the fragments. The sync only works if this object is also added as
 * the pager's page-change listener.
 */
package com.beltanex.njmu.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.widget.RadioGroup;

import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.fragment.CurriculumFragment;

import java.util.List;

/**
 * 课程表的ViewPager适配器
 *
 */
public class CurriculumPagerListAdapter extends FragmentStatePagerAdapter implements OnPageChangeListener {

	private RadioGroup selectTag;
	private List<CurriculumFragment> pagerList;

	public CurriculumPagerListAdapter(FragmentManager fm, List<CurriculumFragment> pagerList, RadioGroup selectTag) {
		super(fm);
		this.pagerList = pagerList;
		this.selectTag = selectTag;
	}

	@Override
	public int getCount() {
		return this.pagerList.size();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public Fragment getItem(int arg0) {
		return this.pagerList.get(arg0);
	}

	@Override
	public void onPageSelected(int arg0) {
		// The page index maps to a weekday, with Monday at 0 through Sunday at 6; swiping to page
		// 3, for example, checks rb_thursday. A page past 6 leaves the selection unchanged.
		if (arg0 == 0) {
			this.selectTag.check(R.id.rb_monday);
		} else if (arg0 == 1) {
			this.selectTag.check(R.id.rb_tuesday);
		} else if (arg0 == 2) {
			this.selectTag.check(R.id.rb_wednesday);
		} else if (arg0 == 3) {
			this.selectTag.check(R.id.rb_thursday);
		} else if (arg0 == 4) {
			this.selectTag.check(R.id.rb_friday);
		} else if (arg0 == 5) {
			this.selectTag.check(R.id.rb_saturday);
		} else if (arg0 == 6) {
			this.selectTag.check(R.id.rb_sunday);
		}
	}
}
