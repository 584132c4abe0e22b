/*
 * Plain holder for one class: its Id, faculty, entry year, creator Id and name, class name and
 * signature. All fields are nullable boxed types or Strings.
 */
package com.beltanex.njmu.domain;

/**
 * 班级
 */
public class ClassInfo {

	/** 班级Id */
	private Integer classId;
	/** 院系Id */
	private Integer facultyId;
	/** 入学年份 */
	private Integer inYear;
	/** 创建者Id */
	private Integer createrId;
	/** 创建者姓名 */
	private String createrName;
	/** 班级名称 */
	private String name;
	/** 班级签名 */
	private String recommend;

	public Integer getClassId() {
		return classId;
	}

	public void setClassId(Integer classId) {
		this.classId = classId;
	}

	public Integer getFacultyId() {
		return facultyId;
	}

	public void setFacultyId(Integer facultyId) {
		this.facultyId = facultyId;
	}

	/**
	 * inYear is an Integer year. Like the other Integer fields it stays null until set, so
	 * unboxing it needs a null check.
	 */
	public Integer getInYear() {
		return inYear;
	}

	public void setInYear(Integer inYear) {
		this.inYear = inYear;
	}

	public Integer getCreaterId() {
		return createrId;
	}

	public void setCreaterId(Integer createrId) {
		this.createrId = createrId;
	}

	/**
	 * The creator's name is stored beside createrId and set separately, and nothing here keeps the
	 * two consistent.
	 */
	public String getCreaterName() {
		return createrName;
	}

	public void setCreaterName(String createrName) {
		this.createrName = createrName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRecommend() {
		return recommend;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}
}
