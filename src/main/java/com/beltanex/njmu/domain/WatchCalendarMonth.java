/*
 * Builds a month view for a given date as a list of WatchCalendarWeek rows, with each week
 * starting on Sunday. getWatchCalendarMonth walks each day of that month, picks the week row and
 * weekday cell for it, and fills the cell with the day number, a lunar day label and the Date. It
 * also marks the cell for the given date as checked. The constructor is private, so this factory
 * is the only way to get an instance.
 */
package com.beltanex.njmu.domain;

import com.beltanex.android.framework.util.DateUtil;
import com.beltanex.android.framework.util.LunarDateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * TODO 获取月份实体类
 */
public class WatchCalendarMonth extends BaseDto {
	private List<WatchCalendarWeek> weekList;
	
	private WatchCalendarMonth(){
		
	}
	/**
	 * @return the weekList
	 */
	public List<WatchCalendarWeek> getWeekList() {
		return weekList;
	}

	/**
	 * @param weekList the weekList to set
	 */
	public void setWeekList(List<WatchCalendarWeek> weekList) {
		this.weekList = weekList;
	}
	
	/**根据传入日期创建WatchCalendarMonth对象
	 */
	public static WatchCalendarMonth getWatchCalendarMonth(Date date){
		WatchCalendarMonth calendarMonth = new WatchCalendarMonth();
		List<WatchCalendarWeek> weekList = new ArrayList<WatchCalendarWeek>();
		// The list is attached before it is filled, so the rows added in the loop appear in the
		// returned object.
		calendarMonth.setWeekList(weekList);
		
		WatchCalendarWeek calendarWeek = null;
		// 获取传过来日期所在月份的第一天
		Date firstDay = DateUtil.getFirstDayOfMonth2(date);
		// 获取传过来日期的所在月份天数
		int maxDays = DateUtil.getDayOfMonth(DateUtil.getLastDayOfMonth(date));
		// 获取传过来日期为所在月份中的天数
		DateUtil.getDayOfMonth(date);
		// 传过来日期的字符串值
		String sysDate = DateUtil.dateToString(date, "yyyy-MM-dd");
		// Example: for a 30-day month that starts on a Wednesday, new rows begin on days 1, 5, 12,
		// 19 and 26, which gives five rows. The Sunday to Tuesday cells before day 1 are never
		// touched.
		for (int i = 0; i < maxDays; i++) {
			Date tempDate = DateUtil.addDay2(firstDay, i);
			// 获取传过来的日期星期中的第几天
			int weekIndex = DateUtil.getDayOfWeek(tempDate);
			// The size check makes the first day open a row even when it is not a Sunday; without
			// it, calendarWeek would still be null.
			if (Calendar.SUNDAY == weekIndex || weekList.size() == 0) {// 若无数据或到了星期天
				calendarWeek = new WatchCalendarWeek();
				weekList.add(calendarWeek);
			}
			
			// i counts from zero, so i + 1 is the day-of-month label.
			String solarDay = "" + (i + 1);
			WatchCalendarWeek.CalendarCell cell = null;
			// Matches the weekday against Calendar constants. Each getter creates its cell on
			// first access, so the chosen cell is never null.
			switch (weekIndex) {
			case Calendar.SUNDAY:
				cell = calendarWeek.getSun();
				break;
			case Calendar.MONDAY:
				cell = calendarWeek.getMon();
				break;
			case Calendar.TUESDAY:
				cell = calendarWeek.getTues();
				break;
			case Calendar.WEDNESDAY:
				cell = calendarWeek.getWednes();
				break;
			case Calendar.THURSDAY:
				cell = calendarWeek.getThurs();
				break;
			case Calendar.FRIDAY:
				cell = calendarWeek.getFri();
				break;
			case Calendar.SATURDAY:
				cell = calendarWeek.getSatur();
				break;
			}
			// cell stays null only if getDayOfWeek returns a value outside SUNDAY to SATURDAY.
			if(cell!=null){
				String lunarDay = LunarDateUtil.getLunarDay(tempDate);
				cell.setSolar(solarDay);
				cell.setLunar(lunarDay);
				cell.setCurrDate(tempDate);
				String tempDateStr = DateUtil.dateToString(tempDate, "yyyy-MM-dd");
				// Compares the yyyy-MM-dd strings, so the time of day is ignored and only the day
				// that matches the input date gets checked.
				if(sysDate.equals(tempDateStr)) {
					cell.setChecked(true);
				}
			}
		}
		return calendarMonth;
	}
}
