/*
 * Collects account, password and name, checks that each is non-empty, and posts them with the
 * device id as a registration request (what 1015). On success it hands the account back to the
 * caller through the result intent and closes. On failure it shows the server's message for the
 * returned code, or a generic one. hideProgress runs after every reply, whatever its what.
 */
package com.beltanex.njmu.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.android.framework.dto.SystemInfo;
import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.android.framework.util.CallSystemUtil;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.domain.UserDto;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.TitleBar;

/**
 * 注册：由登录页面以请求码107启动，注册成功后把账号以key_account返回
 */
public class RegisterActivity extends BaseActivity {

	private TitleBar mTitleBar;
	// 账号
	private EditText mAccount;
	// 密码
	private EditText mPassword;
	// 姓名
	private EditText mName;
	// 注册
	private Button mSubmit;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_register;
	}

	@Override
	protected void initWidget() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setmActivity(this);
		mTitleBar.showBtnLeft(true);
		mTitleBar.setTitleName("注册");

		mAccount = (EditText) findViewById(R.id.register_account_text);
		mPassword = (EditText) findViewById(R.id.register_password_text);
		mName = (EditText) findViewById(R.id.register_name_text);
		mSubmit = (Button) findViewById(R.id.register_submit);
		mSubmit.setOnClickListener(submitListener);
	}

	@Override
	protected void initializedData() {
	}

	@Override
	protected void onSuccessMessage(Message msg) {
		switch (msg.what) {
		case 1015:// 注册
			showToast("注册成功");
			Intent data = new Intent();
			// The account is read from the text field at reply time, not taken from the submitted
			// request.
			data.putExtra("key_account", mAccount.getText().toString());
			setResult(RESULT_OK, data);
			finish();
			break;
		}
		// Runs for any message, so the progress dialog from doRegister is closed after every
		// reply.
		hideProgress();
	}

	@Override
	protected void onErrorMessage(Message msg) {
		switch (msg.what) {
		case 1015:// 注册
			// For this request the error payload is a code string, not a response entity.
			String code = (String) msg.obj;
			// A missing or empty message for the code falls back to the generic failure text.
			if (StringUtil.notEmpty(AppModel.getServerErrorMsg(code))) {
				showToast(AppModel.getServerErrorMsg(code));
			} else {
				showToast("注册失败");
			}
			break;
		}
		hideProgress();
	}

	/**
	 * 执行注册
	 */
	private void doRegister() {
		// Closes the soft keyboard before any toast or progress dialog appears.
		CallSystemUtil.hideInputMethod(this);
		String acc = mAccount.getText().toString();
		String pwd = mPassword.getText().toString();
		String name = mName.getText().toString();

		// Checks run in field order and stop at the first empty field, so each tap shows only one
		// prompt.
		if (StringUtil.isEmpty(acc)) {
			showToast("请输入账号");
		} else if (StringUtil.isEmpty(pwd)) {
			showToast("请输入密码");
		} else if (StringUtil.isEmpty(name)) {
			showToast("请输入姓名");
		} else {
			showProgress("正在注册...");
			UserDto userDto = new UserDto();
			userDto.setAccount(acc);
			userDto.setPasswd(pwd);
			userDto.setName(name);
			userDto.setDeviceId(SystemInfo.DEVICE_ID);

			HttpRequestParam param = new HttpRequestParam();
			param.setUrl("/user/register/new");
			param.setWhat(1015);
			param.setParams(userDto);
			AppController.setUIHandler(1015, mHandler);
			AppController.sendRequest(param);
		}
	}

	/**
	 * 查看注册协议（布局中的协议文字点击）
	 */
	public void onAgreementClick(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppEnvironmentConfig.HTTP_URL_REGISTER_AGREEMENT));
		startActivity(intent);
	}

	/**
	 * 注册事件监听
	 */
	private View.OnClickListener submitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			doRegister();
		}
	};
}
