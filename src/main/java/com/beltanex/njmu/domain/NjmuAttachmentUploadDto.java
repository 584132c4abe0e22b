/*
 * Parameters for an avatar upload: the owning id, which may be a user or a class, an attachment
 * type code where "2" means a class avatar, and the uploading user's id.
 */
package com.beltanex.njmu.domain;

/**
 * 头像上传参数
 */
public class NjmuAttachmentUploadDto {

	/** 所属Id（用户或班级） */
	private Integer hostId;
	/** 附件类型：2 班级头像 */
	private String attachmentType;
	/** 用户Id */
	private Integer userId;

	public Integer getHostId() {
		return hostId;
	}

	public void setHostId(Integer hostId) {
		this.hostId = hostId;
	}

	public String getAttachmentType() {
		return attachmentType;
	}

	public void setAttachmentType(String attachmentType) {
		this.attachmentType = attachmentType;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}
}
