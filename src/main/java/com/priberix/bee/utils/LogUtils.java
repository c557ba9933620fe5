/*
 * Thin static wrappers over android.util.Log at info, debug and error level; debugWithDefaultTag
 * always uses the tag PLog.
 */
package com.priberix.bee.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtils {

	public static void info(String TAG, String msg) {
		Log.i(TAG, msg);
	}

	public static void debugWithDefaultTag(String msg){
		debug("PLog", msg);
	}

	public static void debug(String TAG, String msg) {
		Log.d(TAG, msg);
	}
	
	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
