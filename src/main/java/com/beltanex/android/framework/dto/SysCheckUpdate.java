/*
 * Bean for the server's answer to an update check: the offered version, where to fetch its
 * package, its change notes, and the QR image and text used for sharing. It stores values only and
 * does no version comparison itself.
 */
package com.beltanex.android.framework.dto;

/**
 * 版本更新检查结果
 */
public class SysCheckUpdate {

	// 版本号，与本机versionCode比较
	private Integer versionCode;

	/**
	 * Human-readable version label, kept apart from the numeric versionCode.
	 */
	private String versionName;

	// 安装包下载地址
	private String apkUrl;

	// 更新说明
	private String changeLog;

	// 分享用二维码图片地址
	private String prcodePath;

	// 分享的文字
	private String shareContent;

	/**
	 * versionCode is an Integer, so it is null when never set, and unboxing it to int would then
	 * throw.
	 */
	public Integer getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(Integer versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public String getChangeLog() {
		return changeLog;
	}

	public void setChangeLog(String changeLog) {
		this.changeLog = changeLog;
	}

	public String getPrcodePath() {
		return prcodePath;
	}

	public void setPrcodePath(String prcodePath) {
		this.prcodePath = prcodePath;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}
}
