/*
 * Wraps a single alumni association id that is null until set, with a final getter and setter.
 */
package com.beltanex.njmu.domain;

/**
 * TODO 我加入的校友分会关系Test表和EntityBean类
 */
public class ErMyAlumni {
	private Integer alumniId;

	public final Integer getAlumniId() {
		return alumniId;
	}

	public final void setAlumniId(Integer alumniId) {
		this.alumniId = alumniId;
	}

}
