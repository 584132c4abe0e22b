package com.beltanex.njmu.domain;

/**
 * 班车时刻
 */
public class SchoolBusInfoDto {

	/** 目的地：江宁校区、五台校区 */
	private String destination;

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}
}
