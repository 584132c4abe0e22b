/*
 * Plain holder for one news bulletin. It keeps the Ids, title, HTML content, type, publish time as
 * a Date, a relative detail-page path and an image attachment in the nested Attachment class.
 */
package com.beltanex.njmu.domain;

import java.util.Date;

/**
 * 新闻公告
 */
public class BulletinDto {

	/** 公告Id */
	private Integer bulletinId;
	/** 公告类型Id */
	private Integer bulletinTypeId;
	/** 标题 */
	private String title;
	/** 内容（HTML） */
	private String content;
	/** 类型 */
	private String type;
	/** 发布时间 */
	private Date targetTime;
	/** 详情页地址（相对路径） */
	private String newsUrl;
	/** 附件（图片） */
	private Attachment attachment;

	public Integer getBulletinId() {
		return bulletinId;
	}

	public void setBulletinId(Integer bulletinId) {
		this.bulletinId = bulletinId;
	}

	public Integer getBulletinTypeId() {
		return bulletinTypeId;
	}

	public void setBulletinTypeId(Integer bulletinTypeId) {
		this.bulletinTypeId = bulletinTypeId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * The content is HTML markup, so it needs an HTML-aware view rather than being shown as plain
	 * text.
	 */
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Date getTargetTime() {
		return targetTime;
	}

	public void setTargetTime(Date targetTime) {
		this.targetTime = targetTime;
	}

	public String getNewsUrl() {
		return newsUrl;
	}

	public void setNewsUrl(String newsUrl) {
		this.newsUrl = newsUrl;
	}

	/**
	 * Null until set, so check it before calling getUrl.
	 */
	public Attachment getAttachment() {
		return attachment;
	}

	public void setAttachment(Attachment attachment) {
		this.attachment = attachment;
	}

	/**
	 * 公告附件
	 */
	public static class Attachment {
		/** 附件地址（相对路径） */
		private String url;

		/**
		 * Attachment is a static nested class, so it can be created without a BulletinDto
		 * instance.
		 */
		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
