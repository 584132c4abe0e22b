/*
 * Sends the app's requests to the chat server over the Socket.IO client held by ChatService, and
 * reports each outcome to the most recent activity. Binding and disconnecting go through Intents
 * to ChatService that carry a "key_chat_send_what" code. Every other request emits a named event
 * whose payload is a one-element JSONArray wrapping a JSONObject. Each Acknowledge callback reads
 * "success" from element 0 and, when it equals 1, updates the local DAOs. It then posts an
 * android.os.Message with a numeric what code through sendMessage2UI. All shared state is static:
 * the client from ChatService.getClient(), the current account from AppModel, and the application
 * and activity held by DataApplication.
 */
package com.beltanex.njmu.chat;

import android.content.Intent;
import android.os.Message;

import com.koushikdutta.async.http.socketio.Acknowledge;
import com.koushikdutta.async.http.socketio.SocketIOClient;
import com.beltanex.android.framework.activity.AppFragmentActivity;
import com.beltanex.android.framework.log.MyLog;
import com.beltanex.android.framework.util.DateUtil;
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

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 往socket发送消息的处理类
 */
public class ClientEmit {
	/**
	 * Log tag for every MyLog call in this class.
	 */
	private static final String TAG = ClientEmit.class.getSimpleName();

	/**
	 * 绑定操作
	 * 
	 * @param acc
	 * @param realName
	 */
	public static void bind(String acc, String realName) {
		MyLog.log("------------------------------------------当前正在对用户：" + acc + ":" + realName + "---->进行绑定操作");
		// The service receives what code 202 along with the account and the display name; no
		// socket work is done on the caller's thread.
		Intent intent = new Intent(DataApplication.application, ChatService.class);
		intent.putExtra("key_chat_send_what", 202);
		intent.putExtra("key_chat_acc", acc);
		intent.putExtra("key_chat_name", realName);
		DataApplication.application.startService(intent);
	}

	/**
	 * 注销登陆时,执行断开聊天服务器操作
	 */
	public static void disconnect() {
		// The cached user is set to null before the service gets code 221, so anything reading the
		// user after this call sees null even while the disconnect is still pending.
		DataApplication.setUserDto(null);
		Intent intent = new Intent(DataApplication.application, ChatService.class);
		intent.putExtra("key_chat_send_what", 221);
		DataApplication.application.startService(intent);
	}

	/**
	 * 发送文本消息
	 * 
	 * @param msg
	 */
	public static boolean sendText(String to, String toName, String msg, Acknowledge acknowledge) {
		// Returns true only when the client exists and reports connected. If the client exists but
		// is disconnected, a reconnect is started and the message is neither sent nor queued, so
		// the caller must resend it after a false result. If there is no client at all, nothing
		// happens and the result is false.
		boolean isConnect = false;
		SocketIOClient ioClient = ChatService.getClient();
		if (ioClient != null && ioClient.isConnected()) {
			// Private sends pass msgType "1" and group sends pass "2". sendText uses body type
			// "1", sendPicture uses "2" and sendVoice uses "3".
			sendMsg("1", "1", to, toName, msg, "", acknowledge);
			isConnect = true;
		} else if (ioClient != null) {
			ioClient.reconnect();
			isConnect = false;
		}

		return isConnect;
	}

	/**
	 * 发送语音消息
	 * 
	 * @param msg
	 */
	public static boolean sendVoice(String to, String toName, String msg, String duration, Acknowledge acknowledge) {
		// Same connected/reconnect contract as sendText. Only the voice senders pass a real
		// duration; the other senders pass an empty string.
		boolean isConnect = false;
		SocketIOClient ioClient = ChatService.getClient();
		if (ioClient != null && ioClient.isConnected()) {
			sendMsg("1", "3", to, toName, msg, duration, acknowledge);
			isConnect = true;
		} else if (ioClient != null) {
			ioClient.reconnect();
			isConnect = false;
		}

		return isConnect;
	}

	/**
	 * 发送图片消息
	 * 
	 * @param msg
	 */
	public static boolean sendPicture(String to, String toName, String msg, Acknowledge acknowledge) {
		// Same connected/reconnect contract as sendText, with body type "2". The msg argument is
		// passed through unchanged as the body content.
		boolean isConnect = false;
		SocketIOClient ioClient = ChatService.getClient();
		if (ioClient != null && ioClient.isConnected()) {
			sendMsg("1", "2", to, toName, msg, "", acknowledge);
			isConnect = true;
		} else if (ioClient != null) {
			ioClient.reconnect();
			isConnect = false;
		}

		return isConnect;
	}

	/**
	 * 发送文本消息
	 * 
	 * @param msg
	 */
	public static boolean sendGroupText(String to, String toName, String msg, Acknowledge acknowledge) {
		// The group variants go to sendGroupMsg, which emits "say_in_group" with the target in
		// "to_group_id" instead of "to_user_id".
		boolean isConnect = false;
		SocketIOClient ioClient = ChatService.getClient();
		if (ioClient != null && ioClient.isConnected()) {
			sendGroupMsg("2", "1", to, toName, msg, "", acknowledge);
			isConnect = true;
		} else if (ioClient != null) {
			ioClient.reconnect();
			isConnect = false;
		}

		return isConnect;
	}

	/**
	 * 发送语音消息
	 * 
	 * @param msg
	 */
	public static boolean sendGroupVoice(String to, String toName, String msg, String duration, Acknowledge acknowledge) {
		// Group voice message: msgType "2", body type "3", and the duration travels both inside
		// the body and on the saved ChatMsg.
		boolean isConnect = false;
		SocketIOClient ioClient = ChatService.getClient();
		if (ioClient != null && ioClient.isConnected()) {
			sendGroupMsg("2", "3", to, toName, msg, duration, acknowledge);
			isConnect = true;
		} else if (ioClient != null) {
			ioClient.reconnect();
			isConnect = false;
		}

		return isConnect;
	}

	/**
	 * 发送图片消息
	 * 
	 * @param msg
	 */
	public static boolean sendGroupPicture(String to, String toName, String msg, Acknowledge acknowledge) {
		// Group picture message, with msgType "2" and body type "2". The return value follows the
		// same connected/reconnect rule as sendText.
		boolean isConnect = false;
		SocketIOClient ioClient = ChatService.getClient();
		if (ioClient != null && ioClient.isConnected()) {
			sendGroupMsg("2", "2", to, toName, msg, "", acknowledge);
			isConnect = true;
		} else if (ioClient != null) {
			ioClient.reconnect();
			isConnect = false;
		}

		return isConnect;
	}

	/**
	 * 添加好友
	 * 
	 * @param friend
	 */
	public static void addFriend(final String self, String friend) {
		// The client is used directly here, without the connection check that the send methods
		// make. The outcome reaches the UI only through the acknowledgement.
		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject obj = new JSONObject();
			obj.put("from_user_id", self);
			obj.put("to_user_id", friend);
			jsonArray.put(obj);

			ChatService.getClient().emit("add_friend", jsonArray, new Acknowledge() {
				@Override
				public void acknowledge(JSONArray arg0) {
					boolean success = false;
					Message message = Message.obtain();

					try {
						// If "success" is missing or the array is empty, the exception leaves
						// success false, so the UI gets 210 with obj unset. If "success" is 1 but
						// "msg" is missing, success is already true and the UI gets 209 with a
						// null obj.
						JSONObject jsonObj = arg0.getJSONObject(0);

						if (jsonObj.getInt("success") == 1) {
							success = true;
						}

						message.obj = jsonObj.getString("msg");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (success) {
						// 209 reports a friend request the server accepted and 210 reports any
						// other outcome. In both cases obj carries the server's "msg" text when it
						// could be read.
						message.what = 209;
					} else {
						message.what = 210;
					}

					sendMessage2UI(message);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建讨论组
	 * 
	 * @param name
	 * @param head
	 */
	public static void createDiscussion(String name, String head) {
		// An ordinary discussion group is type "1" and a department group is type "2". Both record
		// the current account as creator and as the local owner ("self").
		ChatGroup chatGroup = new ChatGroup();
		chatGroup.setCreater(AppModel.getSelfAcc());
		chatGroup.setGroupHead(head);
		chatGroup.setGroupName(name);
		chatGroup.setGroupType("1");
		chatGroup.setSelf(AppModel.getSelfAcc());

		// The group id stays unset here and is filled in from the server's reply inside
		// createGroup.
		createGroup(chatGroup);
	}

	/**
	 * 创建部门讨论组
	 * 
	 * @param name
	 * @param head
	 */
	public static void createDepmentDis(String name, String head) {
		// Identical to createDiscussion except for group type "2".
		ChatGroup chatGroup = new ChatGroup();
		chatGroup.setCreater(AppModel.getSelfAcc());
		chatGroup.setGroupHead(head);
		chatGroup.setGroupName(name);
		chatGroup.setGroupType("2");
		chatGroup.setSelf(AppModel.getSelfAcc());

		createGroup(chatGroup);
	}

	/**
	 * 创建单个聊天组
	 * 
	 * @param chatGroup
	 */
	private static void createGroup(final ChatGroup chatGroup) {
		// Only creator, name, type and head are sent. "self" is used only for the local row that
		// is saved on success.
		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject obj = new JSONObject();
			obj.put("creat_user_id", chatGroup.getCreater());
			obj.put("group_name", chatGroup.getGroupName());
			obj.put("group_type", chatGroup.getGroupType());
			obj.put("group_head", chatGroup.getGroupHead());
			jsonArray.put(obj);

			ChatService.getClient().emit("create_group", jsonArray, new Acknowledge() {
				@Override
				public void acknowledge(JSONArray arg0) {
					boolean success = false;
					Message message = Message.obtain();

					try {
						JSONObject jsonObj = arg0.getJSONObject(0);

						if (jsonObj.getInt("success") == 1) {
							success = true;

							// The server's numeric id becomes the local group id as a string; for
							// example, id 57 is stored as "57". The group is saved only after this
							// assignment, so the local row always carries the server id.
							int groupId = jsonObj.getInt("id");
							chatGroup.setGroupId("" + groupId);

							GroupDao groupDao = GroupDao.getInstance(DataApplication.application);
							groupDao.saveGroup(chatGroup);

							message.obj = groupId + "";
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// 211 carries the new id string in obj. 212 has no obj and covers a server
					// refusal as well as an unreadable reply.
					if (success) {
						message.what = 211;
					} else {
						message.what = 212;
					}

					sendMessage2UI(message);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 批量创建部门群组
	 * 
	 * @param groupType
	 * @param chatGroupList
	 */
	public static void createGroupBatch(String groupType, final List<ChatGroup> chatGroupList) {
		try {
			// A null or empty list returns before anything is emitted, so no acknowledgement and
			// no log entry follow.
			if (chatGroupList == null || chatGroupList.size() == 0) {
				return;
			}

			JSONArray depArray = new JSONArray();

			for (ChatGroup group : chatGroupList) {
				JSONObject dep = new JSONObject();
				dep.put("group_name", group.getGroupName());
				// The value each ChatGroup holds in its group id field is sent to the server as
				// "dep_id", paired with that group's name.
				dep.put("dep_id", group.getGroupId());
				depArray.put(dep);
			}

			JSONObject obj = new JSONObject();
			obj.put("creat_user_id", AppModel.getSelfAcc());
			obj.put("group_type", groupType);
			obj.put("deps", depArray);

			JSONArray jsonArray = new JSONArray();
			jsonArray.put(obj);
			// This acknowledgement only logs the outcome: nothing is saved locally and no message
			// is posted to the UI.
			ChatService.getClient().emit("create_group_dep_batch", jsonArray, new Acknowledge() {
				@Override
				public void acknowledge(JSONArray arg0) {
					try {
						JSONObject jsonObj = arg0.getJSONObject(0);
						if (jsonObj.getInt("success") == 1) {
							// Logs the raw "groups" value the server returned for a successful
							// batch.
							MyLog.e(TAG, "批量创建群组成功：" + jsonObj.getString("groups"));
							JSONArray groupArray = jsonObj.getJSONArray("groups");
							if (groupArray == null || groupArray.length() <= 0) {
								MyLog.e(TAG, "IM服务端未返回");
							}
						} else {
							MyLog.e(TAG, "批量创建群组失败：" + jsonObj.getString("groups"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 为群组添加好友
	 * 
	 * @param groupId
	 * @param members
	 */
	public static void addGroupMembers(final String groupId, final List<ChatGroupMember> members) {
		try {
			// A null or empty member list returns without contacting the server.
			if (members == null || members.size() == 0) {
				return;
			}

			JSONArray memberArray = new JSONArray();

			for (ChatGroupMember member : members) {
				// Each member's getFriend value is what the server receives as the member id, and
				// the local rows below are built from getFriend too.
				memberArray.put(member.getFriend());
			}

			JSONArray jsonArray = new JSONArray();
			JSONObject obj = new JSONObject();
			obj.put("addmems", memberArray);
			obj.put("group_id", groupId);
			obj.put("op_user_id", AppModel.getSelfAcc());

			jsonArray.put(obj);

			// Local rows are written only after the server confirms, so a refused or unreadable
			// reply leaves the database untouched and posts 214.
			ChatService.getClient().emit("add_mems_to_group", jsonArray, new Acknowledge() {
				@Override
				public void acknowledge(JSONArray arg0) {
					boolean success = false;
					Message message = Message.obtain();

					try {
						JSONObject jsonObj = arg0.getJSONObject(0);

						if (jsonObj.getInt("success") == 1) {
							success = true;

							message.obj = jsonObj.getString("msg");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (success) {
						message.what = 213;

						GroupDao groupDao = GroupDao.getInstance(DataApplication.application);
						FriendDao friendDao = FriendDao.getInstance(DataApplication.application);

						for (int i = 0; i < members.size(); i++) {
							boolean online = false;
							// isOnline is compared as a string, and only "1" counts as online. Any
							// other value, including null, is stored as offline.
							if ("1".equals(members.get(i).isOnline())) {
								online = true;
							}

							// A fresh member is built rather than saving the caller's object, so
							// the stored row always carries this groupId and the current account
							// as self, whatever the input held.
							ChatGroupMember member = new ChatGroupMember();
							member.setFriend(members.get(i).getFriend());
							member.setGroupId(groupId);
							member.setHead(members.get(i).getHead());
							member.setName(members.get(i).getName());
							member.setOnline(online);
							member.setSelf(AppModel.getSelfAcc());
							groupDao.saveGroupMember(member);

							// The same member is also stored as a friend and added to the
							// in-memory friend list, so people added to a group become known
							// contacts.
							friendDao.saveFriend(member);
							DataApplication.addFrind(member);
						}
					} else {
						message.what = 214;
					}

					sendMessage2UI(message);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 达到群组指定id的个人,添加到多个聊天组中
	 * 
	 * @param member
	 * @param chatGroupList
	 */
	public static void addMember2Groups(String member, final List<ChatGroup> chatGroupList) {
		try {
			// A null or empty list returns before anything is emitted.
			if (chatGroupList == null || chatGroupList.size() == 0) {
				return;
			}

			JSONArray groupArray = new JSONArray();

			for (ChatGroup group : chatGroupList) {
				// Only group ids are sent. The server receives one user id together with the array
				// of groups to join.
				groupArray.put(group.getGroupId());
			}

			JSONArray jsonArray = new JSONArray();
			JSONObject obj = new JSONObject();
			obj.put("user_id", member);
			obj.put("groups", groupArray);

			jsonArray.put(obj);

			// The outcome is only logged. A parse failure is logged as a failure, just like an
			// explicit server refusal.
			ChatService.getClient().emit("add_user_to_groups", jsonArray, new Acknowledge() {
				@Override
				public void acknowledge(JSONArray arg0) {
					try {
						JSONObject jsonObj = arg0.getJSONObject(0);
						if (jsonObj.getInt("success") == 1) {
							MyLog.e(TAG, "添加成员到多个群组成功");
						} else {
							MyLog.e(TAG, "添加成员到多个群组失败");
						}
					} catch (JSONException e) {
						MyLog.e(TAG, "添加成员到多个群组失败");
						e.printStackTrace();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 退出群组
	 * 
	 * @param groupId
	 * @param member
	 */
	public static void sendExitGroup(final String groupId, final String member) {
		try {
			// Both ids are required; if either is empty, the error is logged and no message is
			// posted to the UI.
			if (StringUtil.isEmpty(groupId) || StringUtil.isEmpty(member)) {
				MyLog.e(TAG, "退出群组时群组及成员信息均为必输项");
			} else {
				JSONArray jsonArray = new JSONArray();
				JSONObject obj = new JSONObject();
				obj.put("group_id", groupId);
				obj.put("op_user_id", member);

				jsonArray.put(obj);

				// On success (217) only the member row is deleted locally; the group and its
				// recent entries are kept, unlike in exitGroup.
				ChatService.getClient().emit("exit_group", jsonArray, new Acknowledge() {
					@Override
					public void acknowledge(JSONArray arg0) {
						boolean success = false;
						Message message = Message.obtain();

						try {
							JSONObject jsonObj = arg0.getJSONObject(0);

							if (jsonObj.getInt("success") == 1) {
								success = true;

								message.obj = jsonObj.getString("msg");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						if (success) {
							message.what = 217;

							GroupDao groupDao = GroupDao.getInstance(DataApplication.application);

							// The member row is removed under the current account's local data for
							// this group.
							groupDao.delGroupMember(AppModel.getSelfAcc(), member, groupId);
						} else {
							message.what = 218;
						}

						sendMessage2UI(message);
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 退出群组
	 * 
	 * @param groupId
	 * @param member
	 */
	public static void exitGroup(final String groupId, final String member) {
		try {
			// Same request as sendExitGroup, but the success path also tears down the group
			// locally.
			if (StringUtil.isEmpty(groupId) || StringUtil.isEmpty(member)) {
				MyLog.e(TAG, "退出群组时群组及成员信息均为必输项");
			} else {
				JSONArray jsonArray = new JSONArray();
				JSONObject obj = new JSONObject();
				obj.put("group_id", groupId);
				obj.put("op_user_id", member);

				jsonArray.put(obj);
				// Emits the same "exit_group" event and payload as sendExitGroup; only the local
				// handling on success differs.
				ChatService.getClient().emit("exit_group", jsonArray, new Acknowledge() {
					@Override
					public void acknowledge(JSONArray arg0) {
						boolean success = false;
						Message message = Message.obtain();

						try {
							JSONObject jsonObj = arg0.getJSONObject(0);

							if (jsonObj.getInt("success") == 1) {
								success = true;

								message.obj = jsonObj.getString("msg");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						if (success) {
							message.what = 217;

							GroupDao groupDao = GroupDao.getInstance(DataApplication.application);
							// Order on success: remove the member, mark the group dissolved, then
							// delete recent-chat entries of target type "2" for this group. A
							// failure reply (218) skips all three.
							groupDao.delGroupMember(AppModel.getSelfAcc(), member, groupId);

							// 解散群组
							groupDao.dissolveGroup(AppModel.getSelfAcc(), groupId);
							// 删除与讨论组相关的聊天记录
							RecentDao recentDao = RecentDao.getInstance(DataApplication.application);
							recentDao.delRecentForTarget(AppModel.getSelfAcc(), groupId, "2");
						} else {
							message.what = 218;
						}

						sendMessage2UI(message);
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解散群组
	 * 
	 * @param groupId
	 */
	public static void sendDissolveGroup(final String groupId) {
		try {
			// An empty group id is logged and nothing is sent or posted.
			if (StringUtil.isEmpty(groupId)) {
				MyLog.e(TAG, "退出群组时群组及成员信息均为必输项");
			} else {
				JSONArray jsonArray = new JSONArray();
				JSONObject obj = new JSONObject();
				obj.put("group_id", groupId);

				jsonArray.put(obj);

				// The event name must match the server's spelling exactly, or no acknowledgement
				// is expected.
				ChatService.getClient().emit("disslove_group", jsonArray, new Acknowledge() {
					@Override
					public void acknowledge(JSONArray arg0) {
						boolean success = false;
						Message message = Message.obtain();

						try {
							JSONObject jsonObj = arg0.getJSONObject(0);

							if (jsonObj.getInt("success") == 1) {
								success = true;

								message.obj = jsonObj.getString("msg");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						if (success) {
							// 223 reports success and is followed by the same local dissolve and
							// recent-entry cleanup that exitGroup performs; 224 leaves local data
							// unchanged.
							message.what = 223;

							GroupDao groupDao = GroupDao.getInstance(DataApplication.application);
							// 解散群组
							groupDao.dissolveGroup(AppModel.getSelfAcc(), groupId);
							// 删除与讨论组相关的聊天记录
							RecentDao recentDao = RecentDao.getInstance(DataApplication.application);
							recentDao.delRecentForTarget(AppModel.getSelfAcc(), groupId, "2");
						} else {
							message.what = 224;
						}

						sendMessage2UI(message);
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取好友信息
	 * 
	 * @param friend
	 */
	public static void sendFrindInfo(String friend) {
		// An empty id sends nothing.
		if (!StringUtil.isEmpty(friend)) {
			try {
				JSONArray jsonArray = new JSONArray();

				JSONObject obj = new JSONObject();
				obj.put("find_user_id", friend);
				jsonArray.put(obj);

				ChatService.getClient().emit("get_user_info", jsonArray, new Acknowledge() {
					@Override
					public void acknowledge(JSONArray arg0) {
						// Every element of the reply is treated as a user record. Each one is
						// cached, saved and posted separately with what 207, so a reply holding
						// two users produces two UI messages. An element missing "user_id", "name"
						// or "head" is skipped without affecting the others.
						if (arg0 != null) {
							int length = arg0.length();

							for (int i = 0; i < length; i++) {
								try {
									JSONObject jsonObj = arg0.getJSONObject(i);

									ChatFriend friend = new ChatFriend();
									friend.setFriend(jsonObj.getString("user_id"));
									friend.setName(jsonObj.getString("name"));
									friend.setHead(jsonObj.getString("head"));
									friend.setSelf(AppModel.getSelfAcc());
									DataApplication.addFrind(friend);

									// 保存到数据库
									FriendDao dao = FriendDao.getInstance(DataApplication.application);
									dao.saveFriend(friend);

									Message message = Message.obtain();
									message.what = 207;
									message.obj = friend;
									sendMessage2UI(message);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 发送消息
	 * 
	 * @param msgType
	 * @param bodyType
	 * @param target
	 * @param targetName
	 * @param msg
	 */
	private static void sendMsg(String msgType, String bodyType, String target, String targetName, String msg, String duration, Acknowledge acknowledge) {
		try {
			// The message is built in two forms: a JSON body string for the wire, and a ChatMsg
			// for local storage and the UI.
			String self = AppModel.getSelfAcc();

			// mi holds the raw content (text, or whatever string the picture and voice senders
			// pass), mt the body type, rt the message type, and du the duration. These four fields
			// make up the wire body.
			ChatMsgBody body = new ChatMsgBody();
			body.setMi(msg);
			body.setMt(bodyType);
			body.setRt(msgType);
			body.setDu(duration);

			// The serialized body is sent as the string value of "msg", so the server receives
			// JSON text nested inside the payload object.
			String msgBody = JsonUtil.toJSONString(body);

			ChatMsg chatMsg = new ChatMsg();
			chatMsg.setSelf(self);
			chatMsg.setSelfName(AppModel.getCurrUserName());
			chatMsg.setTarget(target);
			chatMsg.setTargetName(targetName);
			chatMsg.setMsgType(msgType);
			chatMsg.setBodyType(bodyType);
			chatMsg.setMsg(msgBody);
			chatMsg.setDu(duration);
			// The local copy is marked read, sent and from me as soon as it is built. Its time is
			// the device clock, formatted as "yyyy-MM-dd HH:mm:ss".
			chatMsg.setReaded(true);
			chatMsg.setSended(true);
			chatMsg.setMe(true);
			chatMsg.setInTime(DateUtil.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));

			JSONArray jsonArray = new JSONArray();
			JSONObject obj = new JSONObject();
			obj.put("from_user_id", self);
			obj.put("fun", AppModel.getCurrUserName());
			obj.put("msg", msgBody);
			obj.put("to_user_id", target);
			jsonArray.put(obj);

			// The caller's Acknowledge gets the server reply. Saving and posting below run
			// straight after emit without waiting for it, so the message is stored as sent even if
			// the server later rejects it.
			ChatService.getClient().emit("say", jsonArray, acknowledge);
			// 保存发送的消息到本地数据库
			ChatMsg clone = chatMsg.clone();
			// The stored clone holds the raw content, not the JSON envelope, so the database and
			// recent list keep the plain message.
			clone.setMsg(msg);
			MsgDao msgDao = MsgDao.getInstance(DataApplication.application);
			msgDao.saveMsg(clone);

			RecentDao recentDao = RecentDao.getInstance(DataApplication.application);
			recentDao.saveRecent(clone);

			Message message = Message.obtain();
			// 206 carries the stored clone, so the UI shows exactly what was saved.
			message.what = 206;
			message.obj = clone;

			sendMessage2UI(message);
		} catch (JSONException e) {
			// Only a JSON build failure lands here; in that case nothing is emitted, saved or
			// posted.
			MyLog.e(TAG, e.getMessage(), e.getCause());
		}
	}

	/**
	 * 发送群组消息
	 * 
	 * @param msgType
	 * @param bodyType
	 * @param target
	 * @param targetName
	 * @param msg
	 */
	private static void sendGroupMsg(String msgType, String bodyType, String target, String targetName, final String msg, String duration, Acknowledge acknowledge) {
		try {
			// Builds the message the same way as sendMsg, but also sets "from" to the current
			// account, so stored group messages record their sender.
			String self = AppModel.getSelfAcc();
			ChatMsgBody body = new ChatMsgBody();
			body.setMi(msg);
			body.setMt(bodyType);
			body.setRt(msgType);
			body.setDu(duration);

			String msgBody = JsonUtil.toJSONString(body);

			ChatMsg chatMsg = new ChatMsg();
			chatMsg.setSelf(self);
			chatMsg.setSelfName(AppModel.getCurrUserName());
			chatMsg.setTarget(target);
			chatMsg.setTargetName(targetName);
			chatMsg.setMsgType(msgType);
			chatMsg.setBodyType(bodyType);
			chatMsg.setMsg(msgBody);
			chatMsg.setDu(duration);
			chatMsg.setFrom(self);
			chatMsg.setReaded(true);
			chatMsg.setSended(true);
			chatMsg.setMe(true);
			chatMsg.setInTime(DateUtil.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));

			JSONArray jsonArray = new JSONArray();

			JSONObject obj = new JSONObject();
			obj.put("from_user_id", self);
			obj.put("fun", AppModel.getCurrUserName());
			obj.put("msg", msgBody);
			obj.put("to_group_id", target);

			jsonArray.put(obj);

			// As in sendMsg, the caller's Acknowledge gets the server reply while local saving and
			// posting proceed at once.
			ChatService.getClient().emit("say_in_group", jsonArray, acknowledge);
			// 保存发送的消息到本地数据库
			ChatMsg clone = chatMsg.clone();
			// Group messages are stored through GroupMsgDao rather than MsgDao, but they share the
			// recent list with private chats.
			clone.setMsg(msg);
			GroupMsgDao groupMsgDao = GroupMsgDao.getInstance(DataApplication.application);
			RecentDao recentDao = RecentDao.getInstance(DataApplication.application);
			groupMsgDao.saveMsg(clone);
			recentDao.saveRecent(clone);

			Message message = Message.obtain();
			message.what = 206;
			message.obj = clone;

			sendMessage2UI(message);
		} catch (JSONException e) {
			MyLog.e(TAG, e.getMessage(), e.getCause());
		}
	}

	/**
	 * 信息发送至前端UI界面
	 * 
	 * @param message
	 */
	private static void sendMessage2UI(Message message) {
		try {
			// The cast requires the last activity to be a BaseActivity. A null activity, any other
			// activity type, or a failure inside sendMessages is logged and the message is
			// dropped.
			BaseActivity baseActivity = (BaseActivity) DataApplication.getLastActivity();
			baseActivity.sendMessages(message);
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e.getCause());
		}
	}

	/**
	 * 连接在IM服务器上的用户
	 * 
	 * @param bindId
	 * @param bindName
	 */
	public static void bindUser2IMServer(String bindId, String bindName) {
		// A missing client is logged and the call returns; this method does not start a reconnect.
		SocketIOClient ioClient = ChatService.getClient();
		if (ioClient == null) {
			MyLog.log(TAG, bindId + ":" + bindName + "---->连接IM服务发生错误");
			return;
		}

		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject obj = new JSONObject();
			// Head and token are sent empty, and device is fixed at "2".
			obj.put("user_id", bindId);
			obj.put("name", bindName);
			obj.put("head", "");
			obj.put("device", "2");
			obj.put("token", "");

			jsonArray.put(obj);

			// Unlike the other acknowledgements, this one posts empty messages through an
			// AppFragmentActivity cast instead of going through sendMessage2UI.
			ChatService.getClient().emit("bind", jsonArray, new Acknowledge() {
				@Override
				public void acknowledge(JSONArray arguments) {
					try {
						MyLog.e(TAG, arguments.toString());
						// Success (1) posts 203. Any other value, a missing field, or an empty
						// reply posts 204.
						int success = arguments.getJSONObject(0).getInt("success");

						if (1 == success) {
							((AppFragmentActivity) DataApplication.getLastActivity()).sendEmptyMessages(203);
						} else {
							((AppFragmentActivity) DataApplication.getLastActivity()).sendEmptyMessages(204);
						}
					} catch (Exception e) {
						e.printStackTrace();
						((AppFragmentActivity) DataApplication.getLastActivity()).sendEmptyMessages(204);
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
