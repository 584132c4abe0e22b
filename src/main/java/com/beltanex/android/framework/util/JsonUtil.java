/*
 * Wraps fastjson so callers get null instead of exceptions. Parse failures log the full input text
 * and return null. Serialization failures also return null, which HttpConnectionManager turns into
 * "{}".
 */
package com.beltanex.android.framework.util;

import com.alibaba.fastjson.JSON;
import com.beltanex.android.framework.log.MyLog;

import java.util.List;

/**
 * JSON工具类（fastjson），解析出错时返回null，不抛异常
 */
public class JsonUtil {

	private static final String TAG = JsonUtil.class.getSimpleName();

	/**
	 * JSON对象文本转为对象
	 */
	public static <T> T parseObject(String json, Class<T> clazz) {
		try {
			return JSON.parseObject(json, clazz);
		} catch (Exception e) {
			MyLog.e(TAG, "JSON解析失败：" + json, e);
			return null;
		}
	}

	/**
	 * JSON数组文本转为List
	 */
	public static <T> List<T> parseList(String json, Class<T> clazz) {
		try {
			return JSON.parseArray(json, clazz);
		} catch (Exception e) {
			MyLog.e(TAG, "JSON解析失败：" + json, e);
			return null;
		}
	}

	/**
	 * JSON数组文本转为List后取第一个元素，没有时返回null
	 */
	public static <T> T parseFirstFromJsonList(String json, Class<T> clazz) {
		List<T> list = parseList(json, clazz);
		// Null covers both a parse failure and an empty array "[]".
		if (list == null || list.isEmpty()) {
			return null;
		}
		return list.get(0);
	}

	/**
	 * 对象转为JSON文本
	 */
	public static String toJSONString(Object obj) {
		try {
			return JSON.toJSONString(obj);
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
			return null;
		}
	}
}
