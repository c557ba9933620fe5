/*
 * Stateless static helpers for emptiness checks, cent amounts and timestamps.
 */
package com.priberix.bee.utils;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串、金额与日期的常用处理
 */
public class StringUtils {

	public static boolean isEmpty(String str) {
		// Only null and length zero count as empty, so a string of spaces is not empty.
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(Collection<?> collection) {
		return collection != null && !collection.isEmpty();
	}

	/**
	 * Only ASCII letters and digits, at least one.
	 */
	public static boolean isAlphanumeric(String str) {
		// matches needs the whole string to fit the pattern, so "" and "ab-1" both give false.
		return str != null && str.matches("[A-Za-z0-9]+");
	}

	/**
	 * Cents as yuan with two decimals, e.g. 1299 -> "12.99"; null counts as 0.
	 */
	public static String formatAmount(Long cents) {
		// Locale.CHINA keeps the dot as the decimal separator. 5 cents gives "0.05", and -1299
		// gives "-12.99".
		return String.format(Locale.CHINA, "%.2f", (cents == null ? 0L : cents) / 100.0);
	}

	public static String formatDate(Date date) {
		// A new formatter is built on every call, so no formatter instance is shared between calls
		// or threads.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
	}

	public static Date getCurrentDate() {
		return new Date();
	}
}
