/*
 * Holds the request fields shared by several requests: user Id and account, a search string, and a
 * loading mode or start point. Request classes such as BulletinTypeDto extend it and inherit
 * Serializable.
 */
package com.beltanex.njmu.domain;

import java.io.Serializable;

/**
 * 请求参数的公共部分
 */
public class BaseDto implements Serializable {

	private static final long serialVersionUID = 3376919224308496218L;

	/** 用户Id */
	private Integer userId;
	/** 用户账号 */
	private String userName;
	/** 查询条件 */
	private String searchStr;
	/** 加载方式或加载起点 */
	private String more;

	/**
	 * userId is an Integer and stays null when a request is built without a user.
	 */
	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSearchStr() {
		return searchStr;
	}

	public void setSearchStr(String searchStr) {
		this.searchStr = searchStr;
	}

	public String getMore() {
		return more;
	}

	public void setMore(String more) {
		this.more = more;
	}
}
