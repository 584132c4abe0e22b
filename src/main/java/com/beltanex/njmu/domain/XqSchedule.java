/*
 * Serializable entry in the anniversary programme: id, title, begin and end times, invited people,
 * place, content and a map address. Begin and end are strings, so ordering or comparing them needs
 * parsing first, and nothing here checks that the end follows the begin.
 */
package com.beltanex.njmu.domain;

import java.io.Serializable;

/**
 * 校庆日程
 */
public class XqSchedule implements Serializable {

	/**
	 * Fixed serialization version id; altering it breaks deserialization of instances written with
	 * the current value.
	 */
	private static final long serialVersionUID = 4563101810500307878L;

	/** 日程Id */
	private Integer scheduleId;
	/** 标题 */
	private String scheduleTitle;
	/** 开始时间 */
	private String beginTime;
	/** 结束时间 */
	private String endTime;
	/** 参加人员 */
	private String invitePerson;
	/** 地点 */
	private String scheduleAddress;
	/** 内容 */
	private String scheduleContent;
	/** 地图地址 */
	private String navigationUrl;

	public Integer getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(Integer scheduleId) {
		this.scheduleId = scheduleId;
	}

	public String getScheduleTitle() {
		return scheduleTitle;
	}

	public void setScheduleTitle(String scheduleTitle) {
		this.scheduleTitle = scheduleTitle;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getInvitePerson() {
		return invitePerson;
	}

	public void setInvitePerson(String invitePerson) {
		this.invitePerson = invitePerson;
	}

	public String getScheduleAddress() {
		return scheduleAddress;
	}

	public void setScheduleAddress(String scheduleAddress) {
		this.scheduleAddress = scheduleAddress;
	}

	public String getScheduleContent() {
		return scheduleContent;
	}

	public void setScheduleContent(String scheduleContent) {
		this.scheduleContent = scheduleContent;
	}

	public String getNavigationUrl() {
		return navigationUrl;
	}

	/**
	 * Stores the map address as given; it is not validated or resolved here.
	 */
	public void setNavigationUrl(String navigationUrl) {
		this.navigationUrl = navigationUrl;
	}
}
