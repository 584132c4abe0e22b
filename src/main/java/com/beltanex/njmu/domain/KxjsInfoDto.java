/*
 * Serializable record of one free classroom: a date in yyyy-MM-dd form, a teaching building code
 * and name, a classroom name and its free periods. All five fields are strings with no parsing, so
 * the date stays text and nothing here checks its format.
 */
package com.beltanex.njmu.domain;

import java.io.Serializable;

/**
 * 空闲教室
 */
public class KxjsInfoDto implements Serializable {

	/** 日期 yyyy-MM-dd */
	private String yearMonthDay;
	/** 教学楼代码 */
	private String ids;
	/** 教学楼名称 */
	private String teachBuildingName;
	/** 教室名称 */
	private String className;
	/** 空闲节次 */
	private String attendNode;

	public String getYearMonthDay() {
		return yearMonthDay;
	}

	public void setYearMonthDay(String yearMonthDay) {
		this.yearMonthDay = yearMonthDay;
	}

	public String getIds() {
		return ids;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}

	public String getTeachBuildingName() {
		return teachBuildingName;
	}

	public void setTeachBuildingName(String teachBuildingName) {
		this.teachBuildingName = teachBuildingName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getAttendNode() {
		return attendNode;
	}

	/**
	 * Stores the free periods as one string as given; this class does not split or validate it.
	 */
	public void setAttendNode(String attendNode) {
		this.attendNode = attendNode;
	}
}
