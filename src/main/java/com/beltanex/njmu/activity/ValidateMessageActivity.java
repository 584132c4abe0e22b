/*
 * Lists pending verification requests of one kind, chosen by the "key_validate_msg_list_type"
 * extra: "1" loads friend requests (code 1075) and "2" loads class or alumni-book requests (code
 * 1076). Tapping a row's button approves that request directly (code 1077 or 1078) and removes it
 * from the list on success. Tapping the row itself opens ValidateMessageDetailActivity with
 * request code 119; a RESULT_OK reply carrying the handled request removes the entry with the same
 * authId. The shared list backs the adapter, so each change to it is followed by
 * notifyDataSetChanged.
 */
package com.beltanex.njmu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.android.framework.dto.HttpResponseEntity;
import com.beltanex.android.framework.util.JsonUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.adapter.ValidateMessageListAdapter;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.domain.JoinAuth;
import com.beltanex.njmu.domain.JoinAuthUserDto;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 验证消息
 *
 */
public class ValidateMessageActivity extends BaseActivity {

	private TitleBar mTitleBar;
	
	private String msgType; //1用户验证 2班级同学录验证
	private ListView mListView;
	private ValidateMessageListAdapter mAdapter;
	
	/**
	 * Backing list handed to each adapter; it is only cleared and refilled in place, never
	 * reassigned.
	 */
	private List<JoinAuthUserDto> list = new ArrayList<JoinAuthUserDto>();
	
	/**
	 * The request whose approval is in flight; validateCheck reads its ids and validateCheckDone
	 * removes it from list.
	 */
	private JoinAuthUserDto joinAuthUserDto;
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// The clicked view's tag holds the row's request; a view without a tag is ignored.
        	JoinAuthUserDto dto = (JoinAuthUserDto) v.getTag();
        	if (dto != null) {
        		joinAuthUserDto = dto;
        		//1用户验证 2班级同学录验证
        		if ("1".equals(msgType)) {
        			// The message type picks the endpoint and the response code; a type other than
        			// "1" or "2" sends nothing.
        			validateCheck("/joinauth/user/checked", 1077);
				} else if ("2".equals(msgType)) {
					validateCheck("/joinauth/joinclass/checked", 1078);
				}
			}
        }
    };
    
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The request is read from the tag of the row's R.id.apply view; a row lacking that
            // view or tag does nothing.
            TextView textView = (TextView) view.findViewById(R.id.apply);

            if (textView != null) {
            	JoinAuthUserDto dto = (JoinAuthUserDto) textView.getTag();
            	if (dto != null) {
            		Intent intent = new Intent(ValidateMessageActivity.this, ValidateMessageDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("key_validate_msg", dto);
					// The type is passed on so the detail screen chooses the same pair of
					// endpoints.
					intent.putExtra("key_validate_msg_list_type", msgType);
					intent.putExtras(bundle);
					startActivityForResult(intent, 119);
				}
            }
        }
    };
	
    @Override
	protected int getLayoutId() {
		return R.layout.activity_validate_message;
	}

	@Override
	protected void initWidget() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setmActivity(this);
		mTitleBar.setTitleName(R.string.school_friend_validate_message);
		
		mListView = (ListView) findViewById(R.id.list_view);
	}

	@Override
	protected void initializedData() {
		//1用户验证 2班级同学录验证
		msgType = getIntent().getStringExtra("key_validate_msg_list_type");
		// With no extra or an unknown value, nothing is loaded and the title set in initWidget
		// stays.
		if ("1".equals(msgType)) {					//好友验证
			getUserValidateMessage();
			mTitleBar.setTitleName("好友验证");
		} else if ("2".equals(msgType)) {			//班级验证
			getClassValidateMessage();
			mTitleBar.setTitleName("班级验证");
		}
	}

	@Override
	protected void onSuccessMessage(Message msg) {
		switch (msg.what) {
		case 1075:		//好友验证消息
			getUserValidateMessageDone(msg);
			break;
		case 1076:		//班级验证
			getClassValidateMessageDone(msg);
			break;
		case 1077:			//好友验证
		case 1078:			//班级验证
			validateCheckDone(msg);
			break;	
		}
	}

	@Override
	protected void onErrorMessage(Message msg) {
		switch (msg.what) {
		case 1075:		//好友验证
			showToast("好友验证消息加载失败");
			break;
		case 1076:		//班级验证
			showToast("班级验证消息加载失败");
			break;
		case 1077:			//好友验证
		case 1078:			//班级验证
			showToast("验证失败");
			break;
		}
		// Hides the progress dialog for every failed code, including codes not listed above.
		hideProgress();
	}
	
	/**
	 * 好友验证消息
	 */
	private void getUserValidateMessage() {
		showProgress("正在加载，请稍候...");
		HttpRequestParam param = new HttpRequestParam();
		param.setUrl("/friendInfo/check/user/list");
		param.setWhat(1075);
		JoinAuthUserDto dto = new JoinAuthUserDto();
		dto.setUserId(AppModel.getUserId());
		
		param.setParams(dto);
		AppController.setUIHandler(1075, mHandler);
		AppController.sendRequest(param);	
	}
	
	private void getUserValidateMessageDone(Message msg) {
		HttpResponseEntity resEntity = (HttpResponseEntity) msg.obj;
		String items = resEntity.getItems();

		List<JoinAuthUserDto> userValidateMessageList = JsonUtil.parseList(items, JoinAuthUserDto.class);
		// A null or empty result leaves the current list and adapter untouched; the progress
		// dialog is hidden either way.
		if (userValidateMessageList != null && userValidateMessageList.size() > 0) {
			list.clear();
			list.addAll(userValidateMessageList);
			mAdapter = new ValidateMessageListAdapter(ValidateMessageActivity.this, list, onClickListener);
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(onItemClickListener);
		}
		hideProgress();
	}
	
	/**
	 * 班级验证消息
	 */
	private void getClassValidateMessage() {
		showProgress("正在加载，请稍候...");
		HttpRequestParam param = new HttpRequestParam();
		param.setUrl("/friendInfo/check/joinclass/list");
		param.setWhat(1076);
		JoinAuthUserDto dto = new JoinAuthUserDto();
		dto.setUserId(AppModel.getUserId());
		
		param.setParams(dto);
		AppController.setUIHandler(1076, mHandler);
		AppController.sendRequest(param);	
	}
	
	private void getClassValidateMessageDone(Message msg) {
		HttpResponseEntity resEntity = (HttpResponseEntity) msg.obj;
		String items = resEntity.getItems();

		List<JoinAuthUserDto> classValidateMessageList = JsonUtil.parseList(items, JoinAuthUserDto.class);
		if (classValidateMessageList != null && classValidateMessageList.size() > 0) {
			list.clear();
			list.addAll(classValidateMessageList);
			mAdapter = new ValidateMessageListAdapter(ValidateMessageActivity.this, list, onClickListener);
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(onItemClickListener);
		}
		hideProgress();
	}
	
	/**
	 * 提交验证（通过）
	 */
	private void validateCheck(String url, int what) {
		showProgress("正在验证，请稍候...");
		HttpRequestParam param = new HttpRequestParam();
		param.setUrl(url);
		param.setWhat(what);
		JoinAuth joinAuth = new JoinAuth();
		joinAuth.setAuthId(joinAuthUserDto.getAuthId());
		joinAuth.setUserId(joinAuthUserDto.getUserId());
		joinAuth.setTargetId(joinAuthUserDto.getTargetId());
		// Status "1" is always sent here, so a tap from the list can only approve; rejecting with
		// "2" is done from the detail screen.
		joinAuth.setStatus("1");
		
		param.setParams(joinAuth);
		AppController.setUIHandler(what, mHandler);
		AppController.sendRequest(param);	
	}
	
	private void validateCheckDone(Message msg) {
		// Removes by equals against the object stored when the button was tapped, then refreshes
		// the list view.
		list.remove(joinAuthUserDto);
		mAdapter.notifyDataSetChanged();
		
		showToast("验证成功");
		hideProgress();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply to request 119 is handled; a detail screen closed without a
		// result leaves the list unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 119:		//验证消息
				if (data != null) {
					JoinAuthUserDto dto = (JoinAuthUserDto) data.getSerializableExtra("key_validate_msg");

					if (dto != null) {
						for (JoinAuthUserDto joinAuthUserDto : list) {
							// Matches entries by authId rather than by object identity.
							if (dto.getAuthId().equals(joinAuthUserDto.getAuthId())) {
								list.remove(joinAuthUserDto);
								// Breaks right after removing, so the for-each iterator never
								// advances over the modified list, which would throw
								// ConcurrentModificationException; at most one entry is removed.
								break;
							}
						}
						//刷新列表
						mAdapter.notifyDataSetChanged();
					}
				}
				break;
			}
		}
	}
}
