/*
 * Describes one bulletin type. By extending BaseDto it also serves as the request for that type's
 * bulletin list, carrying the user, search and start-point fields together with pointId.
 */
package com.beltanex.njmu.domain;

/**
 * 新闻公告类型，也是公告列表的请求参数
 */
public class BulletinTypeDto extends BaseDto {

	private static final long serialVersionUID = -2390272159950079278L;

	/** 公告类型Id */
	private Integer bulletinTypeId;
	/** 类型名称 */
	private String name;
	/** 标签背景（drawable资源Id） */
	private int tagColor;
	/** 类型 */
	private String type;
	/** 加载起点的公告Id */
	private Integer pointId;

	public Integer getBulletinTypeId() {
		return bulletinTypeId;
	}

	public void setBulletinTypeId(Integer bulletinTypeId) {
		this.bulletinTypeId = bulletinTypeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * tagColor holds a drawable resource Id, not a color value. It is 0 until set, which is not a
	 * valid resource.
	 */
	public int getTagColor() {
		return tagColor;
	}

	public void setTagColor(int tagColor) {
		this.tagColor = tagColor;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Integer getPointId() {
		return pointId;
	}

	public void setPointId(Integer pointId) {
		this.pointId = pointId;
	}
}
