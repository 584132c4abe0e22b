/*
 * Request for one page of a user's donation history, given by user Id, page index and page size.
 * All three are Integer and stay null until set.
 */
package com.beltanex.njmu.domain;

/**
 * 捐赠记录查询参数
 */
public class DonorHistoryParamsDto {

	/** 用户Id */
	private Integer userId;
	/** 当前页 */
	private Integer pageIndex;
	/** 一页多少条 */
	private Integer pageSize;

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public Integer getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(Integer pageIndex) {
		this.pageIndex = pageIndex;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}
}
