/*
 * One academic year and term for a student, with a checked flag for selection in a list. The term
 * is 1 for the first and 2 for the second; checked is a primitive and starts false.
 */
package com.beltanex.njmu.domain;

/**
 * 学年学期
 */
public class SchoolTermDto {

	/** 学号 */
	private String studentId;
	/** 学年 */
	private Integer year;
	/** 学期：1 上学期，2 下学期 */
	private Integer schoolTerm;
	/** 是否选中 */
	private boolean checked;

	public String getStudentId() {
		return studentId;
	}

	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}

	public Integer getYear() {
		return year;
	}

	public void setYear(Integer year) {
		this.year = year;
	}

	public Integer getSchoolTerm() {
		return schoolTerm;
	}

	public void setSchoolTerm(Integer schoolTerm) {
		this.schoolTerm = schoolTerm;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
