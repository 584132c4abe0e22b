/*
 * Plain holder for a faculty, pairing its numeric Id with its name.
 */
package com.beltanex.njmu.domain;

/**
 * 院系
 */
public class FacultyDto {

	/** 院系Id */
	private Integer facultyId;
	/** 院系名称 */
	private String name;

	public Integer getFacultyId() {
		return facultyId;
	}

	public void setFacultyId(Integer facultyId) {
		this.facultyId = facultyId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
