/*
 * Lists the members of one chat group, read from GroupDao by the group id in the intent. The user
 * can leave the group, open a private chat with a member, or, if they created the group, remove a
 * member. Each action asks for confirmation in a dialog and then sends a request through
 * ClientEmit. Results come back to onSuccessMessage as 217/218 for leaving or removing and 223/224
 * for dissolving. The isExitGroup flag, set just before sending, tells a reply about the user's
 * own exit apart from one about a removed member.
 */
package com.beltanex.njmu.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.android.framework.widget.LoaderImageView;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.chat.ChatActivity;
import com.beltanex.njmu.chat.ChatGroupMember;
import com.beltanex.njmu.chat.ChatMsg;
import com.beltanex.njmu.chat.ClientEmit;
import com.beltanex.njmu.db.GroupDao;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberActivity extends BaseActivity {
	private TitleBar titleBar;
	private ListView groupMemberList;
	private Button deleteOrExitGroup;
	private String groupId;
	private GroupMemberAdapter mGroupMemberAdapter;
	/**
	 * The creator's account id, read from GroupDao. Members' delete buttons are shown only when it
	 * equals the signed-in account.
	 */
	private String groupCreaterId;
	private ChatMsg recent;
	private GroupDao groupDao;
	/**
	 * True after the user confirms leaving, false after confirming a member removal. It is read
	 * when 217 or 218 arrives, so it reflects the most recently confirmed request.
	 */
	private Boolean isExitGroup = false;

	@Override
	protected int getLayoutId() {

		return R.layout.activity_group_member;
	}

	@Override
	protected void initWidget() {

		deleteOrExitGroup = (Button) findViewById(R.id.btn_delete_or_exit_group);
		groupMemberList = (ListView) findViewById(R.id.group_member_list);
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setmActivity(this);
		titleBar.setTitleName(R.string.main_menu_friend);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Setup runs on every resume, not once, so returning to this screen rereads the creator
		// and members from the database. The intent must carry extras with key_group_id.
		groupId = getIntent().getExtras().getString("key_group_id");
		groupDao = GroupDao.getInstance(this);
		groupCreaterId = groupDao.selectGroupsCreateId(groupId);
		titleBar.showBtnRight(false);
		// In this screen only the exit action is attached to the bottom button.
		deleteOrExitGroup.setText("退出该校友会");

		deleteOrExitGroup.setOnClickListener(new groupExitListener());
		initGroupMemberList();

	}

	public class BtnRightListener implements View.OnClickListener {
		public void onClick(View view) {

		}
	}

	public class groupDeleteListener implements View.OnClickListener {
		public void onClick(View view) {
			cancelDialogDeleteGroup();

		}
	}

	public class groupExitListener implements View.OnClickListener {
		public void onClick(View view) {
			cancelDialogExitGroup();
		}
	}

	private void cancelDialogDeleteGroup() {
		// Builder对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// 消息显示
		builder.setMessage("您确定解散该讨论组吗?");
		// Title
		builder.setTitle("");
		// 确定
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Success or failure returns as 223 or 224 in onSuccessMessage.
						ClientEmit.sendDissolveGroup(groupId);
					}

				});

		// 取消
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	private void cancelDialogExitGroup() {
		// Builder对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// 消息显示
		builder.setMessage("您确定退出该讨论组吗?");
		// Title
		builder.setTitle("");
		// 确定
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The flag is set before sending so that the 217/218 reply is reported as
						// the user's own exit.
						isExitGroup = true;
						ClientEmit.exitGroup(groupId, AppModel.getSelfAcc());
					}

				});
		// 取消
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	// 初始化组成员列表
	private void initGroupMemberList() {
		// Members are loaded for the signed-in account and this group, and each call replaces the
		// adapter with a new one.
		List<ChatGroupMember> chatGroupMemberList = new ArrayList<ChatGroupMember>();
		GroupDao groupDao = GroupDao.getInstance(this);
		chatGroupMemberList = groupDao.selectGroupMemebers(
				AppModel.getSelfAcc(), groupId);
		mGroupMemberAdapter = new GroupMemberAdapter(chatGroupMemberList);
		groupMemberList.setAdapter(mGroupMemberAdapter);
		mGroupMemberAdapter.notifyDataSetChanged();
		groupMemberList.setOnItemClickListener(mGroupMemberAdapter);

	}

	@Override
	protected void initializedData() {

	}

	@Override
	protected void onSuccessMessage(Message msg) {
		switch (msg.what) {
		// With isExitGroup set, 217 sends the user back to MainActivity. Otherwise a member was
		// removed, and the list is rebuilt from the database.
		case 217:
			if (isExitGroup) {
				showToast("退出该讨论组成功");
				Intent intent = new Intent();
				intent.setClass(this, MainActivity.class);
				startActivity(intent);
			} else {
				initGroupMemberList();
				showToast("移除成员成功");
			}

			break;
		case 218:
			if (isExitGroup) {
				showToast("退出该讨论失败");
			} else {
				showToast("移除成员失败");
			}

			break;
		// Dissolving succeeded, so the group screen is left for MainActivity.
		case 223:
			showToast("解散讨论组成功");
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			break;
		case 224:
			showToast("解散讨论组失败");
			break;
		default:

			break;
		}
		// Progress is hidden for every code, including those not handled above.
		hideProgress();
	}

	@Override
	protected void onErrorMessage(Message msg) {

	}

	class GroupMemberAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener, View.OnClickListener {
		private List<ChatGroupMember> myGroup;

		public GroupMemberAdapter(List<ChatGroupMember> myGroup) {
			this.myGroup = myGroup;
		}

		public int getCount() {
			return myGroup.size();
		}

		/**
		 * Clears the list the DAO returned, which is this adapter's own backing list, and then
		 * redraws.
		 */
		public void clearList() {
			myGroup.clear();
			mGroupMemberAdapter.notifyDataSetChanged();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Builds a fresh row on each call and fills it from myGroup at the given position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder = new ViewHolder();
			View view = inflater.inflate(R.layout.activity_group_member_item,
					null);
			holder.HeadImage = (LoaderImageView) view
					.findViewById(R.id.recent_head);// 头像
			holder.memberName = (TextView) view.findViewById(R.id.member_name);
			holder.btnDelete = (TextView) view.findViewById(R.id.btn_delete);
			holder.inactive = (TextView) view.findViewById(R.id.im_inactive);
			holder.chatMessage = (TextView) view
					.findViewById(R.id.im_private_msg);
			view.setTag(holder);
			ChatGroupMember ct = myGroup.get(position);
			// INVISIBLE rather than GONE keeps the row layout the same whether or not the viewer
			// created the group.
			if (AppModel.getSelfAcc() != null
					&& AppModel.getSelfAcc().equals(groupCreaterId)) {
				holder.btnDelete.setVisibility(View.VISIBLE);
			} else {
				holder.btnDelete.setVisibility(View.INVISIBLE);
			}
			if (ct != null) {
				holder.memberName.setText(ct.getName());
				holder.chatMessage.setVisibility(View.VISIBLE);
				holder.chatMessage.setOnClickListener(this);
				// The member is stored as the tag of both the message view and the delete view, so
				// onClick can recover it without a position.
				holder.chatMessage.setTag(ct);
				if (StringUtil.notEmpty(ct.getHead())) {
					holder.HeadImage.setImageUrl(AppEnvironmentConfig.SERVER_URL
							+ ct.getHead());
				} else {
					holder.HeadImage
							.setImageResource(R.drawable.bg_set_default_person);
				}
				holder.btnDelete.setTag(ct);
				holder.btnDelete.setOnClickListener(this);
			}

			return view;
		}

		public void onItemClick(AdapterView<?> parent, View v, int position,
				long rowId) {

		}

		class ViewHolder {
			LoaderImageView HeadImage;
			TextView memberName;
			TextView inactive;
			TextView btnDelete;
			TextView chatMessage;
		}

		/**
		 * Dispatches on the clicked view's id. A private chat opens only when the member has a
		 * non-empty friend id, which is passed as the target with message type "1".
		 */
		public void onClick(View v) {
			ChatGroupMember ct = (ChatGroupMember) v.getTag();
			if (v.getId() == R.id.im_private_msg) {
				if (StringUtil.notEmpty(ct.getFriend())) {
					Intent intent = new Intent(GroupMemberActivity.this,
							ChatActivity.class);
					ChatMsg chatMsg = new ChatMsg();
					chatMsg.setTarget(ct.getFriend() + "");
					chatMsg.setTargetName(ct.getName());
					chatMsg.setMsgType("1");
					intent.putExtra("key_chat_msg_obj", chatMsg);
					startActivity(intent);

				}
			} else if (v.getId() == R.id.btn_delete) {
				// Removal uses the member's own group id and friend id, taken from the view's tag.
				canceldialog(ct.getGroupId(), ct.getFriend());
			}
		}

	}

	/**
	 * Confirmation for removing one member. isExitGroup is cleared before sending so that a 217
	 * reply is reported as a removal and reloads the list.
	 */
	private void canceldialog(final String groupId, final String friendId) {
		// Builder对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// 消息显示
		builder.setMessage("您确定删除该成员吗?");
		// Title
		builder.setTitle("");
		// 确定
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						isExitGroup = false;
						ClientEmit.sendExitGroup(groupId, friendId);
					}

				});

		// 取消
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}
}
