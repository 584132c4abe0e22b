/*
 * Holds one attachment with the ids aid and tid, the attachment string, a short version and its
 * shortSize, and implements Serializable.
 */
package com.beltanex.njmu.domain;

import java.io.Serializable;

/**
 * TODO 论坛或是话题的附件实体类
 */
public class TopicAttachmentDto implements Serializable  {
	/**
	 * Java compares the stored serialVersionUID on deserialization, so changing it makes data
	 * written earlier unreadable.
	 */
	private static final long serialVersionUID = -4986135668397190435L;
	/**
	 * The int ids default to 0, not null, when they are never set.
	 */
	private int aid;
	private int tid;
	/**
	 * 附件
	 */
	private String attachment;
	/**
	 * 小图
	 */
	private String attachmentShort;
	
	private String shortSize;
	public int getAid() {
		return aid;
	}
	public void setAid(int aid) {
		this.aid = aid;
	}
	public int getTid() {
		return tid;
	}
	public void setTid(int tid) {
		this.tid = tid;
	}
	public String getAttachment() {
		return attachment;
	}
	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}
	public String getAttachmentShort() {
		return attachmentShort;
	}
	public void setAttachmentShort(String attachmentShort) {
		this.attachmentShort = attachmentShort;
	}
	/**
	 * A static accessor that exposes the constant serial version.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getShortSize() {
		return shortSize;
	}
	public void setShortSize(String shortSize) {
		this.shortSize = shortSize;
	}

	
	
	
}
