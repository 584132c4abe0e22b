/*
 * Signs a user in with account and password, pre-filling the form from saved preferences. A login
 * tap validates the fields, then sends a request tagged 1000 through AppController with this
 * screen's handler registered for that tag. The reply is handled in onSuccessMessage or
 * onErrorMessage by its tag. On success, when AppModel holds a user, the screen requests the
 * user's group members (tag 1085), binds the chat client, stores the remember-password and
 * auto-login choices, and closes. Registering opens RegisterActivity for a result and copies the
 * returned account into the form.
 */
package com.beltanex.njmu.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.android.framework.dto.HttpResponseEntity;
import com.beltanex.android.framework.dto.LogUserLogin;
import com.beltanex.android.framework.dto.SystemInfo;
import com.beltanex.android.framework.log.MyLog;
import com.beltanex.android.framework.util.CallSystemUtil;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.chat.ClientEmit;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.domain.LoadGroupMemsDto;
import com.beltanex.njmu.domain.UserDto;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.TitleBar;

public class LoginActivity extends BaseActivity {
	private static final String TAG = LoginActivity.class.getSimpleName();

	private TitleBar mTitleBar;
	// 账号
	private EditText mAccount;
	// 密码
	private EditText mPassword;
	// 登录
	private Button mLogin;
	// 注册
	private Button mRegister;
	// 记住密码
	private CheckBox mSavePassword;
	// 自动登录
	private CheckBox mAutoLogin;
	// 忘记密码
	private TextView mForgetPassword;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	protected void initWidget() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setmActivity(this);
		mTitleBar.showBtnLeft(true);
		mTitleBar.setTitleName("登录");

		mAccount = (EditText) findViewById(R.id.login_account_text);
		mPassword = (EditText) findViewById(R.id.login_password_text);
		mLogin = (Button) findViewById(R.id.login_login);
		mRegister = (Button) findViewById(R.id.login_register);
		mSavePassword = (CheckBox) findViewById(R.id.login_save_password);
		mAutoLogin = (CheckBox) findViewById(R.id.login_auto_login);
		mForgetPassword = (TextView) findViewById(R.id.login_forget_password);

		mLogin.setOnClickListener(loginClickListener);
		mAutoLogin.setOnCheckedChangeListener(autoLoginCheckedChangeListener);
		mRegister.setOnClickListener(registerListener);
	}

	@Override
	protected void initializedData() {
		// Both fields are filled only when remember-password was saved as true. The auto-login
		// preference only ticks the checkbox here and sends no request.
		boolean isSavePassword = AppModel.getPrefBoolean("login_save_password", false);
		if (isSavePassword) {
			mSavePassword.setChecked(true);
			mAccount.setText(AppModel.getPrefString("login_user_account", ""));
			mPassword.setText(AppModel.getPrefString("login_user_password", ""));
		}

		boolean isAutoLogin = AppModel.getPrefBoolean("login_auto_login", false);
		if (isAutoLogin) {
			mAutoLogin.setChecked(true);
		}
	}

	@Override
	protected void onSuccessMessage(Message msg) {
		switch (msg.what) {
		case 1000:// 执行登录
			doLoginDone(msg);
			break;
		}
		// Runs for every successful message, including the tag-1085 group-member reply, which has
		// no case of its own.
		hideProgress();
	}

	@Override
	protected void onErrorMessage(Message msg) {
		switch (msg.what) {
		case 1000:// 执行登录
			// On this path, the message object is the error code as a String, whereas doLoginDone
			// reads the code from an HttpResponseEntity.
			String code = (String) msg.obj;
			// Falls back to a generic connection-failure toast when AppModel has no text for the
			// code.
			if (StringUtil.notEmpty(AppModel.getServerErrorMsg(code))) {
				showToast(AppModel.getServerErrorMsg(code));
			} else {
				showToast("服务器连接失败");
			}
			break;
		}
		hideProgress();
	}

	/**
	 * 检查账户和密码
	 * 
	 * @param account
	 * @param password
	 * 
	 * @return
	 */
	boolean checkAccountAndPwd(String account, String password) {
		// The account is checked before the password, so at most one toast is shown, and false is
		// returned if either field is empty.
		boolean valid = false;
		if (StringUtil.isEmpty(account)) {
			showToast("请输入账号");
		} else if (StringUtil.isEmpty(password)) {
			showToast("请输入密码");
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * 执行登录
	 */
	private void doLogin() {
		CallSystemUtil.hideInputMethod(this);
		String acc = mAccount.getText().toString();
		String pwd = mPassword.getText().toString();

		boolean validation = checkAccountAndPwd(acc, pwd);

		if (validation) {
			// The progress shown here is hidden when the tag-1000 reply reaches either message
			// callback. A failed validation shows no progress at all.
			showProgress("努力登录中...");
			HttpRequestParam param = new HttpRequestParam();

			LogUserLogin loginInfo = new LogUserLogin();
			loginInfo.setAppVersion(SystemInfo.VERSION_NAME);
			loginInfo.setDeviceId(SystemInfo.DEVICE_ID);
			loginInfo.setDeviceManufacturer(SystemInfo.MANUFACTURER);
			loginInfo.setDeviceModel(SystemInfo.MODEL);
			loginInfo.setNetworkCountryIso(SystemInfo.NETWORK_COUNTRY_ISO);
			loginInfo.setNetworkOperatorName(SystemInfo.NETWORK_OPERATOR_NAME);
			loginInfo.setPhoneNumber(SystemInfo.PHONE_NUMBER);
			loginInfo.setPhoneType(SystemInfo.PHONE_TYPE + "");
			loginInfo.setSystemName(1);
			loginInfo.setSystemVersion(SystemInfo.SDK_INT + "");

			UserDto userDto = new UserDto();
			userDto.setAccount(acc);
			userDto.setPasswd(pwd);
			userDto.setDeviceId(SystemInfo.DEVICE_ID);
			param.setUrl("/ul/login/new2");
			param.setWhat(1000); // 执行登录
			param.setParams(userDto);
			// The handler is registered under the same tag as the request, 1000, which is the tag
			// the message callbacks switch on.
			AppController.setUIHandler(1000, mHandler);
			AppController.sendRequest(param);
		}
	}

	/**
	 * 登录完成后的操作
	 * 
	 * @param msg
	 */
	private void doLoginDone(Message msg) {
		// Success is judged by whether AppModel now holds a user, not by the message. A null user
		// leads to the response code choosing the toast, and no toast is shown when AppModel has
		// no text for that code.
		UserDto userDto = AppModel.getUserDto();
		if (userDto != null) {	
			// 绑定IM
			MyLog.log("------------------------------------------------------用户登录成功后绑定IM");
			loadJoinGroupMems();
			// Group members are requested and the chat client bound before finish, using the
			// account and name AppModel now holds.
			ClientEmit.bind(AppModel.getSelfAcc(), AppModel.getCurrUserName());
			handlerUserLoginIntent(userDto);
			showToast("登录成功");
			finish();
		} else {
			String code = ((HttpResponseEntity) msg.obj).getCode();
			if (StringUtil.notEmpty(AppModel.getServerErrorMsg(code))) {
				showToast(AppModel.getServerErrorMsg(code));
			}
		}
	}

	/**
	 * 对用户登录信息进行处理
	 * 
	 */
	private void handlerUserLoginIntent(UserDto loginDto) {
		// 记住密码
		if (mSavePassword.isChecked()) {
			AppModel.setPrefBoolean("login_save_password", true);
			// The stored account comes from the server's user object, while the password comes
			// from the form field.
			AppModel.setPrefString("login_user_account", loginDto.getAccount());
			AppModel.setPrefString("login_user_password", mPassword.getText().toString());
		} else {
			// Turning off remember-password also turns off auto-login and blanks the stored
			// account and password.
			AppModel.setPrefBoolean("login_save_password", false);
			AppModel.setPrefBoolean("login_auto_login", false);
			AppModel.setPrefString("login_user_account", "");
			AppModel.setPrefString("login_user_password", "");
		}

		// 自动登录
		if (mAutoLogin.isChecked()) {
			// Runs after the block above, so auto-login can write back the credentials that were
			// just blanked. With remember-password off and auto-login on, the result is
			// login_save_password false, login_auto_login true, and both account and password
			// stored.
			AppModel.setPrefBoolean("login_auto_login", true);
			AppModel.setPrefString("login_user_account", loginDto.getAccount());
			AppModel.setPrefString("login_user_password", mPassword.getText().toString());
		} else {
			AppModel.setPrefBoolean("login_auto_login", false);
		}
	}

	/**
	 * Activity响应事件
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK replies are handled, and among them only request 107, the code the
		// register button uses.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 107:// 注册
				if (data != null) {
					String acc = data.getStringExtra("key_account");
					mAccount.setText(acc);
					// The password is not returned, so the password field and both saved-login
					// choices are reset for the new account.
					mPassword.setText("");
					mSavePassword.setChecked(false);
					mAutoLogin.setChecked(false);
				}
				break;
			}
		}
	}
	
	private void loadJoinGroupMems() {			
		HttpRequestParam param = new HttpRequestParam();
		
		LoadGroupMemsDto paramDto =  new LoadGroupMemsDto();
		// Uses the user id AppModel holds after login. The reply is tagged 1085 and routed to this
		// screen's handler.
		paramDto.setUserId(AppModel.getUserId());
		
		param.setUrl("/alumni/getAlumniOrClassUinfo");
		param.setWhat(1085);
		param.setParams(paramDto);
		AppController.setUIHandler(1085, mHandler);
		AppController.sendRequest(param);
	}

	/**
	 * 登录事件监听
	 */
	private View.OnClickListener loginClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			doLogin();
		}
	};

	/**
	 * 注册事件监听
	 */
	private View.OnClickListener registerListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
			// 107 matches the case in onActivityResult that reads the registered account.
			startActivityForResult(intent, 107);
		}
	};

	private CompoundButton.OnCheckedChangeListener autoLoginCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Ticking auto-login also ticks remember-password; unticking auto-login leaves
			// remember-password unchanged.
			if (isChecked) {
				mSavePassword.setChecked(isChecked);
			}
		}
	};
}
