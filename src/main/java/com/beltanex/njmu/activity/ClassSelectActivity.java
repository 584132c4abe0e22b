/*
 * Lists the classes for one faculty and intake year and returns the one the user taps. The year
 * arrives as a string and the faculty id as an int, both from the intent. On each resume the
 * screen sends request 1028 if both values are usable, then parses the reply's items into
 * `ClassInfo` rows. A tap sends back the class id and name with `RESULT_OK`.
 */
package com.beltanex.njmu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.android.framework.dto.HttpResponseEntity;
import com.beltanex.android.framework.util.JsonUtil;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.adapter.ClassSelectListAdapter;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.domain.ClassInfo;
import com.beltanex.njmu.widget.TitleBar;

import java.util.List;

public class ClassSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private TitleBar titleBar;
	private ListView listView;
	private ClassSelectListAdapter adapter;

	private String eduDate;
	private Integer facultyId;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		eduDate = getIntent().getStringExtra("key_intyear");
		// A missing faculty id gives 0, which the `> 0` check in `doLoadClassList` turns into no
		// request.
		facultyId = getIntent().getIntExtra("key_faculty_id", 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The class list is reloaded every time the screen resumes.
		doLoadClassList();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_class_select;
	}

	@Override
	protected void initWidget() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setmActivity(this);
		titleBar.showBtnLeft(true);
		titleBar.setTitleName(R.string.select_calss);

		listView = (ListView) findViewById(R.id.class_select_listview);
	}

	@Override
	protected void initializedData() {


	}

	/**
	 * 加载班级
	 */
	private void doLoadClassList() {
		HttpRequestParam param = new HttpRequestParam();
		ClassInfo dto = new ClassInfo();

		// Skips the request, and leaves the list empty, when the year is blank or the faculty id
		// is 0 or less.
		if(StringUtil.notEmpty(eduDate) && facultyId != null && facultyId > 0) {
			showProgress("正在加载...");

			// The year string must be numeric, such as "2015"; any other text makes `parseInt`
			// throw.
			Integer eduDateContent = Integer.parseInt(eduDate);

			dto.setFacultyId(facultyId);
			dto.setInYear(eduDateContent);

			param.setUrl("/classInfo/list");
			param.setWhat(1028);
			param.setParams(dto);

			AppController.setUIHandler(Integer.valueOf(1028), mHandler);
			AppController.sendRequest(param);
		}
	}

	@Override
	protected void onSuccessMessage(Message msg) {
		// Hides the progress indicator before checking the message code, so it is hidden for any
		// success message.
		hideProgress();

		switch (msg.what) {
		case 1028:
			doLoadClassListDone(msg);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onErrorMessage(Message msg) {
		switch (msg.what) {
		case 1028:
			showToast("加载数据失败");
			break;

		default:
			break;
		}
	}

	/**
	 * 加载班级完成
	 * @param msg
	 */
	private void doLoadClassListDone(Message msg) {
		HttpResponseEntity entity = (HttpResponseEntity)msg.obj;
		String items = entity.getItems();
		// An empty or missing list is reported to the user as no class having been created yet.
		List<ClassInfo> classList = JsonUtil.parseList(items, ClassInfo.class);

		if(classList != null && classList.size() > 0) {
			adapter = new ClassSelectListAdapter(ClassSelectActivity.this, classList);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
		} else {
			showToast("尚未创建班级");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The row's `ClassInfo` is read from the tag on its name `TextView`; a row without that
		// view or without a tag is ignored.
		TextView tv = (TextView)view.findViewById(R.id.tv_class_name);
		if(tv != null) {
			ClassInfo dto = (ClassInfo) tv.getTag();
			if(dto != null) {
				Intent intent = new Intent();
				intent.putExtra("key_class_id", dto.getClassId());
				intent.putExtra("key_class_name", dto.getName());
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
}
