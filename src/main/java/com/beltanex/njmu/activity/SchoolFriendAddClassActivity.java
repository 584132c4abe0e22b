/*
 * Lets the user pick an entry year and a faculty, searches the server for classes matching both,
 * and lists them with an apply button on each row; it can also create a new class for the chosen
 * year and faculty. The year comes from a number-picker dialog and the faculty from
 * FacultyActivity under request 112. Search, create and apply each send an HttpRequestParam
 * through AppController with a what code (1050, 1029, 1052), and the reply comes back to
 * onSuccessMessage or onErrorMessage under that code. A successful create starts a fresh search,
 * and a successful apply updates the row held in classInfoDto.
 */
package com.beltanex.njmu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.android.framework.dto.HttpResponseEntity;
import com.beltanex.android.framework.util.CallSystemUtil;
import com.beltanex.android.framework.util.JsonUtil;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.adapter.ClassListAdapter;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.domain.ClassInfo;
import com.beltanex.njmu.domain.ClassInfoDto;
import com.beltanex.njmu.domain.JoinAuth;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.CustomDialog;
import com.beltanex.njmu.widget.NumberPicker;
import com.beltanex.njmu.widget.PullToRefreshListViewInScrollView;
import com.beltanex.njmu.widget.TitleBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 找校友-添加同学-查找班级
 */
public class SchoolFriendAddClassActivity extends BaseActivity implements
		View.OnClickListener {

	private TitleBar mTitleBar;
	private RelativeLayout mYearRl;
	private RelativeLayout mFacultyRl;
	private TextView mYearTv;
	private TextView mFacultyTv;

	private Button mSearchBtn;
	private Button mCreateClassBtn;
	private LinearLayout mClassLvHeadLl;
	private PullToRefreshListViewInScrollView mClassLv;

	// 选择的院系ID
	private int facultyId;
	// 院系名称
	private String facultyName;
	// 年份院系班级列表
	private List<ClassInfoDto> classInfoList = new ArrayList<ClassInfoDto>();

	/**
	 * Built over classInfoList itself, so search results must be copied into that same list rather
	 * than a new one for the adapter to see them.
	 */
	private ClassListAdapter mAdapter;
	/**
	 * Row whose apply button was pressed most recently; doApplyDone updates this entry when the
	 * 1052 reply succeeds.
	 */
	private ClassInfoDto classInfoDto;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_school_friend_add_class;
	}

	@Override
	protected void initWidget() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setmActivity(this);
		mTitleBar.setTitleName(R.string.school_friend_add_class);
		mYearRl = (RelativeLayout) findViewById(R.id.add_class_year_rl);
		mFacultyRl = (RelativeLayout) findViewById(R.id.add_class_faculty_rl);
		mYearTv = (TextView) findViewById(R.id.add_class_year_content);
		mFacultyTv = (TextView) findViewById(R.id.add_class_faculty_content);
		mSearchBtn = (Button) findViewById(R.id.add_class_search);
		mCreateClassBtn = (Button) findViewById(R.id.add_class_create);
		mClassLv = (PullToRefreshListViewInScrollView) findViewById(R.id.add_class_list_view);
		mClassLvHeadLl = (LinearLayout) findViewById(R.id.add_class_list_head);

		mYearRl.setOnClickListener(this);
		mFacultyRl.setOnClickListener(this);
		mSearchBtn.setOnClickListener(this);
		mCreateClassBtn.setOnClickListener(this);

		// The list header stays hidden until a search returns a parsed list.
		mClassLvHeadLl.setVisibility(View.GONE);
		// Pull-to-refresh and load-more are both off, so the list changes only through
		// doClassSearchDone.
		mClassLv.setPullRefreshEnable(false);
		mClassLv.setPullLoadEnable(false);
		mAdapter = new ClassListAdapter(this, classInfoList, applyClickListener);
		mClassLv.setAdapter(mAdapter);
		mClassLv.setOnItemClickListener(classClickListener);
	}

	@Override
	protected void initializedData() {

	}

	@Override
	protected void onSuccessMessage(Message msg) {
		switch (msg.what) {
		case 1029:
			// 1029 is the reply to doAddClass: after a class is created the same year and faculty
			// are searched again so the new class shows up in the list.
			doClassSearch();
			break;
		case 1050:
			doClassSearchDone(msg);
			break;
		case 1052:
			doApplyDone();
			break;
		default:
			break;
		}
		hideProgress();
	}

	@Override
	protected void onErrorMessage(Message msg) {
		switch (msg.what) {
		case 1029:
			// For create and apply failures msg.obj holds a server code string; a toast appears
			// only when AppModel maps that code to non-empty text, otherwise nothing is shown.
			String code1 = (String) msg.obj;
			if (StringUtil.notEmpty(AppModel.getServerErrorMsg(code1))) {
				showToast(AppModel.getServerErrorMsg(code1));
			}
			break;
		case 1050:
			showToast("搜索失败");
			break;
		case 1052:
			String code = (String) msg.obj;
			if (StringUtil.notEmpty(AppModel.getServerErrorMsg(code))) {
				showToast(AppModel.getServerErrorMsg(code));
			}
			break;
		default:
			break;
		}
		hideProgress();
	}

	@Override
	public void onClick(final View v) {
		if (v.getId() == R.id.add_class_year_rl) {
			// 隐藏软键盘
			CallSystemUtil.hideInputMethod(this);
			// 选择年份
			final CustomDialog dialog = new CustomDialog(this);
			dialog.setTitleName("选择入校年份");
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			dialog.setContentView(R.layout.dialog_number_picker, params);
			final NumberPicker np = (NumberPicker) dialog.getContentView()
					.findViewById(R.id.numberPicker);
			// Selectable years run from 1934 up to the current calendar year, and wrapping is off
			// so the wheel stops at either end.
			np.setMaxValue(Calendar.getInstance().get(Calendar.YEAR));
			np.setMinValue(1934);
			np.setFocusable(true);// 是否获得焦点
			np.setWrapSelectorWheel(false);// 是否可循环滑动
			np.setFocusableInTouchMode(true);// 设置触摸模式
			// The year row's tag holds the last confirmed year, so reopening the picker after
			// choosing 2010 starts at 2010; before any choice it starts at the current year.
			if (v.getTag() != null) {
				int year = (Integer) v.getTag();
				np.setValue(year);// 默认的年份
			} else {
				np.setValue(np.getMaxValue());// 默认最大值
			}
			dialog.setButton("取消", R.drawable.btn_cancel_selector,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			dialog.setButton("确定", R.drawable.btn_ok_selector,
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Both the label and the tag are set; search and create later parse
							// the year back from this label's text.
							mYearTv.setText(np.getValue() + "");
							v.setTag(np.getValue());
							dialog.dismiss();
						}
					});
		} else if (v.getId() == R.id.add_class_faculty_rl) {
			// 选择院系
			Intent intent = new Intent(this, FacultyActivity.class);
			// The chosen faculty comes back in onActivityResult under request code 112.
			startActivityForResult(intent, 112);
		} else if (v.getId() == R.id.add_class_search) {
			// 班级搜索
			if (StringUtil.isEmpty(mYearTv.getText().toString())) {
				showToast("请选择学年");
				return;
			}
			// Both the label and the id are checked; a faculty result without key_faculty_id
			// leaves facultyId at 0, which blocks the search.
			if ((StringUtil.isEmpty(mFacultyTv.getText().toString()) || facultyId == 0)) {
				showToast("请选择院系");
				return;
			}
			doClassSearch();
		} else if (v.getId() == R.id.add_class_create) {
			// 创建班级
			Intent intent = new Intent(this, InputContentActivity.class);
			intent.putExtra("key_title_name", "创建班级");
			intent.putExtra("key_signature_content", "");
			intent.putExtra("key_input_type", 1);
			intent.putExtra("key_input_max_line", 1);
			intent.putExtra("key_input_min_line", 1);
			intent.putExtra("key_input_content_lenght", 20);
			intent.putExtra("key_input_validate_not_null", true);
			intent.putExtra("key_input_hint_value", "请输入班级名称");
			// The class name comes back in onActivityResult under 109; the input is one line,
			// limited to a length of 20 and must not be empty.
			startActivityForResult(intent, 109);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, so an earlier faculty choice stays as it was.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 109:
				if (data != null) {
					String className = data
							.getStringExtra("key_input_content_result");
					doAddClass(className);
				}
				break;
			case 112:
				if (data != null) {
					facultyId = data.getIntExtra("key_faculty_id", 0);
					facultyName = data.getStringExtra("key_faculty_name");
					mFacultyTv.setText(facultyName);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 班级搜索
	 */
	private void doClassSearch() {
		showProgress("正在搜索，请稍候...");
		HttpRequestParam param = new HttpRequestParam();
		ClassInfoDto dto = new ClassInfoDto();
		dto.setUserId(AppModel.getUserId());
		dto.setFacultyId(facultyId);
		// The year is read from the label text set by the picker dialog.
		dto.setCyear(Integer.parseInt(mYearTv.getText().toString()));
		param.setUrl("/classInfo/list/detail");
		param.setWhat(1050);
		param.setParams(dto);

		// mHandler is registered under the same what code the request carries, so the reply
		// reaches onSuccessMessage or onErrorMessage with msg.what 1050.
		AppController.setUIHandler(1050,
				mHandler);
		AppController.sendRequest(param);
	}

	/**
	 * 班级搜索返回
	 * 
	 * @param msg
	 */
	private void doClassSearchDone(Message msg) {

		HttpResponseEntity resEntity = (HttpResponseEntity) msg.obj;
		String items = resEntity.getItems();
		// A null parse result leaves the previous rows, the header and the create button as they
		// were.
		List<ClassInfoDto> classList = JsonUtil.parseList(items, ClassInfoDto.class);
		if (classList != null) {
			// Contents are replaced in place because the adapter holds this exact list.
			classInfoList.clear();
			classInfoList.addAll(classList);
			mAdapter.notifyDataSetChanged();
			
			mClassLvHeadLl.setVisibility(View.VISIBLE);
			mCreateClassBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 申请加入班级
	 * 
	 * @param joinAuth
	 */
	private void doApply(JoinAuth joinAuth) {
		showProgress("正在提交申请，请稍候...");
		HttpRequestParam param = new HttpRequestParam();
		param.setUrl("/classInfo/apply");
		param.setWhat(1052);
		param.setParams(joinAuth);

		AppController.setUIHandler(1052, mHandler);
		AppController.sendRequest(param);
	}

	private void doApplyDone() {
		hideProgress();
		showToast("提交成功");
		// Sets the applied row's status to "2" and redraws, so the row shows its new status
		// without another search.
		classInfoDto.setIsApply("2");
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 添加班级
	 * 
	 * @param classContent
	 */
	private void doAddClass(String classContent) {
		HttpRequestParam param = new HttpRequestParam();
		ClassInfo dto = new ClassInfo();
		dto.setFacultyId(facultyId);
		// Uses the year and faculty currently selected, which may differ from those of the last
		// search.
		dto.setInYear(Integer.parseInt(mYearTv.getText().toString()));
		dto.setCreaterId(AppModel.getUserId());
		dto.setCreaterName(AppModel.getUserDto().getName());
		dto.setName(classContent);
		param.setUrl("/classInfo/insert");
		param.setWhat(1029);
		param.setParams(dto);

		AppController.setUIHandler(1029, mHandler);
		AppController.sendRequest(param);
	}

	private AdapterView.OnItemClickListener classClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			// Relies on the adapter tagging each row's class_name view with its ClassInfoDto; rows
			// without that tag do nothing when tapped.
			TextView tv = (TextView) view.findViewById(R.id.class_name);
			if (tv != null) {
				ClassInfoDto dto = (ClassInfoDto) tv.getTag();
				if (dto != null) {
					Intent intent = new Intent(SchoolFriendAddClassActivity.this,
							SchoolFriendClassDetailActivity.class);
					intent.putExtra("key_class_id", dto.getClassId());
					startActivity(intent);
				}
			}
		}
	};

	private View.OnClickListener applyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The button's tag carries the row's ClassInfoDto; it is kept in the field so
			// doApplyDone can update the same object.
			classInfoDto = (ClassInfoDto) v.getTag();
			if (classInfoDto != null) {
				JoinAuth joinAuth = new JoinAuth();
				joinAuth.setUserId(AppModel.getUserId());
				joinAuth.setTargetId(classInfoDto.getClassId());
				doApply(joinAuth);
			}
		}
	};

}
