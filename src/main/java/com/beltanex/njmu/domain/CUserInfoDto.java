/*
 * Plain holder for one class member. id holds the class being queried and userId the member, so
 * one object serves as both the query and a result row.
 */
package com.beltanex.njmu.domain;

/**
 * 班级成员
 */
public class CUserInfoDto {

	/** 班级Id（查询条件） */
	private Integer id;
	/** 用户Id */
	private Integer userId;
	/** 姓名 */
	private String name;
	/** 头像 */
	private String head;
	/** 个性签名 */
	private String signature;
	/** 姓名拼音首字母 */
	private String sortLetters;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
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

	/**
	 * Holds the first pinyin letter of the name as supplied. Nothing here derives it from name, so
	 * the two must be set together.
	 */
	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
