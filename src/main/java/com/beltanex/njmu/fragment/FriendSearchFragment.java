/*
 * Searches for friends in one of two modes set by the "key_friend_search_type" argument: 0 shows
 * name and phone fields, and 1 shows year, faculty and class pickers. The search button checks the
 * inputs for the current mode and sends a request through AppController with a message code, 1064
 * for the exact search and 1059 for the class search. The reply comes back through
 * onSuccessMessage or onErrorMessage, which fill the shared friendInfoList behind the adapter and
 * then hide the progress dialog. Faculty and class are picked in other activities whose results
 * land in onActivityResult, and the class picker needs a year and a faculty first. Tapping a
 * result opens that member's detail screen.
 */
package com.beltanex.njmu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.android.framework.dto.HttpResponseEntity;
import com.beltanex.android.framework.util.CallSystemUtil;
import com.beltanex.android.framework.util.JsonUtil;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.activity.ClassSelectActivity;
import com.beltanex.njmu.activity.FacultyActivity;
import com.beltanex.njmu.activity.SchoolFriendMemberDetailActivity;
import com.beltanex.njmu.adapter.FriendListAdapter;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.domain.CUserInfoDto;
import com.beltanex.njmu.domain.FriendsCustomDto;
import com.beltanex.njmu.widget.CustomDialog;
import com.beltanex.njmu.widget.NumberPicker;
import com.beltanex.njmu.widget.PullToRefreshListViewInScrollView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 此类用于表示朋友搜索信息的展示
 */
public class FriendSearchFragment extends BaseFragment implements View.OnClickListener {
    /** 此成员变量用于表示线形布局，用于表示精确搜索内容布局 */
    private LinearLayout mExactLl;
    /** 此成员变量用于表示线形布局，用于表示按班级搜索内容布局 */
    private LinearLayout mClassLl;
    /** 此成员变量用于表示相对布局，用于显示年份内容布局 */
    private RelativeLayout mYearRl;
    /** 此成员变量用于表示相对布局，用于显示系别内容布局 */
    private RelativeLayout mFacultyRl;
    /** 此成员变量用于表示相对布局，用于显示班别内容布局 */
    private RelativeLayout mClassRl;
    /** 此成员变量用于表示文本显示，用于显示学年内容 */
    private TextView mYearTv;
    /** 此成员变量用于表示文本显示，用于显示系别内容 */
    private TextView mFacultyTv;
    /** 此成员变量用于表示文本显示，用于显示班别内容 */
    private TextView mClassTv;
    /** 此成员变量用于表示文本编辑框，用于显示姓名内容 */
    private EditText mNameEt;
    /** 此成员变量用于表示文本编辑框，用于显示电话号码内容 */
    private EditText mPhoneEt;
    /** 此成员变量用于表示按钮，用于表示搜索功能 */
    private Button mSearchBtn;
    /** 此成员变量用于表示下拉刷新列表，用于表示列表数据信息 */
    private PullToRefreshListViewInScrollView mFriendLv;
    /** 此成员变量用于表示线形布局，用于显示列表头信息 */
    private LinearLayout mFriendLvHeadLl;
    /** 此成员变量用于表示视图数据适配器，用户表示好友数据信息 */
    private FriendListAdapter mAdapter;
    /** 此成员变量用于表示搜索类别 */
    private int searchType;

    /**
     * facultyId and classId stay 0 until a picker returns a result; searchFriend and the class
     * picker treat 0 as not yet chosen.
     */
    private int facultyId;
    private String facultyName;
    private int classId;
    private String className;
    /**
     * Search results are written into this list in place with clear and addAll, and the adapter
     * built on it is then told to redraw.
     */
    private List<FriendsCustomDto> friendInfoList = new ArrayList<FriendsCustomDto>();

    public static FriendSearchFragment newInstance() {
        FriendSearchFragment fragment = new FriendSearchFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A value other than 0 or 1 leaves both search layouts at their layout defaults and makes
        // the search button do nothing.
        searchType = getArguments().getInt("key_friend_search_type");

        View view = inflater.inflate(R.layout.fragment_friend_search, container, false);
        mExactLl = (LinearLayout) view.findViewById(R.id.add_friend_exact_ll);
        mClassLl = (LinearLayout) view.findViewById(R.id.add_friend_class_ll);
        mYearRl = (RelativeLayout) view.findViewById(R.id.add_friend_year_rl);
        mFacultyRl = (RelativeLayout) view.findViewById(R.id.add_friend_faculty_rl);
        mClassRl = (RelativeLayout) view.findViewById(R.id.add_friend_class_rl);
        mYearTv = (TextView) view.findViewById(R.id.add_friend_year_content);
        mFacultyTv = (TextView) view.findViewById(R.id.add_friend_faculty_content);
        mClassTv = (TextView) view.findViewById(R.id.add_friend_class_content);
        mNameEt = (EditText) view.findViewById(R.id.add_friend_name_text);
        mPhoneEt = (EditText) view.findViewById(R.id.add_friend_phone_text);
        mSearchBtn = (Button) view.findViewById(R.id.add_friend_search);
        mFriendLv = (PullToRefreshListViewInScrollView) view.findViewById(R.id.add_friend_list_view);
        mFriendLvHeadLl = (LinearLayout) view.findViewById(R.id.add_friend_list_head);
        mYearRl.setOnClickListener(this);
        mFacultyRl.setOnClickListener(this);
        mClassRl.setOnClickListener(this);
        mSearchBtn.setOnClickListener(this);
        // The results header stays hidden until a search reply has been parsed.
        mFriendLvHeadLl.setVisibility(View.GONE);

        if (searchType == 0) {
            mExactLl.setVisibility(View.VISIBLE);
            mClassLl.setVisibility(View.GONE);
        } else if (searchType == 1) {
            mExactLl.setVisibility(View.GONE);
            mClassLl.setVisibility(View.VISIBLE);
        }

        mAdapter = new FriendListAdapter(getActivity(), friendInfoList, applyClickListener);
        // Pull-to-refresh and load-more are both off, so the list changes only through a new
        // search.
        mFriendLv.setPullRefreshEnable(false);
        mFriendLv.setPullLoadEnable(false);
        mFriendLv.setAdapter(mAdapter);
        mFriendLv.setOnItemClickListener(friendClickListener);
        return view;
    }

    @Override
    protected void onSuccessMessage(Message msg) {
        switch (msg.what) {
            // These codes match the ones given to setWhat and setUIHandler in the two request
            // methods.
            case 1059:
                doFriendClassSearchDone(msg);
                break;
            case 1064:
                doFriendExactSearchDone(msg);
                break;
        }
        // Runs after either result, closing the progress dialog that the request method opened.
        hideProgress();
    }

    @Override
    protected void onErrorMessage(Message msg) {
        // Both failures show the same toast, and the list keeps its previous results.
        switch (msg.what) {
            case 1059:
                showToast("搜索失败");
                break;
            case 1064:
                showToast("搜索失败");
                break;
        }
        hideProgress();
    }

    private AdapterView.OnItemClickListener friendClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The entry is read from the tag on the row's friend_name view; rows without that view
            // or tag ignore the tap.
            TextView tv = (TextView) view.findViewById(R.id.friend_name);
            if (tv != null) {
                FriendsCustomDto dto = (FriendsCustomDto) tv.getTag();
                if (dto != null) {
                    Intent intent = new Intent(getActivity(), SchoolFriendMemberDetailActivity.class);
                    intent.putExtra("key_user_id", dto.getUid());
                    startActivity(intent);
                }
            }
        }
    };

    private View.OnClickListener applyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    @Override
    public void onClick(View v) {
        // The year picker runs from 1934 up to the current calendar year and does not wrap around.
        if (v.getId() == R.id.add_friend_year_rl) {
            CallSystemUtil.hideInputMethod(getActivity());
            final CustomDialog dialog = new CustomDialog(getActivity());
            dialog.setTitleName("选择入校年份");

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
            dialog.setContentView(R.layout.dialog_number_picker, params);
            final NumberPicker np = (NumberPicker) dialog.getContentView().findViewById(R.id.numberPicker);
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            np.setMaxValue(year);
            np.setMinValue(1934);
            np.setFocusable(true);
            np.setWrapSelectorWheel(false);
            np.setFocusableInTouchMode(true);
            // The last confirmed year is kept as an Integer tag on the year row, so the dialog
            // reopens at that year; on first use it opens at the current year.
            if (v.getTag() != null) {
                int oldYear = (Integer) v.getTag();
                np.setValue(oldYear);
            } else {
                np.setValue(np.getMaxValue());
            }
            dialog.setButton("取消", R.drawable.btn_cancel_selector, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setButton("确定", R.drawable.btn_ok_selector, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The year goes both into the visible text, which the class picker and
                    // searchFriend read, and into the row's tag, which the next dialog opens with.
                    mYearTv.setText("" + np.getValue());
                    // v is the year row passed to the outer onClick; the button itself is the
                    // inner parameter view.
                    v.setTag(np.getValue());
                    dialog.dismiss();
                }
            });
        } else if (v.getId() == R.id.add_friend_faculty_rl) {
            Intent intent = new Intent(getActivity(), FacultyActivity.class);
            // Request codes 112 and 114 are matched in onActivityResult to tell the faculty and
            // class results apart.
            startActivityForResult(intent, 112);
        } else if (v.getId() == R.id.add_friend_class_rl) {
            String eduDate = mYearTv.getText().toString();
            if (StringUtil.isEmpty(eduDate)) {
                showToast("请选择学年");
                return;
            }
            // The class list depends on both year and faculty, which are sent as "key_intyear" and
            // "key_faculty_id".
            if (facultyId == 0) {
                showToast("请选择院系");
                return;
            }

            Intent intent = new Intent(getActivity(), ClassSelectActivity.class);
            intent.putExtra("key_intyear", eduDate);
            intent.putExtra("key_faculty_id", facultyId);
            startActivityForResult(intent, 114);
        } else if (v.getId() == R.id.add_friend_search) {
            CallSystemUtil.hideInputMethod(getActivity());
            searchFriend();
        }
    }

    private void searchFriend() {
        if (searchType == 0) {
            // Either a name or a phone number is enough; both fields are sent as typed, even when
            // one is empty.
            if (!StringUtil.isEmpty(mNameEt.getText().toString()) || !StringUtil.isEmpty(mPhoneEt.getText().toString())) {
                doFriendExactSearch();
            } else {
                showToast("请输入姓名或者电话号码");
            }
        } else if (searchType == 1) {
            // Checks run in the order year, faculty, class, and only the first missing one is
            // reported; the faculty and class checks need both the shown name and a nonzero id.
            if (StringUtil.isEmpty(mYearTv.getText().toString())) {
                showToast("请选择学年");
                return;
            } else if (StringUtil.isEmpty(mFacultyTv.getText().toString()) || facultyId == 0) {
                showToast("请选择院系");
                return;
            } else if (StringUtil.isEmpty(mClassTv.getText().toString()) || classId == 0) {
                showToast("请选择班级");
                return;
            }
            doFriendClassSearch();
        }
    }

    private void doFriendExactSearch() {
        showProgress("正在搜索，请稍候...");
        // The exact search sends the name and mobile in a FriendsCustomDto to
        // /alumni/alumnFriendList under code 1064.
        HttpRequestParam param = new HttpRequestParam();
        FriendsCustomDto dto = new FriendsCustomDto();
        dto.setUname(mNameEt.getText().toString());
        dto.setMobile(mPhoneEt.getText().toString());
        param.setUrl("/alumni/alumnFriendList");
        param.setWhat(1064);
        param.setParams(dto);
        // The handler is registered for this code before the request is sent, so the reply is
        // routed back to this fragment's mHandler.
        AppController.setUIHandler(1064, mHandler);
        AppController.sendRequest(param);
    }

    private void doFriendExactSearchDone(Message msg) {
        HttpResponseEntity resEntity = (HttpResponseEntity) msg.obj;
        String items = resEntity.getItems();
        // A null parse result leaves the previous results and header state unchanged; an empty
        // list clears the results and still shows the header.
        List<FriendsCustomDto> friendList = (List<FriendsCustomDto>) JsonUtil.parseList(items, FriendsCustomDto.class);
        if (friendList != null) {
            friendInfoList.clear();
            friendInfoList.addAll(friendList);
            mAdapter.notifyDataSetChanged();
            mFriendLvHeadLl.setVisibility(View.VISIBLE);
        }
    }

    private void doFriendClassSearch() {
        showProgress("正在搜索，请稍候...");
        HttpRequestParam param = new HttpRequestParam();
        CUserInfoDto dto = new CUserInfoDto();
        // Only the class id is sent; year and faculty serve only to pick the class.
        dto.setId(classId);
        param.setUrl("/classAndUsers/userInfo");
        param.setWhat(1059);
        param.setParams(dto);
        AppController.setUIHandler(1059, mHandler);
        AppController.sendRequest(param);
    }

    private void doFriendClassSearchDone(Message msg) {
        HttpResponseEntity resEntity = (HttpResponseEntity) msg.obj;
        String items = resEntity.getItems();
        // Each class member becomes a FriendsCustomDto carrying uid, name, head and signature, so
        // both search kinds share one adapter and one click path to the detail screen.
        List<CUserInfoDto> friendList = (List<CUserInfoDto>) JsonUtil.parseList(items, CUserInfoDto.class);
        List<FriendsCustomDto> list = new ArrayList<FriendsCustomDto>();
        if (friendList != null) {
            for (CUserInfoDto cUserInfoDto : friendList) {
                FriendsCustomDto dto = new FriendsCustomDto();
                dto.setUid(cUserInfoDto.getUserId());
                dto.setUname(cUserInfoDto.getName());
                dto.setHead(cUserInfoDto.getHead());
                dto.setSignature(cUserInfoDto.getSignature());
                list.add(dto);
            }
            // The old results are cleared only after every member has been converted.
            friendInfoList.clear();

            friendInfoList.addAll(list);
            mAdapter.notifyDataSetChanged();
            mFriendLvHeadLl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getActivity();
        // A cancelled picker leaves the previous faculty or class in place.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 112:
                    if (data != null) {
                        // A missing id falls back to 0, which searchFriend and the class picker
                        // treat as no faculty chosen.
                        facultyId = data.getIntExtra("key_faculty_id", 0);
                        facultyName = data.getStringExtra("key_faculty_name");
                        mFacultyTv.setText(facultyName);
                    }
                    break;
                case 114:
                    if (data != null) {
                        // classId is set only here; choosing another faculty leaves it as it was.
                        classId = data.getIntExtra("key_class_id", 0);
                        className = data.getStringExtra("key_class_name");
                        mClassTv.setText(className);
                    }
                    break;
            }
        }
    }
}
