/*
 * Lists the directory entries of a campus, with a title-bar menu to switch campus and a text box
 * to filter by name. initializedData calls loadCampus, which uses AppModel.campusList if it is
 * filled and otherwise requests 1003. loadCampusDone then picks the saved campus, or the first
 * one, and calls loadYellowPage. That uses the AppModel.yellowPage entry for departmentId if it
 * has items, or else requests 1004; loadYellowPageDone binds the entries and saves departmentId.
 * Tapping an entry opens YellowPageDetailActivity with it.
 */
package com.beltanex.njmu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.android.framework.log.MyLog;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.adapter.YellowPageListAdapter;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.domain.SysDepartmentDto;
import com.beltanex.njmu.domain.YellowPageDto;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.PopMenu;
import com.beltanex.njmu.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 黄页
 */
public class YellowPageActivity extends BaseActivity {

	private static final String TAG = YellowPageActivity.class.getSimpleName();

	private EditText mSearchInput;
	private ListView mDepartmentListView;
	private YellowPageListAdapter adapter;
	private PopMenu mPopMenu;
	private TitleBar mTitleBar;
	/**
	 * Id of the campus shown; it keys AppModel.yellowPage and is saved under "yellow_page_campus".
	 */
	private int departmentId;
	private List<SysDepartmentDto> campusList = new ArrayList<SysDepartmentDto>();
	/**
	 * Full list for the current campus; each search filters from this list.
	 */
	private List<YellowPageDto> yellowPageList = new ArrayList<YellowPageDto>();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_yellow_page;
	}

	@Override
	protected void initWidget() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setmActivity(this);
		mTitleBar.setTitleName(R.string.yellow_page_title);
		mTitleBar.showBtnRight(true);
		mTitleBar.getBtnRight().setBackgroundResource(R.drawable.bg_title_menu_normal);
		mTitleBar.getBtnRight().setOnClickListener(menuClickListener);

		mSearchInput = (EditText) findViewById(R.id.yellow_page_search_input);
		mDepartmentListView = (ListView) findViewById(R.id.yellow_page_list_view);

		mSearchInput.addTextChangedListener(textWatcher);
		mDepartmentListView.setOnItemClickListener(yellowPageItemClickListener);
	}

	@Override
	protected void initializedData() {
		loadCampus();
	}

	@Override
	protected void onSuccessMessage(Message msg) {
		// Both handlers read AppModel rather than msg, so AppModel.campusList and
		// AppModel.yellowPage must already be filled when these codes arrive.
		switch (msg.what) {
			case 1003:
				loadCampusDone();
				break;

			case 1004:
				loadYellowPageDone();
				break;
			
			default:
				break;
		}
	}

	@Override
	protected void onErrorMessage(Message msg) {
		showToast("加载数据异常"); 
		hideProgress();
	}

	/**
	 * 黄页的搜索文本框监听
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			// Case-sensitive substring match on the name, so "Lib" matches "Library" but not
			// "library"; empty text restores the full list.
			String searchStr = mSearchInput.getText().toString();
			if (StringUtil.notEmpty(searchStr)) {
				
				List<YellowPageDto> searchList = new ArrayList<YellowPageDto>();
				if(yellowPageList != null && yellowPageList.size() > 0){
					for(YellowPageDto dto : yellowPageList){
						if(dto != null && StringUtil.notEmpty(dto.getName()) && dto.getName().contains(searchStr)){
							searchList.add(dto);
						}
					}
				}
				// A new adapter is set on each change of the text rather than the old one being
				// filtered.
				adapter = new YellowPageListAdapter(YellowPageActivity.this, searchList);
				mDepartmentListView.setAdapter(adapter);
			} else {
				adapter = new YellowPageListAdapter(YellowPageActivity.this, yellowPageList);
				mDepartmentListView.setAdapter(adapter);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * 菜单点击事件
	 */
	private View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The longest campus name is passed to setMaxWidth; names "East" and "Main Hall" give
			// "Main Hall".
			String maxStr = "";
			if (campusList != null) {
				for (SysDepartmentDto dto : campusList) {
					if (dto != null && dto.getName() != null && dto.getName().length() > maxStr.length()) {
						maxStr = dto.getName();
					}
				}
			} else {
				// A null list becomes an empty one, so the menu can still be built.
				campusList = new ArrayList<SysDepartmentDto>();
			}
			// A new menu is built on each tap, so it reflects campusList as it is at that moment.
			mPopMenu = new PopMenu(YellowPageActivity.this);
			mPopMenu.addItems(campusList);
			mPopMenu.setMaxWidth(maxStr);
			mPopMenu.setOnItemClickListener(campusClickListener);
			mPopMenu.showAsDropDown(mTitleBar.getBtnRight());
		}
	};

	/**
	 * 校区下拉列表的条目点击事件
	 */
	private AdapterView.OnItemClickListener campusClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			SysDepartmentDto dto;
			// 因为ListView的布局不是默认的布局，所以重写了点击事件
			if (view instanceof TextView) {
				// The campus comes from the tag of the row's TextView, which is either the row
				// itself or its child R.id.textView.
				dto = (SysDepartmentDto) view.getTag();
			} else {
				TextView textView = (TextView) view.findViewById(R.id.textView);
				dto = (SysDepartmentDto) textView.getTag();
			}

			if (dto != null) {
				mTitleBar.setTitleName(dto.getName());
				departmentId = dto.getDepartmentId();
				loadYellowPage();
			}
			// The menu closes even when the row carries no campus.
			mPopMenu.dismiss();

		}
	};

	/**
	 * 加载校区
	 */
	private void loadCampus() {

		MyLog.e(TAG, "加载校区...");

		// Goes to the network only when the cache is empty; otherwise it finishes at once from
		// AppModel.
		if (AppModel.campusList == null || AppModel.campusList.size() == 0) {

			showProgress("数据加载中...");

			HttpRequestParam param = new HttpRequestParam();
			param.setUrl("/sys/common/dep/page/parent/list");
			param.setWhat(1003);
			AppController.setUIHandler(1003, mHandler);
			AppController.sendRequest(param);
		} else {
			loadCampusDone();
		}

	}

	/**
	 * 加载校区完成
	 */
	private void loadCampusDone() {
		if (AppModel.campusList != null) {
			campusList = AppModel.campusList;
			if (campusList.size() > 0) {
				// 0 means no saved campus, so the first one is shown. A saved id that matches no
				// campus also falls back to the first one.
				int campusId = AppModel.getPrefInt("yellow_page_campus", 0) ;
				boolean matched = false;
				if(campusId != 0){
					for(SysDepartmentDto dto : campusList){
						if(dto != null && dto.getDepartmentId().equals(campusId)){
							mTitleBar.setTitleName(dto.getName());
							departmentId = dto.getDepartmentId();
							loadYellowPage();
							matched = true;
							break;
						}
					}
				}
				if (!matched) {
					SysDepartmentDto dto = campusList.get(0);
					if (dto != null) {
						mTitleBar.setTitleName(dto.getName());
						departmentId = dto.getDepartmentId();
						loadYellowPage();
					}
				}
			}

		}
	}

	/**
	 * 加载黄页
	 */
	private void loadYellowPage() {

		MyLog.e(TAG, "加载黄页...");
		// An empty cached list counts as missing and is fetched again.
		if (AppModel.yellowPage.get(departmentId) == null || AppModel.yellowPage.get(departmentId).size() == 0) {
			showProgress("数据加载中...");

			HttpRequestParam param = new HttpRequestParam();
			// Only the department id is sent as the request parameter.
			SysDepartmentDto dto = new SysDepartmentDto();
			dto.setDepartmentId(departmentId);
			param.setUrl("/sys/common/dep/page");
			param.setWhat(1004);
			param.setParams(dto);
			AppController.setUIHandler(1004, mHandler);
			AppController.sendRequest(param);
		} else {
			loadYellowPageDone();
		}
	}

	/**
	 * 加载黄页完成
	 */
	private void loadYellowPageDone() {
		if (AppModel.yellowPage.get(departmentId) != null) {
			// The campus is remembered only once its entries exist, so loadCampusDone opens it
			// again next time.
			AppModel.setPrefInt("yellow_page_campus", departmentId);
			yellowPageList = AppModel.yellowPage.get(departmentId);
			adapter = new YellowPageListAdapter(this, yellowPageList);
			mDepartmentListView.setAdapter(adapter);
		}

		// Runs even when no entries exist, closing the dialog opened by loadYellowPage.
		hideProgress();
	}

	/**
	 * 黄页条目点击监听
	 */
	private AdapterView.OnItemClickListener yellowPageItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			YellowPageDto dto;
			// 因为ListView的布局不是默认的布局，所以重写了布局后点击事件需要重写
			if (!(view instanceof TextView)) {
				TextView textView = (TextView) view.findViewById(R.id.yellow_page_name);
				dto = (YellowPageDto) textView.getTag();
			} else {
				dto = (YellowPageDto) view.getTag();
			}
			// A row without a tagged entry does nothing.
			if (dto != null) {
				Intent intent = new Intent(YellowPageActivity.this, YellowPageDetailActivity.class);
				Bundle bundle = new Bundle();
				// The detail screen reads the entry back under this same key.
				bundle.putSerializable("yellow_page_dto", dto);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	};
}
