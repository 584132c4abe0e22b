/*
 * Describes a point in the teaching calendar as strings: school year, year, month, day, school
 * term, week and current teach week, plus a list of DateTeachWeekDto entries for single days.
 * Because every value is text, callers parse any numbers themselves.
 */
package com.beltanex.njmu.domain;

import java.util.List;

/**
 * TODO 教学周和教学周天数的相关信息
 */
public class TeachWeekDto {
	private String schoolYear;
	private String year;
	private String month;
	private String day;
	private String schoolTerm;
	private String week;
	private String curTeachWeek;
	/**
	 * Null until set. The list is stored and returned by reference, so edits made through either
	 * side affect this object.
	 */
	private List<DateTeachWeekDto> dateTeachWeekList;
	
	public final String getSchoolYear() {
		return schoolYear;
	}
	public final void setSchoolYear(String schoolYear) {
		this.schoolYear = schoolYear;
	}
	public final String getYear() {
		return year;
	}
	public final void setYear(String year) {
		this.year = year;
	}
	public final String getMonth() {
		return month;
	}
	public final void setMonth(String month) {
		this.month = month;
	}
	public final String getDay() {
		return day;
	}
	public final void setDay(String day) {
		this.day = day;
	}
	public final String getSchoolTerm() {
		return schoolTerm;
	}
	public final void setSchoolTerm(String schoolTerm) {
		this.schoolTerm = schoolTerm;
	}
	public final String getWeek() {
		return week;
	}
	public final void setWeek(String week) {
		this.week = week;
	}
	public final String getCurTeachWeek() {
		return curTeachWeek;
	}
	public final void setCurTeachWeek(String curTeachWeek) {
		this.curTeachWeek = curTeachWeek;
	}
	/**
	 * Hands back the same list object, so adding entries to it changes this object.
	 */
	public final List<DateTeachWeekDto> getDateTeachWeekList() {
		return dateTeachWeekList;
	}
	/**
	 * Does not copy the list, so entries the caller adds later appear here as well.
	 */
	public final void setDateTeachWeekList(List<DateTeachWeekDto> dateTeachWeekList) {
		this.dateTeachWeekList = dateTeachWeekList;
	}
	
}
