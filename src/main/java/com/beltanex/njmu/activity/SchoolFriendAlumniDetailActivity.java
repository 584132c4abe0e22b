/*
 * Shows one alumni association's details. It reads the association id from the launching intent
 * and requests "/alumni/info" under operation id 1070, with the response routed to this activity's
 * handler. From the first returned record it fills the name, creation date, introduction, member
 * count and a rounded head image. The member-count row opens the member list only after a record
 * has arrived.
 */
package com.beltanex.njmu.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.android.framework.dto.HttpResponseEntity;
import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.android.framework.util.DateUtil;
import com.beltanex.android.framework.util.JsonUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.domain.SchoolAlumniMeeting;
import com.beltanex.njmu.widget.TitleBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;

public class SchoolFriendAlumniDetailActivity extends BaseActivity implements View.OnClickListener{
	
	private TitleBar mTitleBar;
	private TextView mName;
	private TextView mCreateTime;
	private TextView mSign;
	private ImageView mHead;
	private TextView mCount;
	private RelativeLayout mCountRl;

	private int alumniId;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built once in initWidget: corners rounded with radius 10, the default group drawable while
	 * loading, for an empty URI and on failure, cached in memory and on disk, and rotated by EXIF
	 * data.
	 */
	private DisplayImageOptions options;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_school_friend_alumni_detail;
	}

	@Override
	protected void initWidget() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setmActivity(this);
		mTitleBar.setTitleName(R.string.school_friend_alumni_detail);
		mName=(TextView)findViewById(R.id.alumni_detail_name_text);
		mCreateTime=(TextView)findViewById(R.id.alumni_detail_time_text);
		mSign=(TextView)findViewById(R.id.alumni_detail_sign_text);
		mHead=(ImageView)findViewById(R.id.alumni_detail_head_image);
		mCount=(TextView)findViewById(R.id.alumni_detail_count_text);
		mCountRl=(RelativeLayout)findViewById(R.id.alumni_detail_count_rl);
		
		options = new DisplayImageOptions.Builder()
		.displayer(new RoundedBitmapDisplayer(10))
				.showImageOnLoading(R.drawable.bg_head_default_group_big)
				.showImageForEmptyUri(R.drawable.bg_head_default_group_big)
				.showImageOnFail(R.drawable.bg_head_default_group_big)
						.cacheInMemory(true).cacheOnDisk(true)
						.considerExifParams(true).build();
		
		
	}

	@Override
	protected void initializedData() {
		// 0 is the fallback when the extra is absent, so a missing id sends no request and the
		// screen keeps its layout defaults.
		alumniId=getIntent().getIntExtra("key_alumni_id", 0);
		if(alumniId != 0){
			getAlumniInfo();
		}
	}

	@Override
	protected void onSuccessMessage(Message msg) {
		switch (msg.what) {
		// Must match the id passed to setWhat and setUIHandler in getAlumniInfo.
		case 1070:// 校友会信息
			getAlumniInfoDone(msg);
			break;
		
		}
	}

	@Override
	protected void onErrorMessage(Message msg) {
		// Every error gets the same toast whatever msg.what is, and the progress dialog opened by
		// getAlumniInfo is closed.
		showToast("加载失败");
		hideProgress();
	}

	/**
	 * 获取校友会信息
	 */
	private void getAlumniInfo() {
		showProgress("正在加载，请稍候...");
		HttpRequestParam param = new HttpRequestParam();
		SchoolAlumniMeeting tued=new SchoolAlumniMeeting();
		tued.setAlumniId(alumniId);
		param.setUrl("/alumni/info");// 定义接口地址
		param.setWhat(1070);// 定义操作ID
		param.setParams(tued);// 设置参数对象
		// The handler is registered under the same operation id given to setWhat, before the
		// request is sent.
		AppController.setUIHandler(
				1070, mHandler);
		AppController.sendRequest(param);
	}
	
	private void getAlumniInfoDone(Message msg){
		HttpResponseEntity resEntity = (HttpResponseEntity) msg.obj;
		String items = resEntity.getItems();
		// Only the first element of the items JSON list is used. A null result leaves the views
		// untouched, but the progress is still hidden below.
		SchoolAlumniMeeting tued = JsonUtil.parseFirstFromJsonList(items,
				SchoolAlumniMeeting.class);
		  if(tued != null){
			  mName.setText(tued.getAlumniName());
			  // A null creation time shows an empty string; otherwise only the year-month-day part
			  // is shown.
			  mCreateTime.setText(tued.getCreateTime() == null ? "" : DateUtil.dateToString(tued.getCreateTime(), "yyyy-MM-dd"));
			  mSign.setText(tued.getIntroduction());
			  // The count is joined with the unit character, e.g. a personNum of 12 shows "12人".
			  mCount.setText(tued.getPersonNum()+"人");
			  // The listener is attached only here, so the row does nothing until a record has
			  // loaded.
			  mCountRl.setOnClickListener(this);
			  imageLoader.displayImage(AppEnvironmentConfig.SERVER_URL + File.separator
						+ tued.getHead(), mHead, options);
		  }
		  hideProgress();
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.alumni_detail_count_rl){
			Intent intent=new Intent(SchoolFriendAlumniDetailActivity.this,SchoolFriendMemberActivity.class);
			intent.putExtra("key_id", alumniId);
			// The class detail screen sends 2 with a class id, so this value marks the kind of id
			// carried in key_id.
			intent.putExtra("key_id_type", 3);
			startActivity(intent);
		}
	}
	
}
