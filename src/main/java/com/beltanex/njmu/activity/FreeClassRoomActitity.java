/*
 * Shows free classrooms for two campuses as two pages of a ViewPager, kept in step with a radio
 * group. The building list is fetched with request 1038 unless AppModel already holds both campus
 * lists; either way initPagerView builds one FreeClassroomFragment per campus, each given a
 * "school_type" argument. The pager adapter also gets the radio group and is the page-change
 * listener, so swiping and tapping stay in sync.
 */
package com.beltanex.njmu.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.adapter.FreeClassroomPagerListAdapter;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.domain.TeachBuildingDto;
import com.beltanex.njmu.fragment.FreeClassroomFragment;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 空闲教室
 */
public class FreeClassRoomActitity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	/** 标题栏 */
	private TitleBar mTitleBar;
	
	/** 选择按钮 */
	private RadioGroup selectTag;
	
	private ViewPager viewPager;
	
	/** pagerList */
	private List<FreeClassroomFragment> pagerList = new ArrayList<FreeClassroomFragment>();
	

	@Override
	protected int getLayoutId() {
		return R.layout.acticity_free_classroom;
	}

	@Override
	protected void initWidget() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setmActivity(this);
		mTitleBar.setTitleName(R.string.free_calssroom_titile);
		mTitleBar.showBtnLeft(true);
		
		selectTag=(RadioGroup)findViewById(R.id.free_classroom_radiogroup);
		viewPager=(ViewPager)findViewById(R.id.free_classroom_pagers);
		
		// The first selection is set before the listener is attached, so it triggers no page
		// change.
		selectTag.check(R.id.free_classroom_rb_jiangning);
		selectTag.setOnCheckedChangeListener(this);
	}

	@Override
	protected void initializedData() {
		doLoadBuildingList();
	}
	
	/**
	 * 获取教学楼列表
	 * 
	 */
	private void doLoadBuildingList() {
		// The request is skipped only when both lists are non-null; if either is missing, the
		// whole list is fetched again.
		if (AppModel.jingningList != null && AppModel.wutaiList != null) {
			initPagerView();
		} else {
			showProgress("正在加载...");
			HttpRequestParam param = new HttpRequestParam();
			TeachBuildingDto dto=new TeachBuildingDto();
			param.setParams(dto);
			param.setUrl("/tBuildingAndCRoom/list");
			param.setWhat(1038);

			AppController.setUIHandler(1038, mHandler);
			AppController.sendRequest(param);
		}
	}

	@Override
	protected void onSuccessMessage(Message msg) {
		switch (msg.what) {
		// 1038 matches the what set in doLoadBuildingList.
		case 1038:
			hideProgress();
			initPagerView();
			break;
		}
	}

	@Override
	protected void onErrorMessage(Message msg) {
		switch (msg.what) {
		case 1038:
			showToast("加载数据失败");
			break;

		}
		// The progress dialog is hidden for every error code, not only for 1038.
		hideProgress();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The buttons map to pages 0 and 1 in the order initPagerView adds the fragments.
		if(checkedId==R.id.free_classroom_rb_jiangning){
			viewPager.setCurrentItem(0,true);
		}else if(checkedId==R.id.free_classroom_rb_wutai){
			viewPager.setCurrentItem(1, true);
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	
	}
	
	 private void initPagerView() {
		// Cleared first so repeated calls don't add extra pages.
		pagerList.clear();
		FreeClassroomFragment jingNingFrament=FreeClassroomFragment.newInstance();
		Bundle bundle1 = new Bundle();
		// Page 0 gets school_type "2" and page 1 gets "1".
		bundle1.putString("school_type","2");
		jingNingFrament.setArguments(bundle1);
		pagerList.add(jingNingFrament);
		
		FreeClassroomFragment wuTaiFrament=FreeClassroomFragment.newInstance();
		Bundle bundle2 = new Bundle();
		bundle2.putString("school_type","1");
		wuTaiFrament.setArguments(bundle2);
		pagerList.add(wuTaiFrament);
		
		FreeClassroomPagerListAdapter pageAdapter = new FreeClassroomPagerListAdapter(getSupportFragmentManager(), pagerList, selectTag);
		viewPager.setAdapter(pageAdapter);
		viewPager.setOnPageChangeListener(pageAdapter);
	}

	 
}
