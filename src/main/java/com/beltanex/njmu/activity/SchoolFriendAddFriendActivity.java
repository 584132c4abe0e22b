/*
 * Shows two search pages, precise search and search by class, in a ViewPager kept in step with a
 * two-button RadioGroup. Checking a radio button moves the pager to the matching page, while the
 * pager adapter is given the radio group and registered as the page-change listener. Both pages
 * are FriendSearchFragment instances told apart only by their key_friend_search_type argument.
 */
package com.beltanex.njmu.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.adapter.SchoolFriendSearchPagerListAdapter;
import com.beltanex.njmu.fragment.FriendSearchFragment;
import com.beltanex.njmu.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 找校友-添加好友
 */
public class SchoolFriendAddFriendActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {

	private TitleBar mTitleBar;
	private RadioGroup mRadioGroup;
	private RadioButton mExactSearch;
	private RadioButton mClassSearch;
	private ViewPager mViewPager;
	
	private SchoolFriendSearchPagerListAdapter mAdapter;
	/**
	 * Order matters: index 0 is the precise-search fragment and index 1 the class-search fragment,
	 * matching the indexes used in onCheckedChanged.
	 */
	private List<Fragment> pagerList = new ArrayList<Fragment>();
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_school_friend_add_friend;
	}

	@Override
	protected void initWidget() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setmActivity(this);
		mTitleBar.setTitleName(R.string.school_friend_add_friend);
		mRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
		mExactSearch = (RadioButton) findViewById(R.id.exact_search);
		mClassSearch = (RadioButton) findViewById(R.id.class_search);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		
		mRadioGroup.setOnCheckedChangeListener(this);
		mExactSearch.setChecked(true);//默认精准查找
	}

	@Override
	protected void initializedData() {
		initViewPager();
	}

	@Override
	protected void onSuccessMessage(Message msg) {
	}

	@Override
	protected void onErrorMessage(Message msg) {
	}

	private void initViewPager() {
		FriendSearchFragment exactFragment = FriendSearchFragment.newInstance();
		Bundle bundle = new Bundle();
		// Each fragment reads its mode from this argument: 0 here for precise search, 1 below for
		// class search.
		bundle.putInt("key_friend_search_type", 0);
		exactFragment.setArguments(bundle);
		pagerList.add(exactFragment);
		FriendSearchFragment classFragment = FriendSearchFragment.newInstance();
		// A new Bundle keeps the second fragment's type from overwriting the first's.
		bundle = new Bundle();
		bundle.putInt("key_friend_search_type", 1);
		classFragment.setArguments(bundle);
		pagerList.add(classFragment);
		
		mAdapter = new SchoolFriendSearchPagerListAdapter(getSupportFragmentManager(), pagerList, mRadioGroup);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(mAdapter);
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.exact_search) {
			mViewPager.setCurrentItem(0);
		} else if (checkedId == R.id.class_search) {
			mViewPager.setCurrentItem(1);
		}
	}
}
