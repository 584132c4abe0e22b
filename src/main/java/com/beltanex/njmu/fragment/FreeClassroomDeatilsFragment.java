/*
 * Shows the free classrooms for one class period, or a no-data view when that list is empty. A
 * time type string and a list of KxjsInfoDto arrive through newInstance and are saved under
 * "key_time_type" and "key_kxjs_list" so onCreate can restore both. onCreateView finds the list
 * and no-data views and calls initClassRoomeFrament, which chooses which of the two to show and
 * builds a new adapter from both values. refreshData runs the same method once the view exists,
 * while setUserVisibleHint only redraws the adapter already set.
 */
package com.beltanex.njmu.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.beltanex.android.framework.fragment.AppBaseFragment;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.adapter.FreeClassroomDetailsListAdapter;
import com.beltanex.njmu.domain.KxjsInfoDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 此类用于表示节次空教室详细信息的显示
 */
@SuppressLint("ValidFragment")
public class FreeClassroomDeatilsFragment extends AppBaseFragment {
    /** 此成员变量用于表示列表信息项显示 */
    private ListView listView;
    /** 此成员变量用于表示列表数据适配器 */
    private FreeClassroomDetailsListAdapter adapter;
    /** 此成员变量用于表示"节次时间"类型 */
    private String timeType;
    /** 此成员变量用于表示节次空教室列表信息 */
    private List<KxjsInfoDto> deltalisList;
    private RelativeLayout linNoData;

    /**
     * Exposes the adapter built by initClassRoomeFrament; the next call to that method replaces
     * any adapter set through setAdapter.
     */
    public FreeClassroomDetailsListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(FreeClassroomDetailsListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Both values live in fields. The suppressed lint check covers this non-default constructor;
     * the system recreates the fragment through the empty one and onCreate takes both back from
     * the saved state.
     */
    public FreeClassroomDeatilsFragment(String timeType, List<KxjsInfoDto> deltalisList) {
        this.timeType = timeType;
        this.deltalisList = deltalisList;
    }

    public FreeClassroomDeatilsFragment() {
    }

    public static FreeClassroomDeatilsFragment newInstance(String timeType, List<KxjsInfoDto> deltalisList) {
        FreeClassroomDeatilsFragment fragment = new FreeClassroomDeatilsFragment(timeType, deltalisList);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values are restored together, and only when no list was passed in, so values given
        // to the constructor take precedence over saved state.
        if (deltalisList == null && savedInstanceState != null) {
            timeType = savedInstanceState.getString("key_time_type");
            deltalisList = (List<KxjsInfoDto>) savedInstanceState.getSerializable("key_kxjs_list");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("key_time_type", timeType);
        outState.putSerializable("key_kxjs_list", (Serializable) deltalisList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_widget_listview, container, false);
        listView = (ListView) view.findViewById(R.id.show_listview);
        linNoData=(RelativeLayout)view.findViewById(R.id.widget_no_data);
        // Must come after both findViewById calls, because initClassRoomeFrament sets the
        // visibility of both views.
        initClassRoomeFrament();
        return view;
    }

    @Override
    protected void onHandleMessage(Message msg) {
        // 无需发送请求,故无此事件处理
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 刷新首页数据
     */
    public void refreshData(List<KxjsInfoDto> deltalisList) {
        // A page already shown is filled from the new list at once.
        this.deltalisList = deltalisList;
        // adapter is set only by initClassRoomeFrament or setAdapter, so a non-null adapter
        // normally means onCreateView has already found the views this call uses.
        if (adapter != null) {
            initClassRoomeFrament();
        }
    }

    /**
     * 跳转进入页面时填充数据
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The null check makes a visibility change that arrives before onCreateView a no-op.
        if (isVisibleToUser && adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initClassRoomeFrament() {
        // Example: refreshData with an empty list leaves widget_no_data visible and show_listview
        // gone; a list of three entries reverses this. The empty list is replaced by a new empty
        // ArrayList before it reaches the adapter.
        if(deltalisList.size()==0){
            deltalisList=new ArrayList<KxjsInfoDto>();
            linNoData.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }else{
            linNoData.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        // Visibility is decided only here, also when refreshData fills a page already shown.
        // setUserVisibleHint never switches between the list and the no-data view.
        adapter = new FreeClassroomDetailsListAdapter(getActivity(), deltalisList, timeType);
        // The adapter gets timeType along with the list, so each page can be built for its own
        // period.
        listView.setAdapter(adapter);
    }

}
