/*
 * Links one user to one class they joined. userType is a String code that tells an admin ("1")
 * from an ordinary member ("0").
 */
package com.beltanex.njmu.domain;

/**
 * 我加入的班级关系
 */
public class ErMyClass {

	/** 班级Id */
	private Integer classId;
	/** 用户Id */
	private Integer userId;
	/** 用户类型：1 管理员，0 成员 */
	private String userType;

	public Integer getClassId() {
		return classId;
	}

	public void setClassId(Integer classId) {
		this.classId = classId;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}
}
