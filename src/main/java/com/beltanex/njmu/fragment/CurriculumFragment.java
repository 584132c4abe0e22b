/*
 * Shows a list of course schedule entries and opens a detail screen for a tapped entry. The list
 * arrives through newInstance or refreshData and is kept in xskbList, which is saved under
 * "key_xskb_list" so onCreate can restore it after recreation. onCreateView builds the adapter
 * over that field, refreshData swaps the adapter once a view exists, and setUserVisibleHint
 * redraws the current adapter when the page becomes visible. No requests are sent, so
 * onHandleMessage stays empty.
 */
package com.beltanex.njmu.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltanex.android.framework.fragment.AppBaseFragment;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.activity.CurriculumDetailActivity;
import com.beltanex.njmu.adapter.XskbListAdapter;
import com.beltanex.njmu.domain.XskbInfoDto;

import java.io.Serializable;
import java.util.List;

/**
 * 此类用于表示首页教务管理信息的信息显示
 */
@SuppressLint("ValidFragment")
public class CurriculumFragment extends AppBaseFragment {
    /** 此成员变量用于表示列表信息项显示 */
    private ListView mListView;
    /** 此成员变量用于表示列表数据适配器 */
    private XskbListAdapter adapter;
    /** 用于表示学生课表信息 */
    private List<XskbInfoDto> xskbList;

    /**
     * Keeps the list in this field. The suppressed lint check covers this non-default constructor;
     * the system recreates the fragment through the empty one and onCreate takes the list back
     * from the saved state.
     */
    public CurriculumFragment(List<XskbInfoDto> xskbList) {
        this.xskbList = xskbList;
    }

    public CurriculumFragment() {
    }

    public static CurriculumFragment newInstance(List<XskbInfoDto> xskbList) {
        CurriculumFragment fragment = new CurriculumFragment(xskbList);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores only when no list was passed in, so a list given to the constructor wins over
        // saved state; on a first creation savedInstanceState is null and the field stays as
        // passed.
        if (xskbList == null && savedInstanceState != null) {
            xskbList = (List<XskbInfoDto>) savedInstanceState.getSerializable("key_xskb_list");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast requires the list to be a Serializable implementation such as ArrayList; a null
        // list is stored as null.
        outState.putSerializable("key_xskb_list", (Serializable) xskbList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_curriculum, container, false);
        mListView = (ListView) view.findViewById(R.id.list_view);
        // The adapter is built from the field as it stands now, so a list given to refreshData
        // before the view existed is picked up here.
        adapter = new XskbListAdapter(getActivity(), xskbList);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(itemClickListener);
        return view;
    }

    @Override
    protected void onHandleMessage(Message msg) {
        // 无需发送请求,故无此事件处理
    }

    /**
     * Finds the tapped entry from a view tag: a row that is itself a TextView carries the entry
     * directly, otherwise the tag is read from its curr_course_name child.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            XskbInfoDto dto;
            if (view instanceof TextView) {
                dto = (XskbInfoDto)view.getTag();
            } else {
                TextView tv = (TextView)view.findViewById(R.id.curr_course_name);
                dto = (XskbInfoDto)tv.getTag();
            }

            // Only entries with a nonempty attendance time open CurriculumDetailActivity; rows
            // with no tag or no time ignore the tap.
            if (dto != null && StringUtil.notEmpty(dto.getAttendClassTime())) {
                Intent intent = new Intent(getActivity(), CurriculumDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("key_xskb_detail", dto);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    };

    /**
     * 刷新首页数据
     */
    public void refreshData(List<XskbInfoDto> xskbList) {
        // A page already shown gets a new adapter on the new list at once.
        this.xskbList = xskbList;
        // adapter stays null until onCreateView runs, so before that only the field changes and
        // onCreateView later builds the adapter from it.
        if (adapter != null) {
            adapter = new XskbListAdapter(getActivity(), xskbList);
            mListView.setAdapter(adapter);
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
}
