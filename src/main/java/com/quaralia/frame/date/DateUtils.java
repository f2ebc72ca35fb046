/*
 * Static helpers that format and parse dates with a fresh SimpleDateFormat on each call.
 * friendlyDay turns a date string into a relative-day label by comparing its date part with today
 * and the two days before, which it gets from now and previousDay.
 */
package com.quaralia.frame.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    /**
     * month is 1-based and is shifted to Calendar's 0-based field. Setting the day to 1 before any
     * field is resolved keeps today's day number from spilling into the next month. Rolling the
     * day back by one then wraps within that month to its last day: month 2 in a leap year gives
     * 29, and month 4 gives 30.
     */
    public static int daysInMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DATE, 1);
        cal.roll(Calendar.DATE, -1);
        return cal.get(Calendar.DATE);
    }

    public static String defaultPattern = "yyyy-MM-dd HH:mm:ss";

    public static String now() {
        return format(new Date(), "yyyy-MM-dd HH:mm:ss");
    }

    public static String friendlyDay(String originDate) {
        if (originDate == null) {
            return "";
        }
        // Only the text before the first space is compared, and it must be written as yyyy-MM-dd
        // to match one of the three days; anything else, an empty string included, returns
        // originDate unchanged.
        String input = originDate.split(" ")[0];
        String now = now().split(" ")[0];
        String yesterday = previousDay(now);
        String beforeYesterday = previousDay(yesterday);
        if (input.equals(now)) {
            return "今天";
        } else if (yesterday.equals(input)) {
            return "昨天";
        } else if (beforeYesterday.equals(input)) {
            return "前天";
        }
        return originDate;
    }

    public static String format(Date date, String pattern) {
        String result = "";
        // A null date gives an empty string instead of an exception.
        if (date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            result = sdf.format(date);
        }
        return result;
    }

    public static Date parse(String str, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date result = null;
        try {
            result = sdf.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String currentTime() {
        return format(new Date(), "HH:mm");
    }

    public static String previousDay(String day) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = sdf.parse(day);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        cal.setTime(date);
        // The calendar is lenient, so subtracting one from day 1 lands on the last day of the
        // previous month, or of the previous year when it is the year's first day.
        cal.set(Calendar.DATE, cal.get(Calendar.DATE) - 1); //减一天
        return sdf.format(cal.getTime());
    }

    /**
     * @param dateStr 格式为 yyyy/MM/dd HH:mm:ss 的时间
     */
    public static String toHourMinute(String dateStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        SimpleDateFormat targetSDF = new SimpleDateFormat("HH:mm");
        try {
            // A string that fails to parse against the slash pattern prints its stack trace and
            // returns an empty string.
            return targetSDF.format(sdf.parse(dateStr));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }
}
