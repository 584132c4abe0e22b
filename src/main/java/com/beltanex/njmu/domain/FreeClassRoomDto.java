/*
 * Describes one classroom by floor, school type, classroom name, course number and isuse, all kept
 * as strings, and inherits the members of BaseDto.
 */
package com.beltanex.njmu.domain;

public class FreeClassRoomDto extends BaseDto{
	
	private String floor;
	private String schoolType;
	private String classroomName;
	private String courseNumber;
	/**
	 * Stored as a String like the other fields; nothing here checks or converts its value.
	 */
	private String isuse;
	
	public String getFloor() {
		return floor;
	}
	public void setFloor(String floor) {
		this.floor = floor;
	}
	public String getSchoolType() {
		return schoolType;
	}
	public void setSchoolType(String schoolType) {
		this.schoolType = schoolType;
	}
	public String getClassroomName() {
		return classroomName;
	}
	public void setClassroomName(String classroomName) {
		this.classroomName = classroomName;
	}
	public String getCourseNumber() {
		return courseNumber;
	}
	public void setCourseNumber(String courseNumber) {
		this.courseNumber = courseNumber;
	}
	public String getIsuse() {
		return isuse;
	}
	public void setIsuse(String isuse) {
		this.isuse = isuse;
	}
	
	

}
