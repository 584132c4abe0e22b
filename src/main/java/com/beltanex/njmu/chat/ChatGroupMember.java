/*
 * Adds a group Id to ChatFriend, so one record names both a member and its group.
 */
package com.beltanex.njmu.chat;

/**
 * 群组成员
 */
public class ChatGroupMember extends ChatFriend {

	/** 群组Id */
	private String groupId;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
}
