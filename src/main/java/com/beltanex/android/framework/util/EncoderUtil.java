package com.beltanex.android.framework.util;

public class EncoderUtil {

	/**
	 * MD5加密
	 * @param str 明文
	 * @return 32位小写16进制字符串，str为空或出错时返回null
	 */
	public static String encryptByMd5(String str) {
		return DownLoadUtil.MD5(str);
	}
}
