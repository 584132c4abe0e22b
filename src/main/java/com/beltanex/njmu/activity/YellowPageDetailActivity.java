/*
 * Shows the children of one directory entry, passed under "yellow_page_dto", as a list titled with
 * the entry's name; it sends no requests, so both message handlers are empty.
 */
package com.beltanex.njmu.activity;

import android.os.Message;
import android.widget.ListView;

import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.adapter.YellowPageDetailListAdapter;
import com.beltanex.njmu.domain.YellowPageDto;
import com.beltanex.njmu.widget.TitleBar;

/**
 * 黄页详情
 */
public class YellowPageDetailActivity extends BaseActivity{
	
	private ListView mYellowPageDetaiListView;
	private YellowPageDetailListAdapter adapter;
	private TitleBar mTitleBar;
	private YellowPageDto yellowPageDto;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_yellow_page_detail;
	}

	@Override
	protected void initWidget() {
		yellowPageDto = (YellowPageDto) getIntent().getSerializableExtra("yellow_page_dto");
		// Without the extra, an empty entry is used, so the title and the child list are read from
		// a blank dto instead of a null one.
		if(yellowPageDto == null){
			yellowPageDto = new YellowPageDto();
		}
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setmActivity(this);
		mTitleBar.setTitleName(yellowPageDto.getName());
		mYellowPageDetaiListView = (ListView) findViewById(R.id.yellow_page_detail_list_view);
	}

	@Override
	protected void initializedData() {
		// The children list is handed to the adapter as it is, without a null check here.
		adapter = new YellowPageDetailListAdapter(this, yellowPageDto.getChildren());
		mYellowPageDetaiListView.setAdapter(adapter);
	
	}

	@Override
	protected void onSuccessMessage(Message msg) {
		
		
	}

	@Override
	protected void onErrorMessage(Message msg) {
		
		
		
	}
	

}
