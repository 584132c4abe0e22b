/*
 * Lists teaching buildings for one campus, chosen by the "school_type" argument. onCreateView
 * reads that argument and finds the list view; every onResume then rebuilds the adapter from a
 * static list held in AppModel, so changes made there appear when the screen comes back. The
 * adapter is also the list's item-click listener.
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
import com.beltanex.njmu.adapter.FreeClassroomListAdapter;
import com.beltanex.njmu.domain.TeachBuildingDto;
import com.beltanex.njmu.model.AppModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类用于表示空教室信息
 */
public class FreeClassroomFragment extends AppBaseFragment {
    /** 此成员变量用于表示列表信息项显示 */
    private ListView listView;
    /** 此成员变量用于表示列表数据适配器 */
    private FreeClassroomListAdapter adapter;
    /**
     * Starts empty, so a school type other than "1" or "2" still hands the adapter an empty list.
     */
    private List<TeachBuildingDto> buildingList = new ArrayList<TeachBuildingDto>();
    private String schoolType;

    public FreeClassroomListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(FreeClassroomListAdapter adapter) {
        this.adapter = adapter;
    }

    public static FreeClassroomFragment newInstance() {
        FreeClassroomFragment fragment = new FreeClassroomFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_widget_listview, container, false);
        listView = (ListView) view.findViewById(R.id.show_listview);
        // The arguments must carry "school_type"; newInstance leaves setting them to the caller.
        schoolType = getArguments().getString("school_type");
        return view;
    }

    @Override
    protected void onHandleMessage(Message msg) {
        // 无需发送请求,故无此事件处理
    }

    @Override
    public void onResume() {
        super.onResume();
        initBusTimeFrament();
    }

    /**
     * 初始化
     */
    private void initBusTimeFrament() {
        // "2" reads AppModel.jingningList and "1" reads AppModel.wutaiList; a null list becomes a
        // new empty one, and any other value keeps the list from the previous call.
        if ("2".equals(schoolType)) {
            if (AppModel.jingningList == null) {
                buildingList = new ArrayList<TeachBuildingDto>();
            } else {
                buildingList = AppModel.jingningList;
            }
        } else if ("1".equals(schoolType)) {
            if (AppModel.wutaiList == null) {
                buildingList = new ArrayList<TeachBuildingDto>();
            } else {
                buildingList = AppModel.wutaiList;
            }
        }
        adapter = new FreeClassroomListAdapter(getActivity(), buildingList);
        listView.setAdapter(adapter);
        // The adapter is passed as the click listener, so row taps are handled inside
        // FreeClassroomListAdapter.
        listView.setOnItemClickListener(adapter);
    }
}
