/*
 * Static date helpers built on Calendar and SimpleDateFormat in the default time zone and locale.
 * Formatting and parsing go through dateToString and stringToDate. Day differences and month
 * bounds work on midnight calendars from truncate, and friendlyTime combines elapsed milliseconds
 * with that day difference. A new SimpleDateFormat is created on each call, so no formatter is
 * shared.
 */
package com.beltanex.android.framework.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtil {

	private static final String DEFAULT_PATTERN = "yyyy-MM-dd";
	private static final String DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Indexed 0 to 6 starting at Sunday, matching Calendar.DAY_OF_WEEK minus Calendar.SUNDAY.
	 */
	private static final String[] CN_WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
	private static final String[] EN_WEEK = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };

	/**
	 * 当前日期，格式yyyy-MM-dd
	 */
	public static String getNowDate() {
		return dateToString(new Date(), DEFAULT_PATTERN);
	}

	/**
	 * 当前时间
	 */
	public static Date getDate() {
		return new Date();
	}

	/**
	 * 当前时间，格式yyyy-MM-dd HH:mm:ss
	 */
	public static String getDetailDate() {
		return dateToString(new Date(), DATETIME_PATTERN);
	}

	/**
	 * 日期转字符串，date为null时返回""，pattern为null时按yyyy-MM-dd
	 */
	public static String dateToString(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern == null ? DEFAULT_PATTERN : pattern).format(date);
	}

	/**
	 * 字符串转日期，pattern为null时按yyyy-MM-dd
	 */
	public static Date stringToDate(String str, String pattern) throws ParseException {
		if (str == null) {
			throw new ParseException("Unparseable date: null", 0);
		}
		return new SimpleDateFormat(pattern == null ? DEFAULT_PATTERN : pattern).parse(str);
	}

	/**
	 * 字符串转日期，pattern为null时按yyyy-MM-dd
	 */
	public static Date string2Date(String str, String pattern) throws ParseException {
		return stringToDate(str, pattern);
	}

	/**
	 * 两个日期相差的天数（按日历日计算），to在from之后为正
	 */
	public static int diffDay(Date from, Date to) {
		long diff = truncate(to).getTimeInMillis() - truncate(from).getTimeInMillis();
		// Rounding rather than truncating absorbs a 23- or 25-hour gap between midnights; 10 Jan
		// 23:00 to 11 Jan 01:00 gives 1.
		return (int) Math.round(diff / (24 * 60 * 60 * 1000.0));
	}

	/**
	 * 按pattern截取日期，如yyyy-MM-dd去掉时分秒；date为null时返回null
	 */
	public static Date formatDate(Date date, String pattern) {
		if (date == null) {
			return null;
		}
		try {
			// Formats and then reparses with the same pattern, which drops the fields the pattern
			// omits: 14:35:20 with "yyyy-MM-dd" becomes 00:00 that day. If the text cannot be
			// parsed back, the input is returned unchanged.
			return stringToDate(dateToString(date, pattern), pattern);
		} catch (ParseException e) {
			return date;
		}
	}

	/**
	 * 按日比较两个日期，同一天返回0，date1较早返回负数，较晚返回正数
	 */
	public static int compareDate(Date date1, Date date2) {
		// Compares the yyyy-MM-dd text, which sorts like the date for four-digit years; a null
		// date becomes "" and sorts before every real date.
		int result = dateToString(date1, DEFAULT_PATTERN).compareTo(dateToString(date2, DEFAULT_PATTERN));
		return result == 0 ? 0 : (result < 0 ? -1 : 1);
	}

	/**
	 * 友好时间显示，如 刚刚、5分钟前、3小时前、昨天 10:20
	 */
	public static String friendlyTime(Date date) {
		if (date == null) {
			return "";
		}
		long diff = System.currentTimeMillis() - date.getTime();
		// A time in the future shows its full date and minute instead of a relative phrase.
		if (diff < 0) {
			return dateToString(date, "yyyy-MM-dd HH:mm");
		}
		int days = diffDay(date, new Date());
		if (diff < 60 * 1000L) {
			return "刚刚";
		} else if (diff < 60 * 60 * 1000L) {
			return (diff / (60 * 1000L)) + "分钟前";
		} else if (days == 0) {
			// This branch is reached only after at least an hour has passed on the same calendar
			// day: 09:00 seen at 14:30 gives "5小时前". A gap of an hour or more that crosses
			// midnight goes to the day rules instead.
			return (diff / (60 * 60 * 1000L)) + "小时前";
		} else if (days == 1) {
			return "昨天 " + dateToString(date, "HH:mm");
		} else if (days == 2) {
			return "前天 " + dateToString(date, "HH:mm");
		} else if (days <= 10) {
			// Gaps of 3 to 10 calendar days show as a count; older dates fall through to plain
			// yyyy-MM-dd.
			return days + "天前";
		}
		return dateToString(date, DEFAULT_PATTERN);
	}

	/**
	 * 取yyyy-MM-dd HH:mm:ss格式时间的星期，如"星期一"；不能解析时返回""
	 */
	public static String getCnEnDayOfWeek(String datetime) {
		try {
			return getCnEnDayOfWeek(stringToDate(datetime, DATETIME_PATTERN), null);
		} catch (ParseException e) {
			return "";
		}
	}

	/**
	 * 取日期的星期，lang为"en"时返回英文简写(Mon)，否则返回中文(星期一)；date为null时返回""
	 */
	public static String getCnEnDayOfWeek(Date date, String lang) {
		if (date == null) {
			return "";
		}
		// Subtracting SUNDAY maps Sunday through Saturday to 0 through 6 for the arrays.
		int index = getDayOfWeek(date) - Calendar.SUNDAY;
		return "en".equalsIgnoreCase(lang) ? EN_WEEK[index] : CN_WEEK[index];
	}

	/**
	 * 取yyyy-MM-dd HH:mm:ss格式时间的小时（0-23），不能解析时返回0
	 */
	public static int getHour(String datetime) {
		return getField(datetime, Calendar.HOUR_OF_DAY);
	}

	/**
	 * 取yyyy-MM-dd HH:mm:ss格式时间的分钟（0-59，不补零），不能解析时返回0
	 */
	public static int getMinute(String datetime) {
		return getField(datetime, Calendar.MINUTE);
	}

	/**
	 * 日期加减
	 * @param date 日期
	 * @param amount 数量，负数为往前
	 * @param unit 单位：1年，2月，3日，4时，5分，6秒
	 */
	public static Date addDate(Date date, int amount, int unit) {
		int field;
		switch (unit) {
		case 1:
			field = Calendar.YEAR;
			break;
		case 2:
			field = Calendar.MONTH;
			break;
		case 3:
			field = Calendar.DAY_OF_MONTH;
			break;
		case 4:
			field = Calendar.HOUR_OF_DAY;
			break;
		case 5:
			field = Calendar.MINUTE;
			break;
		case 6:
			field = Calendar.SECOND;
			break;
		default:
			throw new IllegalArgumentException("unit: " + unit);
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(field, amount);
		return c.getTime();
	}

	/**
	 * 日期加减天数
	 */
	public static Date addDay2(Date date, int days) {
		return addDate(date, days, 3);
	}

	/**
	 * 所在月的第一天（零点）
	 */
	public static Date getFirstDayOfMonth2(Date date) {
		// Because truncate zeroes the time first, the result is midnight on day 1.
		Calendar c = truncate(date);
		c.set(Calendar.DAY_OF_MONTH, 1);
		return c.getTime();
	}

	/**
	 * 所在月的最后一天（零点）
	 */
	public static Date getLastDayOfMonth(Date date) {
		Calendar c = truncate(date);
		// getActualMaximum follows the month and the leap year, so February gives 28 or 29.
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return c.getTime();
	}

	/**
	 * 月中的第几天，从1开始
	 */
	public static int getDayOfMonth(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 星期几，Calendar.SUNDAY至Calendar.SATURDAY
	 */
	public static int getDayOfWeek(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * 年份，date为null时返回null
	 */
	public static Integer getYear(Date date) {
		if (date == null) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.YEAR);
	}

	private static int getField(String datetime, int field) {
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(stringToDate(datetime, DATETIME_PATTERN));
			return c.get(field);
		} catch (ParseException e) {
			// Null or unparseable text yields 0, which cannot be told apart from hour or minute
			// zero.
			return 0;
		}
	}

	/**
	 * Puts the date into a new Calendar set to 00:00:00.000 of the same day; callers may modify
	 * it, because each call makes a fresh one.
	 */
	private static Calendar truncate(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}
}
