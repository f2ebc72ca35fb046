/*
 * Date helpers for chat timestamps. getServerTime estimates the server clock from a stored sync
 * point. The relative formatters compare a timestamp's date part with the server's today,
 * yesterday and the day before, and find the last two through getPreviousDay.
 */
package com.im.storage;

import android.os.SystemClock;
import android.text.TextUtils;

import com.quaralia.frame.base.date.DateUtil;
import com.quaralia.frame.core.config.store.ConfigManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    public static String getServerTime() {
        String serverTime = null;
        try {
            String ServerDate = ConfigManager.getConfigValue("ServerDate");
            String CurrentTime = ConfigManager.getConfigValue("CurrentTime");
            if (!TextUtils.isEmpty(ServerDate) && !TextUtils.isEmpty(CurrentTime)) {
                // Server time at sync plus the time elapsed since then, with CurrentTime read as
                // an elapsedRealtime value: ServerDate 1000000, CurrentTime 500 and
                // elapsedRealtime 2500 give 1002000 ms.
                long timeMillis = Long.parseLong(ServerDate) + SystemClock.elapsedRealtime() - Long.parseLong(CurrentTime);
                serverTime = DateUtil.format(new Date(timeMillis), "yyyy-MM-dd HH:mm:ss.SSS");
            }
            if (serverTime != null) return serverTime;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This runs on every path, but after the early return above the returned value is
            // already fixed, so device time is returned only when no server estimate was made or
            // an exception was thrown.
            serverTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date());
        }
        return serverTime;

    }

    public static String formatRelativeDate(String date) {
        // Input without a space, including null, comes back unchanged; yesterday and the day
        // before yield only a label with no time, and older dates give only the date part.
        if (date != null && date.contains(" ")) {
            String sendTimeStr = date.split(" ")[0];
            String nowTimeStr = getServerTime().split(" ")[0];
            String yesStr = getPreviousDay(nowTimeStr);
            String theYesStr = getPreviousDay(yesStr);
            if (sendTimeStr.equals(nowTimeStr)) {
                return date.split(" ")[1];
            }

            if (yesStr.equals(sendTimeStr)) {
                return "昨天 ";
            }

            if (theYesStr.equals(sendTimeStr)) {
                return "前天 ";
            }
            return date.split(" ")[0];
        }
        return date;
    }

    // 判断时间是否不相同了
    public static boolean isDifferentTime(String timeA, String timeB) {
        // Compares only the text before the second colon, which reaches the minute: "... 10:05:30"
        // and "... 10:05:59" are not different. Each input needs at least one colon.
        String[] dateTimeAsplit = timeA.split(":");
        String[] dateTimeBsplit = timeB.split(":");
        if (dateTimeAsplit[1].equals(dateTimeBsplit[1])
                && dateTimeAsplit[0].equals(dateTimeBsplit[0])) {
            return false;
        }
        return true;
    }

    // 返回格式 yyyyMMddHHmmss
    public static String getCompactTimestamp() {
        return new SimpleDateFormat("yyyyMMddHHmmss",
                Locale.ENGLISH).format(new java.util.Date());
    }

    // 格式化为相对时间 如果是同一天，只获取时间；如果是昨天，前天，则字眼加在时间前面；否则，返回原字符串
    public static String formatRelativeDateTime(String date) {
        if (date == null) {
            return "";
        }
        String sendTimeStr = date.split(" ")[0];
        String nowTimeStr = getServerTime().split(" ")[0];

        String yesStr = getPreviousDay(nowTimeStr);
        String theYesStr = getPreviousDay(yesStr);

        if (sendTimeStr.equals(nowTimeStr)) {
            return date.split(" ")[1];
        }

        if (yesStr.equals(sendTimeStr)) {
            return "昨天 " + date.split(" ")[1];
        }

        if (theYesStr.equals(sendTimeStr)) {
            return "前天 " + date.split(" ")[1];
        }
        return date;
    }

    public static String getPreviousDay(String nowDay) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date date = null;
        try {
            date = sdf.parse(nowDay);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        calendar.setTime(date);
        // Lenient Calendar rolls day 0 back to the last day of the previous month, and across a
        // year end as well.
        calendar.set(Calendar.DAY_OF_MONTH,
                calendar.get(Calendar.DAY_OF_MONTH) - 1);
        return sdf.format(calendar.getTime());
    }
}
