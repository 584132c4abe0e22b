/*
 * Shows the alumni contact list as an expandable list with pull-to-refresh. getTouchList sends
 * request 1044 and registers this fragment's handler for it. The base class routes the reply to
 * onSuccessMessage, which calls getTouchListDone; that method copies AppModel.alumniContactsList
 * into the adapter's list. The isRefresh flag connects a pull with its reply: it is set when a
 * pull starts and cleared either on success or on a negative message code. Tapping a child opens a
 * chat, one-to-one or group depending on the group's code, but only after the user has joined.
 */
package com.beltanex.njmu.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.android.framework.util.DateUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.adapter.TouchListAdapter;
import com.beltanex.njmu.chat.ChatActivity;
import com.beltanex.njmu.chat.ChatMsg;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.domain.AlumniFriendDto;
import com.beltanex.njmu.domain.AlumniTouchInfoDto;
import com.beltanex.njmu.domain.BaseDto;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.PullToRefreshContainer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 校友通信录页面
 */
public class ContactsFragment extends BaseFragment implements PullToRefreshContainer.OnContainerRefreshListener {

	private PullToRefreshContainer mRefreshLayout;
	private ExpandableListView mExpandableListView;
	private TouchListAdapter mAdapter;
	/**
	 * The adapter is built over this same list object, so getTouchListDone refills it in place
	 * (clear, then addAll) rather than replacing it.
	 */
	private List<AlumniTouchInfoDto> list = new ArrayList<AlumniTouchInfoDto>();
	private boolean isRefresh = false;// 是否是下拉刷新
	/**
	 * Becomes true in onCreateView. Replies that arrive before the views exist are dropped,
	 * because setUserVisibleHint can start a load before onCreateView has run.
	 */
	private boolean isInitWidget = false;// 组件是否已经初始化

	public TouchListAdapter getmAdapter() {
		return mAdapter;
	}

	public void setmAdapter(TouchListAdapter mAdapter) {
		this.mAdapter = mAdapter;
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String date = DateUtil.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss");
			AppModel.setPrefString(AppModel.getUserId() + "_key_contacts_refresh_date", date);
			mRefreshLayout.onComplete(date);
			if (ContactsFragment.this.getUserVisibleHint() && getActivity() != null) {
				showToast("刷新成功");
			}
		};
	};

	private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			// The tapped row's name view carries the group dto as its tag, and the child is looked
			// up by childPosition in that group's list. If the tag or the list is missing, the tap
			// does nothing.
			TextView textView = (TextView) v.findViewById(R.id.child_name);
			if (textView != null) {
				AlumniTouchInfoDto groupDto = (AlumniTouchInfoDto) textView.getTag();
				if (groupDto != null) {
					List<AlumniFriendDto> list = groupDto.getList();
					if (list != null) {
						AlumniFriendDto dto = list.get(childPosition);
						if (dto != null) {
							// Code "1" chats with a single person addressed by the friend's id,
							// with msgType "1". Codes "2" and "3" address the friend's groupId
							// with msgType "2", and are told apart by idType 2 or 3. Any other
							// code does nothing.
							if (("1").equals(groupDto.getCode())) {
								if (("1").equals(dto.getIsJoin())) {
									//一对一聊天
									Intent intent = new Intent(getActivity(), ChatActivity.class);
									ChatMsg chatMsg = new ChatMsg();
									chatMsg.setTarget("" + dto.getId());
									chatMsg.setTargetName(dto.getName());
									chatMsg.setMsgType("1");
									intent.putExtra("key_chat_msg_obj", chatMsg);
									getActivity().startActivity(intent);
								} else {
									showToast("正在审核中，请耐心等待");
								}
								
							} else if (("2").equals(groupDto.getCode())) {
								if (("1").equals(dto.getIsJoin())) {
									//校友群聊天
									Intent intent = new Intent(getActivity(), ChatActivity.class);
									ChatMsg chatMsg = new ChatMsg();
									chatMsg.setTarget(dto.getGroupId());
									chatMsg.setTargetName(dto.getName());
									chatMsg.setMsgType("2");
									chatMsg.setIdType(2);
									intent.putExtra("key_chat_msg_obj", chatMsg);
									ContactsFragment.this.startActivity(intent);
								} else {
									showToast("正在审核中，请耐心等待");
								}
								
							} else if (("3").equals(groupDto.getCode())) {
								if (("1").equals(dto.getIsJoin())) {
									// 好友群聊天
									Intent intent = new Intent(getActivity(), ChatActivity.class);
									ChatMsg chatMsg = new ChatMsg();
									chatMsg.setTarget(dto.getGroupId());
									chatMsg.setTargetName(dto.getName());
									chatMsg.setMsgType("2");
									chatMsg.setIdType(3);
									intent.putExtra("key_chat_msg_obj", chatMsg);
									ContactsFragment.this.startActivity(intent);
								} else {
									showToast("正在审核中，请耐心等待");
								}
							}
						}
					}
				}
			}
			// Always returning false leaves the click unconsumed, so the list's default
			// child-click handling still runs.
			return false;
		}
	};

	public static ContactsFragment newInstance() {
		ContactsFragment fragment = new ContactsFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contacts, container, false);
		mExpandableListView = (ExpandableListView) view.findViewById(R.id.contacts_list);
		mRefreshLayout = (PullToRefreshContainer) view.findViewById(R.id.contacts_refresh_container);
		mRefreshLayout.setOnRefreshListener(this);
		// Shows the last saved refresh time, stored per user. An empty string is the default when
		// none has been saved yet.
		mRefreshLayout.setUpdateDate(AppModel.getPrefString(AppModel.getUserId() + "_key_contacts_refresh_date", ""));
		mAdapter = new TouchListAdapter(getActivity(), list);
		mExpandableListView.setAdapter(mAdapter);
		mExpandableListView.setOnChildClickListener(onChildClickListener);
		isInitWidget = true;
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is requested on every resume and again each time the fragment becomes visible,
		// so it may be fetched twice in a row.
		getTouchList();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			getTouchList();
		}
	}

	/**
	 * 
	 * getTouchList:(加载校友通信录数据). <br/>
	 * 
	 */
	private void getTouchList() {
		HttpRequestParam param = new HttpRequestParam();
		BaseDto dto = new BaseDto();
		dto.setUserId(AppModel.getUserId());// 用户ID传入
		param.setUrl("/alumni/touch/list");
		// This what code must match the case in onSuccessMessage. The same value is also the key
		// under which the handler is registered for the reply.
		param.setWhat(1044);
		param.setParams(dto);
		AppController.setUIHandler(Integer.valueOf(1044), mHandler);
		AppController.sendRequest(param);
	}

	/**
	 * 
	 * getTouchListDone:(校友通信录数据加载成功之后的操作). <br/>
	 * 
	 * @param msg
	 */
	private void getTouchListDone(Message msg) {
		// Reads the shared AppModel list and not the message, so it depends on the list having
		// been stored before the reply is delivered. A null list leaves the current entries in
		// place.
		List<AlumniTouchInfoDto> dtoList = AppModel.alumniContactsList;
		if (isInitWidget) {
			if (dtoList != null) {
				list.clear();
				list.addAll(dtoList);
			}
			if (getActivity() != null) {
				// The adapter is only rebuilt if it is missing; normally the one from onCreateView
				// is reused and just notified.
				if (mAdapter == null) {
					mAdapter = new TouchListAdapter(getActivity(), list);
					mExpandableListView.setAdapter(mAdapter);
					mExpandableListView.setOnChildClickListener(onChildClickListener);
				}
				mAdapter.notifyDataSetChanged();
				if (isRefresh) {// 下拉刷新时记录并显示刷新时间
					isRefresh = false;
					String date = DateUtil.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss");
					AppModel.setPrefString(AppModel.getUserId() + "_key_contacts_refresh_date", date);
					mRefreshLayout.onComplete(date);
				}
			}
		}
	}

	@Override
	public void onContainerRefresh() {
		// The flag makes the next successful reply save and show a new refresh time; otherwise the
		// pull animation would never be ended.
		isRefresh = true;
		getTouchList();
	}

	@Override
	protected void onHandleMessage(Message msg) {
		// A failed request (refused, timed out or answered with an error) also ends a pull; the
		// last refresh time stays.
		if (msg.what < 0 && isRefresh) {
			isRefresh = false;
			mRefreshLayout.onComplete(AppModel.getPrefString(AppModel.getUserId() + "_key_contacts_refresh_date", ""));
		}
		super.onHandleMessage(msg);
	}

	@Override
	protected void onSuccessMessage(Message msg) {
		switch (msg.what) {
		case 1044:// 更新校友通信录列表
			getTouchListDone(msg);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onErrorMessage(Message msg) {
		// The toast only appears while the fragment is visible and attached, so failed background
		// loads stay silent.
		if (getUserVisibleHint() && getActivity() != null) {
			showToast("更新联系人列表失败");
		}

	}

}
