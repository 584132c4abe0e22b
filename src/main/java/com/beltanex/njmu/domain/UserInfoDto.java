/*
 * Profile data for one user: identity (id, name, sex, avatar, registration type, signature),
 * school data (entry year, faculty id and name, class name, old and new class ids), alumni data
 * (district id and area name, work unit, job) and contact data (mobile, mailbox). Ids and the
 * entry year are Integers that stay null until set, while sex is a string code, "1" male and "2"
 * female.
 */
package com.beltanex.njmu.domain;

/**
 * 用户信息
 */
public class UserInfoDto {

	/** 用户Id */
	private Integer userId;
	/** 姓名 */
	private String name;
	/** 性别：1 男，2 女 */
	private String sex;
	/** 头像 */
	private String head;
	/** 注册类型 */
	private String registerType;
	/** 个性签名 */
	private String signature;
	/** 入学年份 */
	private Integer inYear;
	/** 院系Id */
	private Integer facultyId;
	/** 院系名称 */
	private String facultyName;
	/** 班级名称 */
	private String className;
	/** 原班级Id */
	private Integer sourceClassId;
	/** 新班级Id */
	private Integer targetClassId;
	/** 地区Id */
	private Integer districtId;
	/** 地区名称 */
	private String areaName;
	/** 工作单位 */
	private String workUnit;
	/** 职务 */
	private String jobs;
	/** 手机号码 */
	private String mobile;
	/** 邮箱 */
	private String mailbox;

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

	public String getSex() {
		return sex;
	}

	/**
	 * Takes the string code "1" or "2"; any other string is accepted unchanged.
	 */
	public void setSex(String sex) {
		this.sex = sex;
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

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public Integer getInYear() {
		return inYear;
	}

	public void setInYear(Integer inYear) {
		this.inYear = inYear;
	}

	public Integer getFacultyId() {
		return facultyId;
	}

	/**
	 * facultyId and facultyName are independent fields, so keep them in step when changing either.
	 */
	public void setFacultyId(Integer facultyId) {
		this.facultyId = facultyId;
	}

	public String getFacultyName() {
		return facultyName;
	}

	public void setFacultyName(String facultyName) {
		this.facultyName = facultyName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public Integer getSourceClassId() {
		return sourceClassId;
	}

	/**
	 * Paired with targetClassId as the old and new class; this class does not check that the two
	 * differ or that either is set.
	 */
	public void setSourceClassId(Integer sourceClassId) {
		this.sourceClassId = sourceClassId;
	}

	public Integer getTargetClassId() {
		return targetClassId;
	}

	public void setTargetClassId(Integer targetClassId) {
		this.targetClassId = targetClassId;
	}

	public Integer getDistrictId() {
		return districtId;
	}

	/**
	 * The district is kept both as an id here and as a name in areaName; setting one does not
	 * update the other.
	 */
	public void setDistrictId(Integer districtId) {
		this.districtId = districtId;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getWorkUnit() {
		return workUnit;
	}

	public void setWorkUnit(String workUnit) {
		this.workUnit = workUnit;
	}

	public String getJobs() {
		return jobs;
	}

	public void setJobs(String jobs) {
		this.jobs = jobs;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMailbox() {
		return mailbox;
	}

	public void setMailbox(String mailbox) {
		this.mailbox = mailbox;
	}
}
