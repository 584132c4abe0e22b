/*
 * Turns a Gregorian date into the text shown for its Chinese lunar day. getLunarDay counts whole
 * days from the first lunar day of 1900. It subtracts each lunar year's length, read from
 * LUNAR_INFO, until the rest falls inside one year. It then walks that year's months, putting the
 * leap month right after the month with the same number. yearDays, leapMonth, leapDays and
 * monthDays each read bits of the same per-year entry, and dayName turns the final day number into
 * text.
 */
package com.beltanex.android.framework.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 农历日期（支持1900年1月31日至2100年12月31日）
 */
public class LunarDateUtil {

	/**
	 * 1900-2100年的农历信息，每年一个数：
	 * 低4位为闰月月份（0为无闰月），第5-16位依次为正月至十二月的大小（1为30天，0为29天），
	 * 第17位为闰月的大小（1为30天，0为29天）
	 */
	private static final int[] LUNAR_INFO = {
		0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2, // 1900-1909
		0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977, // 1910-1919
		0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970, // 1920-1929
		0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950, // 1930-1939
		0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557, // 1940-1949
		0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0, // 1950-1959
		0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, // 1960-1969
		0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6, // 1970-1979
		0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570, // 1980-1989
		0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0, // 1990-1999
		0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, // 2000-2009
		0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930, // 2010-2019
		0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530, // 2020-2029
		0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45, // 2030-2039
		0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0, // 2040-2049
		0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0, // 2050-2059
		0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4, // 2060-2069
		0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0, // 2070-2079
		0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160, // 2080-2089
		0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252, // 2090-2099
		0x0d520 // 2100
	};

	/**
	 * The year of LUNAR_INFO[0]; every lookup indexes year - MIN_YEAR.
	 */
	private static final int MIN_YEAR = 1900;

	/**
	 * Indexed by month - 1; 冬 and 腊 name the 11th and 12th months.
	 */
	private static final String[] MONTH_NAME = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };
	private static final String[] DAY_DIGIT = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };

	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	/**
	 * 农历日的文字：初一至三十；每月初一显示月份，如"正月"、"闰四月"。超出支持范围时返回""
	 */
	public static String getLunarDay(Date date) {
		if (date == null) {
			return "";
		}
		Calendar local = Calendar.getInstance();
		local.setTime(date);
		// 按公历年月日计算与1900年1月31日（农历1900年正月初一）相差的天数，与时区无关
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.clear();
		utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
		Calendar base = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		base.clear();
		base.set(1900, Calendar.JANUARY, 31);
		int offset = (int) ((utc.getTimeInMillis() - base.getTimeInMillis()) / DAY_MILLIS);
		// Dates before 1900-01-31 are outside the table.
		if (offset < 0) {
			return "";
		}

		int year = MIN_YEAR;
		// The loop stops at the year longer than the remaining offset. The length check keeps the
		// index inside LUNAR_INFO, so running past it means a date after the table's last year.
		while (year - MIN_YEAR < LUNAR_INFO.length && offset >= yearDays(year)) {
			offset -= yearDays(year);
			year++;
		}
		if (year - MIN_YEAR >= LUNAR_INFO.length) {
			return "";
		}

		// leap is 0 when the year has no leap month. month never equals 0, so no leap month is
		// inserted then.
		int leap = leapMonth(year);
		int month = 1;
		boolean isLeap = false;
		while (true) {
			int days = isLeap ? leapDays(year) : monthDays(year, month);
			if (offset < days) {
				break;
			}
			offset -= days;
			// After the month equal to leap, the next pass counts leapDays for the leap month with
			// the same number. After the leap month, month advances. With leap 4 the order is 4,
			// 闰4, 5.
			if (!isLeap && month == leap) {
				// 本月之后是闰月
				isLeap = true;
			} else {
				isLeap = false;
				month++;
			}
		}
		// offset is 0-based, so offset 0 is day 1. If 正月 has 29 days, offset 29 moves to 二月 day 1.
		int day = offset + 1;

		// The first day of a month shows the month name instead, e.g. 闰四月 for day 1 of a leap
		// fourth month.
		if (day == 1) {
			return (isLeap ? "闰" : "") + MONTH_NAME[month - 1] + "月";
		}
		return dayName(day);
	}

	private static String dayName(int day) {
		// Examples: 10 → 初十, 15 → 十五, 20 → 二十, 23 → 廿三, 30 → 三十.
		if (day <= 10) {
			return "初" + DAY_DIGIT[day - 1];
		} else if (day < 20) {
			return "十" + DAY_DIGIT[day - 11];
		} else if (day == 20) {
			return "二十";
		} else if (day < 30) {
			return "廿" + DAY_DIGIT[day - 21];
		}
		return "三十";
	}

	/**
	 * 农历year年的总天数
	 */
	private static int yearDays(int year) {
		// Starts from 12 months × 29 days = 348, then adds one day per 30-day month.
		int sum = 348;
		int info = LUNAR_INFO[year - MIN_YEAR];
		// Masks run from 0x8000 down to 0x10: twelve bits, one per month from the first to the
		// twelfth, the same bits monthDays reads.
		for (int i = 0x8000; i > 0x8; i >>= 1) {
			if ((info & i) != 0) {
				sum += 1;
			}
		}
		return sum + leapDays(year);
	}

	/**
	 * 闰月的月份，没有闰月返回0
	 */
	private static int leapMonth(int year) {
		return LUNAR_INFO[year - MIN_YEAR] & 0xf;
	}

	/**
	 * 闰月的天数，没有闰月返回0
	 */
	private static int leapDays(int year) {
		if (leapMonth(year) == 0) {
			return 0;
		}
		// Bit 0x10000 chooses 30 or 29 days for the leap month.
		return (LUNAR_INFO[year - MIN_YEAR] & 0x10000) != 0 ? 30 : 29;
	}

	/**
	 * 农历year年month月（非闰月）的天数
	 */
	private static int monthDays(int year, int month) {
		// Month 1 tests 0x8000 and month 12 tests 0x10 (0x10000 >> 12).
		return (LUNAR_INFO[year - MIN_YEAR] & (0x10000 >> month)) != 0 ? 30 : 29;
	}
}
