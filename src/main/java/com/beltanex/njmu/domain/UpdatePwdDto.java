/*
 * Parameters for a password change: the account, the old and new password and the user id. Both
 * passwords are held as plain strings, and nothing here checks that the new one differs from the
 * old.
 */
package com.beltanex.njmu.domain;

/**
 * 修改密码参数
 */
public class UpdatePwdDto {

	/** 账号 */
	private String account;
	/** 旧密码 */
	private String oldpasswd;
	/** 新密码 */
	private String newpasswd;
	/** 用户Id */
	private Integer userId;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getOldpasswd() {
		return oldpasswd;
	}

	public void setOldpasswd(String oldpasswd) {
		this.oldpasswd = oldpasswd;
	}

	public String getNewpasswd() {
		return newpasswd;
	}

	public void setNewpasswd(String newpasswd) {
		this.newpasswd = newpasswd;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}
}
