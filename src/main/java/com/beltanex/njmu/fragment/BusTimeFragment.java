/*
 * Shows the school-bus timetable for one boarding point in a ListView. onCreateView reads a
 * "school_type" argument. Each onResume then rebuilds the adapter from a shared list in AppModel:
 * "0" picks one timetable and "1" picks the other. No network request is made here, and incoming
 * handler messages are ignored.
 */
package com.beltanex.njmu.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.beltanex.android.framework.fragment.AppBaseFragment;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.adapter.BusTimeAdapter;
import com.beltanex.njmu.domain.SchoolBusInfoDto;
import com.beltanex.njmu.model.AppModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment列表页面 班车时间表列表页面
 * 
 * 
 */
public class BusTimeFragment extends AppBaseFragment {

	private BusTimeAdapter adapter;
	private String schoolType;//上车点类型
	private ListView listView;
	private List<SchoolBusInfoDto> busTimeList=new ArrayList<SchoolBusInfoDto>();

	public BusTimeAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(BusTimeAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	protected void onHandleMessage(Message msg) {

	}
	/**
	 * Sets no arguments, yet onCreateView calls getArguments() without a null check, so callers
	 * must attach a Bundle containing "school_type" before the fragment is shown.
	 */
	public static BusTimeFragment newInstance() {
		BusTimeFragment fragment=new BusTimeFragment();
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view=inflater.inflate(R.layout.bustime_listview, container,false);
		listView = (ListView) view.findViewById(R.id.bustime_list_view);
		// Read once when the view is created. A value other than "0" or "1" leaves the list empty.
		schoolType=getArguments().getString("school_type");
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		initBusTimeFrament();
	}
	
	
	/**
	 * 初始化班车时间表列表信息
	 */
	private void initBusTimeFrament(){
		// The list field is made to point at the shared AppModel list rather than a copy, so the
		// adapter shows whatever is later written into that list. When the shared list is null or
		// empty, the previous contents of busTimeList are kept.
		if("0".equals(schoolType)){
			if(AppModel.jingNingbusTimeList!=null&&AppModel.jingNingbusTimeList.size()>0){
				busTimeList=AppModel.jingNingbusTimeList;
			}
		}else if("1".equals(schoolType)){//五台校区
			if(AppModel.wuTaibusTimeList!=null&&AppModel.wuTaibusTimeList.size()>0){
				busTimeList=AppModel.wuTaibusTimeList;
			}
		}
		 // A new adapter is built on every resume, so changes to the shared list show up at the
		 // latest when the fragment resumes again.
		 adapter = new BusTimeAdapter(getActivity(), busTimeList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
		// Only hides the progress indicator, since the data is already in memory and nothing is
		// awaited.
		hideProgress();
	}
	

}
