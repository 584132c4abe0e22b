/*
 * Static wrappers over android.util.Log at info, debug and error level. Each one passes the
 * message through text(), so a null message becomes "null". createTag builds tags of the form
 * APP_name, and log(msg) uses plain APP.
 */
package com.beltanex.android.framework.log;

import android.util.Log;

/**
 * 日志工具类
 */
public class MyLog {

	/**
	 * 未指定TAG时使用的默认TAG
	 */
	private static final String DEFAULT_TAG = "APP";

	/**
	 * 根据类名生成日志TAG
	 * @param name 类名
	 * @return TAG
	 */
	public static String createTag(String name) {
		// For example, createTag("Player") returns "APP_Player".
		return DEFAULT_TAG + "_" + name;
	}

	public static void log(String msg) {
		Log.i(DEFAULT_TAG, text(msg));
	}

	public static void log(String tag, String msg) {
		Log.i(tag, text(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, text(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, text(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, text(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, text(msg), tr);
	}

	/**
	 * msg多为e.getMessage()，可能为null，android的Log不接受null
	 */
	private static String text(String msg) {
		return msg == null ? "null" : msg;
	}
}
