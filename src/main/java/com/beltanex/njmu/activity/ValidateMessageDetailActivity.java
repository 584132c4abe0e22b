/*
 * Shows one verification request, passed in the "key_validate_msg" extra, with its name, message
 * text and avatar, and lets the user approve or reject it. Approve sends status "1" and reject
 * sends status "2" to the friend or class endpoint picked by the "key_validate_msg_list_type"
 * extra. On success, the same request is returned with RESULT_OK and the screen closes, which lets
 * the list screen drop it. Tapping the avatar area opens the requester's profile by user id.
 */
package com.beltanex.njmu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.domain.JoinAuth;
import com.beltanex.njmu.domain.JoinAuthUserDto;
import com.beltanex.njmu.widget.TitleBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;

/**
 * 验证消息详情
 * 
 */
public class ValidateMessageDetailActivity extends BaseActivity implements View.OnClickListener {

	private TitleBar mTitleBar;
	
	private String msgType;
	
	private JoinAuthUserDto joinAuthUserDto;
	
	private RelativeLayout mHeadRl;
    private ImageView mHead;				//头像
    private TextView mName;					//名称
    private TextView mMsg;
    private Button mOk;
    private Button mNo;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;	//图片操作

	@Override
	protected int getLayoutId() {
		return R.layout.activity_validate_message_detail;
	}

	@Override
	protected void initWidget() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setmActivity(this);
		mTitleBar.setTitleName(R.string.school_friend_validate_message);
		
		mHeadRl = (RelativeLayout) findViewById(R.id.head_rl);
        mHead = (ImageView) findViewById(R.id.head);	
        mName = (TextView) findViewById(R.id.name);
        mMsg = (TextView) findViewById(R.id.msg);
        mOk = (Button) findViewById(R.id.ok);
        mNo = (Button) findViewById(R.id.no);
        
        mHeadRl.setOnClickListener(this);
        mOk.setOnClickListener(this);
        mNo.setOnClickListener(this);
        
        // RoundedBitmapDisplayer(10) rounds the avatar corners with radius 10.
        options = new DisplayImageOptions.Builder()
			.displayer(new RoundedBitmapDisplayer(10))
			.showImageOnLoading(R.drawable.bg_head_default_big) 		//显示图片、设置在加载过程中
			.showImageForEmptyUri(R.drawable.bg_head_default_big) 		//显示图片、设置空的URI
			.showImageOnFail(R.drawable.bg_head_default_big) 			//显示图片、设置加载失败
			.cacheInMemory(true) 										//设置下载的图片是缓存在内存中
			.cacheOnDisk(true) 											//设置下载的图片是缓存在SD卡中
			.considerExifParams(true) 									//考虑图片的EXIF信息（如旋转方向）
			.build();
	}

	@Override
	protected void initializedData() {
		//1用户验证 2班级同学录验证
		msgType = getIntent().getStringExtra("key_validate_msg_list_type");
		// When this extra is absent, the name, message and avatar are left as laid out.
		joinAuthUserDto = (JoinAuthUserDto) getIntent().getSerializableExtra("key_validate_msg");
		if (joinAuthUserDto != null) {
			mName.setText(joinAuthUserDto.getName());
			// The message text shown is the request's rejectReason field.
			mMsg.setText(joinAuthUserDto.getRejectReason());
			// The avatar URL is SERVER_URL, the platform file separator, then the head path; on
			// Android the separator is "/", so a head of "a/b.png" becomes SERVER_URL +
			// "/a/b.png".
			imageLoader.displayImage(AppEnvironmentConfig.SERVER_URL + File.separator + joinAuthUserDto.getHead(), mHead, options);
		}
	}

	@Override
	protected void onSuccessMessage(Message msg) {
		switch (msg.what) {
		case 1077:			//好友验证
		case 1078:			//班级验证
			validateCheckDone(msg);
			break;
		}
	}

	@Override
	protected void onErrorMessage(Message msg) {
		switch (msg.what) {
		case 1077:		//好友验证
		case 1078:
			showToast("验证失败");
			break;
		}
		// Progress is hidden for every failure, and the screen stays open so the user can submit
		// again.
		hideProgress();
	}
	
	/**
	 * 提交验证结果
	 */
	private void validateCheck(String result, String url, int what) {
		showProgress("正在提交，请稍候...");
		HttpRequestParam param = new HttpRequestParam();
		param.setUrl(url);
		param.setWhat(what);
		JoinAuth joinAuth = new JoinAuth();
		joinAuth.setAuthId(joinAuthUserDto.getAuthId());
		joinAuth.setUserId(joinAuthUserDto.getUserId());
		joinAuth.setTargetId(joinAuthUserDto.getTargetId());
		joinAuth.setStatus(result);
		
		param.setParams(joinAuth);
		// The handler is registered under what, the code that both message callbacks switch on.
		AppController.setUIHandler(what, mHandler);
		AppController.sendRequest(param);	
	}
	
	private void validateCheckDone(Message msg) {
		hideProgress();
		
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Returns the handled request so ValidateMessageActivity can remove the entry with the
		// same authId.
		bundle.putSerializable("key_validate_msg", joinAuthUserDto);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		// With a msgType other than "1" or "2", neither the ok nor the no button sends anything.
		if (v.getId() == R.id.ok) {
			//1用户验证 2班级同学录验证
			if ("1".equals(msgType)) {
				validateCheck("1", "/joinauth/user/checked", 1077);
			} else if ("2".equals(msgType)) {
				validateCheck("1", "/joinauth/joinclass/checked", 1078);
			}
		} else if (v.getId() == R.id.no) {
			//1用户验证 2班级同学录验证
			if ("1".equals(msgType)) {
				validateCheck("2", "/joinauth/user/checked", 1077);
			} else if ("2".equals(msgType)) {
				validateCheck("2", "/joinauth/joinclass/checked", 1078);
			}
		} else if (v.getId() == R.id.head_rl) {
			// The profile opens only when a request was passed in.
			if (joinAuthUserDto != null) {
				Intent intent = new Intent(ValidateMessageDetailActivity.this, SchoolFriendMemberDetailActivity.class);
				intent.putExtra("key_user_id", joinAuthUserDto.getUserId());
				startActivity(intent);
			}
		}
	}

}
