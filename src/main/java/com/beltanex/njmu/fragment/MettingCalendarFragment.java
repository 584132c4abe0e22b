/*
 * Shows the user's meetings in one list, either upcoming ones ("1") or past ones ("0"), as chosen
 * by the "metting_type" argument. onCreateView builds the list with a load-more button as its
 * footer and calls doMettingIntoList. That method shows any list cached in AppModel at once and
 * still asks the server for a fresh one. Replies come back through mHandler to onHandleMessage:
 * first-page replies replace the rows and refresh the cache, and load-more replies are appended.
 * After a cache hit, mettingList is the same object as the AppModel list, so clearing or appending
 * to it changes the cache too.
 */
package com.beltanex.njmu.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.android.framework.dto.HttpResponseEntity;
import com.beltanex.android.framework.fragment.AppBaseFragment;
import com.beltanex.android.framework.util.DateUtil;
import com.beltanex.android.framework.util.JsonUtil;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.adapter.MettingCalendarAdapter;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.domain.BaseDto;
import com.beltanex.njmu.domain.MeetingSchedule;
import com.beltanex.njmu.model.AppModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 会议日历Fragment
 */
public class MettingCalendarFragment extends AppBaseFragment {

    private ListView listView;
    /**
     * Rows handed to the adapter. This may be the same object as AppModel.mettingList or
     * AppModel.historyList once a cached list or a non-empty reply has been taken.
     */
    private List<MeetingSchedule> mettingList = new ArrayList<MeetingSchedule>();
    private MettingCalendarAdapter adapter;
    /**
     * "1" selects upcoming meetings and "0" selects history. Any other value makes both the
     * first-load and load-more methods send nothing.
     */
    private String mettingType;
    private RelativeLayout linNoData;
    private Button footBtn;

    public MettingCalendarAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(MettingCalendarAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected void onHandleMessage(Message msg) {
        hideProgress();
        // The reply code tells which request it answers: 1013 and 1014 are first loads, 1043 is a
        // history load-more and 1067 is an upcoming load-more. Any other code is ignored once the
        // progress is hidden.
        switch (msg.what) {
            // 待参加的会议
            case 1013:
                initMettingFrament(msg);
                break;
            // 历史聊会议
            case 1014:
                initMettingFrament(msg);
                break;
            case 1043:
                doLoadmoreListDone(msg);
                break;
            case 1067:
                doLoadmoreListDone(msg);
                break;
        }
    }

    public static MettingCalendarFragment newInstance() {
        MettingCalendarFragment fragment = new MettingCalendarFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.metting_widget_listview, container, false);
        linNoData = (RelativeLayout) view.findViewById(R.id.metting_widget_no_data);
        listView = (ListView) view.findViewById(R.id.metting_listview);
        // Inflated without a parent; only its button is used.
        View footer = inflater.inflate(R.layout.item_calendar_history_listview_footer, null);

        footBtn = (Button) footer.findViewById(R.id.btn_calendar_more);

        // The button itself becomes the footer view, so it stays as the last row below all
        // meetings.
        listView.addFooterView(footBtn);
        footBtn.setOnClickListener(footBtnListener);

        // The fragment must be created with arguments, since getArguments is read without a null
        // check.
        mettingType = getArguments().getString("metting_type");
        doMettingIntoList();
        return view;
    }

    // ///////////////////////////方法////////////////////////////////////
    // 请求消息
    private void doMettingIntoList() {
        // A cached list is shown at once and the request still goes out, so the cached rows are
        // replaced when the reply arrives. The spinner appears only when nothing is cached and the
        // fragment is visible to the user.
        if ("1".equals(mettingType)) {
            if (AppModel.mettingList != null && AppModel.mettingList.size() > 0) {
                mettingList = AppModel.mettingList;
                initData();
            } else {
                if (getUserVisibleHint()) {
                    showProgress("正在加载...");
                }

            }
            HttpRequestParam param = new HttpRequestParam();
            MeetingSchedule ms = new MeetingSchedule();
            ms.setUserId(AppModel.getUserId());
            param.setUrl("/meetingschedule/newList2");
            param.setWhat(1013);
            param.setParams(ms);

            // The handler is registered under the same code as the request, so the reply reaches
            // onHandleMessage with msg.what 1013.
            AppController.setUIHandler(Integer.valueOf(1013), mHandler);
            AppController.sendRequest(param);

        } else if ("0".equals(mettingType)) {
            if (AppModel.historyList != null && AppModel.historyList.size() > 0) {
                mettingList = AppModel.historyList;
                initData();
            } else {
                if (getUserVisibleHint()) {
                    showProgress("正在加载...");
                }

            }

            HttpRequestParam param = new HttpRequestParam();
            MeetingSchedule ms = new MeetingSchedule();
            ms.setUserId(AppModel.getUserId());
            // History uses its own path with the same body of just the user id, and its reply code
            // is 1014.
            param.setUrl("/meetingschedule/newList/old");
            param.setWhat(1014);
            param.setParams(ms);

            AppController.setUIHandler(Integer.valueOf(1014), mHandler);
            AppController.sendRequest(param);
        }
    }

    // 初始化数据
    private void initMettingFrament(Message msg) {
        // msg.obj holds the response, and its items string is parsed as a JSON array of
        // MeetingSchedule.
        HttpResponseEntity entity = (HttpResponseEntity) msg.obj;
        String items = entity.getItems();
        List<MeetingSchedule> list = JsonUtil.parseList(items, MeetingSchedule.class);
        // Clearing in place also empties the AppModel cache when mettingList is that same object.
        mettingList.clear();
        if (list != null) {
            mettingList.addAll(list);
        }
        // An empty or unparsable reply shows the no-data view and does not store anything in
        // AppModel. Only a non-empty reply is cached for the next visit.
        if (mettingList == null || mettingList.size() == 0) {
            mettingList = new ArrayList<MeetingSchedule>();
            linNoData.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            linNoData.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            if ("1".equals(mettingType)) {
                AppModel.mettingList = mettingList;
            } else if ("0".equals(mettingType)) {
                AppModel.historyList = mettingList;
            }
            initData();
        }
        hideProgress();
    }

    private void initData() {
        // The adapter is built once, and only while the fragment is attached to an activity. Later
        // calls only tell it that the rows changed.
        if (adapter == null && getActivity() != null) {
            adapter = new MettingCalendarAdapter(getActivity(), mettingList, mettingType);
            listView.setAdapter(adapter);
        } else if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // The adapter also acts as the row click listener.
        listView.setOnItemClickListener(adapter);
    }

    View.OnClickListener footBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doLoadmore();
        }
    };

    /**
     * The button shows the loading text until updateListData sets the next label.
     */
    private void doLoadmore() {
        footBtn.setText(R.string.load_ing);
        doLoadmoreList(mettingList);
    }

    /**
     * Sends the day of the last shown meeting and the ids held on that day, so the server can
     * continue after them.
     */
    private void doLoadmoreList(List<MeetingSchedule> msListData) {
        Date lastOneDate = new Date();
        Date lastTwoDate = new Date();
        String id = "";
        // With an empty list, the request carries today and an empty id string. Otherwise, take
        // rows on day A, day B and day B with ids 7, 8 and 9. The loop walks from the end, matches
        // 9 and 8, and id becomes "9,8,". If no row compares equal, id falls back to the last
        // row's id alone.
        if (msListData.size() > 0) {
            // 最后一条数据的日期
            lastOneDate = DateUtil.formatDate(msListData.get(msListData.size() - 1).getHoldDate(), "yyyy-MM-dd");
            // 从最后一条数据开始判断，判断最后一天加载的会议记录有几个，如果有多个会议记录，把id存入id中
            for (int i = msListData.size() - 1; i >= 0; i--) {
                lastTwoDate = msListData.get(i).getHoldDate();
                if (DateUtil.compareDate(lastOneDate, lastTwoDate) == 0) {
                    id += msListData.get(i).getMeetingId().toString() + ",";
                }
            }
            if (StringUtil.isEmpty(id)) {
                id = msListData.get(msListData.size() - 1).getMeetingId().toString();
            }
        }

        // The day goes as a yyyy-MM-dd string in the more field, and the ids go in searchStr.
        String StrLastOneDate = DateUtil.dateToString(lastOneDate, "yyyy-MM-dd");
        if ("1".equals(mettingType)) {
            showProgress("正在加载...");
            HttpRequestParam param = new HttpRequestParam();
            BaseDto dto = new BaseDto();
            dto.setUserId(AppModel.getUserId());
            dto.setSearchStr(id);
            dto.setMore(StrLastOneDate);

            // Upcoming load-more reuses the first-page path. It is told apart by the extra fields
            // and by reply code 1067.
            param.setUrl("/meetingschedule/newList2");
            param.setWhat(1067);
            param.setParams(dto);

            AppController.setUIHandler(Integer.valueOf(1067), mHandler);
            AppController.sendRequest(param);

        } else if ("0".equals(mettingType)) {
            showProgress("正在加载...");

            HttpRequestParam param = new HttpRequestParam();
            BaseDto dto = new BaseDto();
            dto.setUserId(AppModel.getUserId());
            dto.setSearchStr(id);
            dto.setMore(StrLastOneDate);

            param.setUrl("/meetingschedule/newList/old2");
            param.setWhat(1043);
            param.setParams(dto);

            AppController.setUIHandler(Integer.valueOf(1043), mHandler);
            AppController.sendRequest(param);
        }
    }

    private void doLoadmoreListDone(Message msg) {
        HttpResponseEntity entity = (HttpResponseEntity) msg.obj;
        String items = entity.getItems();
        // Items are parsed the same way as a first page.
        List<MeetingSchedule> moreList = JsonUtil.parseList(items, MeetingSchedule.class);
        updateListData(moreList);
    }

    private void updateListData(List<MeetingSchedule> list) {
        // A non-empty page is appended and the button offers more. An empty or unparsed page sets
        // the label saying the list is complete. Either way the adapter is told to redraw.
        if (list != null && list.size() > 0) {
            mettingList.addAll(list);
            footBtn.setText(R.string.load_more);
        } else {
            footBtn.setText(R.string.load_full);
        }
        adapter.notifyDataSetChanged();
    }


}
