/*
 * The same fields hold a class's details and the parameters of a class search, such as faculty and
 * entry year. Each class found also carries its member count, admins, avatar and the user's
 * application status.
 */
package com.beltanex.njmu.domain;

/**
 * 班级详情，也是查找班级的请求参数
 */
public class ClassInfoDto {

	/** 用户Id */
	private Integer userId;
	/** 院系Id */
	private Integer facultyId;
	/** 入学年份 */
	private Integer cyear;
	/** 班级Id */
	private Integer classId;
	/** 班级名称 */
	private String className;
	/** 院系名称 */
	private String fName;
	/** 班级人数 */
	private Integer count;
	/** 管理员姓名 */
	private String classAdmin;
	/** 管理员Id，多个用逗号隔开 */
	private String classAdminId;
	/** 班级签名 */
	private String description;
	/** 班级头像 */
	private String chead;
	/** 申请状态：0 未申请，1 已加入，2 等待审核 */
	private String isApply;

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public Integer getFacultyId() {
		return facultyId;
	}

	public void setFacultyId(Integer facultyId) {
		this.facultyId = facultyId;
	}

	public Integer getCyear() {
		return cyear;
	}

	public void setCyear(Integer cyear) {
		this.cyear = cyear;
	}

	public Integer getClassId() {
		return classId;
	}

	public void setClassId(Integer classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getFName() {
		return fName;
	}

	public void setFName(String fName) {
		this.fName = fName;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public String getClassAdmin() {
		return classAdmin;
	}

	public void setClassAdmin(String classAdmin) {
		this.classAdmin = classAdmin;
	}

	/**
	 * Several admin Ids can share one comma-separated String, for example "12,15". To test whether
	 * a user is an admin, split on "," and compare each part with the user's Id as text.
	 */
	public String getClassAdminId() {
		return classAdminId;
	}

	public void setClassAdminId(String classAdminId) {
		this.classAdminId = classAdminId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getChead() {
		return chead;
	}

	public void setChead(String chead) {
		this.chead = chead;
	}

	/**
	 * Compared as a String code, so a null value matches none of the three documented states.
	 */
	public String getIsApply() {
		return isApply;
	}

	public void setIsApply(String isApply) {
		this.isApply = isApply;
	}
}
