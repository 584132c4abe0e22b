/*
 * Holds one student timetable row, covering term, course, student, class, when, where and which
 * periods, teacher, week number and content. It is a serializable bean whose accessors are all
 * final, so subclasses cannot change how a field is read or written. Every field is set and
 * returned as-is, with no validation or cross-field consistency, so any of them may be null.
 */
package com.beltanex.njmu.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * 学生课程表信息
 * 
 * 
 */
public class XskbInfoDto implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances compatible across builds as long as the
	 * field layout stays compatible; change it only when old serialized data should be rejected.
	 */
	private static final long serialVersionUID = 5192911553278822998L;

	private String schoolYear;// 学年

	private String schoolTerm;// 学期

	private String courseNum;// 课程代码

	private String courseName;// 课程名称

	private String studentNum;// 学号

	private String studentName;// 姓名

	private String professionName;// 教学班名称

	private String className;// 班级名称

	private String attendClassTime;// 上课时间

	private String attendClassPlace;// 上课地点

	/**
	 * Period numbers are kept as free text. Nothing here parses them or ties attendClassNode to
	 * attendNode, so the two can disagree.
	 */
	private String attendClassNode;// 上课节次

	private String attendNode;// 上课大节次

	private String teacherName;// 教师名称

	/**
	 * Boxed Integer, so it can be null. Unboxing it into an int without a null check throws a
	 * NullPointerException.
	 */
	private Integer teachWeek;// 第几周

	private String teachContent;// 课程内容

	/**
	 * A second week number next to teachWeek with no comment. It is an independent boxed Integer
	 * that can also be null, and no code here derives either value from the other.
	 */
	private Integer week;

	/**
	 * A mutable Date that is stored and returned by reference, so a caller that changes the object
	 * it passed in or got back changes this row too.
	 */
	private Date time;

	/**
	 * Final accessors cannot be overridden, so a proxy or subclass cannot intercept these getters
	 * and setters.
	 */
	public final Date getTime() {
		return time;
	}

	public final void setTime(Date time) {
		this.time = time;
	}

	public final String getSchoolYear() {
		return schoolYear;
	}

	public final void setSchoolYear(String schoolYear) {
		this.schoolYear = schoolYear;
	}

	public final String getSchoolTerm() {
		return schoolTerm;
	}

	public final void setSchoolTerm(String schoolTerm) {
		this.schoolTerm = schoolTerm;
	}

	public final String getCourseNum() {
		return courseNum;
	}

	public final void setCourseNum(String courseNum) {
		this.courseNum = courseNum;
	}

	public final String getCourseName() {
		return courseName;
	}

	public final void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public final String getStudentNum() {
		return studentNum;
	}

	public final void setStudentNum(String studentNum) {
		this.studentNum = studentNum;
	}

	public final String getStudentName() {
		return studentName;
	}

	public final void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public final String getProfessionName() {
		return professionName;
	}

	public final void setProfessionName(String professionName) {
		this.professionName = professionName;
	}

	public final String getClassName() {
		return className;
	}

	public final void setClassName(String className) {
		this.className = className;
	}

	public final String getAttendClassTime() {
		return attendClassTime;
	}

	public final void setAttendClassTime(String attendClassTime) {
		this.attendClassTime = attendClassTime;
	}

	public final String getAttendClassPlace() {
		return attendClassPlace;
	}

	public final void setAttendClassPlace(String attendClassPlace) {
		this.attendClassPlace = attendClassPlace;
	}

	public final String getAttendClassNode() {
		return attendClassNode;
	}

	public final void setAttendClassNode(String attendClassNode) {
		this.attendClassNode = attendClassNode;
	}

	public final String getAttendNode() {
		return attendNode;
	}

	public final void setAttendNode(String attendNode) {
		this.attendNode = attendNode;
	}

	public final String getTeacherName() {
		return teacherName;
	}

	public final void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public final Integer getTeachWeek() {
		return teachWeek;
	}

	public final void setTeachWeek(Integer teachWeek) {
		this.teachWeek = teachWeek;
	}

	public final String getTeachContent() {
		return teachContent;
	}

	public final void setTeachContent(String teachContent) {
		this.teachContent = teachContent;
	}

	public final Integer getWeek() {
		return week;
	}

	public final void setWeek(Integer week) {
		this.week = week;
	}


}
