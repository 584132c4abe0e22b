/*
 * Shows the list of provinces. It uses `AppModel.provinceList` if that list is non-empty;
 * otherwise it sends a request tagged 1022 and builds the list when the success message arrives.
 * The adapter renders the rows and also acts as the row-click listener.
 */
package com.beltanex.njmu.activity;

import android.os.Message;
import android.widget.ListView;

import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.adapter.AreaSelectListAdapter;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.domain.AreaDto;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class AreaSelectActivity extends BaseActivity {

	private TitleBar titleBar;
	private ListView listView;

	private List<AreaDto> areaList = new ArrayList<AreaDto>();
	private AreaSelectListAdapter adapter;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_area_select;
	}

	@Override
	protected void initWidget() {

		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setmActivity(this);
		titleBar.setTitleName(R.string.area_select);

		listView = (ListView) findViewById(R.id.area_listview);
	}

	@Override
	protected void initializedData() {
		doLoadAreaList();
	}

	@Override
	protected void onSuccessMessage(Message msg) {
		switch (msg.what) {
		// Only code 1022 is handled; other codes that reach here are ignored.
		case 1022:
			doLoadAreaListDone();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onErrorMessage(Message msg) {
		switch (msg.what) {
		case 1022:
			showToast("网络不给力");
			break;
		default:
			break;
		}
	}

	/**
	 * 加载地区类别数据
	 */
	private void doLoadAreaList() {
		// A null or empty list is treated as not loaded, which triggers a network request.
		if (AppModel.provinceList != null
				&& AppModel.provinceList.size() > 0) {
			doLoadAreaListDone();
		} else {
			showProgress("正在加载...");

			HttpRequestParam param = new HttpRequestParam();
			AreaDto area = new AreaDto();
			param.setUrl("/area/province");
			param.setWhat(1022);
			param.setParams(area);

			// The handler is registered under the same code the request carries, so the reply is
			// delivered to this screen's `mHandler`.
			AppController.setUIHandler(Integer.valueOf(1022), mHandler);
			AppController.sendRequest(param);
		}
	}

	private void doLoadAreaListDone() {
		hideProgress();

		// Assigns the shared model list itself rather than a copy, so the adapter shows whatever
		// `AppModel` holds.
		areaList = AppModel.provinceList;
		adapter = new AreaSelectListAdapter(AreaSelectActivity.this, areaList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
	}
}
