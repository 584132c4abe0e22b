/*
 * One course score for a student in a given year and term. The score is an Integer that stays null
 * until set, so unboxing it before a value arrives throws NullPointerException, while the credit
 * hours are kept as a string and need parsing before any sum, such as total credits.
 */
package com.beltanex.njmu.domain;

/**
 * 学生成绩
 */
public class StudentScoreDto {

	/** 学号 */
	private String studentId;
	/** 学年 */
	private Integer year;
	/** 学期 */
	private Integer schoolTerm;
	/** 课程名称 */
	private String courseName;
	/** 成绩 */
	private Integer score;
	/** 学分 */
	private String creditHour;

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

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public Integer getScore() {
		return score;
	}

	public void setScore(Integer score) {
		this.score = score;
	}

	public String getCreditHour() {
		return creditHour;
	}

	public void setCreditHour(String creditHour) {
		this.creditHour = creditHour;
	}
}
