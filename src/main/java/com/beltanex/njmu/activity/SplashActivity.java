/*
 * Shows a splash image that fades in over three seconds and then opens MainActivity. Meanwhile it
 * refreshes the network status, loads the server error-message table, and, when auto-login is
 * enabled and the network is available, logs in with the stored credentials. Requests go out
 * through AppController tagged with a numeric code, and onSuccessMessage switches on that same
 * code. After a successful login (code 1000) with a user stored in AppModel, it requests the
 * user's joined groups and binds the chat connection.
 */
package com.beltanex.njmu.activity;

import android.content.Intent;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.android.framework.dto.SystemInfo;
import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.android.framework.log.MyLog;
import com.beltanex.android.framework.util.XmlUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.chat.ClientEmit;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.domain.LoadGroupMemsDto;
import com.beltanex.njmu.domain.UserDto;
import com.beltanex.njmu.model.AppModel;

import java.util.Map;

public class SplashActivity extends BaseActivity {

	// 图片
	private ImageView splashImage;

	private Animation animation;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_splash;
	}

	@Override
	protected void initWidget() {
		splashImage = (ImageView) findViewById(R.id.splash_image);
	}

	@Override
	protected void initializedData() {
		//更新当前的网络状态
		AppEnvironmentConfig.updateNetwordStatus();
		
		// 渐隐动画
		animation = AnimationUtils.loadAnimation(this, R.anim.splash_fade_in);
		// Overrides whatever duration the animation resource declares, so onAnimationEnd fires
		// after 3000 ms.
		animation.setDuration(3000);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				//初始化错误代码
				initServerMsgs();
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				animation.setFillAfter(true);
				animation.setFillBefore(true);
				// Navigation does not wait for the login request started below; the activity moves
				// on as soon as the fade ends, whatever the login state.
				startMainActivity();
			}
		});
		splashImage.startAnimation(animation);
		//自动登录
		doAutoLogin();
		MyLog.log("------------ 欢迎来到爱南医 ------------");
	}
	
	@Override
	protected void onSuccessMessage(Message msg) {
		switch (msg.what) {
		case 1000://自动登录成功
				// The user is read from AppModel, not from msg; group loading and the chat binding
				// are skipped when no user is stored.
				UserDto userDto = AppModel.getUserDto();
				//登录成功绑定IM
				if (userDto != null) {
					MyLog.log("------------------------------------------------------用户登录成功后绑定IM");
					//加载我加入的群
					loadJoinGroupMems();
					ClientEmit.bind(AppModel.getSelfAcc(), AppModel.getCurrUserName());
				}
				break;
		}
	}

	@Override
	protected void onErrorMessage(Message msg) {
		switch (msg.what) {
		case 1000:
			break;
		}
	}

	
	/**
	 * 用户是否自动登录
	 */
	private void doAutoLogin(){
		if (isAutoLogin()) {
			//判断网络可用后自动登录
			if (AppEnvironmentConfig.networkStatus.isAvailable()) {
				// Missing preferences give empty strings, and these are still sent as the account
				// and password.
				String account = AppModel.getPrefString("login_user_account", "");
				String password = AppModel.getPrefString("login_user_password", "");
				doLogin(account, password);
			}
		}
	}
	
	/**
	 * 用户是否自动登陆的标识
	 */
	private boolean isAutoLogin() {
		boolean autoLogin = AppModel.getPrefBoolean("login_auto_login", false);
		return autoLogin;
	}
	
	/**
	 * 进入主页面
	 */
	private void startMainActivity() {
		Intent intent = new Intent(SplashActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * 
	 * 登录
	 */
	private void doLogin(String account, String password) {
		HttpRequestParam param = new HttpRequestParam();
		UserDto userDto = new UserDto();
		userDto.setAccount(account);
		userDto.setPasswd(password);
		userDto.setDeviceId(SystemInfo.DEVICE_ID);
		
		param.setUrl("/ul/login/new2");
		param.setWhat(1000);
		param.setParams(userDto);

		// Registers mHandler under 1000 before sending; this is the same code set by setWhat and
		// handled in onSuccessMessage.
		AppController.setUIHandler(1000, mHandler);
		AppController.sendRequest(param);
	}

	/**
	 * 初始化错误代码
	 */
	private void initServerMsgs() {
		Map<String, String> serverMsgs = AppModel.getServerErrorMsgMap();
		// Parses the bundled server_message_code XML only when AppModel holds no map yet, so later
		// calls reuse the stored table.
		if (serverMsgs == null) {
			Map<String, String> errMsgs = XmlUtil.parserServerErrorCode(getResources().getXml(R.xml.server_message_code));
			AppModel.setServerErrorMsgMap(errMsgs);
		}
	}

	/**
	 * 加载已加入班级和同学录班级
	 */
	private void loadJoinGroupMems() {
		HttpRequestParam param = new HttpRequestParam();
		LoadGroupMemsDto paramDto = new LoadGroupMemsDto();
		// Sends only the current user id; this request is fired from onSuccessMessage after a
		// successful login.
		paramDto.setUserId(AppModel.getUserId());
		param.setUrl("/alumni/getAlumniOrClassUinfo");
		param.setWhat(1085);
		param.setParams(paramDto);
		AppController.setUIHandler(1085, mHandler);
		AppController.sendRequest(param);
	}
	
}
