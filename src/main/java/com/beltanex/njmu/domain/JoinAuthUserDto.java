/*
 * Serializable record of one verification request to add a friend or join a class: the applicant,
 * the target, the applicant's name and avatar, the join type, a class name and the verification
 * text. The join type is a string code, "1" for friend and "2" for class, so compare it as a
 * string, not as a number.
 */
package com.beltanex.njmu.domain;

import java.io.Serializable;

/**
 * 加好友、加入班级的验证消息
 */
public class JoinAuthUserDto implements Serializable {

	/**
	 * Fixed version id for Java serialization; changing it makes previously serialized instances
	 * fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -1353087062862179047L;

	/** 验证Id */
	private Integer authId;
	/** 申请者Id */
	private Integer userId;
	/** 目标Id */
	private Integer targetId;
	/** 申请者姓名 */
	private String name;
	/** 申请者头像 */
	private String head;
	/** 加入类型：1 好友，2 班级 */
	private String joinType;
	/** 班级名称 */
	private String roomName;
	/** 验证信息 */
	private String rejectReason;

	public Integer getAuthId() {
		return authId;
	}

	public void setAuthId(Integer authId) {
		this.authId = authId;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public Integer getTargetId() {
		return targetId;
	}

	public void setTargetId(Integer targetId) {
		this.targetId = targetId;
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

	public String getJoinType() {
		return joinType;
	}

	public void setJoinType(String joinType) {
		this.joinType = joinType;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public String getRejectReason() {
		return rejectReason;
	}

	public void setRejectReason(String rejectReason) {
		this.rejectReason = rejectReason;
	}
}
