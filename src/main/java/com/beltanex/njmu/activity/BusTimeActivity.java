/*
 * Shows the shuttle bus timetable as two pages, one per campus, switched by a radio group or by
 * swiping. Each `onResume` either builds the pages straight away, when both timetable lists are
 * already in `AppModel`, or sends request 1001 and builds them when the reply arrives.
 * `BusTimePagerListAdapter` receives the radio group so that paging can update the selection.
 */
package com.beltanex.njmu.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.adapter.BusTimeAdapter;
import com.beltanex.njmu.adapter.BusTimePagerListAdapter;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.fragment.BusTimeFragment;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 班车时刻表
 * 
 *
 */
public class BusTimeActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{

	private RadioGroup selectTag;
	private ViewPager viewPager;
	private BusTimeAdapter busTimeAdapter;
	private TitleBar titleBar;

	private List<BusTimeFragment> pagerList = new ArrayList<BusTimeFragment>();

	@Override
	protected int getLayoutId() {
		return R.layout.acticity_bustime;
	}

	@Override
	protected void initWidget() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setmActivity(this);
		titleBar.setTitleName(R.string.bus_time);
		titleBar.showBtnLeft(true);

		selectTag = (RadioGroup)findViewById(R.id.bustime_radiogroup);
		viewPager = (ViewPager) findViewById(R.id.bustime_pagers);

		selectTag.setOnCheckedChangeListener(this);
		// 默认选中
		selectTag.check(R.id.bustime_rb_jiangning);
	}

	@Override
	protected void initializedData() {

	}

	@Override
	protected void onSuccessMessage(Message msg) {
		// Builds the pages for any success code.
		initPagerView();
		hideProgress();
	}

	@Override
	protected void onErrorMessage(Message msg) {
		hideProgress();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Radio buttons map to page indexes: Jiangning to 0 and Wutai to 1, in the same order
		// `initPagerView` adds the fragments.
		if(checkedId == R.id.bustime_rb_jiangning) {
			viewPager.setCurrentItem(0, true);
		}else if(checkedId == R.id.bustime_rb_wutai) {
			viewPager.setCurrentItem(1, true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the pages are rebuilt each time the screen returns.
		doloadBusTimeList();
	}

	private void initPagerView() {
		// Rebuilds both fragments from scratch, so the old fragments are dropped on each reload.
		pagerList.clear();
		BusTimeFragment jingNingFrament = BusTimeFragment.newInstance();
		Bundle bundle = new Bundle();
		// "0" and "1" select each fragment's campus and follow the page order used by the radio
		// buttons.
		bundle.putString("school_type", "0");
		jingNingFrament.setArguments(bundle);
		pagerList.add(jingNingFrament);

		BusTimeFragment wuTaiFrament = BusTimeFragment.newInstance();
		Bundle bundle2 = new Bundle();
		bundle2.putString("school_type", "1");
		wuTaiFrament.setArguments(bundle2);
		pagerList.add(wuTaiFrament);

		BusTimePagerListAdapter pageAdapter = new BusTimePagerListAdapter(getSupportFragmentManager(), pagerList, selectTag);
		viewPager.setAdapter(pageAdapter);
		viewPager.setOnPageChangeListener(pageAdapter);
		// A new adapter starts on page 0, so the page is moved back to 1 without animation if
		// Wutai was checked.
		if(selectTag.getCheckedRadioButtonId() == R.id.bustime_rb_wutai) {
			viewPager.setCurrentItem(1, false);
		}
	}

	private void doloadBusTimeList() {
		// Both lists must be non-null to skip the request; if either is missing, the whole
		// timetable is requested again.
		if(AppModel.jingNingbusTimeList != null && AppModel.wuTaibusTimeList != null) {
			initPagerView();
		} else {
			showProgress("正在加载...");

			HttpRequestParam param = new HttpRequestParam();
			param.setUrl("/sys/common/schoolbus/list");
			param.setWhat(1001);

			AppController.setUIHandler(Integer.valueOf(1001), mHandler);
			AppController.sendRequest(param);
		}
	}

}
