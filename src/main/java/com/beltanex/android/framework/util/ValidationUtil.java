/*
 * Checks mobile numbers and email addresses against precompiled patterns after trimming the input;
 * null never matches.
 */
package com.beltanex.android.framework.util;

import java.util.regex.Pattern;

/**
 * 格式校验
 */
public class ValidationUtil {

	// 11位手机号码，1开头
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	public static boolean isMobileNumber(String str) {
		return str != null && MOBILE.matcher(str.trim()).matches();
	}

	public static boolean isEmail(String str) {
		return str != null && EMAIL.matcher(str.trim()).matches();
	}
}
