/*
 * Plain holder for one chat group of the current user, either a class or an alumni association. It
 * keeps the group's Id, name, creator, type, join status and avatar.
 */
package com.beltanex.njmu.chat;

/**
 * 群组（班级、校友会）
 */
public class ChatGroup {

	/** 自己的Id */
	private String self;
	/** 群组Id */
	private String groupId;
	/** 群组名称 */
	private String groupName;
	/** 创建者Id */
	private String creater;
	/** 群组类型：2 班级，3 校友会 */
	private String groupType;
	/** 加入状态：1 已加入 */
	private String groupStatus;
	/** 群组头像 */
	private String groupHead;

	public String getSelf() {
		return self;
	}

	public void setSelf(String self) {
		this.self = self;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getCreater() {
		return creater;
	}

	public void setCreater(String creater) {
		this.creater = creater;
	}

	/**
	 * Type and status are Strings, so they are compared with "2", "3" or "1" as text, not as
	 * numbers. A null value matches none of these codes.
	 */
	public String getGroupType() {
		return groupType;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	public String getGroupStatus() {
		return groupStatus;
	}

	public void setGroupStatus(String groupStatus) {
		this.groupStatus = groupStatus;
	}

	public String getGroupHead() {
		return groupHead;
	}

	public void setGroupHead(String groupHead) {
		this.groupHead = groupHead;
	}
}
