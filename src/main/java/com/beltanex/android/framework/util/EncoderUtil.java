package com.beltanex.android.framework.util;

import com.beltanex.android.framework.log.MyLog;

import java.security.MessageDigest;

public class EncoderUtil {

	private static final String TAG = EncoderUtil.class.getSimpleName();

	/**
	 * MD5加密
	 * @param str 明文
	 * @return 32位小写16进制字符串，str为null或出错时返回null
	 */
	public static String encryptByMd5(String str) {
		if (str == null) {
			return null;
		}
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] bytes = md5.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
			}
			return sb.toString();
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
			return null;
		}
	}
}
