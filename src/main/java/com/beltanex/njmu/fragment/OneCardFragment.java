/*
 * Shows card transaction history for one inputObjectType, taken from the fragment arguments, as an
 * expandable list. Each group is the key of a MonthCardDataDto, and its children are that entry's
 * WebTrjnSimpleDTO rows. Every onResume either rebuilds the list from the
 * AppModel.webtrjnsimpledtoList entry for that type or, when there is none, sends a "/yktnjmu/his"
 * request whose message code depends on the type. onHandleMessage answers codes 1005–1010 by
 * reading that same cache entry rather than the message, so it shows whatever the cache holds for
 * the type at that moment.
 */
package com.beltanex.njmu.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.android.framework.fragment.AppBaseFragment;
import com.beltanex.android.framework.log.MyLog;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.adapter.OneCardListAdapter;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.domain.HisTrjnPageDto;
import com.beltanex.njmu.domain.MonthCardDataDto;
import com.beltanex.njmu.domain.WebTrjnSimpleDTO;
import com.beltanex.njmu.model.AppModel;

import java.util.ArrayList;
import java.util.List;

public class OneCardFragment extends AppBaseFragment {

	private ExpandableListView listView;
	private TextView mTextView;

	private OneCardListAdapter adapter;

	/**
	 * Type code read from the "inputObject_type" argument; it selects the cache entry, the
	 * request's input object and the message code.
	 */
	private String inputObjectType;
	
	
	
	/**
	 * The current cache entry for the type; groupData and childData hold its keys and row lists at
	 * matching indexes.
	 */
	private List<MonthCardDataDto> webtrjnsimpledtoList = new ArrayList<MonthCardDataDto>();

	private List<String> groupData = new ArrayList<String>();

	private List<List<WebTrjnSimpleDTO>> childData = new ArrayList<List<WebTrjnSimpleDTO>>();

	public OneCardListAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(OneCardListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	protected void onHandleMessage(Message msg) {
		hideProgress();
		// Codes 1005–1010 are the ones doloadOneCardList registers, and the message object itself
		// is not read.
		switch (msg.what) {
		case 1005:
		case 1006:
		case 1007:
		case 1008:
		case 1009:
		case 1010:
			webtrjnsimpledtoList = AppModel.webtrjnsimpledtoList.get(inputObjectType);
			if (webtrjnsimpledtoList == null) {
				webtrjnsimpledtoList = new ArrayList<MonthCardDataDto>();
			}

			// groupData and childData are rebuilt from the cached rows.
			groupData.clear();
			childData.clear();
			for (int i = 0; i < webtrjnsimpledtoList.size(); i++) {

				MonthCardDataDto dto = webtrjnsimpledtoList.get(i);

				String groupkey = dto.getKey();

				groupData.add(groupkey);

				List<WebTrjnSimpleDTO> childlist = dto.getValue();

				childData.add(childlist);
			}
			
			// The notice text is shown only when there are no groups.
			if (groupData.size()==0){
				mTextView.setVisibility(View.VISIBLE);
			}else{
				mTextView.setVisibility(View.GONE);
			}
			
			adapter = new OneCardListAdapter(getActivity(), groupData, childData);
			listView.setAdapter(adapter);

			break;
		default:
			break;
		}
		hideProgress();
	}

	public static OneCardFragment newInstance() {
		OneCardFragment fragment = new OneCardFragment();

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.one_card_page_view, container,
				false);

		listView = (ExpandableListView) view.findViewById(R.id.elv_one_card);
		mTextView = (TextView) view.findViewById(R.id.tvNotice);
		// The arguments bundle must exist and carry this key; newInstance does not attach one.
		inputObjectType = getArguments().getString(
				"inputObject_type");

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning to the fragment rebuilds the list from the cache or
		// fetches again.
		initOneCardFrament();
	}

	@SuppressWarnings("unchecked")
	private void initOneCardFrament() {
		// A non-null entry counts as a cache hit even when it is empty, in which case only the
		// notice is shown.
		if (AppModel.webtrjnsimpledtoList != null
				&& AppModel.webtrjnsimpledtoList.size() > 0
				&& AppModel.webtrjnsimpledtoList
						.containsKey(inputObjectType)
				&& AppModel.webtrjnsimpledtoList.get(inputObjectType) != null) {
			MyLog.e("tag", "使用缓存" + inputObjectType);
			webtrjnsimpledtoList = AppModel.webtrjnsimpledtoList.get(inputObjectType);
			if (webtrjnsimpledtoList.size()==0){
				mTextView.setVisibility(View.VISIBLE);
			}else{
				mTextView.setVisibility(View.GONE);
			}
			groupData.clear();
			childData.clear();
			for (int i = 0; i < webtrjnsimpledtoList.size(); i++) {

				MonthCardDataDto dto = webtrjnsimpledtoList.get(i);
				String groupkey = dto.getKey();
				groupData.add(groupkey);
				List<WebTrjnSimpleDTO> childlist = dto.getValue();
				childData.add(childlist);

			}

			adapter = new OneCardListAdapter(getActivity(), groupData, childData);
			listView.setAdapter(adapter);
		} else {
			MyLog.e("tag", "网络加载" + inputObjectType);
			doloadOneCardList();
		}

	}

	@SuppressWarnings({ "unchecked", "static-access" })
	private void doloadOneCardList() {
		HttpRequestParam param = new HttpRequestParam();

		HisTrjnPageDto htjdto = new HisTrjnPageDto();

		// Requires a logged-in user dto, since its account name is sent with the request.
		htjdto.setUserName(AppModel.getUserDto().getAccount());

		// Type codes map to message codes as "15"→1005, "13"→1006, "17"→1007, "16"→1008, "14"→1009
		// and "18"→1010, and only "15" shows progress. Any other type sends the request without
		// setting a code or input object and without registering the handler.
		if ("15".equals(inputObjectType)) {

			showProgress("数据加载中...");
			htjdto.setInputObject("15");
			param.setWhat(1005);

			AppController.setUIHandler(1005, mHandler);

		} else if ("13".equals(inputObjectType)) {
			htjdto.setInputObject("13");

			param.setWhat(1006);
			AppController.setUIHandler(1006, mHandler);
		} else if ("17".equals(inputObjectType)) {
			htjdto.setInputObject("17");
			param.setWhat(1007);
			AppController.setUIHandler(1007, mHandler);
		} else if ("16".equals(inputObjectType)) {
			htjdto.setInputObject("16");
			param.setWhat(1008);

			AppController.setUIHandler(1008, mHandler);
		} else if ("14".equals(inputObjectType)) {
			htjdto.setInputObject("14");
			param.setWhat(1009);

			AppController.setUIHandler(1009, mHandler);
		} else if ("18".equals(inputObjectType)) {
			htjdto.setInputObject("18");
			param.setWhat(1010);
			AppController.setUIHandler(1010, mHandler);
		}

		param.setUrl("/yktnjmu/his");
		param.setParams(htjdto);

		AppController.sendRequest(param);
	}
}
