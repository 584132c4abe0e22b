/*
 * Lets the user pick a faculty from a list and returns the choice to the calling activity. The
 * list is read from the shared AppModel.facultyList. If that list is empty, a request with code
 * 1024 is sent to /faculty/list, and on success the screen reads the same shared list again, so
 * the success path depends on that list having been filled by then.
 */
package com.beltanex.njmu.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.adapter.FacultyListAdapter;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.domain.FacultyDto;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class FacultyActivity extends BaseActivity {
	private TitleBar titleBar;

	private ListView listView;
	
	private FacultyListAdapter adapter;
	
	private List<FacultyDto> facultyList = new ArrayList<FacultyDto>();
	
	
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_faculty;
	}

	@Override
	protected void initWidget() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setmActivity(this);
		titleBar.showBtnLeft(true);
		titleBar.setTitleName(R.string.faculty_titile);
		listView = (ListView) findViewById(R.id.faculty_listview);
	}

	@Override
	protected void initializedData() {
		 doLoadFacultyList();
	}

	@Override
	protected void onSuccessMessage(Message msg) {
		switch (msg.what) {
		case 1024:
			doLoadFacultyListDone();
			break;

		default:
			break;
		}
	}

	/**
	 * Only a failure with code 1024 shows the network error toast.
	 */
	@Override
	protected void onErrorMessage(Message msg) {
		switch (msg.what) {
		case 1024:
			showToast("网络异常");
			break;

		default:
			break;
		}
	}

	/**
	 * A non-empty cached list skips the network request altogether.
	 */
	private void doLoadFacultyList() {
		if(AppModel.facultyList != null && AppModel.facultyList.size() > 0) {
			doLoadFacultyListDone();
		}
		else {
			//加载学院列表
			showProgress("正在加载...");
			HttpRequestParam param = new HttpRequestParam();
			FacultyDto dto = new FacultyDto();
			param.setUrl("/faculty/list");
			param.setWhat(1024);
			param.setParams(dto);
			// Registering under 1024 before sending lets the reply come back to onSuccessMessage,
			// which matches that same code.
			AppController.setUIHandler(1024, mHandler);
			AppController.sendRequest(param);
		}
	}
	
	/**
	 * Hides any progress and builds a new adapter on each call; facultyList then points at the
	 * shared AppModel list itself, not at a copy.
	 */
	private void doLoadFacultyListDone() {
		hideProgress();
		facultyList = AppModel.facultyList;
		adapter = new FacultyListAdapter(this, facultyList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemClickListener);
	}
	
	/**
	 * The clicked row's FacultyDto is read from the tag on its tv_area_name view, and the click is
	 * ignored if either is missing. Otherwise the faculty id and name go back under key_faculty_id
	 * and key_faculty_name with RESULT_OK, and the screen closes.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			TextView textView = (TextView) view.findViewById(R.id.tv_area_name);
			if (null != textView) {
				FacultyDto model = (FacultyDto) textView.getTag();
				if (null != model) {
					Intent intent = new Intent();
					intent.putExtra("key_faculty_id", model.getFacultyId());
					intent.putExtra("key_faculty_name", model.getName());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		
		}

	};
	
}
