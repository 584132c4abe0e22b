/*
 * Null and blank checks for strings; text of only whitespace counts as empty.
 */
package com.beltanex.android.framework.util;

/**
 * 字符串工具类
 */
public class StringUtil {

	/**
	 * 为null或只含空白字符时为空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean notEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * 为null或为文本"null"
	 */
	public static boolean isNull(String str) {
		// Matches the text "null" ignoring case and surrounding spaces, e.g. " NULL ". An empty
		// string is not null here.
		return str == null || "null".equalsIgnoreCase(str.trim());
	}
}
