/*
 * One anniversary schedule category: a type id, its name and a year-month string in yyyy-MM form,
 * all strings that stay null until set.
 */
package com.beltanex.njmu.domain;

import java.io.Serializable;

/**
 * 校庆日程类型
 */
public class XqScheduleTypeDto implements Serializable {

	/** 类型Id */
	private String typeId;
	/** 类型名称 */
	private String typeName;
	/** 年月 yyyy-MM */
	private String ym;

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getYm() {
		return ym;
	}

	public void setYm(String ym) {
		this.ym = ym;
	}
}
