/*
 * Hosts four bottom-tab fragments in one container and checks for an app update when its data is
 * initialized. A check in the bottom radio group goes through onCheckedChanged to
 * setMainContainer. That method hides every fragment already created, then adds the chosen one on
 * first use or shows it again later, so each tab keeps one fragment instance. currentCheckedId
 * remembers the tab last shown, so a refused switch to the user tab can restore it. The update
 * check sends request 1017, its reply arrives in onSuccessMessage, and a newer version code leads
 * to a confirm dialog that starts a background download service.
 */
package com.beltanex.njmu.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.beltanex.android.framework.dto.ApkDownloadInfo;
import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.android.framework.dto.HttpResponseEntity;
import com.beltanex.android.framework.dto.SysCheckUpdate;
import com.beltanex.android.framework.dto.SystemInfo;
import com.beltanex.android.framework.log.MyLog;
import com.beltanex.android.framework.service.ApkUpdateService;
import com.beltanex.android.framework.util.BaseUtil;
import com.beltanex.android.framework.util.CallSystemUtil;
import com.beltanex.android.framework.util.JsonUtil;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.fragment.MainFragment;
import com.beltanex.njmu.fragment.MoreFragment;
import com.beltanex.njmu.fragment.SettingFragment;
import com.beltanex.njmu.fragment.UserFragment;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.CustomDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	/**
	 * Fetched on the first tab switch and reused for every later transaction.
	 */
	private FragmentManager fm;
	
	/**主页面内容切换按钮组*/
	private RadioGroup bottomRadioGroup;
	
	/** 记录当前主界面选中的单选按钮*/
	private int currentCheckedId;
	
	/**第一次按返回键的时间*/
	private long firstTime = 0;
	/**
	 * Each fragment stays null until its tab is first chosen; hideFragments relies on that null to
	 * skip fragments never added.
	 */
	private MainFragment mainFragment;
	private UserFragment userFragment;
	private MoreFragment moreFragment;
	private SettingFragment settingFragment;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_main;
	}

	@Override
	protected void initWidget() {
		bottomRadioGroup = (RadioGroup) findViewById(R.id.main_bottom_group);
		bottomRadioGroup.setOnCheckedChangeListener(this);
	}

	@Override
	protected void initializedData() {
		//默认进入显示首页
		RadioButton homeBtn = (RadioButton) bottomRadioGroup.findViewById(R.id.main_footbar_home);
		// With the group listener from initWidget in place, checking the home button runs
		// setMainContainer, which adds the home fragment.
		homeBtn.setChecked(true);
		currentCheckedId = R.id.main_footbar_home;
		// The reply is handled asynchronously in onSuccessMessage under code 1017.
		doCheckUpdate();
	}

	@Override
	protected void onSuccessMessage(Message msg) {
		// Only code 1017 has work to do, but the progress indicator is hidden for every success
		// message whatever its code.
		switch (msg.what) {
		case 1017:
			doCheckUpdateDone(msg);
			break;
		default:
			break;
		}
		hideProgress();
	}

	@Override
	protected void onErrorMessage(Message msg) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed in both branches, so super only sees other keys. firstTime starts at 0,
		// so the first press always shows the hint. Presses at 10000 and 11500 ms differ by 1500,
		// so the second sends the app to the background instead of finishing the activity. Presses
		// at 10000 and 12500 ms differ by 2500, so the hint shows again and 12500 becomes the new
		// firstTime.
		if (keyCode == KeyEvent.KEYCODE_BACK) {  
            long secondTime = System.currentTimeMillis();  
            if(secondTime-firstTime > 2000) { 
            	showToast("再按一次退出应用");
                firstTime = secondTime;
                return true;
            }else{
            	CallSystemUtil.appIntoBackgroud(this);
            	return true;
            }  
        } 
        return super.onKeyDown(keyCode,event);  
    }
	
	/**
	 * 系统退出提示框
	 * @param keyCode
	 * @param event
	 */
	private void layOutdialog(int keyCode, KeyEvent event) {
		// The positive button exits through CallSystemUtil.exitSystem, and the negative button
		// only dismisses.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您确定要退出应用吗?");
		builder.setTitle("");
		builder.setPositiveButton("退出",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								BaseUtil.threadSleep(1000);
								dialog.dismiss();
								CallSystemUtil.exitSystem();
							}
						});

		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int what) {
								dialog.dismiss();
							}
						});
		builder.create().show();
	}
	

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		//根据checkedId切换主界面内容
		setMainContainer(checkedId);
	}
	
	/**
	 *  根据checkedId切换主界面内容
	 * @param checkedId
	 */
	private void setMainContainer(int checkedId){
		if(fm == null){
			fm = getSupportFragmentManager();
		}
		FragmentTransaction ft = fm.beginTransaction();
		
		//显示 选中的fragment
		if(ft != null){
			switch (checkedId) {
			case R.id.main_footbar_home:
				// Hiding runs before the add or show, so only the chosen fragment stays visible in
				// main_container.
				hideFragments(ft);
				//如果mainFragment对象为空,则重新创建fragment对象；否则显示该fragment
				if(mainFragment == null){
					mainFragment = MainFragment.newInstance();
					ft.add(R.id.main_container, mainFragment);
				}else{
					ft.show(mainFragment);
				}
				currentCheckedId = R.id.main_footbar_home;
				break;
			case R.id.main_footbar_user:
				// The group has already moved its check to the user button. Re-checking
				// currentCheckedId fires onCheckedChanged again, which shows the previous tab in
				// its own transaction, while this transaction is committed with no changes.
				if(!AppModel.isLogin()){
					//如果未登录，则跳转到登录页面登录
					RadioButton currentBtn = (RadioButton) bottomRadioGroup.findViewById(currentCheckedId);
					currentBtn.setChecked(true);
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
				}else{
					hideFragments(ft);
					//如果userFragment对象为空,则重新创建fragment对象；否则显示该fragment
					if(userFragment == null){
						userFragment = UserFragment.newInstance();
						ft.add(R.id.main_container, userFragment);
					}else{
						ft.show(userFragment);
					}
					currentCheckedId = R.id.main_footbar_user;
				}
			
				break;
			case R.id.main_footbar_setting:
				hideFragments(ft);
				//如果settingFragment对象为空,则重新创建fragment对象；否则显示该fragment
				if(settingFragment == null){
					settingFragment = SettingFragment.newInstance();
					ft.add(R.id.main_container, settingFragment);
				}else{
					ft.show(settingFragment);
				}
				currentCheckedId = R.id.main_footbar_setting;
				break;
			case R.id.main_footbar_more:
				hideFragments(ft);
				//如果moreFragment对象为空,则重新创建fragment对象；否则显示该fragment
				if(moreFragment == null){
					moreFragment = MoreFragment.newInstance();
					ft.add(R.id.main_container, moreFragment);
				}else{
					ft.show(moreFragment);
				}
				currentCheckedId = R.id.main_footbar_more;
				break;
			}
			// One commit per call covers the hides and the add or show. An id that matches no case
			// commits an empty transaction.
			ft.commit();
		}
	}
	
	/**
	 * 隐藏fragment
	 */
	private void hideFragments(FragmentTransaction transaction){
		if(mainFragment != null){
			transaction.hide(mainFragment);
		}
		if(userFragment != null){
			transaction.hide(userFragment);
		}
		if(moreFragment != null){
			transaction.hide(moreFragment);
		}
		if(settingFragment != null){
			transaction.hide(settingFragment);
		}
		
	}
	
	/**
	 * Checking the home button routes through onCheckedChanged, just like a tap.
	 */
	public void toMainFragment(){
		RadioButton currentBtn = (RadioButton) bottomRadioGroup.findViewById(R.id.main_footbar_home);
		currentBtn.setChecked(true);
	}
	
	/**
	 * 检测app版本更新
	 */
	private void doCheckUpdate(){
		//辅助参数
		HttpRequestParam param = new HttpRequestParam();
		Map<String, String> subParam = new HashMap<String, String>();
		// The device id is the only parameter. Code 1017 ties this request to the handler
		// registered below and to the case in onSuccessMessage.
		subParam.put("deviceId", SystemInfo.DEVICE_ID);
		
		param.setUrl("/sys/common/app/update/new");
		param.setWhat(1017);
		param.setParams(subParam);
		
		// The handler is registered before sending, so the 1017 response has a receiver.
		AppController.setUIHandler(1017, mHandler);
		AppController.sendRequest(param);
	}
	
	/**
	 * 版本自动更新检测
	 * @param msg
	 */
	private void doCheckUpdateDone(Message msg){
		if(msg != null){
			// msg.obj is cast without a type check, so the 1017 reply must carry an
			// HttpResponseEntity.
			HttpResponseEntity entity = (HttpResponseEntity) msg.obj;
			String resultStr = entity.getItems();
			if(StringUtil.isEmpty(resultStr)){
				MyLog.log("未查询到版本更新信息");
			}else{
				// Only the first element of the JSON list is used. The prcode path and share
				// content are saved whenever parsing succeeds, even when no update is offered.
				SysCheckUpdate updateInfo =  JsonUtil.parseFirstFromJsonList(resultStr,SysCheckUpdate.class);
				if(updateInfo!=null){
					AppModel.setPrefString("app_share_prcode_server_path", updateInfo.getPrcodePath());
					AppModel.setPrefString("app_share_text_context", updateInfo.getShareContent());
					// The update is offered only for a strictly greater server code. Local 12
					// against server 13 shows the dialog; 13 against 13 only logs.
					if(SystemInfo.VERSION_CODE < updateInfo.getVersionCode()){
						showUpdateConfirmDialog(updateInfo);
					}else{
						MyLog.log("当前为最新版本");
					}
				}
			}
		}
	}
	
	/**自定义显示框*/
	private void showUpdateConfirmDialog(final SysCheckUpdate updateInfo){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		View mDialogView = getLayoutInflater().inflate(R.layout.dialog_download_update_confirm,null );
		TextView tvVersion = (TextView)mDialogView.findViewById(R.id.tvVersion);			
		TextView tvLog = (TextView)mDialogView.findViewById(R.id.tvLog);
		tvVersion.setText(updateInfo.getVersionName());
		tvLog.setText(updateInfo.getChangeLog());
		
		final CustomDialog dialog = new CustomDialog(this);
		dialog.setTitleName(getResources().getString(R.string.text_find_new_version));
		dialog.setContentView(mDialogView, params);
		
		// Skipping only dismisses. The update button starts the download first, then dismisses.
		dialog.setButton("跳过", R.drawable.btn_cancel_selector, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.setButton("更新", R.drawable.btn_ok_selector, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onConfirmDialog(true,updateInfo);
						dialog.dismiss();
					}
				});
	}
	
	/**
	 * The only caller passes true, so this always builds the download info and starts the service.
	 */
	private void onConfirmDialog(boolean result,final SysCheckUpdate updateInfo){
		// 点击确定
		if (result) {
			ApkDownloadInfo downloadInfo = initApkDownloadInfo(updateInfo);
			startDownService(downloadInfo);
		}
		
	}
	
	/**
	 * 初始化ApkDownloadInfo
	 * @return
	 */
	private ApkDownloadInfo initApkDownloadInfo(SysCheckUpdate updateInfo){
		ApkDownloadInfo info = null;
		// The package is staged in the app's own folder, which no other app can write.
		String apkDir = getFilesDir() + File.separator + "apk" + File.separator;
		
		// The result is null when the server gave no APK url or no version code; startDownService
		// then does nothing.
		if(StringUtil.notEmpty(updateInfo.getApkUrl()) && updateInfo.getVersionCode() != null ){
			String directory = apkDir;
			String remoteFile = updateInfo.getApkUrl();
			// With app name X, new version 1.2 and current version 1.1, the target is X_1.2.apk,
			// the download goes to X_1.2.apk.temp, and the old file is X_1.1.apk.
			String localFile = directory + getResources().getString(R.string.app_name)+"_"+ updateInfo.getVersionName() + ".apk";
			String tempLocalFile = localFile + ".temp";
			String oldLocalFile = directory + getResources().getString(R.string.app_name)+"_"+ SystemInfo.VERSION_NAME + ".apk";
			info = new ApkDownloadInfo();
			info.setLocalFile(localFile);
			info.setOldLocalFile(oldLocalFile);
			info.setRemoteFile(remoteFile);
			info.setTempLocalFile(tempLocalFile);
		}
		
		return info;
	}
	
	/**
	 * 启动后台下载更新服务
	 * @param downloadInfo
	 * @return
	 */
	private boolean startDownService(ApkDownloadInfo downloadInfo){
		// Returns true only when the service was started; the update dialog's caller ignores the
		// value.
		boolean result = false;
		if(downloadInfo != null){
			Intent downloadService = new Intent(this,ApkUpdateService.class);
			// The service receives the whole download info under this extra key.
			downloadService.putExtra("APK_AUTO_UPLOAD_PARAM_OBJ", downloadInfo);
			startService(downloadService);
			result = true;
			showToast("后台更新中...");
		}
		
		return result;
	}
}
