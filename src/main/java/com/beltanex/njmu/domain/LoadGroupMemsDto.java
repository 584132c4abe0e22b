/*
 * Holds one member of a class or alumni group: a numeric user id, the group id, the member's name
 * and avatar. The group id is a String while the user id is an Integer, so the two are not
 * interchangeable.
 */
package com.beltanex.njmu.domain;

/**
 * 班级、校友会成员
 */
public class LoadGroupMemsDto {

	/** 用户Id */
	private Integer userId;
	/** 群组Id */
	private String groupId;
	/** 姓名 */
	private String name;
	/** 头像 */
	private String head;

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}
}
