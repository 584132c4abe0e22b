/*
 * Snapshot of connectivity: whether a network can be used, plus the raw Android connection type
 * and mobile subtype codes, stored unchanged.
 */
package com.beltanex.android.framework.dto;

/**
 * 网络状态
 */
public class NetworkStatus {

	private boolean available;

	// ConnectivityManager.TYPE_*
	private int connectType;

	// TelephonyManager.NETWORK_TYPE_*
	private int subType;

	public boolean isAvailable() {
		return available;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	public void setConnectType(int connectType) {
		this.connectType = connectType;
	}

	public void setSubType(int subType) {
		this.subType = subType;
	}
}
