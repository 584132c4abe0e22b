/*
 * Describes an alumni group record: its creator's name and id, creation time, group id and name,
 * head, introduction, person count, status, update time and attachment id. Every field is a
 * reference type, so each one reads as null until it is set. All accessors are final, so
 * subclasses cannot override them. The getters are grouped apart from the setters, so a field's
 * getter and setter are not next to each other.
 */
package com.beltanex.njmu.domain;

import java.util.Date;

/**
 * TODO 校友会向个人发起的会议信息Test表和EntityBean类
 */
public class SchoolAlumniMeeting {
	/** 校友会Id */
	private Integer alumniId;
	/** 创建人姓名 */
	private String createrName;
	/** 创建人Id */
	private Integer createrId;
	/** 创建时间 */
	private Date createTime;
	/** 分会组织Id */
	private Integer groupId;
	/** 分会组织名称 */
	private String alumniName;
	/**
	 * Has no descriptive comment; the value is stored and returned exactly as given.
	 */
	private String head;
	/** 介绍 */
	private String introduction;
	/**
	 * An Integer count that is null until set; nothing here keeps it in step with any list of
	 * members.
	 */
	private Integer personNum;
	/** 标志是否正在进行 */
	private String status;
	/** 注册更新时间 */
	private Date updateTime;
	/** 图片Id */
	private Integer attachmentId; //图片备用
	/**
	 * Unboxing this to int while personNum is unset throws NullPointerException.
	 */
	public final Integer getPersonNum() {
		return personNum;
	}
	public final void setPersonNum(Integer personNum) {
		this.personNum = personNum;
	}
	public final String getHead() {
		return head;
	}
	public final void setHead(String head) {
		this.head = head;
	}
	public final Integer getAlumniId() {
		return alumniId;
	}
	public final String getAlumniName() {
		return alumniName;
	}
	public final Integer getAttachmentId() {
		return attachmentId;
	}
	public final Integer getCreaterId() {
		return createrId;
	}
	public final String getCreaterName() {
		return createrName;
	}
	/**
	 * Returns the stored Date itself, so a caller that modifies it changes this record's creation
	 * time.
	 */
	public final Date getCreateTime() {
		return createTime;
	}
	public final Integer getGroupId() {
		return groupId;
	}
	public final String getIntroduction() {
		return introduction;
	}
	/**
	 * A free string; this class checks no particular status values.
	 */
	public final String getStatus() {
		return status;
	}
	public final Date getUpdateTime() {
		return updateTime;
	}
	public final void setAlumniId(Integer alumniId) {
		this.alumniId = alumniId;
	}
	public final void setAlumniName(String alumniName) {
		this.alumniName = alumniName;
	}
	public final void setAttachmentId(Integer attachmentId) {
		this.attachmentId = attachmentId;
	}
	public final void setCreaterId(Integer createrId) {
		this.createrId = createrId;
	}
	public final void setCreaterName(String createrName) {
		this.createrName = createrName;
	}
	/**
	 * Keeps the caller's Date reference instead of copying it.
	 */
	public final void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public final void setGroupId(Integer groupId) {
		this.groupId = groupId;
	}
	public final void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	public final void setStatus(String status) {
		this.status = status;
	}
	public final void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
}
