/*
 * Serializable record of one meeting: its id, the owning user id, content, place, hold time,
 * reminder time, creation time, organizing unit and attendees. The three times are mutable
 * java.util.Date objects that the getters and setters pass through without copying, so changing a
 * returned Date changes this record too.
 */
package com.beltanex.njmu.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * 会议安排
 */
public class MeetingSchedule implements Serializable {

	/**
	 * Fixed serialization version id; keep it when fields change compatibly so existing serialized
	 * instances still deserialize.
	 */
	private static final long serialVersionUID = 1707882740434932669L;

	/** 会议Id */
	private Integer meetingId;
	/** 用户Id */
	private Integer userId;
	/** 会议内容 */
	private String meetingContent;
	/** 会议地点 */
	private String address;
	/** 会议时间 */
	private Date holdDate;
	/** 提醒时间 */
	private Date remindTime;
	/** 创建时间 */
	private Date createTime;
	/** 主办单位 */
	private String unit;
	/** 参会人员 */
	private String persons;

	public Integer getMeetingId() {
		return meetingId;
	}

	public void setMeetingId(Integer meetingId) {
		this.meetingId = meetingId;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public String getMeetingContent() {
		return meetingContent;
	}

	public void setMeetingContent(String meetingContent) {
		this.meetingContent = meetingContent;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Date getHoldDate() {
		return holdDate;
	}

	public void setHoldDate(Date holdDate) {
		this.holdDate = holdDate;
	}

	public Date getRemindTime() {
		return remindTime;
	}

	/**
	 * Reminder and hold times are separate fields; nothing here checks that the reminder comes
	 * before the meeting.
	 */
	public void setRemindTime(Date remindTime) {
		this.remindTime = remindTime;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getPersons() {
		return persons;
	}

	public void setPersons(String persons) {
		this.persons = persons;
	}
}
