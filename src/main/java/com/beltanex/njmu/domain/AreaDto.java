/*
 * Plain holder for a province or city, pairing its numeric area Id with its name.
 */
package com.beltanex.njmu.domain;

/**
 * 省份、城市
 */
public class AreaDto {

	/** 地区Id */
	private Integer areaId;
	/** 地区名称 */
	private String name;

	public Integer getAreaId() {
		return areaId;
	}

	public void setAreaId(Integer areaId) {
		this.areaId = areaId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
