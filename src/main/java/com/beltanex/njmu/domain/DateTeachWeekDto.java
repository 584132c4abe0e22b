/*
 * Holds one day's teach-week and weekday labels as strings, plus a selection flag; TeachWeekDto
 * keeps a list of these entries.
 */
package com.beltanex.njmu.domain;

public class DateTeachWeekDto {
	
	private String teachWeek;
	private String weekOfDay;
	/**
	 * Starts false, so a new entry stays unselected until setChecked(true) is called.
	 */
	private boolean isChecked = false;
	
	public final String getWeekOfDay() {
		return weekOfDay;
	}
	public final void setWeekOfDay(String weekOfDay) {
		this.weekOfDay = weekOfDay;
	}
	public final String getTeachWeek() {
		return teachWeek;
	}
	public final void setTeachWeek(String teachWeek) {
		this.teachWeek = teachWeek;
	}
	public final boolean isChecked() {
		return isChecked;
	}
	public final void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	
}
