/*
 * Each method passes its tag and message to the matching android.util.Log level; callers still
 * build the message string when logging is off.
 */
package com.evritor.workform.utils;

import android.util.Log;

/**
 * 日志工具，只有 ConfigUtils.LOG_ENABLE 打开时才打印
 */
public class LogUtils {

	public static void d(String tag, String msg) {
		if (ConfigUtils.LOG_ENABLE) {
			Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (ConfigUtils.LOG_ENABLE) {
			Log.e(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (ConfigUtils.LOG_ENABLE) {
			Log.i(tag, msg);
		}
	}
}
