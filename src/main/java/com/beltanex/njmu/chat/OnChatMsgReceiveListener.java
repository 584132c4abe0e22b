package com.beltanex.njmu.chat;

/**
 * The return value decides whether a notification is raised: false leads to a notification with a
 * new-message count of 1.
 */
public interface OnChatMsgReceiveListener {
    /**
     * 消息接收
     * 
     * @param chatMsg
     *            消息
     * @return 消息被接收时返回true
     */
    boolean receive(ChatMsg chatMsg);
}
