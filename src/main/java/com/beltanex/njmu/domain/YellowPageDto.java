/*
 * Serializable phone directory department: a name and its list of detail entries.
 */
package com.beltanex.njmu.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 黄页部门
 */
public class YellowPageDto implements Serializable {

	/**
	 * Fixed serialization version id; the children list must also hold serializable entries for a
	 * whole department to serialize.
	 */
	private static final long serialVersionUID = -3818906283888128147L;

	/** 部门名称 */
	private String name;
	/** 部门详情 */
	private List<YellowPageDetailDto> children;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<YellowPageDetailDto> getChildren() {
		return children;
	}

	public void setChildren(List<YellowPageDetailDto> children) {
		this.children = children;
	}
}
