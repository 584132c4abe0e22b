/*
 * Screen where the user types feedback and submits it. onClick checks the text, shows a progress
 * indicator, and sends a request tagged 1002 through AppController. The request carries the user
 * id, device id, app version and content. Messages tagged 1002 go to onSuccessMessage, which
 * closes the screen, or onErrorMessage, which keeps it open for a retry.
 */
package com.beltanex.njmu.activity;

import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.android.framework.dto.SystemInfo;
import com.beltanex.android.framework.util.CallSystemUtil;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.TitleBar;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	private TitleBar mTitleBar;
	// 反馈内容
	private EditText mContent;
	// 提交
	private Button mSubmit;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_feedback;
	}

	@Override
	protected void initWidget() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setmActivity(this);
		mTitleBar.showBtnLeft(true);
		mTitleBar.setTitleName(R.string.feed_back);

		mContent = (EditText) findViewById(R.id.ev_Suggest_Content);
		mSubmit = (Button) findViewById(R.id.btnSubmit);
		mSubmit.setOnClickListener(this);
	}

	@Override
	protected void initializedData() {
	}

	@Override
	protected void onSuccessMessage(Message msg) {
		switch (msg.what) {
		case 1002:// 意见反馈
			// Progress is hidden in both branches; only success finishes the activity.
			hideProgress();
			showToast("提交成功，感谢您的反馈");
			finish();
			break;
		}
	}

	@Override
	protected void onErrorMessage(Message msg) {
		switch (msg.what) {
		case 1002:
			hideProgress();
			showToast("提交失败，请稍候重试");
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			// Surrounding spaces are dropped before the blank check and before sending.
			String content = mContent.getText().toString().trim();
			if (StringUtil.isEmpty(content)) {
				showToast("请输入您的意见或建议");
				break;
			}
			// The keyboard is hidden before the progress indicator appears.
			CallSystemUtil.hideInputMethod(this);
			showProgress("正在提交中...");
			Map<String, String> subParam = new HashMap<String, String>();
			subParam.put("userId", AppModel.getUserId() + "");
			subParam.put("deviceId", SystemInfo.DEVICE_ID);
			subParam.put("appVersion", SystemInfo.VERSION_NAME);
			subParam.put("content", content);

			HttpRequestParam param = new HttpRequestParam();
			param.setUrl("/sys/common/app/suggest");
			param.setWhat(1002);
			param.setParams(subParam);
			// The handler is registered under the same code 1002 that the request and both message
			// handlers use, before sendRequest is called.
			AppController.setUIHandler(1002, mHandler);
			AppController.sendRequest(param);
			break;
		}
	}
}
