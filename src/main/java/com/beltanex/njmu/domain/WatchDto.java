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
}
