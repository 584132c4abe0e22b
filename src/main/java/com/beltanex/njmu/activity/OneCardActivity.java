/*
 * Shows one-card records on six swipeable pages, each a fragment that differs only by the type
 * code in its arguments. initWidget builds the pages straight after looking up the views. The
 * radio group drives the pager through a fixed tab-to-page mapping in onCheckedChanged. The
 * adapter receives the same radio group and also acts as the page change listener.
 */
package com.beltanex.njmu.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.adapter.OneCardPagerListAdapter;
import com.beltanex.njmu.fragment.OneCardFragment;
import com.beltanex.njmu.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机一卡通界面
 */
public class OneCardActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	private TitleBar titleBar;
	private RadioGroup selectTag;
	private ViewPager viewPager;
	/**
	 * The order here fixes the page positions; it must match the index each radio button selects
	 * in onCheckedChanged.
	 */
	private List<OneCardFragment> pagerList = new ArrayList<OneCardFragment>();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_one_card_consume;
	}

	@Override
	protected void initWidget() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setmActivity(this);
		titleBar.setTitleName(R.string.one_card_titile);
		titleBar.showBtnLeft(true);
		selectTag = (RadioGroup) findViewById(R.id.rg_one_card_radiogroup);
		viewPager = (ViewPager) findViewById(R.id.one_card_pagers);
		selectTag.setOnCheckedChangeListener(this);
		// Must come after the view lookups, since it uses viewPager and selectTag.
		initPagerView();
	}

	@Override
	protected void initializedData() {
	}

	@Override
	protected void onSuccessMessage(Message msg) {
	}

	@Override
	protected void onErrorMessage(Message msg) {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each tab id maps to the page at the same position in pagerList; an unknown id leaves the
		// page unchanged.
		if (checkedId == R.id.rb_expense) {
			viewPager.setCurrentItem(0, true);
		} else if (checkedId == R.id.rb_saving) {
			viewPager.setCurrentItem(1, true);
		} else if (checkedId == R.id.rb_assistance) {
			viewPager.setCurrentItem(2, true);
		} else if (checkedId == R.id.rb_transfer) {
			viewPager.setCurrentItem(3, true);
		} else if (checkedId == R.id.rb_withdrawing) {
			viewPager.setCurrentItem(4, true);
		} else if (checkedId == R.id.rb_withhold) {
			viewPager.setCurrentItem(5, true);
		}
	}

	/**
	 * 初始消费记录界面
	 */
	private void initPagerView() {
		// 消费
		OneCardFragment expenseFrament = OneCardFragment.newInstance();
		Bundle bundle1 = new Bundle();
		// Each fragment gets its record type as the "inputObject_type" argument, set before the
		// fragment is added to the list.
		bundle1.putString("inputObject_type", "15");
		expenseFrament.setArguments(bundle1);
		pagerList.add(expenseFrament);
		// 存入
		OneCardFragment savingFrament = OneCardFragment.newInstance();
		Bundle bundle2 = new Bundle();
		bundle2.putString("inputObject_type", "13");
		savingFrament.setArguments(bundle2);
		pagerList.add(savingFrament);
		// 补助
		OneCardFragment assistanceFrament = OneCardFragment.newInstance();
		Bundle bundle3 = new Bundle();
		bundle3.putString("inputObject_type", "17");
		assistanceFrament.setArguments(bundle3);
		pagerList.add(assistanceFrament);
		// 转账
		OneCardFragment transferFrament = OneCardFragment.newInstance();
		Bundle bundle4 = new Bundle();
		bundle4.putString("inputObject_type", "16");
		transferFrament.setArguments(bundle4);
		pagerList.add(transferFrament);
		// 提现
		OneCardFragment withdrawingFrament = OneCardFragment.newInstance();
		Bundle bundle5 = new Bundle();
		bundle5.putString("inputObject_type", "14");
		withdrawingFrament.setArguments(bundle5);
		pagerList.add(withdrawingFrament);
		// 扣款
		OneCardFragment withholdFrament = OneCardFragment.newInstance();
		Bundle bundle6 = new Bundle();
		bundle6.putString("inputObject_type", "18");
		withholdFrament.setArguments(bundle6);
		pagerList.add(withholdFrament);
		// The adapter is given the radio group as well as the list, and is also registered as the
		// page change listener.
		OneCardPagerListAdapter pageAdapter = new OneCardPagerListAdapter(getSupportFragmentManager(), pagerList,
				selectTag);
		viewPager.setAdapter(pageAdapter);
		viewPager.setOnPageChangeListener(pageAdapter);
	}
}
