/*
 * Socket.IO event names shared between the app and the chat server. By their documentation, SEND_
 * values are emitted and RECEIVE_ values are listened for; ClientConnectCallback registers
 * handlers for RECEIVE_MSG, RECEIVE_GROUP_MSG, RECEIVE_FRIEND_SHIP, RECEIVE_GROUP_SHIP and
 * FORCE_OFF_LINE.
 */
package com.beltanex.njmu.chat;

/**
 * Interface fields are implicitly public, static and final, so callers read them as
 * ClientEventConstants.NAME.
 */
public interface ClientEventConstants {
    /** server端绑定账号 */
    public static final String SEND_BIND = "bind";
    /** android发送消息 */
    public static final String SEND_SAY = "say";
    /** android发送群组消息 */
    public static final String SEND_SAY_IN_GROUP = "say_in_group";
    /** android加好友 */
    public static final String SEND_ADD_FRIEND = "add_friend";
    /** android加群组成员 */
    public static final String SEND_ADD_MEMBERS = "add_mems_to_group";
    /** android创建群组 */
    public static final String SEND_CREATE_GROUP = "create_group";
    /** 部门批量创建群 */
    public static final String SEND_CREATE_GROUP_BATCH = "create_group_dep_batch";
    /** android退出群组 */
    public static final String SEND_EXIT_GROUP = "exit_group";
    /** android解散群组 */
    public static final String SEND_DISSOLVE_GROUP = "disslove_group";
    /** 获取好友信息(用于添加好友) */
    public static final String SEND_GET_FRIEND_INFO = "get_user_info";
    /**
     * 添加部门成员(包括该部门下的子部门成员)到群组内
     */
    public static final String SEND_ADD_MEMBER_TO_GROUPS = "add_user_to_groups";

    /** 接收消息 */
    public static final String RECEIVE_MSG = "msg";
    /** 接收系统即时通信者消息 */
    public static final String RECEIVE_SYS_MSG = "sys_msg";
    /** 接收群组消息 */
    public static final String RECEIVE_GROUP_MSG = "group_msg";
    /** 获取好友关系,用于同步 */
    public static final String RECEIVE_FRIEND_SHIP = "friend_ship";
    /** 获取群组关系,用于同步 */
    public static final String RECEIVE_GROUP_SHIP = "group_ship";
    /** 被其他设备踢走 */
    public static final String FORCE_OFF_LINE = "force_off_line";
}
