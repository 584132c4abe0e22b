/*
 * Shows one alumni member's profile, fetched from the server by the user id passed in the
 * launching Intent, and lets the viewer send a friend request or open a chat with that member.
 * initializedData starts the detail request only for a non-zero id. The reply comes back as a
 * Message whose what code (1025 for detail, 1063 for friend request) picks the branch in
 * onSuccessMessage or onErrorMessage. The parsed UserInfoDto is kept in dto, and the chat button
 * does nothing until it is set. The friend dialog is kept in dialog so the send step and its reply
 * can reach it.
 */
package com.beltanex.njmu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.android.framework.dto.HttpResponseEntity;
import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.android.framework.util.JsonUtil;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.chat.ChatActivity;
import com.beltanex.njmu.chat.ChatMsg;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.domain.ErFriend;
import com.beltanex.njmu.domain.UserDto;
import com.beltanex.njmu.domain.UserInfoDto;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.CustomDialog;
import com.beltanex.njmu.widget.TitleBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;

/**
 * 校友成员详情
 */
public class SchoolFriendMemberDetailActivity extends BaseActivity implements View.OnClickListener {
	private TitleBar mTitleBar;
	
	private TextView mName;
	private TextView mYear;
	private TextView mFaculty;
	private TextView mClass;
	private TextView mPhone;
	private TextView mEmail;
	private TextView mArea;
	private TextView mWorkUnit;
	private TextView mJobs;
	private ImageView mHead;
	
	private LinearLayout mMemberAddLl;
	private LinearLayout mMemberMsgLl;
	
	/**
	 * Rounded-corner options that use one default head drawable for loading, an empty URI and
	 * failure. They are built once in initWidget and reused by displayImage.
	 */
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Member parsed from the last successful detail reply. It stays null until then, or when the
	 * reply yields no first item, and while null the chat button is ignored.
	 */
	private UserInfoDto dto;
	
	private CustomDialog dialog;
	
	/**
	 * Id of the member shown, read from the key_user_id extra, where 0 means none was given. It is
	 * also sent as friendId in the friend request.
	 */
	private int userId;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_school_friend_member_detail;
	}

	@Override
	protected void initWidget() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setmActivity(this);
		mTitleBar.setTitleName(R.string.school_friend_member_detail);
		
		mName = (TextView) findViewById(R.id.member_detail_name_text);
		mYear = (TextView) findViewById(R.id.member_detail_year_text);
		mFaculty = (TextView) findViewById(R.id.member_detail_faculty_text);
		mClass = (TextView) findViewById(R.id.member_detail_class_text);
		mPhone = (TextView) findViewById(R.id.member_detail_phone_text);
		mEmail = (TextView) findViewById(R.id.member_detail_email_text);
		mArea = (TextView) findViewById(R.id.member_detail_area_text);
		mWorkUnit = (TextView) findViewById(R.id.member_detail_workunit_text);
		mJobs = (TextView) findViewById(R.id.member_detail_jobs_text);
		mMemberAddLl = (LinearLayout) findViewById(R.id.member_detail_add_ll);
		mMemberMsgLl = (LinearLayout) findViewById(R.id.member_detail_msg_ll);
		mHead = (ImageView) findViewById(R.id.member_detail_head_image);
		
		mMemberAddLl.setOnClickListener(this);
		mMemberMsgLl.setOnClickListener(this);
		
		options = new DisplayImageOptions.Builder()
		.displayer(new RoundedBitmapDisplayer(10))
		.showImageOnLoading(R.drawable.bg_head_default_big) //加载图片时的图片
		.showImageForEmptyUri(R.drawable.bg_head_default_big) //没有图片资源时的默认图片
		.showImageOnFail(R.drawable.bg_head_default_big) //加载失败时的图片
		.cacheInMemory(true) //启用内存缓存
		.cacheOnDisk(true) //启用外存缓存
		.considerExifParams(true) //启用EXIF和JPEG图像格式
		.build(); //创建配置过得DisplayImageOption对象
	}

	@Override
	protected void initializedData() {
		// A missing extra yields 0. In that case no request is made, no progress is shown, and
		// every field keeps its layout text.
		userId = getIntent().getIntExtra("key_user_id", 0);
		if(userId != 0) {
			getMemberInfo();
		}
	} 
	
	@Override
	protected void onSuccessMessage(Message msg) {
		// Each case must match the what code set in the request method and the key registered with
		// AppController. Any other code is ignored.
		switch (msg.what) {
			case 1025:
				//成员详情
				getMemberInfoDone(msg);
				break;
			case 1063:
				//好友验证
				sendFriendCheckDone(msg);
				break;
		}
	}

	@Override
	protected void onErrorMessage(Message msg) {
		switch (msg.what) {
			case 1025:
				//成员详情
				showToast("加载数据出现异常");
				break;
			case 1063:
				//好友验证
				String code = (String) msg.obj;
				if(StringUtil.notEmpty(AppModel.getServerErrorMsg(code))) {
					showToast(AppModel.getServerErrorMsg(code));
				}
				break;
		}
		// Progress is hidden for every error, including codes not listed above.
		hideProgress();
	}
	
	/**
	 * 获取成员详情
	 */
	private void getMemberInfo() {
		showProgress("正在加载，请稍候...");
		HttpRequestParam param = new HttpRequestParam();
		UserDto dto = new UserDto();
		dto.setUserId(userId);
		param.setUrl("/user/info/detail");
		param.setWhat(1025);
		param.setParams(dto);
		// mHandler is registered under the same code the request carries, so the reply reaches
		// this activity's callbacks as case 1025.
		AppController.setUIHandler(1025, mHandler);
		AppController.sendRequest(param);
	}
	
	/**
	 * 获取成员详情成功
	 */
	private void getMemberInfoDone(Message msg) {
		HttpResponseEntity resEntity = (HttpResponseEntity) msg.obj;
		String items = resEntity.getItems();
		// Only the first element of the JSON list in items is used. A null result leaves the
		// fields as they were.
		dto = JsonUtil.parseFirstFromJsonList(items, UserInfoDto.class);
		if(dto != null) {
			mName.setText(dto.getName());
			// Appending an empty string keeps this on the String overload of setText, and a null
			// year shows as blank. Passing the boxed year directly would unbox it to the int
			// overload, which expects a resource id.
			mYear.setText(dto.getInYear() == null ? "" : dto.getInYear() + "");
			mFaculty.setText(dto.getFacultyName());
			mClass.setText(dto.getClassName());
			mPhone.setText(dto.getMobile());
			mEmail.setText(dto.getMailbox());
			mArea.setText(dto.getAreaName());
			mWorkUnit.setText(dto.getWorkUnit());
			mJobs.setText(dto.getJobs());
			// The head path is joined to the server base with File.separator, a slash on Android.
			// For example, a head of upload/a.jpg gives SERVER_URL followed by /upload/a.jpg.
			imageLoader.displayImage(
					AppEnvironmentConfig.SERVER_URL + File.separator
							+ dto.getHead(), mHead,
					options);
		}
		hideProgress();
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.member_detail_add_ll) {
			// Makes the inflated dialog_friend_check layout fill the dialog width and wrap its
			// height.
			LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			dialog = new CustomDialog(SchoolFriendMemberDetailActivity.this);
			dialog.setTitleName("添加好友");
			dialog.setContentView(LayoutInflater.from(this).inflate(R.layout.dialog_friend_check, null), params);
			// Final so the send listener can read whatever text is in the field at click time.
			final EditText checkInfo = (EditText) dialog.getContentView().findViewById(R.id.check_info);
			dialog.setButton("取消", R.drawable.btn_cancel_selector, new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			dialog.setButton("发送", R.drawable.btn_ok_selector, new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					//发送好友验证
					sendFriendCheck(checkInfo.getText().toString());
				}
			});
		} else if(v.getId() == R.id.member_detail_msg_ll){
			if(null != dto) {
				// Compares the viewer's account string with the member id written as a decimal
				// string, so id 42 matches an account of 42, which blocks chatting with oneself.
				if (AppModel.getSelfAcc().equals(String.valueOf(dto.getUserId()))) {
					showToast("不能和自己聊天哟");
				} else {
					Intent intent = new Intent(this, ChatActivity.class);
					ChatMsg chatMsg = new ChatMsg();
					chatMsg.setTarget(dto.getUserId() + "");
					chatMsg.setTargetName(dto.getName());
					chatMsg.setMsgType("1");
					intent.putExtra("key_chat_msg_obj", chatMsg);
					startActivity(intent);
				}
			}
		}
	}
	
	/**
	 * 发送好友请求
	 */
	private void sendFriendCheck(String rejectReason) {
		// Hides the soft keyboard through the dialog content view's window token before the
		// progress dialog appears.
		InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(dialog.getContentView().getWindowToken(),0);
		showProgress("正在发送，请稍候...");
		HttpRequestParam param = new HttpRequestParam();
		ErFriend dto = new ErFriend();
		// The sender is the logged-in user and the receiver is the member shown. The text typed in
		// the dialog goes in the rejectReason field.
		dto.setUserId(AppModel.getUserId());
		dto.setFriendId(userId);
		dto.setRejectReason(rejectReason);
		param.setUrl("/friendInfo/apply");
		param.setWhat(1063);
		param.setParams(dto);
		AppController.setUIHandler(1063, mHandler);
		AppController.sendRequest(param);
	}
	
	/**
	 * 发送好友请求成功
	 */
	private void sendFriendCheckDone(Message msg) {
		// On success the dialog is closed and SchoolFriendActivity is started. This activity is
		// not finished here.
		hideProgress();
		dialog.dismiss();
		showToast("发送成功");
		
		Intent intent = new Intent();
		intent.setClass(SchoolFriendMemberDetailActivity.this, SchoolFriendActivity.class);
		startActivity(intent);
	}
}
