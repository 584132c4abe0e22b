/*
 * One duty roster entry: campus, duty date, staff name, duty type, leader on duty, duty time and
 * phone. The date is a java.util.Date shared with callers through the getter and setter, while the
 * time of day is free text, so the two are not checked against each other.
 */
package com.beltanex.njmu.domain;

import java.util.Date;

/**
 * 值班
 */
public class WatchDto {

	/** 校区 */
	private String department;
	/** 值班日期 */
	private Date watchDate;
	/** 值班人员 */
	private String name;
	/** 值班类型 */
	private String type;
	/** 带班领导 */
	private String leaderName;
	/** 值班时间 */
	private String time;
	/** 联系电话 */
	private String phone;

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public Date getWatchDate() {
		return watchDate;
	}

	public void setWatchDate(Date watchDate) {
		this.watchDate = watchDate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLeaderName() {
		return leaderName;
	}

	public void setLeaderName(String leaderName) {
		this.leaderName = leaderName;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
