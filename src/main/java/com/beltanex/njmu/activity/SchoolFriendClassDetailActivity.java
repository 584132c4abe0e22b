/*
 * Shows a class's details. It lets class admins replace the class head image and introduction, and
 * lets a joined non-admin member leave. The class id from the intent drives a
 * "/classInfo/class/detail" request (operation 1071), whose first record is kept in dto and shown.
 * A head change runs from the popup to the camera (request 1) or gallery (request 0), then to the
 * system crop (request 2), with one file path shared through the preference key
 * "key_head_image_out_path", and ends in an upload (1083). Introduction edits go through
 * InputContentActivity (request 103) and a 1084 update; leaving sends 1086.
 */
package com.beltanex.njmu.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.android.framework.dto.HttpResponseEntity;
import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.android.framework.log.MyLog;
import com.beltanex.android.framework.util.JsonUtil;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.application.DataApplication;
import com.beltanex.njmu.chat.ChatGroup;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.domain.ClassInfo;
import com.beltanex.njmu.domain.ClassInfoDto;
import com.beltanex.njmu.domain.ErMyClass;
import com.beltanex.njmu.domain.NjmuAttachmentUploadDto;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.SelectPicPopupWindow;
import com.beltanex.njmu.widget.TitleBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SchoolFriendClassDetailActivity extends BaseActivity  implements View.OnClickListener{
	
	private TitleBar mTitleBar;
	
	private int classId;
	/**
	 * Null until the detail response parses a record; the head and introduction click handlers
	 * check it before reading admin ids.
	 */
	private ClassInfoDto dto;
	private TextView mFacultyTv;
	private TextView mClassTv;
	private TextView mYearTv;
	private TextView mAdminTv;
	private TextView mCountTv;
	private TextView mSignTv;
	private RelativeLayout mCountRl;
	private RelativeLayout mSignRl;
	private ImageView mHead;
	private Button mLeaveClassBtn;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	// 上传头像设置
	private static final String PHOTO_PATH = AppEnvironmentConfig.getPictureDir();
	private SelectPicPopupWindow pwSelectPic;// 图片选择弹出框
	/**
	 * The crop output is a square of this many pixels on each side.
	 */
	private static final int CROP = 150;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_school_friend_class_detail;
	}

	@Override
	protected void initWidget() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setmActivity(this);
		mTitleBar.setTitleName(R.string.school_friend_class_detail);
		mFacultyTv=(TextView)findViewById(R.id.class_detail_faculty_text);
		mClassTv=(TextView)findViewById(R.id.class_detail_class_text);
		mYearTv=(TextView)findViewById(R.id.class_detail_year_text);
		mAdminTv=(TextView)findViewById(R.id.class_detail_admin_text);
		mCountTv=(TextView)findViewById(R.id.class_detail_count_text);
		mSignTv=(TextView)findViewById(R.id.class_detail_sign_text);
		mCountRl=(RelativeLayout)findViewById(R.id.class_detail_count_rl);
		mHead=(ImageView)findViewById(R.id.class_detail_head_image);
		mSignRl=(RelativeLayout)findViewById(R.id.class_detail_sign_rl);
		mLeaveClassBtn=(Button)findViewById(R.id.class_detail_leave_class);
		
		// These are wired before data loads, but the head and introduction clicks do nothing until
		// dto holds admin ids, and the leave button starts hidden until getClassDetailDone reveals
		// it.
		mHead.setOnClickListener(this);
		mCountRl.setOnClickListener(this);
		mSignRl.setOnClickListener(this);
		mLeaveClassBtn.setOnClickListener(this);
		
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
		// 0 is the fallback for a missing extra; no request is sent then.
		classId=getIntent().getIntExtra("key_class_id", 0);
		if(classId != 0){
			getClassDetail();
		}
		
	}

	@Override
	protected void onSuccessMessage(Message msg) {
		switch (msg.what) {
		case 1071:// 班级信息
			getClassDetailDone(msg);
			break;
		case 1083:// 上传头像
			showToast("头像上传成功");
			break;
		case 1084:// 更新简介
			showToast("更新成功");
			break;
		case 1086:// 退出班级
			showToast("退出班级成功");
			break;
		
		}
		// Runs for every success, including the upload and update, which never call showProgress
		// themselves.
		hideProgress();
	}

	@Override
	protected void onErrorMessage(Message msg) {
		switch (msg.what) {
		case 1071:// 班级信息
			showToast("加载失败");
			break;
		case 1083:// 上传头像
			showToast("头像上传失败");
			break;
		case 1084:// 更新简介
			showToast("更新失败");
			break;
		case 1086:// 退出班级
			showToast("退出班级失败");
			break;
		}
		hideProgress();
	}
	
	/**
	 * 获取班级信息
	 */
	private void getClassDetail() {
		showProgress("正在加载，请稍候...");
		HttpRequestParam param = new HttpRequestParam();
		ClassInfoDto tued=new ClassInfoDto();
		tued.setClassId(classId);
		param.setUrl("/classInfo/class/detail");// 定义接口地址
		param.setWhat(1071);// 定义操作ID
		param.setParams(tued);// 设置参数对象
		AppController.setUIHandler(
				1071, mHandler);
		AppController.sendRequest(param);
	}
	
	/**
	 * 获取班级信息返回
	 * @param msg
	 */
	private void getClassDetailDone(Message msg){
		HttpResponseEntity resEntity = (HttpResponseEntity) msg.obj;
		String items = resEntity.getItems();
		dto = JsonUtil.parseFirstFromJsonList(items,
				ClassInfoDto.class);
		  if(dto != null){
			  mFacultyTv.setText(dto.getFName());
			  mClassTv.setText(dto.getClassName());
			  mYearTv.setText(dto.getCyear()+"");
			  mAdminTv.setText(dto.getClassAdmin());
			  mCountTv.setText(dto.getCount()+"人");
			  mSignTv.setText(dto.getDescription());
			  
			  // An empty head path yields "" rather than the bare server URL, so the loader shows
			  // the empty-URI drawable.
			  String path = StringUtil.isEmpty(dto.getChead()) ? "" : AppEnvironmentConfig.SERVER_URL + File.separator
						+ dto.getChead();
			  imageLoader.displayImage(path, mHead, options);
			  // 如果是我加入的班级，则显示退出班级按钮
			  ChatGroup chatGroup = DataApplication.getGroup("2#" + classId);
			  if(chatGroup != null && dto != null && StringUtil.notEmpty(dto.getClassAdminId())){
				  boolean isAdmin = isClassAdmin(AppModel.getUserId(), dto.getClassAdminId());
				  if(!isAdmin && "1".equals(chatGroup.getGroupStatus())){
					  mLeaveClassBtn.setVisibility(View.VISIBLE);
				  }
			  }
		  }
		  hideProgress();
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.class_detail_count_rl){
			Intent intent=new Intent(SchoolFriendClassDetailActivity.this,SchoolFriendMemberActivity.class);
			intent.putExtra("key_id", classId);
			intent.putExtra("key_id_type", 2);
			startActivity(intent);
		}else if(v.getId()==R.id.class_detail_head_image){
			// 点击修改头像(如果是班长)
			if(dto != null && StringUtil.notEmpty(dto.getClassAdminId())){
			// The admin ids are a comma-separated string compared as text with the user id, e.g.
			// "12,34" matches user 34 but not 3. This is the same test as isClassAdmin.
			String[] adminArray = dto.getClassAdminId().split(",");
			for(int i = 0 ; i < adminArray.length ; i++){
				if((""+AppModel.getUserId()).equals(adminArray[i])){
					// 是班长，则弹出修改头像窗口
					showSelectPicPopupwindow();
					break;
				}
			}}
		}else if(v.getId()==R.id.class_detail_sign_rl){
			// 点击修改班级简介(如果是班长)
			if(dto != null && StringUtil.notEmpty(dto.getClassAdminId())){
			// Same admin test as the head-image branch; only an admin reaches the introduction
			// editor.
			String[] adminArray = dto.getClassAdminId().split(",");
			for(int i = 0 ; i < adminArray.length ; i++){
				if((""+AppModel.getUserId()).equals(adminArray[i])){
					// 是班长，则跳转到班级简介页面
					showSign();
					break;
				}
			}}
		}else if(v == mLeaveClassBtn){
			// 退出班级
			String role = "0";
			// Role "1" marks an admin and "0" a member. This branch is only reachable once the
			// button has been made visible, which happens after dto is loaded.
			if(isClassAdmin(AppModel.getUserId(), dto.getClassAdminId())){
				role = "1";
			}
			leaveClass(AppModel.getUserId(),role, dto.getClassId());
		}
	}
	
	/**
	 * 显示班级简介页面
	 */
	private void showSign(){
		Intent intent = new Intent(SchoolFriendClassDetailActivity.this,
				InputContentActivity.class);
		// The current introduction is prefilled; the edited text comes back in onActivityResult
		// under request code 103.
		intent.putExtra("key_title_name", "简介");
		intent.putExtra("key_signature_content", mSignTv.getText());
		intent.putExtra("key_input_type", 1);
		startActivityForResult(intent,
				103);
	}
	
	/**
	 * 显示图片选择框
	 */
	private void showSelectPicPopupwindow() {
		pwSelectPic = new SelectPicPopupWindow(SchoolFriendClassDetailActivity.this,
				getResources().getString(R.string.btn_take_photo),
				getResources().getString(R.string.btn_pick_photo),
				imageChooseListener);
		pwSelectPic
				.showAtLocation(findViewById(R.id.class_detail_main),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	/**
	 * 图片选择监听
	 */
	private View.OnClickListener imageChooseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both choices make a fresh timestamped path and store it under the preference key.
			// The camera, crop and upload steps all read that same key, so the path must be saved
			// before the activity starts.
			if (v.getId() == R.id.btn_take_photo) {
				if (pwSelectPic != null) {
					pwSelectPic.dismiss();
				}
				// 拍照
				String outPath = getCameraTempFile(null);
				File outFile = new File(outPath);
				// 保存相机输出的图像路径到配置文件中
				AppModel.setPrefString("key_head_image_out_path", outPath);
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));

				// Request code 1 marks a camera capture; the gallery branch uses 0.
				startActivityForResult(intent,
						1);
			} else if (v.getId() == R.id.btn_pick_photo) {
				if (pwSelectPic != null) {
					pwSelectPic.dismiss();
				}
				// 从相册中选取
				String outPath = getCameraTempFile(null);
				File outFile = new File(outPath);
				// 保存输出路径到配置文件中
				AppModel.setPrefString("key_head_image_out_path", outPath);
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
				startActivityForResult(
						Intent.createChooser(intent, "选择图片"),
						0);
			}
		}
	};

	
	/***
	 * 生成获取相机图片的文件路径
	 * 
	 * @param uri
	 *            未使用
	 * @return
	 */
	private String getCameraTempFile(String uri) {
		// If storage is not mounted, only a toast is shown; a path is still returned and the later
		// steps go on with it.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File savedir = new File(PHOTO_PATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			showToast("无法保存上传的头像，请检查SD卡是否挂载");
		}

		// 照片命名
		String cropFileName = System.currentTimeMillis() + ".png";

		// 裁剪头像的绝对路经
		String outPath = PHOTO_PATH + cropFileName;
		return outPath;
	}
	
	/***
	 * 跳转到系统裁剪页面
	 * 
	 * @param data
	 *            原始图片位置
	 */
	private void startActionCrop(Uri data) {
		// 获取原始照片保存路径
		String outPath = AppModel.getPrefString("key_head_image_out_path",
				"");
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");// 设置要裁剪的图片
		// The crop writes to the stored path; after a camera capture this is the same file as the
		// original photo, so the crop replaces it.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outPath)));
		intent.putExtra("crop", "true");// crop=true 有这句才能出来最后的裁剪页面
		intent.putExtra("aspectX", 1);// 这两项为裁剪框的比例.
		intent.putExtra("aspectY", 1);// 这两项为裁剪框的比例.
		intent.putExtra("outputX", CROP);// 图片输出大小 x
		intent.putExtra("outputY", CROP);// 图片输出大小 y
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("noFaceDetection", true);// 去除面部检测
		// With return-data false, the result is read from the output file rather than from the
		// returned intent.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.PNG.toString());
		startActivityForResult(intent, 2);// 启动跳转
	}
	
	/**
	 * 上传班级头像信息
	 */
	private void uploadHead() {
		MyLog.e(getLocalClassName(), "==============上传头像==============");
		List<File> attachments=new ArrayList<File>();
		// The single attachment is the cropped file at the stored path; the host id is this class,
		// with attachment type "2".
		File file = new File(AppModel.getPrefString("key_head_image_out_path", ""));
		attachments.add(file);
		HttpRequestParam param = new HttpRequestParam();
		NjmuAttachmentUploadDto tued=new NjmuAttachmentUploadDto();
		tued.setHostId(classId);
		tued.setAttachmentType("2");
		tued.setUserId(AppModel.getUserId());
		param.setUrl("/upload/header/class");// 定义接口地址
		param.setWhat(1083);// 定义操作ID
		param.setSendAttachment(true);
		param.setParams(tued);// 设置参数对象
		AppController.setUIHandler(
				1083,
				mHandler);
		AppController.sendRequest(param, attachments);
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so the stored path stays as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 相册
			case 0:
				// A gallery pick returns a content URI in the intent, which is passed to the crop
				// as its source.
				if (data != null) {
					Uri imageUri = data.getData();
					startActionCrop(imageUri);
				}
				break;
			// 拍摄
			case 1:
				String imagePath = AppModel.getPrefString(
						"key_head_image_out_path", "");
				File outFile = new File(imagePath);
				startActionCrop(Uri.fromFile(outFile));
				break;
			// 裁剪
			case 2:
				String outPath = AppModel.getPrefString(
						"key_head_image_out_path", "");
				File cropFile = new File(outPath);
				// The local crop is previewed before uploading, so the new head shows even if the
				// upload later fails.
				if (StringUtil.notEmpty(outPath) && cropFile.exists()) {
					ImageLoader.getInstance().displayImage(
							Uri.fromFile(cropFile).toString(), mHead, options);
					uploadHead();
				}
				break;
			// 班级简介
			case 103:
				// The label is updated at once, before the server confirms. The text is sent to
				// the server as the class's recommend field.
				String signatureContent = data.getStringExtra("key_input_content_result");
				mSignTv.setText(signatureContent);
				ClassInfo dto=new ClassInfo();
				dto.setClassId(classId);
				dto.setRecommend(signatureContent);
				uploadInfo(dto);
				 break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 上传班级信息
	 */
	private void uploadInfo(ClassInfo tued) {
		MyLog.e(getLocalClassName(), "==============更新信息==============");
		HttpRequestParam param = new HttpRequestParam();
		param.setUrl("/classInfo/uClassinfo");// 定义接口地址
		param.setWhat(1084);// 定义操作ID
		param.setParams(tued);// 设置参数对象
		AppController.setUIHandler(1084,
				mHandler);
		AppController.sendRequest(param);
	}
	
	/**
	 * 班级成员退出班级
	 * @param userId
	 * @param roleType
	 * @param classId
	 */
	private void leaveClass(Integer userId, String roleType , Integer classId){
		// Unlike the upload and update, this call shows a progress dialog; the 1086 success or
		// error callback hides it.
		showProgress("正在退出班级...");
		HttpRequestParam param = new HttpRequestParam();
		ErMyClass dto=new ErMyClass();
		dto.setClassId(classId);
		dto.setUserId(userId);
		dto.setUserType(roleType);
		param.setUrl("/classInfo/outMyClass");// 定义接口地址
		param.setWhat(1086);// 定义操作ID
		param.setParams(dto);// 设置参数对象
		AppController.setUIHandler(
				1086,
				mHandler);
		AppController.sendRequest(param);
	}
	
	/**
	 * 判断是否是班级管理员
	 * @param userId 要判断的用户Id
	 * @param adminStrs
	 * @return
	 */
	private boolean isClassAdmin(Integer userId, String adminStrs){
		boolean isAdmin = false;
		// A null user id or an empty admin string always returns false.
		if(userId != null && StringUtil.notEmpty(adminStrs)){
			String[] adminArray = adminStrs.split(",");
			for(int i = 0 ; i < adminArray.length ; i++){
				if((""+userId).equals(adminArray[i])){
					isAdmin = true;
					break;
				}
			}
		}
		return isAdmin;
	}
	
}
