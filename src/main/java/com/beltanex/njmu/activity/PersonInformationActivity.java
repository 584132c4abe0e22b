/*
 * Shows the signed-in user's profile and lets each row be edited, sending every change to the
 * server at once. A load request (what 1025) fills the rows. Each confirmed edit builds a fresh
 * UserInfoDto holding only the changed fields plus the user id, and posts it as request 1026.
 * Replies come back through mHandler into onSuccessMessage or onErrorMessage, matched by their
 * what code. The avatar passes from the camera or gallery, through a crop step, to an upload
 * (1054); the file path for these steps is shared through the preference
 * "key_head_image_out_path". Area, faculty and class choices come back through the launch intent,
 * onNewIntent or a result.
 */
package com.beltanex.njmu.activity;

import android.content.Intent;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.android.framework.dto.HttpResponseEntity;
import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.android.framework.log.MyLog;
import com.beltanex.android.framework.util.CallSystemUtil;
import com.beltanex.android.framework.util.JsonUtil;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.domain.NjmuAttachmentUploadDto;
import com.beltanex.njmu.domain.UserInfoDto;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.CustomDialog;
import com.beltanex.njmu.widget.NumberPicker;
import com.beltanex.njmu.widget.SelectPicPopupWindow;
import com.beltanex.njmu.widget.TitleBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 个人信息
 */
public class PersonInformationActivity extends BaseActivity implements
		OnClickListener {
	private TitleBar titleBar;
	private ImageView headimage;
	private RelativeLayout mPersonMain;
	/**
	 * getCameraTempFile joins this directory to the file name without adding a separator, so the
	 * value from getPictureDir() must end with its own separator for the file to land inside it.
	 */
	private static final String PHOTO_PATH = AppEnvironmentConfig
			.getPictureDir();
	/**
	 * A new popup is built on each avatar tap, and imageChooseListener dismisses it before
	 * starting the camera or gallery.
	 */
	private SelectPicPopupWindow pwSelectPic;
	// 存储个人信息
	private UserInfoDto userDto = new UserInfoDto();

	private TextView name, sex, area, signature, eduStartDate, profession,
			calsscontent, workUnit, duty, phone, email;
	private RelativeLayout relName, relSex, relArea, relSignature,
			relEduStartDate, relProfession, relCalsscontent, relWork, relJob,
			relPhone, relEmail;
	/**
	 * Holds the last faculty id read from an intent or a faculty result; it is 0 when the extra
	 * was missing.
	 */
	private Integer facultyId;
	// 使用图片异步加载的第三方库
	private DisplayImageOptions options;
	// 保存截取的图片的大小
	private static final int CROP = 150;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_set_person_information;
	}

	@Override
	protected void initWidget() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setmActivity(this);
		titleBar.setTitleName(R.string.person_information);
		headimage = (ImageView) findViewById(R.id.personinfo_head_image);

		name = (TextView) findViewById(R.id.personinfo_name_content);
		sex = (TextView) findViewById(R.id.personinfo_sex_text);
		area = (TextView) findViewById(R.id.personinfo_area_text);
		signature = (TextView) findViewById(R.id.personinfo_signature_text);
		eduStartDate = (TextView) findViewById(R.id.personinfo_eduStartDate_content);
		profession = (TextView) findViewById(R.id.personinfo_profession_text);
		calsscontent = (TextView) findViewById(R.id.personinfo_calss_text);
		workUnit = (TextView) findViewById(R.id.personinfo_work_text);
		duty = (TextView) findViewById(R.id.personinfo_position_text);
		phone = (TextView) findViewById(R.id.personinfo_phone_text);
		email = (TextView) findViewById(R.id.personinfo_email_text);

		mPersonMain = (RelativeLayout) findViewById(R.id.rel_set_personinformation);

		relName = (RelativeLayout) findViewById(R.id.rel_personinfo_name);
		relSex = (RelativeLayout) findViewById(R.id.rel_personinfo_sex);
		relArea = (RelativeLayout) findViewById(R.id.rel_personinfo_area);
		relSignature = (RelativeLayout) findViewById(R.id.rel_personinfo_signature);
		relEduStartDate = (RelativeLayout) findViewById(R.id.rel_personinfo_eduStartDate);
		relProfession = (RelativeLayout) findViewById(R.id.rel_personinfo_profession);
		relCalsscontent = (RelativeLayout) findViewById(R.id.rel_personinfo_calss);
		relWork = (RelativeLayout) findViewById(R.id.rel_personinfo_work);
		relJob = (RelativeLayout) findViewById(R.id.rel_personinfo_position);
		relPhone = (RelativeLayout) findViewById(R.id.rel_personinfo_phone);
		relEmail = (RelativeLayout) findViewById(R.id.rel_personinfo_email);

		headimage.setOnClickListener(this);
		relName.setOnClickListener(this);
		relSex.setOnClickListener(this);
		relArea.setOnClickListener(this);
		relSignature.setOnClickListener(this);
		relEduStartDate.setOnClickListener(this);
		relProfession.setOnClickListener(this);
		relCalsscontent.setOnClickListener(this);
		relWork.setOnClickListener(this);
		relJob.setOnClickListener(this);
		relPhone.setOnClickListener(this);
		relEmail.setOnClickListener(this);

		// 校区专业班级
		getDatabeforeonNewIntent();

		// Rounded corners of radius 10 and the default person drawable cover the loading, empty
		// and failed cases; images are cached in memory and on disk, and EXIF orientation is
		// applied.
		options = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(10))
				.showImageOnLoading(R.drawable.bg_set_default_person)
				.showImageForEmptyUri(R.drawable.bg_set_default_person)
				.showImageOnFail(R.drawable.bg_set_default_person)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();
	}

	@Override
	protected void initializedData() {
		onDestoryDoKill = false;
		// The reply arrives later as message 1025 and is parsed in doLoadUserInfoDetailsDone.
		doLoadUserInfoDetails();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Runs when an intent reaches this activity while it already exists; getIntent() keeps the
		// old intent, so the extras are read from the argument.
		super.onNewIntent(intent);
		// 如果接收到另一个activity传来的数据，对应处理
		// 设置区域
		Integer districtId = intent.getIntExtra("key_area_id", 0);
		// getIntExtra returns 0 when the extra is missing, so only a positive district id sends an
		// update; for example, a key_area_id of 12 uploads a dto with districtId 12.
		if (districtId != null && districtId > 0) {
			UserInfoDto dto = new UserInfoDto();
			dto.setDistrictId(districtId);
			uploadInfo(dto);
		}
		// The area name is shown on its own, whether or not an id came with it.
		String name = intent.getStringExtra("key_area_name");
		if (StringUtil.notEmpty(name)) {
			area.setText(name);
		}
		// 设置班级
		String className = intent.getStringExtra("key_class_name");
		int targetClassId = intent.getIntExtra("key_class_id", 0);
		// The class being left comes from the loaded details; it is null if no details were loaded
		// or they held no class.
		Integer sourceClassId = userDto.getSourceClassId();

		// A class update is sent only when a class name came back; targetClassId is 0 if
		// key_class_id was absent.
		if (StringUtil.notEmpty(className)) {
			calsscontent.setText(className);
			UserInfoDto dto = new UserInfoDto();
			dto.setClassName(className);
			dto.setSourceClassId(sourceClassId);
			dto.setTargetClassId(targetClassId);
			uploadInfo(dto);
		}
	}

	@Override
	protected void onSuccessMessage(Message msg) {
		// Only doLoadUserInfoDetails shows a progress dialog, but every reply hides it, whatever
		// its code.
		hideProgress();
		switch (msg.what) {
		// These codes match the setWhat values in doLoadUserInfoDetails (1025), uploadInfo (1026)
		// and uploadHead (1054).
		case 1025:
			// 解析用户信息
			doLoadUserInfoDetailsDone(msg);
			break;
		case 1026:
			// 更新用户信息
			showToast("更新成功");
			break;
		case 1054:
			showToast("头像上传成功");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onErrorMessage(Message msg) {
		// Replies with any other code are ignored.
		hideProgress();
		switch (msg.what) {
		case 1025:
			showToast("网络异常，加载失败");
			break;
		case 1026:
			showToast("网络异常，更新失败");
			break;
		case 1054:
			showToast("网络不给力，头像上传失败");
			break;
		default:
			break;
		}
	}

	/**
	 * 区域校区专业班级的逻辑单独处理
	 */
	private void getDatabeforeonNewIntent() {
		// 设置区域
		String name = getIntent().getStringExtra("key_area_name");
		if (StringUtil.notEmpty(name)) {
			area.setText(name);
		}
		// Called from initWidget, so this reads the extras of the intent that started the
		// activity, in the same way onNewIntent does, with faculty handling added.
		Integer districtId = getIntent().getIntExtra("key_area_id", 0);
		if (districtId != null && districtId > 0) {
			UserInfoDto dto = new UserInfoDto();
			dto.setDistrictId(districtId);
			uploadInfo(dto);
		}

		// 设置专业
		String facultyName = getIntent().getStringExtra("key_faculty_name");
		// A new faculty name blanks the class text, because the old class belonged to the previous
		// faculty.
		if (StringUtil.notEmpty(facultyName)) {
			profession.setText(facultyName);
			calsscontent.setText("");
		}
		// 如果切换专业，使之前的班级信息为空
		facultyId = getIntent().getIntExtra("key_faculty_id", 0);
		// The id is kept on userDto so the class row can pass it to SelectClassActivity; the
		// update also sends an empty class name to clear the class on the server.
		if (facultyId != null && facultyId > 0) {
			userDto.setFacultyId(facultyId);
			UserInfoDto dto = new UserInfoDto();
			dto.setFacultyId(facultyId);
			dto.setClassName("");
			uploadInfo(dto);
		}

		// 设置班级
		String className = getIntent().getStringExtra("key_class_name");
		// 转到哪个班级去
		Integer targetClassId = getIntent().getIntExtra("key_class_id", 0);
		// 从哪个班级转来
		Integer sourceClassId = userDto.getSourceClassId();

		if (StringUtil.notEmpty(className)) {
			calsscontent.setText(className);
			UserInfoDto dto = new UserInfoDto();
			dto.setClassName(className);
			dto.setSourceClassId(sourceClassId);
			dto.setTargetClassId(targetClassId);
			uploadInfo(dto);
		}
	}

	/**
	 * 加载个人信息
	 */
	private void doLoadUserInfoDetails() {
		showProgress("个人信息加载中...");
		HttpRequestParam param = new HttpRequestParam();
		UserInfoDto dto = new UserInfoDto();
		// The request carries only the user id; the server answers with the full details.
		dto.setUserId(AppModel.getUserId());
		param.setUrl("/user/info/detail");
		param.setWhat(1025);
		param.setParams(dto);
		// The handler is registered under the same what code before sending, so the reply is
		// routed back to this activity's mHandler.
		AppController.setUIHandler(1025, mHandler);
		AppController.sendRequest(param);
	}

	/**
	 * 加载个人信息成功处理
	 * 
	 * @param msg
	 */
	private void doLoadUserInfoDetailsDone(Message msg) {
		// The controller puts the HTTP response in msg.obj, and its items hold the JSON list.
		HttpResponseEntity entity = (HttpResponseEntity) msg.obj;
		String items = entity.getItems();
		// 获取到用户信息后，将个人信息显示到界面上
		// An answer without a user keeps the (empty) details the class row and onNewIntent read.
		UserInfoDto detail = JsonUtil.parseFirstFromJsonList(items, UserInfoDto.class);
		if (detail != null) {
			userDto = detail;
			// A sex code of "1" shows 男 and "2" shows 女; any other value leaves the current text
			// unchanged.
			String sexcontent = userDto.getSex();
			if ("1".equals(sexcontent)) {
				sex.setText("男");
			} else if ("2".equals(sexcontent)) {
				sex.setText("女");
			}
			name.setText(userDto.getName());
			area.setText(userDto.getAreaName());
			signature.setText(userDto.getSignature());
			// inYear is joined to an empty string, so a year of 2015 becomes the text "2015".
			String year = userDto.getInYear() + "";
			if (!StringUtil.isNull(year) && !StringUtil.isEmpty(year)) {
				eduStartDate.setText(year);
			} else {
				eduStartDate.setText("");
			}
			profession.setText(userDto.getFacultyName());
			calsscontent.setText(userDto.getClassName());
			workUnit.setText(userDto.getWorkUnit());
			duty.setText(userDto.getJobs());
			phone.setText(userDto.getMobile());
			email.setText(userDto.getMailbox());
			// 使用第三方库加载图片
			ImageLoader.getInstance().displayImage(
					AppEnvironmentConfig.SERVER_URL + userDto.getHead(), headimage,
					options);
		}
	}

	/**
	 * 上传个人修改的信息
	 */
	private void uploadInfo(UserInfoDto userInfo) {
		MyLog.e(getLocalClassName(), "==============更新信息==============");
		HttpRequestParam param = new HttpRequestParam();
		// Every update is stamped with the current user id here, so callers set only the fields
		// they change.
		userInfo.setUserId(AppModel.getUserId());
		param.setUrl("/user/update/userinfo");
		// All profile updates share what 1026, and the handler is re-registered each time, so each
		// reply gives one generic toast and replies cannot be told apart.
		param.setWhat(1026);
		param.setParams(userInfo);
		AppController.setUIHandler(1026, mHandler);
		AppController.sendRequest(param);
	}

	/**
	 * 个人信息设置时触发的点击事件
	 */
	@Override
	public void onClick(View v) {
		// Full width and wrap height, used as the content layout for the sex and year dialogs.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		switch (v.getId()) {
		// 设置头像
		case R.id.personinfo_head_image:
			// The keyboard is hidden before the photo-source popup opens at the bottom of the
			// screen.
			CallSystemUtil.hideInputMethod(this);
			showSelectPicPopupwindow();
			break;
		// 设置姓名， 姓名为必填内容
		case R.id.rel_personinfo_name:
			// The name is edited on one line, up to 10 characters, and must not be empty; the
			// result comes back under request 108.
			Intent intent1 = new Intent(this, InputContentActivity.class);
			intent1.putExtra("key_title_name", "姓名");
			intent1.putExtra("key_signature_content", name.getText());
			intent1.putExtra("key_input_type", 1);
			intent1.putExtra("key_input_max_line", 1);
			intent1.putExtra("key_input_min_line", 1);
			intent1.putExtra("key_input_content_lenght", 10);
			intent1.putExtra("key_input_validate_not_null", true);
			startActivityForResult(intent1, 108);
			break;
		// 选择性别， 点击男或女直接更改性别并更新
		case R.id.rel_personinfo_sex:
			// Tapping a label checks its box, and checking a box sets the text, uploads the new
			// code and closes the dialog.
			final CustomDialog dialog = new CustomDialog(this);
			dialog.setContentView(R.layout.dialog_select_sex, params);
			dialog.showTitle(false);
			final CheckBox manCheck = (CheckBox) dialog.getContentView()
					.findViewById(R.id.cb_select_man);
			final CheckBox womanCheck = (CheckBox) dialog.getContentView()
					.findViewById(R.id.cb_select_woman);
			TextView tvman = (TextView) dialog.getContentView().findViewById(
					R.id.tv_select_man);
			TextView tvwoman = (TextView) dialog.getContentView().findViewById(
					R.id.tv_select_woman);
			tvman.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					manCheck.setChecked(true);
				}
			});
			tvwoman.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					womanCheck.setChecked(true);
				}
			});
			manCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// The listener checks the state, so only a change to checked sends an update
					// and unchecking does nothing.
					if (manCheck.isChecked()) {
						sex.setText("男");
						UserInfoDto dto = new UserInfoDto();
						dto.setSex("1");
						uploadInfo(dto);
						dialog.dismiss();
					}
				}
			});
			womanCheck
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (womanCheck.isChecked()) {
								sex.setText("女");
								UserInfoDto dto = new UserInfoDto();
								dto.setSex("2");
								uploadInfo(dto);
								dialog.dismiss();
							}
						}
					});
			break;
		// 设置地区， 跳转到地区选择页面
		case R.id.rel_personinfo_area:
			// Started without a result; the chosen area comes back through onNewIntent or the
			// launch intent.
			Intent intent2 = new Intent(this, AreaSelectActivity.class);
			intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent2);
			break;
		// 设置个性签名
		case R.id.rel_personinfo_signature:
			// No line or length limits are passed for the signature, unlike the other text inputs.
			Intent intent3 = new Intent(this, InputContentActivity.class);
			intent3.putExtra("key_title_name", "签名");
			intent3.putExtra("key_signature_content", signature.getText());
			intent3.putExtra("key_input_type", 1);
			startActivityForResult(intent3, 103);
			break;
		// 设置入校时间
		case R.id.rel_personinfo_eduStartDate:

			CallSystemUtil.hideInputMethod(this);
			final CustomDialog dateDialog = new CustomDialog(this);
			dateDialog.setTitleName("选择入校年份");
			dateDialog.setContentView(R.layout.dialog_number_picker, params);
			final NumberPicker np = (NumberPicker) dateDialog.getContentView()
					.findViewById(R.id.numberPicker);
			// The picker allows years from 1934 up to the current year, and the wheel does not
			// wrap at either end.
			np.setMaxValue(Calendar.getInstance().get(Calendar.YEAR));
			np.setMinValue(1934);
			np.setFocusable(true);
			np.setWrapSelectorWheel(false);
			np.setFocusableInTouchMode(true);

			// If the row's tag holds an Integer year, that year is preselected; otherwise the
			// picker starts at the current year.
			if (v.getTag() != null) {
				int year = (Integer) v.getTag();
				np.setValue(year);
			} else {
				np.setValue(np.getMaxValue());
			}
			dateDialog.setButton("取消",
					R.drawable.btn_cancel_selector, new OnClickListener() {
						@Override
						public void onClick(View v) {
							dateDialog.dismiss();
						}
					});
			dateDialog.setButton("确定",
					R.drawable.btn_ok_selector, new OnClickListener() {
						@Override
						public void onClick(View view) {
							// The year is shown and uploaded only when the user confirms;
							// cancelling changes nothing.
							eduStartDate.setText("" + np.getValue());
							UserInfoDto dto = new UserInfoDto();
							dto.setInYear(np.getValue());
							uploadInfo(dto);
							dateDialog.dismiss();
						}
					});
			break;
		// 设置专业
		case R.id.rel_personinfo_profession:
			// The faculty choice returns as request 112 and is handled in onActivityResult.
			Intent intent5 = new Intent(this, FacultyActivity.class);
			intent5.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(intent5, 112);
			break;
		// 设置班级
		case R.id.rel_personinfo_calss:
			String professionText = profession.getText().toString();// 专业
			String eduDate = eduStartDate.getText().toString();// 入校时间
			// A class can only be chosen after an entry year and a faculty are set, and the year
			// is checked first, so with both empty only the year prompt appears.
			if (StringUtil.isEmpty(eduDate)) {
				showToast("请先选择入校时间");
				return;
			}

			if (StringUtil.isEmpty(professionText)) {
				showToast("请先选择院系专业");
				return;
			}
			// 跳转到班级选择页面，并将入校时间，所有专业，传递过去
			Intent intent6 = new Intent(this, SelectClassActivity.class);
			intent6.putExtra("key_intyear", eduDate);
			// The faculty id comes from userDto, which is set by the loaded details or by the
			// latest faculty choice.
			intent6.putExtra("key_faculty_id", userDto.getFacultyId());
			// The current class id is passed only when it is known, so the class screen can tell
			// which class the user is leaving.
			if (userDto.getSourceClassId() != null)
				intent6.putExtra("key_class_id",
						userDto.getSourceClassId());// 传递当前班级id
			intent6.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent6);
			break;
		// 设置单位
		case R.id.rel_personinfo_work:
			// The work unit is one line of up to 50 characters and returns as request 110.
			Intent intent8 = new Intent(this, InputContentActivity.class);
			intent8.putExtra("key_title_name", "工作单位");
			intent8.putExtra("key_signature_content", workUnit.getText());
			intent8.putExtra("key_input_type", 1);
			intent8.putExtra("key_input_max_line", 1);
			intent8.putExtra("key_input_min_line", 1);
			intent8.putExtra("key_input_content_lenght", 50);
			startActivityForResult(intent8, 110);
			break;
		// 设置职务
		case R.id.rel_personinfo_position:
			// The job title is one line of up to 30 characters and returns as request 111.
			Intent intent9 = new Intent(this, InputContentActivity.class);
			intent9.putExtra("key_title_name", "职务");
			intent9.putExtra("key_signature_content", duty.getText());
			intent9.putExtra("key_input_type", 1);
			intent9.putExtra("key_input_max_line", 1);
			intent9.putExtra("key_input_min_line", 1);
			intent9.putExtra("key_input_content_lenght", 30);
			startActivityForResult(intent9, 111);
			break;
		// 设置电话
		case R.id.rel_personinfo_phone:
			// The phone is one line of up to 11 characters, uses the phone keypad and is validated
			// as a phone number before returning as request 102.
			Intent intent10 = new Intent(this, InputContentActivity.class);
			intent10.putExtra("key_title_name", "手机");
			intent10.putExtra("key_signature_content", phone.getText());
			intent10.putExtra("key_input_type", InputType.TYPE_CLASS_PHONE);
			intent10.putExtra("key_input_max_line", 1);
			intent10.putExtra("key_input_min_line", 1);
			intent10.putExtra("key_input_content_lenght", 11);
			intent10.putExtra("key_input_validate_phone", true);
			startActivityForResult(intent10, 102);
			break;
		// 设置邮箱
		case R.id.rel_personinfo_email:
			// The email uses the email input type and is validated as an email; no length limit is
			// passed.
			Intent intent11 = new Intent(this, InputContentActivity.class);
			intent11.putExtra("key_title_name", "邮箱");
			intent11.putExtra("key_signature_content", email.getText());
			intent11.putExtra("key_input_type",
					InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			intent11.putExtra("key_input_max_line", 1);
			intent11.putExtra("key_input_min_line", 1);
			intent11.putExtra("key_input_validate_email", true);
			startActivityForResult(intent11, 105);
			break;
		default:
			break;
		}
	}

	/**
	 * 更新某些字段得到反馈后的处理
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancelled crop, is ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 捕获从画廊返回的头像文件
			case 0:
				// The gallery returns the chosen image's Uri, which becomes the crop input.
				if (data != null) {
					Uri imageUri = data.getData();
					startActionCrop(imageUri);// 对图片进行裁剪
				}
				break;
			// 捕获调用相机后返回的图片文件
			case 1:
				// The camera wrote its photo to the path saved before launch, so the crop both
				// reads from and writes back to that same file.
				String imagePath = AppModel.getPrefString(
						"key_head_image_out_path", "");// 获取到拍照后的本地文件路径
				File outFile = new File(imagePath);
				startActionCrop(Uri.fromFile(outFile));// 对图片进行裁剪
				break;
			// 加载裁剪完的文件并对图片进行显示
			case 2:
				String outPath = AppModel.getPrefString(
						"key_head_image_out_path", "");
				File cropFile = new File(outPath);
				// The avatar is shown and uploaded only if the saved path is set and the cropped
				// file exists.
				if (StringUtil.notEmpty(outPath) && cropFile.exists()) {
					ImageLoader
							.getInstance()
							.displayImage(Uri.fromFile(cropFile).toString(),
									headimage, options);
					uploadHead();// 上传裁剪后的头像文件到服务器
				}
				break;
			// 捕获手机号返回的值
			case 102:
				// Each input screen returns its text under key_input_content_result; the row shows
				// it and uploads it at once.
				String phoneNumber = data
						.getStringExtra("key_input_content_result");
				phone.setText(phoneNumber);
				UserInfoDto dto2 = new UserInfoDto();
				dto2.setMobile(phoneNumber);
				uploadInfo(dto2);
				break;

			// 捕获签名返回的值
			case 103:
				String signatureContent = data
						.getStringExtra("key_input_content_result");
				signature.setText(signatureContent);
				UserInfoDto dto3 = new UserInfoDto();
				dto3.setSignature(signatureContent);
				uploadInfo(dto3);
				break;
			// 捕获邮箱返回的值
			case 105:
				String emailContnt = data
						.getStringExtra("key_input_content_result");
				email.setText(emailContnt);
				UserInfoDto dto4 = new UserInfoDto();
				dto4.setMailbox(emailContnt);
				uploadInfo(dto4);
				break;
			// 捕获姓名返回的值
			case 108:
				String nameContent = data
						.getStringExtra("key_input_content_result");
				name.setText(nameContent);
				UserInfoDto dto5 = new UserInfoDto();
				dto5.setName(nameContent);
				uploadInfo(dto5);
				break;
			// 捕获工作单位
			case 110:
				String workContent = data
						.getStringExtra("key_input_content_result");
				workUnit.setText(workContent);
				UserInfoDto dto6 = new UserInfoDto();
				dto6.setWorkUnit(workContent);
				uploadInfo(dto6);
				break;
			// 捕获职务
			case 111:
				String dutyContent = data
						.getStringExtra("key_input_content_result");
				duty.setText(dutyContent);
				UserInfoDto dto7 = new UserInfoDto();
				dto7.setJobs(dutyContent);
				uploadInfo(dto7);
				break;
			// 捕获专业
			case 112:
				// Same faculty handling as at startup: the class text is blanked, the id is kept
				// on userDto and an empty class name is uploaded.
				if (data != null) {
					String facultyName = data
							.getStringExtra("key_faculty_name");
					if (StringUtil.notEmpty(facultyName)) {
						profession.setText(facultyName);
						calsscontent.setText("");
					}
					// 如果切换专业，使之前的班级信息为空
					facultyId = data.getIntExtra("key_faculty_id", 0);
					if (facultyId != null && facultyId > 0) {
						userDto.setFacultyId(facultyId);
						UserInfoDto dto = new UserInfoDto();
						dto.setFacultyId(facultyId);
						dto.setClassName("");
						uploadInfo(dto);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	// 上传头像
	private void uploadHead() {
		MyLog.e(getLocalClassName(), "==============上传头像==============");
		// The single attachment is the cropped file at the saved path, so a photo must have gone
		// through crop step 2 before this runs.
		List<File> attachments = new ArrayList<File>();
		attachments
				.add(new File(AppModel.getPrefString(
						"key_head_image_out_path", "")));
		HttpRequestParam param = new HttpRequestParam();
		NjmuAttachmentUploadDto dto = new NjmuAttachmentUploadDto();
		// The user id is used as both the host and the owner of the upload.
		dto.setHostId(AppModel.getUserId());
		dto.setUserId(AppModel.getUserId());
		param.setUrl("/upload/header/user");
		param.setWhat(1054);
		// Marks the request as carrying files, and it is sent with the attachments list.
		param.setSendAttachment(true);
		param.setParams(dto);
		AppController.setUIHandler(1054, mHandler);
		AppController.sendRequest(param, attachments);
	}

	/**
	 * 照相, 相册获取
	 **/
	private void showSelectPicPopupwindow() {
		// The two button labels come from string resources, and imageChooseListener handles both
		// buttons by their view ids.
		pwSelectPic = new SelectPicPopupWindow(this, getResources().getString(
				R.string.btn_take_photo), getResources().getString(
				R.string.btn_pick_photo), imageChooseListener);
		// 显示窗口
		pwSelectPic.showAtLocation(mPersonMain, Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, 0); // 设置选择窗口的位置
	}

	// 点击拍照或相册获取图片事件监听器
	private OnClickListener imageChooseListener = new OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.btn_take_photo) {
				// 拍照获取图片
				if (pwSelectPic != null) {
					pwSelectPic.dismiss();
				}
				// The target path is saved before launching, so cases 1 and 2 of onActivityResult
				// can find the file.
				String outPath = getCameraTempFile(null);
				File outFile = new File(outPath);
				// 保存拍照后存放图片的文件路径
				AppModel
						.setPrefString(
								"key_head_image_out_path",
								outPath);
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(
						MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(outFile));
				startActivityForResult(intent, 1);
			} else if (v.getId() == R.id.btn_pick_photo) {
				// 从相册中去获取图片
				if (pwSelectPic != null) {
					pwSelectPic.dismiss();
				}
				// The gallery flow also reserves a new path; it becomes the crop output in
				// startActionCrop.
				String outPath = getCameraTempFile(null);
				File outFile = new File(outPath);
				// 保存图片的文件路径
				AppModel
						.setPrefString(
								"key_head_image_out_path",
								outPath);
				Intent pictureIntent = new Intent(Intent.ACTION_PICK);
				pictureIntent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(outFile));
				// The chooser is started with request code 0, which onActivityResult treats as a
				// gallery pick.
				startActivityForResult(Intent.createChooser(pictureIntent,
						"选择图片"), 0);
			}
		}
	};

	private String getCameraTempFile(String uri) {
		// The directory is created only when external storage is mounted; otherwise a toast is
		// shown and the path is still returned.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			File savedir = new File(PHOTO_PATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			showToast("无法保存上传的头像，请检查SD卡是否挂载");
		}
		// The name is the current time in milliseconds plus .png, so the result is PHOTO_PATH
		// followed by a name such as 1234.png; the uri parameter is not used.
		String cropFileName = System.currentTimeMillis() + ".png";

		return PHOTO_PATH + cropFileName;
	}

	/**
	 * 照片剪裁
	 * 
	 * @param data
	 *            待裁剪的图片地址
	 */
	private void startActionCrop(Uri data) {
		// The crop writes over the file at the saved path, which is the same path uploadHead later
		// sends.
		String outPath = AppModel
				.getPrefString(
						"key_head_image_out_path", "");
		// The crop result comes back as request 2.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("output", Uri.fromFile(new File(outPath)));
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP);
		intent.putExtra("outputY", CROP);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("noFaceDetection", true);
		// With return-data false, the cropped image is written to the output file instead of being
		// returned in the intent, and case 2 reads that file.
		intent.putExtra("return-data", false);
		// The PNG format matches the .png name from getCameraTempFile.
		intent.putExtra("outputFormat",
				CompressFormat.PNG.toString());
		startActivityForResult(intent, 2);
	}
}
