/*
 * Wraps one mutable Date and prints it as text in the yyyy-MM-dd or yyyy-MM-dd HH:mm:ss pattern.
 * setStartOfDay and setEndOfDay rewrite that date in place and return this, so calls can chain,
 * e.g. new DateHelper(t).setEndOfDay().getDateTimeString().
 */
package com.priberix.bee.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateHelper {
	SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	Date date;

	public DateHelper(Date date) {
		this.date = date;
	}

	public DateHelper() {
		this(new Date());
	}

	public DateHelper(long time) {
		this(new Date(time));
	}

	public DateHelper setStartOfDay() {
		// Rebuilds the moment by printing only the day and parsing it back with a fixed clock
		// time. If parsing fails, the stack trace is printed and the previous date is kept.
		String dateTime = getDateString() + " 00:00:00";
		try {
			date = dateTimeFormat.parse(dateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return this;
	}

	public DateHelper setEndOfDay() {
		String dateTime = getDateString() + " 23:59:59";
		try {
			date = dateTimeFormat.parse(dateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return this;
	}

	public String getDateString() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
				Locale.CHINA);
		return dateFormat.format(date);
	}

	public String getDateTimeString() {
		return dateTimeFormat.format(date);
	}
}
