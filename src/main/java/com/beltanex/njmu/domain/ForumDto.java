/*
 * Plain data holder for one community group: an id, a name, an icon address, follower and topic
 * counts and a description. Each field is read and written only through its getter and setter,
 * with no checks, so every field stays null until set.
 */
package com.beltanex.njmu.domain;

/**
 * 社团
 */
public class ForumDto {

	/** 社团Id */
	private Integer fid;
	/** 社团名称 */
	private String name;
	/** 社团图标（完整地址） */
	private String icon;
	/** 关注人数 */
	private Integer attentions;
	/** 话题数 */
	private Integer threads;
	/** 社团描述 */
	private String description;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the icon value exactly as stored; nothing here builds or checks the address.
	 */
	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public Integer getAttentions() {
		return attentions;
	}

	public void setAttentions(Integer attentions) {
		this.attentions = attentions;
	}

	public Integer getThreads() {
		return threads;
	}

	public void setThreads(Integer threads) {
		this.threads = threads;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getFid() {
		return fid;
	}

	public void setFid(Integer fid) {
		this.fid = fid;
	}
}
