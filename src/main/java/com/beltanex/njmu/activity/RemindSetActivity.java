/*
 * Shows three switches for new-message notification, sound and vibration, backed by the server and
 * by a JSON copy in preferences. initializedData draws the local copy at once, then queries the
 * server (what 1036); a server answer overwrites both the local copy and the screen. Each switch
 * change posts all three values (what 1037). On success saveRemind stores the sent object; on
 * failure the switches are redrawn from msgRemind.
 */
package com.beltanex.njmu.activity;

import android.os.Message;
import android.widget.CompoundButton;

import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.android.framework.dto.HttpResponseEntity;
import com.beltanex.android.framework.util.JsonUtil;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.domain.MsgRemind;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.TitleBar;

/**
 * 提醒设置：接收通知、声音、震动。保存在服务器，并以key_remind_set_obj+userId存入本地，供聊天页面和聊天服务读取
 */
public class RemindSetActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	private TitleBar mTitleBar;
	// 接收新消息通知
	private CompoundButton mReceive;
	// 声音
	private CompoundButton mVoice;
	// 震动
	private CompoundButton mVibration;

	/**
	 * Current confirmed settings. showRemind draws from it; initializedData and saveRemind write
	 * it.
	 */
	private MsgRemind msgRemind = new MsgRemind();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_remind_seting;
	}

	@Override
	protected void initWidget() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setmActivity(this);
		mTitleBar.showBtnLeft(true);
		mTitleBar.setTitleName(R.string.remind_set);

		mReceive = (CompoundButton) findViewById(R.id.privacy_receive_btn);
		mVoice = (CompoundButton) findViewById(R.id.privacy_voice_btn);
		mVibration = (CompoundButton) findViewById(R.id.privacy_vibration_btn);
	}

	@Override
	protected void initializedData() {
		// 先显示本地保存的设置，再从服务器获取
		String items = AppModel.getPrefString("key_remind_set_obj" + AppModel.getUserId(), "");
		// An empty preference, or JSON that parses to null, leaves the default MsgRemind in place.
		if (StringUtil.notEmpty(items)) {
			MsgRemind temp = JsonUtil.parseObject(items, MsgRemind.class);
			if (temp != null) {
				msgRemind = temp;
			}
		}
		showRemind();

		MsgRemind paramDto = new MsgRemind();
		paramDto.setUserId(AppModel.getUserId());
		HttpRequestParam param = new HttpRequestParam();
		param.setUrl("/msgRemind/list");
		param.setWhat(1036);
		param.setParams(paramDto);
		AppController.setUIHandler(1036, mHandler);
		AppController.sendRequest(param);
	}

	@Override
	protected void onSuccessMessage(Message msg) {
		switch (msg.what) {
		case 1036:// 查询提醒设置
			MsgRemind remind = JsonUtil.parseFirstFromJsonList(((HttpResponseEntity) msg.obj).getItems(), MsgRemind.class);
			if (remind != null) {
				// The order matters: saveRemind replaces msgRemind before showRemind draws it.
				saveRemind(remind);
				showRemind();
			}
			break;
		case 1037:// 保存提醒设置
			// The request DTO echoed in the reply is what the server saved, so it is stored as the
			// new confirmed state.
			saveRemind((MsgRemind) ((HttpResponseEntity) msg.obj).getRequestParam().getParams());
			hideProgress();
			break;
		}
	}

	@Override
	protected void onErrorMessage(Message msg) {
		switch (msg.what) {
		case 1037:
			hideProgress();
			showToast("设置保存失败");
			// Resets the switches to msgRemind, which undoes the change that failed to save.
			showRemind();
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		MsgRemind paramDto = new MsgRemind();
		paramDto.setUserId(AppModel.getUserId());
		paramDto.setNotification(mReceive.isChecked() ? "1" : "0");
		paramDto.setVoice(mVoice.isChecked() ? "1" : "0");
		paramDto.setVibration(mVibration.isChecked() ? "1" : "0");

		showProgress("正在保存...");
		HttpRequestParam param = new HttpRequestParam();
		param.setUrl("/msgRemind/updateORinsert");
		param.setWhat(1037);
		param.setParams(paramDto);
		AppController.setUIHandler(1037, mHandler);
		AppController.sendRequest(param);
	}

	/**
	 * 保存到本地
	 */
	private void saveRemind(MsgRemind remind) {
		msgRemind = remind;
		// The key includes the user id, so each user who logs in on this device keeps separate
		// settings.
		AppModel.setPrefString("key_remind_set_obj" + AppModel.getUserId(), JsonUtil.toJSONString(remind));
	}

	/**
	 * 显示当前的设置（显示时不触发保存）
	 */
	private void showRemind() {
		mReceive.setOnCheckedChangeListener(null);
		mVoice.setOnCheckedChangeListener(null);
		mVibration.setOnCheckedChangeListener(null);
		// Unlike the privacy screen, only "0" turns a switch off; null or a missing field counts
		// as on, so a blank MsgRemind shows all three switches on.
		mReceive.setChecked(!"0".equals(msgRemind.getNotification()));
		mVoice.setChecked(!"0".equals(msgRemind.getVoice()));
		mVibration.setChecked(!"0".equals(msgRemind.getVibration()));
		mReceive.setOnCheckedChangeListener(this);
		mVoice.setOnCheckedChangeListener(this);
		mVibration.setOnCheckedChangeListener(this);
	}
}
