/*
 * Formats a date with a SimpleDateFormat pattern under the US locale.
 */
package com.quaralia.frame.base.date;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as text.
 */
public class DateUtil {
    public static String format(Date date, String pattern) {
        // A new formatter is built on each call, so no SimpleDateFormat is shared between threads;
        // the class is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
