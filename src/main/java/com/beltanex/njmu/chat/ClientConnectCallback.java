/*
 * Handles the result of a Socket.IO connection attempt and wires up the chat client: on success it
 * stores the client in ChatService, loads the message DAOs, installs lifecycle callbacks and event
 * handlers, then binds the current account to the server. Incoming private and group messages are
 * parsed into ChatMsg objects, stored, offered to the static receive listener, and turned into
 * notifications through ChatService when no listener takes them. Friend and group relationship
 * events resync the local database and the in-memory caches in DataApplication. A force-offline
 * event clears the current user and signals the last activity.
 */
package com.beltanex.njmu.chat;

import android.content.Intent;

import com.koushikdutta.async.http.socketio.Acknowledge;
import com.koushikdutta.async.http.socketio.ConnectCallback;
import com.koushikdutta.async.http.socketio.DisconnectCallback;
import com.koushikdutta.async.http.socketio.ErrorCallback;
import com.koushikdutta.async.http.socketio.EventCallback;
import com.koushikdutta.async.http.socketio.ExceptionCallback;
import com.koushikdutta.async.http.socketio.ReconnectCallback;
import com.koushikdutta.async.http.socketio.SocketIOClient;
import com.beltanex.android.framework.activity.AppFragmentActivity;
import com.beltanex.android.framework.log.MyLog;
import com.beltanex.android.framework.util.JsonUtil;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.njmu.activity.BaseActivity;
import com.beltanex.njmu.application.DataApplication;
import com.beltanex.njmu.db.FriendDao;
import com.beltanex.njmu.db.GroupDao;
import com.beltanex.njmu.db.GroupMsgDao;
import com.beltanex.njmu.db.MsgDao;
import com.beltanex.njmu.db.RecentDao;
import com.beltanex.njmu.model.AppModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientConnectCallback implements ConnectCallback {
	private static final String TAG = ClientConnectCallback.class.getSimpleName();

	/**
	 * Static, so one listener is shared by every instance and by each handler below;
	 * setReceiveListener replaces it, and null means no screen takes messages.
	 */
	protected static OnChatMsgReceiveListener receiveListener;

	/**
	 * These three DAOs stay null until onConnectCompleted succeeds; they are assigned there before
	 * any message handler is registered, and the handlers rely on that order.
	 */
	protected RecentDao recentDao;
	protected MsgDao msgDao;
	protected GroupMsgDao groupMsgDao;

	@Override
	public void onConnectCompleted(Exception ex, SocketIOClient client) {
		// On failure nothing is stored or registered; the ex != null checks let a null client
		// without an exception still log a fixed text.
		if (ex != null || client == null) {
			MyLog.e(TAG, ex != null ? ex.getMessage() : "SocketIOClient is null", ex != null ? ex.getCause() : null);
			return;
		}

		// 保存SocketIOClient引用
		ChatService.setClient(client);

		// 初始化消息dao
		recentDao = RecentDao.getInstance(DataApplication.application);
		msgDao = MsgDao.getInstance(DataApplication.application);
		groupMsgDao = GroupMsgDao.getInstance(DataApplication.application);

		// Of these lifecycle callbacks only the error callback acts, by disconnecting a connected
		// client; the other three only log.
		client.setDisconnectCallback(new ClientDisconnectCallback());
		client.setReconnectCallback(new ClientReconnectCallback());
		client.setErrorCallback(new ClientErrorCallback());
		client.setExceptionCallback(new ClientExceptionCallback());

		// 绑定消息接收回调
		client.on(ClientEventConstants.RECEIVE_MSG, new ReceiveMsgCallback());
		client.on(ClientEventConstants.RECEIVE_GROUP_MSG, new ReceiveGroupMsgCallback());
		client.on(ClientEventConstants.FORCE_OFF_LINE, new OfflineCallback());
		client.on(ClientEventConstants.RECEIVE_FRIEND_SHIP, new ReceiveFriendShipCallback());
		client.on(ClientEventConstants.RECEIVE_GROUP_SHIP, new ReceiveGroupShipCallback());

		// 发送账号bind事件通知server
		ClientEmit.bindUser2IMServer(AppModel.getSelfAcc(), AppModel.getCurrUserName());

	}

	/**
	 * Starts ChatService with command 205 and the message as an extra, then posts 222 to the last
	 * activity; if that activity is null or not an AppFragmentActivity, the exception is printed
	 * and the service request already made still stands.
	 */
	private static void sendNotificationMsg(ChatMsg msg) {
		// 先发出notification
		 Intent intent = new Intent(DataApplication.application, ChatService.class);
		 intent.putExtra("key_chat_send_what", 205);
		 intent.putExtra("key_chat_notification_msg",
		 msg);
		 DataApplication.application.startService(intent);
		try {
			((AppFragmentActivity) DataApplication.getLastActivity()).sendEmptyMessages(222);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false when no listener is set, so the message then goes down the notification path
	 * in parseMsg and parseGroupMsg.
	 */
	private boolean receive(ChatMsg chatMsg) {
		return receiveListener == null ? false : receiveListener.receive(chatMsg);
	}

	/**
	 * Parses one private message, where the sender becomes the target and fun its display name; a
	 * missing msg, from_user_id, to_user_id, in_time or fun key drops the message with only a
	 * stack trace.
	 */
	private void parseMsg(boolean sendNotification, JSONObject jsonObject) {
		try {
			String jsonMsg = jsonObject.getString("msg");
			String target = jsonObject.getString("from_user_id");
			String self = jsonObject.getString("to_user_id");
			String inTime = jsonObject.getString("in_time");
			String fun = jsonObject.getString("fun");

			ChatMsgBody body = JsonUtil.parseObject(jsonMsg, ChatMsgBody.class);
			// 判断mi不为空时,消息是正常的
			if (body != null && !StringUtil.isEmpty(body.getMi())) {
				ChatMsg msg = new ChatMsg();
				msg.setDu(body.getDu());
				msg.setBodyType(body.getMt());
				msg.setSelf(self);
				msg.setSelfName(AppModel.getCurrUserName());
				msg.setTarget(target);
				msg.setTargetName(fun);
				msg.setMsg(body.getMi());
				msg.setMsgNum(0); // 新消息提示数为0，

				msg.setInTime(inTime);
				msg.setMsgType(body.getRt());
				msg.setReaded(false);
				msg.setSended(true); // 收到的消息都是已发送的
				// The message is stored with count 0 before the listener is asked, so it is saved
				// whether or not a screen shows it.
				msgDao.saveMsg(msg);
				boolean isReceive = receive(msg);
				// Recent entry: with sendNotification and no listener it is saved with count 1 and
				// a notification goes out; if a listener took the message it is saved with count
				// 0; with sendNotification false and no listener, no recent entry is written.
				if (sendNotification && !isReceive) {
					msg.setMsgNum(1); // 新消息提示数

					recentDao.saveRecent(msg); // 最近消息如果没有人收听，就保存
					sendNotificationMsg(msg);
				}
				if (isReceive) {
					recentDao.saveRecent(msg); // 如果有人收听就保存最近消息，
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses one group message; only fun is optional and leaves an empty sender name when absent,
	 * while any other missing key drops the message.
	 */
	private void parseGroupMsg(boolean sendNotification, JSONObject jsonObject) {
		try {
			String jsonMsg = jsonObject.getString("msg");
			String from = jsonObject.getString("from_user_id");
			String fromName = "";
			try {
				fromName = jsonObject.getString("fun");
			} catch (Exception e) {
				e.printStackTrace();
			}
			String target = jsonObject.getString("to_group_id");
			String inTime = jsonObject.getString("in_time");

			ChatMsgBody body = JsonUtil.parseObject(jsonMsg, ChatMsgBody.class);
			// 判断mi不为空时,消息是正常的
			if (body != null && !StringUtil.isEmpty(body.getMi())) {
				ChatMsg msg = new ChatMsg();
				msg.setBodyType(body.getMt());
				msg.setSelf(AppModel.getSelfAcc());
				msg.setSelfName(AppModel.getCurrUserName());
				msg.setTarget(target);
				msg.setFrom(from);
				msg.setFromName(fromName);
				msg.setMsg(body.getMi());
				msg.setMsgNum(0); // 新消息提示数为0，消息不显示
				msg.setInTime(inTime);
				msg.setDu(body.getDu());
				msg.setMsgType(body.getRt()); // 设置消息类型
				msg.setReaded(false);
				msg.setSended(true); // 收到的消息都是已发送的

				// The group name comes from the in-memory cache, so a group not yet loaded by a
				// group_ship event leaves the target name unset.
				ChatGroup group = DataApplication.getGroup(target);
				if (group != null) {
					msg.setTargetName(group.getGroupName());
				}
				// By short-circuit the listener is asked only when sendNotification is true; the
				// count is raised to 1 after the notification request has been sent.
				if (sendNotification && !receive(msg)) {
					// 先发出notification
					sendNotificationMsg(msg);
					msg.setMsgNum(1); // 新消息提示数为1
				}
				// Unlike parseMsg, the group message and its recent entry are each saved once,
				// last, in every accepted case, carrying the final count.
				groupMsgDao.saveMsg(msg);
				recentDao.saveRecent(msg);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Never returns null: a missing key is printed and the partly filled friend is returned. If
	 * user_id is missing the friend id stays unset and ReceiveFriendShipCallback skips it; a later
	 * missing key keeps the id, so that friend is still saved.
	 */
	private ChatFriend parseFriend(JSONObject jsonObject) {
		ChatFriend friend = null;
		try {
			friend = new ChatFriend();
			String friendId = jsonObject.getString("user_id");
			String name = jsonObject.getString("name");
			String head = jsonObject.getString("head");
			String online = jsonObject.getString("online");
			friend.setSelf(AppModel.getSelfAcc());
			friend.setFriend(friendId);
			friend.setHead(head);
			friend.setName(name);
			// Only the string "1" counts as online; any other value means offline.
			if ("1".equals(online)) {
				friend.setOnline(true);
			} else {
				friend.setOnline(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return friend;
	}

	/**
	 * An empty member array returns before the delete, so the stored members of that group are
	 * kept; otherwise all members of the group for this account are replaced.
	 */
	private void saveGroupMembers(String groupId, JSONArray jsonMembers, GroupDao groupDao, FriendDao friendDao) {
		int memberLen = jsonMembers.length();
		if (memberLen == 0) {
			return;
		}
		groupDao.delGroupAllMember(AppModel.getSelfAcc(), groupId);

		for (int j = 0; j < memberLen; j++) {
			try {
				JSONObject jsonMember = jsonMembers.getJSONObject(j);

				boolean online = false;
				// A missing or non-string online is printed and counted as offline, while a
				// missing user_id, head or name skips just that member.
				try {
					String st_online = jsonMember.getString("online");
					if ("1".equals(st_online)) {
						online = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				ChatGroupMember groupMember = new ChatGroupMember();
				groupMember.setFriend(jsonMember.getString("user_id"));
				groupMember.setGroupId(groupId);
				groupMember.setHead(jsonMember.getString("head"));
				groupMember.setName(jsonMember.getString("name"));
				groupMember.setOnline(online);
				groupMember.setSelf(AppModel.getSelfAcc());
				groupDao.saveGroupMember(groupMember);
				DataApplication.addFrind(groupMember);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Event argument 0 is an array of message objects. For len 3, indices 0 and 1 run
	 * parseMsg(false) and index 2 runs parseMsg(true), so only the last message of a batch can
	 * notify; a single message always gets true. A non-object entry aborts the rest of the batch.
	 */
	private class ReceiveMsgCallback implements EventCallback {
		@Override
		public void onEvent(JSONArray argument, Acknowledge acknowledge) {
			try {
				JSONArray arr = argument.getJSONArray(0);
				int len = arr.length();
				if (len == 0) {
					return;
				}

				for (int i = 0; i < len; i++) {
					JSONObject jsonObject = arr.getJSONObject(i);
					// 如果同时过来多条消息，只提示最后一条
					if (len > 1) {
						if (i == len - 1) {
							parseMsg(true, jsonObject);
						} else {
							parseMsg(false, jsonObject);
						}
					} else {
						parseMsg(true, jsonObject);
					}
				}
			} catch (JSONException e) {
				MyLog.e(TAG, e.getMessage(), e.getCause());
			}
		}
	}

	/**
	 * Same batching rule as ReceiveMsgCallback, applied to group messages.
	 */
	private class ReceiveGroupMsgCallback implements EventCallback {
		@Override
		public void onEvent(JSONArray argument, Acknowledge acknowledge) {
			try {
				JSONArray arr = argument.getJSONArray(0);
				int len = arr.length();
				if (len == 0) {
					return;
				}
				for (int i = 0; i < len; i++) {
					JSONObject jsonObject = arr.getJSONObject(i);
					if (len > 1) {
						if (i == len - 1) {
							parseGroupMsg(true, jsonObject);
						} else {
							parseGroupMsg(false, jsonObject);
						}
					} else {
						parseGroupMsg(true, jsonObject);
					}
				}
			} catch (JSONException e) {
				MyLog.e(TAG, e.getMessage(), e.getCause());
			}
		}
	}

	/**
	 * Adds each friend from argument 0 to the in-memory cache and to FriendDao; unlike the group
	 * sync, nothing is deleted before saving.
	 */
	private class ReceiveFriendShipCallback implements EventCallback {

		@Override
		public void onEvent(JSONArray argument, Acknowledge acknowledge) {
			try {
				JSONArray arr = argument.getJSONArray(0);
				int len = arr.length();
				if (len == 0) {
					return;
				}
				if (arr != null) {
					MyLog.e(TAG, "好友信息：" + arr.toString());
				}

				FriendDao friendDao = FriendDao.getInstance(DataApplication.application);
				for (int i = 0; i < len; i++) {
					JSONObject jsonObject = arr.getJSONObject(i);
					ChatFriend friend = parseFriend(jsonObject);
					if (friend != null && StringUtil.notEmpty(friend.getFriend())) {
						DataApplication.addFrind(friend);
						friendDao.saveFriend(friend);
					}
				}
			} catch (JSONException e) {
				MyLog.e(TAG, e.getMessage(), e.getCause());
			}
		}
	}

	private class ReceiveGroupShipCallback implements EventCallback {

		@Override
		public void onEvent(JSONArray argument, Acknowledge acknowledge) {
			try {
				// The emptiness check is on the outer argument array, not the group list, so an
				// empty group list still clears every stored group and sends 216.
				int len = argument.length();
				if (len == 0) {
					return;
				}

				JSONArray arr = argument.getJSONArray(0);
				if (arr != null) {
					MyLog.e(TAG, "群组关系：" + arr.toString());
				}

				int groupLen = arr.length();
				GroupDao groupDao = GroupDao.getInstance(DataApplication.application);
				FriendDao friendDao = FriendDao.getInstance(DataApplication.application);
				/**
				 * 先删除已经保存的群组，再重新保存
				 */
				groupDao.delGroup(AppModel.getSelfAcc());
				// Database and in-memory groups are both cleared first; a JSON error partway
				// through leaves only the groups saved so far and skips the 216 request.
				DataApplication.clearGroups();
				for (int i = 0; i < groupLen; i++) {
					JSONObject jsonGroup = arr.getJSONObject(i);
					ChatGroup group = new ChatGroup();
					group.setCreater(jsonGroup.getString("create_user_id"));
					group.setGroupId(jsonGroup.getString("group_id"));
					group.setGroupName(jsonGroup.getString("group_name"));
					group.setGroupType(jsonGroup.getString("group_type"));
					group.setSelf(AppModel.getSelfAcc());
					groupDao.saveGroup(group);
					DataApplication.addGroup(group);
					// mems is required, so a group without it ends the sync at this point.
					JSONArray jsonMembers = jsonGroup.getJSONArray("mems");
					saveGroupMembers(group.getGroupId(), jsonMembers, groupDao, friendDao);
				}
				// Command 216 reaches ChatService only after the whole group list has been
				// rebuilt.
				Intent intent = new Intent(DataApplication.application, ChatService.class);
				intent.putExtra("key_chat_send_what", 216);
				DataApplication.application.startService(intent);
			} catch (JSONException e) {
				MyLog.e(TAG, e.getMessage(), e.getCause());
			}
		}

	}

	private class OfflineCallback implements EventCallback {

		@Override
		public void onEvent(JSONArray argument, Acknowledge acknowledge) {
			// A null last activity, or one that is not a BaseActivity, throws inside this block
			// and is only logged.
			try {
				SocketIOClient client = ChatService.getClient();
				if (client != null && client.isConnected()) {
					MyLog.e("TAG", "---------------------------" + AppModel.getUserId() + ":"
							+ AppModel.getCurrUserName() + "您已被强制下线");
					// Not client.disconnect() here: it would change the client's list while the
					// library is still dispatching this event. ChatService disconnects it (221).
					ClientEmit.disconnect();
				}
				// The user is cleared even when the client was already disconnected.
				AppModel.setUserDto(null);

				BaseActivity baseActivity = (BaseActivity) DataApplication.getLastActivity();
				baseActivity.sendEmptyMessages(225);
			} catch (Exception e) {
				MyLog.e(TAG, e.getMessage(), e.getCause());
			}
		}

	}

	public static OnChatMsgReceiveListener getReceiveListener() {
		return receiveListener;
	}

	public static void setReceiveListener(OnChatMsgReceiveListener receiveListener) {
		ClientConnectCallback.receiveListener = receiveListener;
	}

	/**
	 * The disconnect, reconnect and exception callbacks only log; none of them rebinds the
	 * account.
	 */
	private class ClientDisconnectCallback implements DisconnectCallback {

		@Override
		public void onDisconnect(Exception e) {
			MyLog.e(TAG, "-----------------------SocketIO连接已断开");
		}
	}

	private class ClientReconnectCallback implements ReconnectCallback {
		@Override
		public void onReconnect() {
			MyLog.log("------------------------------------------------------SocketIOClient重新连接时绑定IM");
		}
	}

	private class ClientErrorCallback implements ErrorCallback {
		@Override
		public void onError(String error) {
			MyLog.log("------------------------------------------------------SocketIOClient连接发生错误时重新绑定IM");
			// The client is fetched from ChatService on each call, so the check and the disconnect
			// act on whichever client was last stored.
			if (ChatService.getClient() != null && ChatService.getClient().isConnected()) {
				ChatService.getClient().disconnect();
			}
		}
	}

	private class ClientExceptionCallback implements ExceptionCallback {
		@Override
		public void onException(Exception exception) {
			MyLog.log("------------------------------------------------------SocketIOClient连接发生异常时重新绑定IM");
		}
	}
}
