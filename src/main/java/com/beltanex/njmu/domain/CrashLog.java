package com.beltanex.njmu.domain;

/**
 * 崩溃日志
 */
public class CrashLog {

	/** 应用版本 */
	private String appVersion;
	/** 设备Id */
	private String deviceId;
	/** 设备厂商 */
	private String deviceManufacturer;
	/** 设备型号 */
	private String deviceModel;
	/** 网络国家代码 */
	private String networkCountryIso;
	/** 网络运营商 */
	private String networkOperatorName;
	/** 手机号码 */
	private String phoneNumber;
	/** 手机制式 */
	private String phoneType;
	/** 系统：1 Android */
	private Integer systemName;
	/** 系统版本 */
	private String systemVersion;
	/** 用户Id */
	private Integer userId;
	/** 崩溃信息 */
	private String crashInfo;

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceManufacturer() {
		return deviceManufacturer;
	}

	public void setDeviceManufacturer(String deviceManufacturer) {
		this.deviceManufacturer = deviceManufacturer;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public String getNetworkCountryIso() {
		return networkCountryIso;
	}

	public void setNetworkCountryIso(String networkCountryIso) {
		this.networkCountryIso = networkCountryIso;
	}

	public String getNetworkOperatorName() {
		return networkOperatorName;
	}

	public void setNetworkOperatorName(String networkOperatorName) {
		this.networkOperatorName = networkOperatorName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getPhoneType() {
		return phoneType;
	}

	public void setPhoneType(String phoneType) {
		this.phoneType = phoneType;
	}

	public Integer getSystemName() {
		return systemName;
	}

	public void setSystemName(Integer systemName) {
		this.systemName = systemName;
	}

	public String getSystemVersion() {
		return systemVersion;
	}

	public void setSystemVersion(String systemVersion) {
		this.systemVersion = systemVersion;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public String getCrashInfo() {
		return crashInfo;
	}

	public void setCrashInfo(String crashInfo) {
		this.crashInfo = crashInfo;
	}
}
