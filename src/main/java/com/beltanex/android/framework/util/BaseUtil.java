/*
 * Sleeps the calling thread; an interruption is logged and swallowed instead of being passed on.
 */
package com.beltanex.android.framework.util;

import com.beltanex.android.framework.log.MyLog;

public class BaseUtil {

	private static final String TAG = BaseUtil.class.getSimpleName();

	/**
	 * 当前线程休眠指定毫秒数
	 */
	public static void threadSleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
	}
}
