/*
 * The logged-in user: id, account, password, device id, name, avatar, registration type, role,
 * office mail settings and a list of service staff. Role and registration type are string codes
 * ("1" teacher, "2" student, "3" alumnus; "2" digital campus user), and the mail address, mail
 * user id and domain together describe the office mailbox.
 */
package com.beltanex.njmu.domain;

import java.util.List;

/**
 * 登录用户
 */
public class UserDto {

	/** 用户Id */
	private Integer userId;
	/** 账号 */
	private String account;
	/** 密码 */
	private String passwd;
	/** 设备Id */
	private String deviceId;
	/** 姓名 */
	private String name;
	/** 头像 */
	private String head;
	/** 注册类型：2 数字校园用户 */
	private String registerType;
	/** 角色：1 教师，2 学生，3 校友 */
	private String roleType;
	/** 办公邮箱地址 */
	private String mailUrl;
	/** 邮箱用户Id */
	private String mailuserid;
	/** 邮箱域 */
	private String domain;
	/** 服务人员 */
	private List<UserInfoDto> poslulant;

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPasswd() {
		return passwd;
	}

	/**
	 * Stores the password as given; no hashing happens here.
	 */
	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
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

	public String getRegisterType() {
		return registerType;
	}

	public void setRegisterType(String registerType) {
		this.registerType = registerType;
	}

	public String getRoleType() {
		return roleType;
	}

	/**
	 * Compare against the string codes "1", "2" or "3"; comparing this String with an Integer
	 * would never match.
	 */
	public void setRoleType(String roleType) {
		this.roleType = roleType;
	}

	public String getMailUrl() {
		return mailUrl;
	}

	public void setMailUrl(String mailUrl) {
		this.mailUrl = mailUrl;
	}

	public String getMailuserid() {
		return mailuserid;
	}

	public void setMailuserid(String mailuserid) {
		this.mailuserid = mailuserid;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	/**
	 * Returns the stored list of service staff, each a UserInfoDto, without copying; null until
	 * set.
	 */
	public List<UserInfoDto> getPoslulant() {
		return poslulant;
	}

	public void setPoslulant(List<UserInfoDto> poslulant) {
		this.poslulant = poslulant;
	}
}
