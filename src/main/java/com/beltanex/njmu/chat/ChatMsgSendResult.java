/*
 * Pairs the inputs for uploading a chat image or voice clip with the outcome. The inputs are the
 * local file, duration, content type and request; the outcome is a success flag and the
 * server-relative file address.
 */
package com.beltanex.njmu.chat;

import com.beltanex.android.framework.dto.HttpRequestParam;

/**
 * 聊天图片、语音的上传参数和上传结果
 */
public class ChatMsgSendResult {

	/** 是否上传成功 */
	private boolean success;
	/** 服务器上的文件地址（相对路径） */
	private String fileUrl;
	/** 本地文件路径 */
	private String uploadFile;
	/** 语音时长（秒） */
	private String duration;
	/** 内容类型：2 图片，3 语音 */
	private String msgType;
	/** 上传请求 */
	private HttpRequestParam reqParam;

	/**
	 * success is false until set, so a result never marked true counts as a failed upload.
	 */
	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getUploadFile() {
		return uploadFile;
	}

	public void setUploadFile(String uploadFile) {
		this.uploadFile = uploadFile;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public void setReqParam(HttpRequestParam reqParam) {
		this.reqParam = reqParam;
	}
}
