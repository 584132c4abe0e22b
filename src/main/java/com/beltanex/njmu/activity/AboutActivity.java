/*
 * About screen: the data step sets up the title bar with a back button and shows
 * SystemInfo.VERSION_NAME.
 */
package com.beltanex.njmu.activity;

import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beltanex.android.framework.dto.SystemInfo;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.widget.TitleBar;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private TitleBar titleBar;
	private Button checkbtn;
	private TextView mVersionName;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_about;
	}

	@Override
	protected void initWidget() {
		
	}

	@Override
	protected void initializedData() {
		titleBar=(TitleBar) findViewById(R.id.title_bar);
		titleBar.setmActivity(this);
		titleBar.setTitleName(R.string.about);
		titleBar.showBtnLeft(true);
		
		checkbtn=(Button) findViewById(R.id.check_for_updates_btn);
		checkbtn.setOnClickListener(this);
		
		mVersionName = (TextView) findViewById(R.id.about_versions_titile_content);
		mVersionName.setText(SystemInfo.VERSION_NAME);
		// The button is hidden here, so the click handler below runs only if something shows it
		// again. When it does run, it only shows a toast saying the update check is still in
		// development.
		checkbtn.setVisibility(View.GONE);
	}

	@Override
	protected void onSuccessMessage(Message msg) {

	}

	@Override
	protected void onErrorMessage(Message msg) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_for_updates_btn:
			showToast("检查更新开发中。。。");
			break;
		}
	}

}
