/*
 * Formats a date with a fresh SimpleDateFormat on each call, in the default locale and time zone.
 */
package com.priberix.bee.galaxy.code;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateFormatUtil {
    public static String formatDate(Date date, String format) {
        DateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }
}
