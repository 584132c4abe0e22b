/*
 * Lists the alumni associations from the server and lets the user apply to join one or open its
 * detail page. initializedData requests the list (what 1068), and the reply refills the list
 * behind the adapter. Each row's apply button posts a JoinAuth to the apply endpoint (what 1069),
 * and a successful apply opens SchoolFriendActivity. Replies arrive through AppController into
 * onSuccessMessage or onErrorMessage, keyed by those what codes.
 */
package com.beltanex.njmu.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.android.framework.dto.HttpResponseEntity;
import com.beltanex.android.framework.util.JsonUtil;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.adapter.SchoolFriendMeetingListAdapter;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.domain.JoinAuth;
import com.beltanex.njmu.domain.SchoolAlumniMeeting;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 找校友-添加校友会
 */
public class SchoolFriendAddSchoolActivity extends BaseActivity {

	private TitleBar mTitleBar;
	private ListView mListView;

	private SchoolFriendMeetingListAdapter mAdapter;
	/**
	 * Handed to the adapter when it is created, so getAlumniListDone refills this same list
	 * instead of replacing it.
	 */
	private List<SchoolAlumniMeeting> list = new ArrayList<SchoolAlumniMeeting>();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_school_friend_add_school;
	}

	@Override
	protected void initWidget() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setmActivity(this);
		mTitleBar.setTitleName(R.string.school_friend_add_school);
		mListView = (ListView) findViewById(R.id.add_school_list_view);

		mAdapter = new SchoolFriendMeetingListAdapter(this, list, applyClickListener);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(itemClickListener);
	}

	@Override
	protected void initializedData() {
		getAlumniList();
	}

	@Override
	protected void onSuccessMessage(Message msg) {
		// Unlike onErrorMessage there is no hideProgress after the switch; each done method hides
		// the progress dialog itself.
		switch (msg.what) {
		case 1068:
			getAlumniListDone(msg);
			break;
		case 1069:
			applyIntoDone();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onErrorMessage(Message msg) {
		switch (msg.what) {
		case 1068:
			showToast("加载失败");
			break;
		case 1069:
			// For apply failures msg.obj holds a server code string; a toast appears only when
			// AppModel maps it to non-empty text.
			String code = (String) msg.obj;
			if (StringUtil.notEmpty(AppModel.getServerErrorMsg(code))) {
				showToast(AppModel.getServerErrorMsg(code));
			}
			break;
		default:
			break;
		}
		hideProgress();
	}

	private void getAlumniList() {
		showProgress("正在加载，请稍候...");
		HttpRequestParam param = new HttpRequestParam();
		param.setUrl("/alumni/list");
		param.setWhat(1068);

		AppController.setUIHandler(1068,
				mHandler);
		AppController.sendRequest(param);
	}

	private void getAlumniListDone(Message msg) {
		HttpResponseEntity resEntity = (HttpResponseEntity) msg.obj;
		String items = resEntity.getItems();
		List<SchoolAlumniMeeting> meetingList = JsonUtil.parseList(items, SchoolAlumniMeeting.class);
		// If parsing yields null the old rows stay on screen, though the progress dialog is still
		// hidden below.
		if (meetingList != null) {
			list.clear();
			list.addAll(meetingList);
			mAdapter.notifyDataSetChanged();
		}
		hideProgress();
	}

	/**
	 * 申请加入校友会
	 * 
	 * @param targetId
	 */
	private void applyInto(int targetId) {
		showProgress("正在提交申请，请稍候...");
		HttpRequestParam param = new HttpRequestParam();
		JoinAuth joinAuth = new JoinAuth();
		joinAuth.setUserId(AppModel.getUserId());
		joinAuth.setTargetId(targetId);
		// The join type is fixed to "3" for every association application sent from this screen.
		joinAuth.setJoinType("3");
		param.setUrl("/alumni/apply");
		param.setWhat(1069);
		param.setParams(joinAuth);

		AppController
				.setUIHandler(1069, mHandler);
		AppController.sendRequest(param);
	}

	private void applyIntoDone() {
		showToast("提交成功");
		// After a successful application the user goes to SchoolFriendActivity; this screen is not
		// finished, so it stays on the back stack.
		Intent intent = new Intent(this, SchoolFriendActivity.class);
		startActivity(intent);
		hideProgress();
	}

	private View.OnClickListener applyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The apply button's tag holds its row's SchoolAlumniMeeting; a button without a tag
			// does nothing.
			SchoolAlumniMeeting meeting = (SchoolAlumniMeeting) v.getTag();
			if (meeting != null) {
				applyInto(meeting.getAlumniId());
			}
		}
	};
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Opening the detail page relies on the adapter tagging each row's name view with its
			// SchoolAlumniMeeting.
			TextView textView = (TextView) view.findViewById(R.id.name);
			if (textView != null) {
				SchoolAlumniMeeting meeting = (SchoolAlumniMeeting) textView.getTag();
				if (meeting != null) {
					Intent intent = new Intent(SchoolFriendAddSchoolActivity.this, SchoolFriendAlumniDetailActivity.class);
					intent.putExtra("key_alumni_id", meeting.getAlumniId());
					startActivity(intent);
				}
			}
		}
	};
}
