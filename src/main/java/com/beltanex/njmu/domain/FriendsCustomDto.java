/*
 * Holds one friend search, used both as the query and as each result row: a user id, name, mobile
 * number, avatar and signature. The same fields carry filter values going out and found values
 * coming back, and none is checked or defaulted, so unset fields are null.
 */
package com.beltanex.njmu.domain;

/**
 * 查找好友的条件和结果
 */
public class FriendsCustomDto {

	/** 用户Id */
	private Integer uid;
	/** 姓名 */
	private String uname;
	/** 手机号码 */
	private String mobile;
	/** 头像 */
	private String head;
	/** 个性签名 */
	private String signature;

	public Integer getUid() {
		return uid;
	}

	public void setUid(Integer uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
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
}
