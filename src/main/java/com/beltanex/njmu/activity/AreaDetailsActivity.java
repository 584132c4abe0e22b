/*
 * Shows the cities under one province, whose id and name arrive in the starting intent. The list
 * comes from `AppModel.cityListMap` if an entry for that id exists and is non-empty; otherwise a
 * request tagged 1023 is sent, and `BaseActivity` routes its reply to `onSuccessMessage` or
 * `onErrorMessage`. The adapter both renders the rows and handles row clicks.
 */
package com.beltanex.njmu.activity;

import android.os.Message;
import android.widget.ListView;

import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.adapter.AreaDeatilsListAdapter;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.domain.AreaDto;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.TitleBar;

/**
 * 省下面的城市列表
 * 
 */
public class AreaDetailsActivity extends BaseActivity {

	private TitleBar titleBar;
	private ListView listView;

	private int areaId;
	private String areaName;
	private AreaDeatilsListAdapter adapter;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_area_select;
	}

	@Override
	protected void initWidget() {

		// A missing id defaults to 0, which is used unchanged as both the cache key and the
		// request parameter.
		areaId = getIntent().getIntExtra("key_area_id", 0);
		areaName = getIntent().getStringExtra("key_area_name");

		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setmActivity(this);
		titleBar.setTitleName(areaName);
		listView = (ListView) findViewById(R.id.area_listview);
	}

	@Override
	protected void initializedData() {
		doLoadAreaDetailsList();
	}

	@Override
	protected void onSuccessMessage(Message msg) {
		switch (msg.what) {
		// The handler routes replies by the code set in `param.setWhat`, so this case matches the
		// request below.
		case 1023:
			doLoadAreaDetialsListDone();
			hideProgress();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onErrorMessage(Message msg) {
		switch (msg.what) {
		case 1023:
			showToast("呀呀呀....网络不给力");
			break;
		default:
			break;
		}
	}

	/**
	 * 加载省下面的城市列表
	 */
	private void doLoadAreaDetailsList() {
		// An empty cached list counts as a miss, so the network is tried again.
		if (AppModel.cityListMap != null
				&& AppModel.cityListMap.get(areaId) != null
				&& AppModel.cityListMap.get(areaId).size() > 0) {
			doLoadAreaDetialsListDone();
		} else {
			showProgress("正在加载...");

			HttpRequestParam param = new HttpRequestParam();
			AreaDto area = new AreaDto();
			area.setAreaId(areaId);
			param.setUrl("/area/province/city");
			param.setWhat(1023);
			param.setParams(area);

			// The handler is registered under the same code before sending, so the reply can find
			// this screen.
			AppController.setUIHandler(Integer.valueOf(1023),
					mHandler);
			AppController.sendRequest(param);
		}
	}

	/**
	 * 加载省下面的城市列表 完成
	 */
	private void doLoadAreaDetialsListDone() {
		hideProgress();
		// Reads the list from the shared map; on the network path this relies on the response
		// having stored it under `areaId`.
		adapter = new AreaDeatilsListAdapter(AreaDetailsActivity.this,
				AppModel.cityListMap.get(areaId), areaName);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
	}

}
