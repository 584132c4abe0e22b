/*
 * Plain holder for one entry in an address-book section, which may be a friend, a class or an
 * alumni association. id and groupId are read according to which section the entry belongs to.
 */
package com.beltanex.njmu.domain;

/**
 * 通讯录中的一个好友、班级或校友会
 */
public class AlumniFriendDto {

	/** 用户Id（好友）或班级、校友会Id */
	private Integer id;
	/** 名称 */
	private String name;
	/** 头像 */
	private String head;
	/** 个性签名 */
	private String signature;
	/** 是否已加入：1 已加入 */
	private String isJoin;
	/** 群组Id：班级"2#班级Id"，校友会"3#校友会Id" */
	private String groupId;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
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

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getIsJoin() {
		return isJoin;
	}

	public void setIsJoin(String isJoin) {
		this.isJoin = isJoin;
	}

	/**
	 * The prefix before # matches the section code in AlumniTouchInfoDto: 2 for a class and 3 for
	 * an alumni association.
	 */
	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
}
