/*
 * Integer codes shared by the chat components. ChatService reads them from the
 * "key_chat_send_what" extra, handles 202, 205, 220 and 221, and sends 204 to the last activity
 * when binding fails. Apart from the music code 100, the values run from 200 to 225 without gaps
 * or repeats, so each value stands for exactly one event. A new code needs a value not yet taken;
 * otherwise handlers that switch on it would treat two events as one.
 */
package com.beltanex.njmu.chat;

public class ChatWhat {
	/** 聊天界面的音乐播放设置 */
	public static final int CHAT_START_MUSIC = 100;

	/** 收到消息数据绑定事件 */
	public static final int RECEIVE_MSG = 200;
	/** socketIO开始连接 */
	public static final int SOCKETIO_CONNECTED = 201;
	/** 开始绑定IM */
	public static final int BIND_CONNECTED = 202;
	/** 绑定IM成功 */
	public static final int BIND_CONNECTED_SUCCESS = 203;
	/** 绑定IM失败 */
	public static final int BIND_CONNECTED_FAILED = 204;
	/** 通知栏显示消息数据 */
	public static final int SHOW_NOTIFICATION_MSG = 205;
	/** 通知栏设置发送页面显示消息提醒 */
	public static final int SEND_MSG = 206;
	/** 获取用户信息成功 */
	public static final int GET_USER_INFO = 207;
	/** 添加好友 */
	public static final int ADD_FRIEND = 208;
	/** 添加好友成功 */
	public static final int ADD_FRIEND_SUCCESS = 209;
	/** 添加好友失败 */
	public static final int ADD_FRIEND_FAILED = 210;
	/** socketIOclient创建讨论组成功 */
	public static final int SEND_CREATE_GROUP_SUCCESS = 211;
	/** socketIOclient创建讨论组失败 */
	public static final int SEND_CREATE_GROUP_FAILED = 212;
	/** socketIOclient添加成员成功 */
	public static final int SEND_ADD_MEMBERS_SUCCESS = 213;
	/** socketIOclient添加成员失败 */
	public static final int SEND_ADD_MEMBERS_FAILED = 214;
	/** socketIOclient添加讨论组消息事件 */
	public static final int RECEIVE_GROUP_MSG = 215;
	/** 调用应用服务器加载讨论组 */
	public static final int SEND_LOAD_APPSERVER_GROUP = 216;
	/** 退出讨论组 */
	public static final int SEND_EXIT_GROUP_SUCCESS = 217;
	/** 退出讨论组失败 */
	public static final int SEND_EXIT_GROUP_FAILED = 218;
	/** 讨论组转换为部门后期望更新 */
	public static final int SEND_UPDATE_GROUP_2_DEPARTMENT = 219;
	/** 取消showNotification */
	public static final int CANCEL_NOTIFICATION_MSG = 220;
	/** 断开socketIO */
	public static final int DISCONNECTION_SOCKET_IO = 221;
	/** 有新消息时发送广播将这个标记清除 */
	public static final int SEND_HAS_NEW_MSG = 222;

	/** 解散讨论组 */
	public static final int SEND_DISSOLVE_GROUP_SUCCESS = 223;
	/** 解散讨论组失败 */
	public static final int SEND_DISSOLVE_GROUP_FAILED = 224;
	
	/** 接收离线消息 */
	public static final int RECEIVE_OFFLINE = 225;
	
}
