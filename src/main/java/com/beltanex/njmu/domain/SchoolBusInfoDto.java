/*
 * Holds one school bus departure: destination campus, departure time, boarding place, number of
 * buses and remarks. Every field, including the time and the bus count, is a plain string, so the
 * count must be parsed before any arithmetic and nothing here validates the time format.
 */
package com.beltanex.njmu.domain;

/**
 * 班车时刻
 */
public class SchoolBusInfoDto {

	/** 目的地：江宁校区、五台校区 */
	private String destination;
	/** 发车时间 */
	private String startTime;
	/** 上车地点 */
	private String startAddress;
	/** 车辆数 */
	private String carCount;
	/** 备注 */
	private String comments;

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getStartAddress() {
		return startAddress;
	}

	public void setStartAddress(String startAddress) {
		this.startAddress = startAddress;
	}

	public String getCarCount() {
		return carCount;
	}

	public void setCarCount(String carCount) {
		this.carCount = carCount;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}
}
