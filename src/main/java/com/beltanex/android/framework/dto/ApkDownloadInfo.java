/*
 * Serializable holder for the four file paths that ApkUpdateService takes from the
 * "APK_AUTO_UPLOAD_PARAM_OBJ" intent extra: where the package lives remotely, the temporary
 * download target, the final file it is renamed to, and an older package to delete afterwards.
 */
package com.beltanex.android.framework.dto;

import java.io.Serializable;

/**
 * 安装包下载信息，传给ApkUpdateService
 */
public class ApkDownloadInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	// 远程安装包地址
	private String remoteFile;

	// 下载完成后的本地文件
	private String localFile;

	// 下载中的临时文件
	private String tempLocalFile;

	// 下载完成后删除的旧版本安装包
	private String oldLocalFile;

	public String getRemoteFile() {
		return remoteFile;
	}

	public void setRemoteFile(String remoteFile) {
		this.remoteFile = remoteFile;
	}

	public String getLocalFile() {
		return localFile;
	}

	public void setLocalFile(String localFile) {
		this.localFile = localFile;
	}

	public String getTempLocalFile() {
		return tempLocalFile;
	}

	public void setTempLocalFile(String tempLocalFile) {
		this.tempLocalFile = tempLocalFile;
	}

	public String getOldLocalFile() {
		return oldLocalFile;
	}

	public void setOldLocalFile(String oldLocalFile) {
		this.oldLocalFile = oldLocalFile;
	}
}
