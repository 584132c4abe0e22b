/*
 * Bundles the filters for a paged query over income or spending records: the income-or-spending
 * choice, the sno, a month, a start and end date, and the page index and page size. Nothing here
 * relates monthStr to the start and end dates, so the caller decides which filters apply.
 */
package com.beltanex.njmu.domain;

public class HisTrjnPageDto extends BaseDto {

	/** 收入还是支出 */
	private String inputObject;
	/** 学工号 */
	private String sno;
	/** 月份 */
	private String monthStr;
	/** 当前页 */
	private Integer pageIndex;
	/** 一页多少条信息 */
	private Integer pageSize;
	/** 消费开始日期 */
	private String inputStartDate;
	/** 消费结束日期 */
	private String inputEndDate;
	public String getInputEndDate() {
		return inputEndDate;
	}
	public void setInputEndDate(String inputEndDate) {
		this.inputEndDate = inputEndDate;
	}
	public String getInputObject() {
		return inputObject;
	}
	public void setInputObject(String inputObject) {
		this.inputObject = inputObject;
	}
	public String getInputStartDate() {
		return inputStartDate;
	}
	public void setInputStartDate(String inputStartDate) {
		this.inputStartDate = inputStartDate;
	}
	public String getMonthStr() {
		return monthStr;
	}
	public void setMonthStr(String monthStr) {
		this.monthStr = monthStr;
	}
	/**
	 * Returns an Integer that is null until set; unboxing it to int without a check throws
	 * NullPointerException.
	 */
	public Integer getPageSize() {
		return pageSize;
	}
	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}
	public String getSno() {
		return sno;
	}
	public void setSno(String sno) {
		this.sno = sno;
	}
	/**
	 * Same as the page size: this is null when unset, so check it before using it in arithmetic.
	 */
	public Integer getPageIndex() {
		return pageIndex;
	}
	public void setPageIndex(Integer pageIndex) {
		this.pageIndex = pageIndex;
	}
	
	
	
	
}
