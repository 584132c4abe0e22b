/*
 * Pairs a department or campus id with its display name; both fields are null until set.
 */
package com.beltanex.njmu.domain;

/**
 * 部门、校区
 */
public class SysDepartmentDto {

	/** 部门Id */
	private Integer departmentId;
	/** 部门名称 */
	private String name;

	public Integer getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(Integer departmentId) {
		this.departmentId = departmentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
