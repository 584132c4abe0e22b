/*
 * Serializable pair of remote and local paths for one file download. The in-progress file name is
 * not stored; it is derived from the local path.
 */
package com.beltanex.android.framework.dto;

import java.io.Serializable;

/**
 * 文件下载信息，以"FILE_DOWNLOAD_PARAM"传给DownloadService
 */
public class DownloadFileInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String remotePath;

	private String localPath;

	public String getRemotePath() {
		return remotePath;
	}

	public void setRemotePath(String remotePath) {
		this.remotePath = remotePath;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	/**
	 * 下载中的临时文件：本地路径加".temp"
	 */
	public String getLocalTempFile() {
		// A null local path yields null rather than "null.temp"; "/sdcard/a.jpg" gives
		// "/sdcard/a.jpg.temp".
		return localPath == null ? null : localPath + ".temp";
	}
}
