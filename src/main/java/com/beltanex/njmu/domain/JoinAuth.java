/*
 * Records one application by a user to join a target, with its join type, status, application
 * time, join time and rejection reason. Type and status are free strings, and nothing here ties
 * joinTime or rejectReason to the status value.
 */
package com.beltanex.njmu.domain;

import java.util.Date;

/**
 * TODO 加入组织验证Test表和EntityBean类
 */
public class JoinAuth {
	/** 主键 */
	private Integer authId;
	/** 申请者（个人Id） */
	private Integer userId;
	/** 目标Id */
	private Integer targetId;
	/** 加入类型 */
	private String joinType;
	/** 申请状态 */
	private String status;
	/** 申请时间 */
	private Date applyTime;
	/** 加入时间 */
	private Date joinTime;
	/** 拒绝原因 */
	private String rejectReason;
	public final Integer getAuthId() {
		return authId;
	}
	public final void setAuthId(Integer authId) {
		this.authId = authId;
	}
	public final Integer getUserId() {
		return userId;
	}
	public final void setUserId(Integer userId) {
		this.userId = userId;
	}
	public final Integer getTargetId() {
		return targetId;
	}
	public final void setTargetId(Integer targetId) {
		this.targetId = targetId;
	}
	/**
	 * Any string is accepted as status; the class enforces no allowed values or transitions.
	 */
	public final String getStatus() {
		return status;
	}
	public final void setStatus(String status) {
		this.status = status;
	}
	public final String getJoinType() {
		return joinType;
	}
	public final void setJoinType(String joinType) {
		this.joinType = joinType;
	}
	/**
	 * Returns the stored Date itself rather than a copy, so changing it also changes this object's
	 * applyTime.
	 */
	public final Date getApplyTime() {
		return applyTime;
	}
	/**
	 * Keeps the caller's Date reference, so later changes to that Date show up here too.
	 */
	public final void setApplyTime(Date applyTime) {
		this.applyTime = applyTime;
	}
	public final Date getJoinTime() {
		return joinTime;
	}
	public final void setJoinTime(Date joinTime) {
		this.joinTime = joinTime;
	}
	public final String getRejectReason() {
		return rejectReason;
	}
	public final void setRejectReason(String rejectReason) {
		this.rejectReason = rejectReason;
	}
}
