/*
 * Extends LogUserLogin with the user's Id and the crash text, so one record carries the inherited
 * device fields plus what crashed and for whom.
 */
package com.beltanex.njmu.domain;

import com.beltanex.android.framework.dto.LogUserLogin;

/**
 * 崩溃日志：设备信息之外，加上用户和崩溃信息
 */
public class CrashLog extends LogUserLogin {

	/** 用户Id */
	private Integer userId;
	/** 崩溃信息 */
	private String crashInfo;

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public String getCrashInfo() {
		return crashInfo;
	}

	public void setCrashInfo(String crashInfo) {
		this.crashInfo = crashInfo;
	}
}
