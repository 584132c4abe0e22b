/*
 * Lets the user pick a class for a given faculty and intake year, or create a new one. The faculty
 * id, class id and intake year arrive as Intent extras in onCreate. The list is requested again in
 * every onResume, as request 1028. Creating a class opens InputContentActivity for a name and then
 * sends request 1029. Success leads back to PersonInformationActivity with the new class.
 */
package com.beltanex.njmu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.android.framework.dto.HttpResponseEntity;
import com.beltanex.android.framework.util.JsonUtil;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.adapter.SelectClassListAdapter;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.domain.ClassInfo;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.TitleBar;

import java.util.List;

/**
 * 选择班级界面
 *
 */
public class SelectClassActivity extends BaseActivity implements View.OnClickListener{

	private TitleBar titleBar;
	private ListView listView;
	private Button addClass;

	/**
	 * Name typed for the new class; kept so it can be passed on after the insert succeeds.
	 */
	private String calssContent;
	/**
	 * Intake year as text; it must parse as an integer, e.g. "2018".
	 */
	private String eduDate;
	private Integer sourceClassId;
	private Integer facultyId;

	private SelectClassListAdapter adapter;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_select_class;
	}

	@Override
	protected void initWidget() {

		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setmActivity(this);
		titleBar.showBtnLeft(true);
		titleBar.setTitleName(R.string.select_calss);

		listView = (ListView) findViewById(R.id.select_class_listview);
		addClass = (Button) findViewById(R.id.btn_select_class);
		addClass.setOnClickListener(this);

	}

	@Override
	protected void initializedData() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing extras give null for the year and 0 for the ids; doLoadClassList then sends
		// nothing.
		eduDate = getIntent().getStringExtra("key_intyear");
		facultyId = getIntent().getIntExtra("key_faculty_id", 0);
		sourceClassId = getIntent().getIntExtra("key_class_id", 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume also refreshes the list after returning from the input screen.
		doLoadClassList();
	}

	private void doLoadClassList() {
		HttpRequestParam param = new HttpRequestParam();
		ClassInfo dto = new ClassInfo();
		// Sends the request only with a year and a positive faculty id; the current class id goes
		// along with them.
		if (StringUtil.notEmpty(eduDate) && facultyId != null && facultyId > 0) {
			showProgress("正在加载...");
			Integer eduDateContent = Integer.parseInt(eduDate);
			dto.setFacultyId(facultyId);
			dto.setClassId(sourceClassId);
			dto.setInYear(eduDateContent);
			param.setUrl("/classInfo/list");
			param.setWhat(1028);
			param.setParams(dto);
			AppController.setUIHandler(1028, mHandler);
			AppController.sendRequest(param);
		}
	}

	@Override
	protected void onSuccessMessage(Message msg) {
		// Progress is hidden once for both codes, before the switch.
		hideProgress();
		switch (msg.what) {
		case 1028:
			doLoadClassListDone(msg);
			break;
		case 1029:
			showToast("新增班级成功");
			Intent intent = new Intent(SelectClassActivity.this,PersonInformationActivity.class);
			intent.putExtra("key_class_name", calssContent);
			// The new class's id comes back in the answer: the profile moves the user into it.
			ClassInfo created = JsonUtil.parseFirstFromJsonList(((HttpResponseEntity) msg.obj).getItems(), ClassInfo.class);
			// Without a parsed class, only the name is passed back.
			if (created != null)
				intent.putExtra("key_class_id", created.getClassId());
			// CLEAR_TOP with SINGLE_TOP returns to an existing profile screen in the back stack
			// and delivers this Intent to it, closing the screens above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onErrorMessage(Message msg) {
		switch (msg.what) {
		case 1028:
			showToast("加载数据失败");
			break;
		case 1029:
			showToast("网络异常或新增的班级已存在");
			break;
		}
	}

	/**
	 * 加载班级信息完成
	 * @param msg
	 */
	private void doLoadClassListDone(Message msg){
		HttpResponseEntity entity = (HttpResponseEntity) msg.obj;
		String items = entity.getItems();

		List<ClassInfo> calssList = JsonUtil.parseList(items, ClassInfo.class);
		if (calssList != null && calssList.size() > 0) {
			adapter = new SelectClassListAdapter(this, calssList);
			listView.setAdapter(adapter);
			// The adapter also handles row clicks, so choosing a class is handled there.
			listView.setOnItemClickListener(adapter);
		}else {
			// An empty or unparsable answer leaves any earlier adapter in place.
			showToast("暂无数据，请创建班级");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_select_class:
			Intent intent = new Intent(SelectClassActivity.this,InputContentActivity.class);
			intent.putExtra("key_title_name", "创建班级");
			intent.putExtra("key_signature_content", "");
			// The extras set up a one-line input of at most 20 characters that may not be empty,
			// starting blank.
			intent.putExtra("key_input_type", 1);
			intent.putExtra("key_input_max_line", 1);
			intent.putExtra("key_input_min_line", 1);
			intent.putExtra("key_input_content_lenght", 20);
			intent.putExtra("key_input_validate_not_null", true);
			// Request code 109 ties the returned name to the check in onActivityResult.
			startActivityForResult(intent, 109);
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled input returns another result code, so no class is created.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 109:

				calssContent = data.getStringExtra("key_input_content_result");
				doAddClass();

				break;
			}
		}
	}

	private void doAddClass() {
		HttpRequestParam param = new HttpRequestParam();
		ClassInfo dto = new ClassInfo();

		// The insert reuses the faculty and intake year from the Intent and records the signed-in
		// user as creator.
		Integer eduDateContent = Integer.parseInt(eduDate);
		dto.setFacultyId(facultyId);
		dto.setInYear(eduDateContent);
		dto.setCreaterId(AppModel.getUserId());
		dto.setCreaterName(AppModel.getUserDto().getName());
		dto.setName(calssContent);

		param.setUrl("/classInfo/insert");
		param.setWhat(1029);
		param.setParams(dto);
		AppController.setUIHandler(1029, mHandler);
		AppController.sendRequest(param);
	}

}
