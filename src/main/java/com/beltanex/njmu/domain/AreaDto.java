package com.beltanex.njmu.domain;

/**
 * 省份、城市
 */
public class AreaDto {

	/** 地区Id */
	private Integer areaId;

	public Integer getAreaId() {
		return areaId;
	}

	public void setAreaId(Integer areaId) {
		this.areaId = areaId;
	}
}
