/*
 * Shows four privacy check boxes and keeps them in step with the server's copy of the user's
 * settings. initializedData first draws privacySettings, then asks for the stored row (what 1034).
 * Each box change sends all four values at once (what 1035). privacySettings holds the last state
 * the server accepted, so a failed save can redraw the boxes from it. showPrivacy unhooks the
 * listener while it sets the boxes, so redraws never trigger saves.
 */
package com.beltanex.njmu.activity;

import android.os.Message;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.android.framework.dto.HttpResponseEntity;
import com.beltanex.android.framework.util.JsonUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.domain.PrivacySettings;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.TitleBar;

/**
 * 隐私设置：加好友验证，好友、同班同学、校友是否可查看我的手机号。保存在服务器
 */
public class PrivacySetActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	private TitleBar mTitleBar;
	// 加我为好友时需要验证
	private CheckBox mValidation;
	// 好友
	private CheckBox mFriend;
	// 同班同学
	private CheckBox mClassStudent;
	// 校友
	private CheckBox mAlumnus;

	/**
	 * Last confirmed settings. It starts as a blank object, and the boxes show its values until
	 * the 1034 reply replaces it.
	 */
	private PrivacySettings privacySettings = new PrivacySettings();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_privacy_seting;
	}

	@Override
	protected void initWidget() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setmActivity(this);
		mTitleBar.showBtnLeft(true);
		mTitleBar.setTitleName(R.string.privacy_set);

		mValidation = (CheckBox) findViewById(R.id.privacy_auth_cb);
		mFriend = (CheckBox) findViewById(R.id.privacy_friend_cb);
		mClassStudent = (CheckBox) findViewById(R.id.privacy_class_cb);
		mAlumnus = (CheckBox) findViewById(R.id.privacy_alumni_cb);
	}

	@Override
	protected void initializedData() {
		showPrivacy();

		PrivacySettings paramDto = new PrivacySettings();
		paramDto.setUserId(AppModel.getUserId());
		HttpRequestParam param = new HttpRequestParam();
		param.setUrl("/privacySettings/list");
		param.setWhat(1034);
		param.setParams(paramDto);
		AppController.setUIHandler(1034, mHandler);
		AppController.sendRequest(param);
	}

	@Override
	protected void onSuccessMessage(Message msg) {
		switch (msg.what) {
		case 1034:// 查询隐私设置
			// Only the first item of the list reply is used; a null result keeps the current
			// settings on screen.
			PrivacySettings settings = JsonUtil.parseFirstFromJsonList(((HttpResponseEntity) msg.obj).getItems(), PrivacySettings.class);
			if (settings != null) {
				privacySettings = settings;
				showPrivacy();
			}
			break;
		case 1035:// 保存隐私设置
			// The reply carries the request it answers, so the DTO just sent becomes the confirmed
			// state without another query.
			privacySettings = (PrivacySettings) ((HttpResponseEntity) msg.obj).getRequestParam().getParams();
			hideProgress();
			break;
		}
	}

	@Override
	protected void onErrorMessage(Message msg) {
		switch (msg.what) {
		case 1035:
			hideProgress();
			showToast("设置保存失败");
			// Puts the boxes back to the last confirmed state, which undoes the toggle that failed
			// to save.
			showPrivacy();
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		PrivacySettings paramDto = new PrivacySettings();
		paramDto.setUserId(AppModel.getUserId());
		// The sender box is not singled out; every box is read and encoded as "1" or "0".
		paramDto.setValidation(mValidation.isChecked() ? "1" : "0");
		paramDto.setFriend(mFriend.isChecked() ? "1" : "0");
		paramDto.setClassStudent(mClassStudent.isChecked() ? "1" : "0");
		paramDto.setAlumnus(mAlumnus.isChecked() ? "1" : "0");

		showProgress("正在保存...");
		HttpRequestParam param = new HttpRequestParam();
		param.setUrl("/privacySettings/updateORinsert");
		param.setWhat(1035);
		param.setParams(paramDto);
		AppController.setUIHandler(1035, mHandler);
		AppController.sendRequest(param);
	}

	/**
	 * 显示当前的设置（显示时不触发保存）
	 */
	private void showPrivacy() {
		CheckBox[] boxes = { mValidation, mFriend, mClassStudent, mAlumnus };
		for (CheckBox box : boxes) {
			box.setOnCheckedChangeListener(null);
		}
		// Only the exact string "1" checks a box; "0", null or any other value leaves it
		// unchecked.
		mValidation.setChecked("1".equals(privacySettings.getValidation()));
		mFriend.setChecked("1".equals(privacySettings.getFriend()));
		mClassStudent.setChecked("1".equals(privacySettings.getClassStudent()));
		mAlumnus.setChecked("1".equals(privacySettings.getAlumnus()));
		for (CheckBox box : boxes) {
			box.setOnCheckedChangeListener(this);
		}
	}
}
