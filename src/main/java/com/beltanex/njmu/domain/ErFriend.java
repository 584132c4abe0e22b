/*
 * Carries a user id, a friend id and the reason an application was refused, as a mutable bean with
 * no checks on its values.
 */
package com.beltanex.njmu.domain;

/**
 * TODO 好友之间关系决策信息
 */
public class ErFriend {
	/** 申请未通过原由 */
	private String rejectReason;
	/** 用户Id */
	private Integer userId;
	/** 好友Id */
	private Integer friendId;
	/**
	 * All three fields stay null until they are set.
	 */
	public final String getRejectReason() {
		return rejectReason;
	}
	public final void setRejectReason(String rejectReason) {
		this.rejectReason = rejectReason;
	}
	public final Integer getUserId() {
		return userId;
	}
	public final void setUserId(Integer userId) {
		this.userId = userId;
	}
	public final Integer getFriendId() {
		return friendId;
	}
	public final void setFriendId(Integer friendId) {
		this.friendId = friendId;
	}
	
}
