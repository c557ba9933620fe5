/*
 * Writes an error-level log line under tag and skips null or empty messages.
 */
package com.priberix.common.util;

import android.text.TextUtils;
import android.util.Log;

public class ErrorLogger {
	public static void logError(String tag, String error) {
		if(!TextUtils.isEmpty(error)) {
			Log.e(tag, error);
		}
	}
}
