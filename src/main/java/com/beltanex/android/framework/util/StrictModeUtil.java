/*
 * Turns on every StrictMode check for the calling thread and for the whole VM. Violations are only
 * written to the log, so nothing is stopped.
 */
package com.beltanex.android.framework.util;

import android.os.StrictMode;

/**
 * 调试模式下开启StrictMode，违例只记录日志
 */
public class StrictModeUtil {

	public static void enableStrictMode() {
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectAll()
				.penaltyLog()
				.build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectAll()
				.penaltyLog()
				.build());
	}
}
