/*
 * Describes a club the user follows: its Id, name, full icon address, follower and topic counts,
 * and description. The same object carries userId as the follower when querying, following or
 * unfollowing.
 */
package com.beltanex.njmu.domain;

import java.io.Serializable;

/**
 * 我关注的社团
 */
public class ForumAttentionDto implements Serializable {

	/**
	 * Fixed serial version, so serialized instances keep loading while the fields remain
	 * compatible.
	 */
	private static final long serialVersionUID = -7063543553698025L;

	/** 社团Id */
	private Integer fid;
	/** 社团名称 */
	private String forumName;
	/** 社团图标（完整地址） */
	private String forumIcon;
	/** 关注人数 */
	private Integer forumAttentions;
	/** 主题数 */
	private Integer forumThreads;
	/** 社团描述 */
	private String forumDesc;
	/** 关注者（用户Id），查询和关注、取消关注时发送 */
	private Integer userId;

	public Integer getFid() {
		return fid;
	}

	public void setFid(Integer fid) {
		this.fid = fid;
	}

	public String getForumName() {
		return forumName;
	}

	public void setForumName(String forumName) {
		this.forumName = forumName;
	}

	/**
	 * forumIcon is already a full address and needs no server prefix, unlike relative paths such
	 * as AD.adImage.
	 */
	public String getForumIcon() {
		return forumIcon;
	}

	public void setForumIcon(String forumIcon) {
		this.forumIcon = forumIcon;
	}

	public Integer getForumAttentions() {
		return forumAttentions;
	}

	public void setForumAttentions(Integer forumAttentions) {
		this.forumAttentions = forumAttentions;
	}

	public Integer getForumThreads() {
		return forumThreads;
	}

	public void setForumThreads(Integer forumThreads) {
		this.forumThreads = forumThreads;
	}

	public String getForumDesc() {
		return forumDesc;
	}

	public void setForumDesc(String forumDesc) {
		this.forumDesc = forumDesc;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}
}
