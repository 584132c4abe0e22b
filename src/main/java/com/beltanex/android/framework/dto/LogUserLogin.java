/*
 * Mutable bean for the device, network and app details sent with a login. It holds no logic: each
 * field has a plain getter and setter, and every field except systemName is a String that stays
 * null until set.
 */
package com.beltanex.android.framework.dto;

/**
 * 登录设备信息（systemName：1为Android）
 */
public class LogUserLogin {

	private String appVersion;

	/**
	 * Device identifier exactly as the caller supplies it; nothing here checks or formats it.
	 */
	private String deviceId;

	private String deviceManufacturer;

	private String deviceModel;

	private String networkCountryIso;

	private String networkOperatorName;

	private String phoneNumber;

	private String phoneType;

	/**
	 * Platform as a number rather than text; the class comment gives 1 for Android, and an
	 * instance that was never set keeps the int default 0.
	 */
	private int systemName;

	/**
	 * Free-form version text of the operating system, kept separately from the numeric systemName.
	 */
	private String systemVersion;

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

	public int getSystemName() {
		return systemName;
	}

	public void setSystemName(int systemName) {
		this.systemName = systemName;
	}

	public String getSystemVersion() {
		return systemVersion;
	}

	public void setSystemVersion(String systemVersion) {
		this.systemVersion = systemVersion;
	}
}
