/*
 * Shows the volunteer service screen as a static layout under a titled bar, and loads no data and
 * handles no messages.
 */
package com.beltanex.njmu.activity;

import android.os.Message;

import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.widget.TitleBar;

/**
 * 志愿者服务
 * @Description: 志愿者服务
 * 
 */
public class SchoolZyzActivity extends BaseActivity {
	private TitleBar mTitleBar;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_school_zyz;
	}

	@Override
	protected void initWidget() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setmActivity(this);
		// The title is set from a literal string rather than a string resource.
		mTitleBar.setTitleName("志愿者服务");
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
}
