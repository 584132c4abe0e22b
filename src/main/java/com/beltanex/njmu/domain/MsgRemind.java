/*
 * Holds one user's message alert switches for notification, voice and vibration as strings, plus
 * the time they were last updated.
 */
package com.beltanex.njmu.domain;

import java.util.Date;

/**
 * TODO 消息提醒信息Test表和EntityBean类
 */
public class MsgRemind {
	/** 用户Id */
	private Integer userId;
	/** 通知 */
	private String notification = "1";
	/** 声音 */
	private String voice = "1";
	/** 震动 */
	private String vibration = "1";
	/** 消息提醒时间 */
	private Date updateTime;
	public Integer getUserId() {
		return userId;
	}
	public void setUserId(Integer userId) {
		this.userId = userId;
	}
	/**
	 * The field initializers set notification, voice and vibration to "1", so a new object reports
	 * that value for all three until a setter changes it.
	 */
	public String getNotification() {
		return notification;
	}
	public void setNotification(String notification) {
		this.notification = notification;
	}
	public String getVoice() {
		return voice;
	}
	public void setVoice(String voice) {
		this.voice = voice;
	}
	public String getVibration() {
		return vibration;
	}
	public void setVibration(String vibration) {
		this.vibration = vibration;
	}
	/**
	 * Returns the stored mutable Date reference, not a copy.
	 */
	public Date getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
	
	
}
