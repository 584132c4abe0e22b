package com.beltanex.njmu.domain;

import java.util.Date;

/**
 * One calendar row, Sunday to Saturday. Cells are created on first access by their getters, so the
 * getters never return null.
 */
public class WatchCalendarWeek {

	private CalendarCell sun;
	private CalendarCell mon;
	private CalendarCell tues;
	private CalendarCell wednes;
	private CalendarCell thurs;
	private CalendarCell fri;
	private CalendarCell satur;

	/**
	 * This is an inner, non-static class, so every CalendarCell is tied to a WatchCalendarWeek
	 * instance and must be created through one.
	 */
	public class CalendarCell {
		private String lunar;//农历
		private String solar;//公历
		private Date currDate;
		
		/**
		 * Starts false. In WatchCalendarMonth only the cell matching the requested date is set to
		 * true.
		 */
		private boolean checked = false;
		/**
		 * @return the lunar
		 */
		public String getLunar() {
			return lunar;
		}
		/**
		 * @param lunar the lunar to set
		 */
		public void setLunar(String lunar) {
			this.lunar = lunar;
		}
		/**
		 * @return the solar
		 */
		public String getSolar() {
			return solar;
		}
		/**
		 * @param solar the solar to set
		 */
		public void setSolar(String solar) {
			this.solar = solar;
		}
		/**
		 * @return the currDate
		 */
		public Date getCurrDate() {
			return currDate;
		}
		/**
		 * @param currDate the currDate to set
		 */
		public void setCurrDate(Date currDate) {
			this.currDate = currDate;
		}
		/**
		 * @return the checked
		 */
		public boolean isChecked() {
			return checked;
		}
		/**
		 * @param checked the checked to set
		 */
		public void setChecked(boolean checked) {
			this.checked = checked;
		}
		

	}

	public void initCalendarInfo(Date weekday) {

	}

	/**
	 * @return the sun
	 */
	public CalendarCell getSun() {
		// A setter given null lets the next get create a fresh empty cell.
		if(sun==null){
			sun = new CalendarCell();
		}
		return sun;
	}

	/**
	 * @param sun
	 *            the sun to set
	 */
	public void setSun(CalendarCell sun) {
		this.sun = sun;
	}

	/**
	 * @return the mon
	 */
	public CalendarCell getMon() {
		if(mon==null){
			mon = new CalendarCell();
		}
		return mon;
	}

	/**
	 * @param mon
	 *            the mon to set
	 */
	public void setMon(CalendarCell mon) {
		this.mon = mon;
	}

	/**
	 * @return the tues
	 */
	public CalendarCell getTues() {
		if(tues==null){
			tues = new CalendarCell();
		}
		return tues;
	}

	/**
	 * @param tues
	 *            the tues to set
	 */
	public void setTues(CalendarCell tues) {
		this.tues = tues;
	}

	/**
	 * @return the wednes
	 */
	public CalendarCell getWednes() {
		if(wednes==null){
			wednes = new CalendarCell();
		}
		return wednes;
	}

	/**
	 * @param wednes
	 *            the wednes to set
	 */
	public void setWednes(CalendarCell wednes) {
		this.wednes = wednes;
	}

	/**
	 * @return the thurs
	 */
	public CalendarCell getThurs() {
		if(thurs==null){
			thurs = new CalendarCell();
		}
		return thurs;
	}

	/**
	 * @param thurs
	 *            the thurs to set
	 */
	public void setThurs(CalendarCell thurs) {
		this.thurs = thurs;
	}

	/**
	 * @return the fri
	 */
	public CalendarCell getFri() {
		if(fri==null){
			fri = new CalendarCell();
		}
		return fri;
	}

	/**
	 * @param fri
	 *            the fri to set
	 */
	public void setFri(CalendarCell fri) {
		this.fri = fri;
	}

	/**
	 * @return the satur
	 */
	public CalendarCell getSatur() {
		if(satur==null){
			satur = new CalendarCell();
		}
		return satur;
	}

	/**
	 * @param satur
	 *            the satur to set
	 */
	public void setSatur(CalendarCell satur) {
		this.satur = satur;
	}

}
