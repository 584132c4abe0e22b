/*
 * Shows two MettingCalendarFragment pages in a ViewPager, one created with metting_type "1" and
 * one with "0", switched by a two-button radio group. A radio check moves the pager to page 0 or 1
 * with animation. The pager adapter is given the same radio group and is also registered as the
 * pager's page-change listener.
 */
package com.beltanex.njmu.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.adapter.MettingCalendarPagerListAdapter;
import com.beltanex.njmu.fragment.MettingCalendarFragment;
import com.beltanex.njmu.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class MettingCalendarActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {
	private TitleBar titleBar;
	private RadioGroup selectTag;
	private ViewPager viewPager;
	
	/**
	 * Filled by initPagerView; a second call would append duplicate pages.
	 */
	private List<MettingCalendarFragment> pagerList=new ArrayList<MettingCalendarFragment>();
	
	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	protected int getLayoutId() {
		return R.layout.acticity_metting;
	}

	@Override
	protected void initWidget() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setmActivity(this);
		titleBar.setTitleName(R.string.metting_title);
		titleBar.showBtnLeft(true);
		
		selectTag = (RadioGroup) findViewById(R.id.metting_radiogroup);
    	viewPager = (ViewPager) findViewById(R.id.metting_pagers);
    	
    	selectTag.setOnCheckedChangeListener(this);
    	//默认选中会议信息
    	selectTag.check(R.id.metting_rb_information);
	}

	@Override
	protected void initializedData() {
		initPagerView();
	}

	@Override
	protected void onSuccessMessage(Message msg) {
		

	}

	@Override
	protected void onErrorMessage(Message msg) {

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any other id leaves the page unchanged.
		if(checkedId == R.id.metting_rb_information){
			viewPager.setCurrentItem(0, true);
		}else if(checkedId == R.id.metting_rb_history){
			viewPager.setCurrentItem(1,true);
		}
	}
	
	/**
	 * 初始化会议信息与历史会议pager
	 */
	private void initPagerView(){
		
		MettingCalendarFragment mettingFrament = MettingCalendarFragment.newInstance();
		Bundle bundle = new Bundle();
		// Page order in pagerList matches the indexes in onCheckedChanged: information at index 0,
		// history at index 1.
		bundle.putString("metting_type", "1");
		mettingFrament.setArguments(bundle);
		pagerList.add(mettingFrament);
		
		MettingCalendarFragment historyFrament = MettingCalendarFragment.newInstance();
		// A fresh Bundle keeps the second fragment from sharing the first one's arguments.
		bundle = new Bundle();
		bundle.putString("metting_type", "0");
		historyFrament.setArguments(bundle);
		pagerList.add(historyFrament);
		
		MettingCalendarPagerListAdapter pageAdapter = new MettingCalendarPagerListAdapter(getSupportFragmentManager(),
				pagerList,selectTag);
		viewPager.setAdapter(pageAdapter);
		viewPager.setOnPageChangeListener(pageAdapter);
	}
}
