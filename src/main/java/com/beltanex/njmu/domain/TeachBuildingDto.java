/*
 * One teaching building: its code, name, campus code and the path of the campus map image. The
 * campus is the string "1" or "2", not a number, and the map path is stored relative, with no base
 * address added here.
 */
package com.beltanex.njmu.domain;

/**
 * 教学楼
 */
public class TeachBuildingDto {

	/** 教学楼代码 */
	private String code;
	/** 教学楼名称 */
	private String buildingName;
	/** 校区：1 五台，2 江宁 */
	private String department;
	/** 所在校区地图图片的相对地址 */
	private String mapUrl;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getBuildingName() {
		return buildingName;
	}

	public void setBuildingName(String buildingName) {
		this.buildingName = buildingName;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getMapUrl() {
		return mapUrl;
	}

	public void setMapUrl(String mapUrl) {
		this.mapUrl = mapUrl;
	}
}
