/*
 * Result of a campus card login; when success is true, msg holds the token, otherwise it holds the
 * error text.
 */
package com.beltanex.njmu.domain;

/**
 * 一卡通登录结果
 */
public class OneCardUserDto {

	/** 是否成功 */
	private boolean success;
	/** 成功时为令牌，失败时为错误信息 */
	private String msg;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
