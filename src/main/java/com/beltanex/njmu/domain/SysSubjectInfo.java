/*
 * Pairs a course category id with its name and inherits BaseDto's members; both fields start null.
 */
package com.beltanex.njmu.domain;

/**
 * TODO 课程分类集合
 */
public class SysSubjectInfo extends BaseDto {
	/** 系基础课程id */
	private Integer sysSubId;
	/** 基础课程名称 */
	private String subName;
	public Integer getSysSubId() {
		return sysSubId;
	}
	public void setSysSubId(Integer sysSubId) {
		this.sysSubId = sysSubId;
	}
	public String getSubName() {
		return subName;
	}
	public void setSubName(String subName) {
		this.subName = subName;
	}
	
}
