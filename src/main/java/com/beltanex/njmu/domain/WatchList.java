/*
 * Holds one duty-roster entry as a plain mutable bean: an ID, four shift slots (morning,
 * afternoon, night and all-day), a watchTime date, two audit timestamps and a remark. Each shift
 * slot is described by a person ID, a name and a phone. Every getter returns the field as stored,
 * and every setter overwrites it with no checks. Any field may therefore be null, and the three
 * values of a slot are never kept in step with each other.
 */
package com.beltanex.njmu.domain;

import java.util.Date;

public class WatchList {
	private Integer watchId;// 值班ID
	/**
	 * Each shift slot is three independent fields. Setting the ID does not fill in the name or
	 * phone, so code that changes the person on duty must set all three.
	 */
	private Integer morningId;// 上午值班人员ID
	private String morningName;// 上午值班人员姓名
	private String morningPhone;// 上午值班人员电话
	private Integer afternoonId;// 下午值班人员ID
	private String afternoonName;// 下午值班人员姓名
	private String afternoonPhone;// 下午值班人员电话
	private Integer nightId;// 晚上值班人员ID
	private String nightName;// 晚上值班人员姓名
	private String nightPhone;// 晚上值班人员电话
	/**
	 * The all-day slot is separate from the three part-day slots, and nothing here stops it and
	 * them from being filled at the same time.
	 */
	private Integer alldayId;// 全天值班人员ID
	private String alldayName;// 全天值班人员姓名
	private String alldayPhone;// 全天值班人员电话
	/**
	 * Stored as a mutable java.util.Date, and the getter hands back this same object, so changing
	 * the returned Date changes this entry.
	 */
	private Date watchTime;
	private Date createTime;// 创建时间
	private Date updateTime;// 修改时间
	private String remark;// 备注
	public Integer getWatchId() {
		return watchId;
	}
	public void setWatchId(Integer watchId) {
		this.watchId = watchId;
	}
	public Integer getMorningId() {
		return morningId;
	}
	public void setMorningId(Integer morningId) {
		this.morningId = morningId;
	}
	public String getMorningName() {
		return morningName;
	}
	public void setMorningName(String morningName) {
		this.morningName = morningName;
	}
	public String getMorningPhone() {
		return morningPhone;
	}
	public void setMorningPhone(String morningPhone) {
		this.morningPhone = morningPhone;
	}
	public Integer getAfternoonId() {
		return afternoonId;
	}
	public void setAfternoonId(Integer afternoonId) {
		this.afternoonId = afternoonId;
	}
	public String getAfternoonName() {
		return afternoonName;
	}
	public void setAfternoonName(String afternoonName) {
		this.afternoonName = afternoonName;
	}
	public String getAfternoonPhone() {
		return afternoonPhone;
	}
	public void setAfternoonPhone(String afternoonPhone) {
		this.afternoonPhone = afternoonPhone;
	}
	public Integer getNightId() {
		return nightId;
	}
	public void setNightId(Integer nightId) {
		this.nightId = nightId;
	}
	public String getNightName() {
		return nightName;
	}
	public void setNightName(String nightName) {
		this.nightName = nightName;
	}
	public String getNightPhone() {
		return nightPhone;
	}
	public void setNightPhone(String nightPhone) {
		this.nightPhone = nightPhone;
	}
	public Integer getAlldayId() {
		return alldayId;
	}
	public void setAlldayId(Integer alldayId) {
		this.alldayId = alldayId;
	}
	public String getAlldayName() {
		return alldayName;
	}
	public void setAlldayName(String alldayName) {
		this.alldayName = alldayName;
	}
	public String getAlldayPhone() {
		return alldayPhone;
	}
	public void setAlldayPhone(String alldayPhone) {
		this.alldayPhone = alldayPhone;
	}
	public Date getWatchTime() {
		return watchTime;
	}
	public void setWatchTime(Date watchTime) {
		this.watchTime = watchTime;
	}
	public Date getCreateTime() {
		return createTime;
	}
	/**
	 * Neither timestamp is set automatically; both stay null until a caller assigns them.
	 */
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public Date getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}


	
}
