/*
 * Stores one user's privacy choices for validation, friend, class student and alumnus as strings,
 * with the time they were last changed.
 */
package com.beltanex.njmu.domain;

import java.util.Date;

/**
 * TODO 隐私设置Test表和EntityBean类
 */
public class PrivacySettings {
	/** 用户Id */
	private Integer userId;
	/** 验证 */
	private String validation;
	/** 好友 */
	private String friend;
	/** 同班同学 */
	private String classStudent;
	/** 校友 */
	private String alumnus;
	/** 隐私设置更改更新时间 */
	private Date updateTime;
	/**
	 * Unlike MsgRemind, this class sets no defaults, so every field is null until it is assigned.
	 */
	public Integer getUserId() {
		return userId;
	}
	public void setUserId(Integer userId) {
		this.userId = userId;
	}
	public String getValidation() {
		return validation;
	}
	public void setValidation(String validation) {
		this.validation = validation;
	}
	public String getFriend() {
		return friend;
	}
	public void setFriend(String friend) {
		this.friend = friend;
	}
	public String getClassStudent() {
		return classStudent;
	}
	public void setClassStudent(String classStudent) {
		this.classStudent = classStudent;
	}
	public String getAlumnus() {
		return alumnus;
	}
	public void setAlumnus(String alumnus) {
		this.alumnus = alumnus;
	}
	/**
	 * Returns the same mutable Date reference that was stored, so edits to it affect this object.
	 */
	public Date getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
}
