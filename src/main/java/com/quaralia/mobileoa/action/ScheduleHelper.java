package com.quaralia.mobileoa.action;

import android.database.Cursor;

import com.quaralia.frame.common.db.AppDatabaseManager;
import com.quaralia.frame.core.config.store.ConfigManager;

/**
 * Rules of the schedule form: the reminder mobile and the times shown as "yyyy年MM月dd日 HH:mm"
 * and stored as "yyyy-MM-dd HH:mm".
 */
public class ScheduleHelper {

    /** The user's mobile from the synced directory, else the one saved at login. */
    public static String getUserMobile(String userGuid) {
        Cursor c = AppDatabaseManager.getInstance().getReadableDatabase()
                .rawQuery("select Mobile from MOA_User where UserGuid = ?", new String[]{userGuid});
        try {
            if (c.moveToFirst() && c.getString(0) != null && c.getString(0).length() > 0) {
                return c.getString(0);
            }
        } finally {
            c.close();
        }
        return ConfigManager.getConfigValue("MOA_KEY_PHONE");
    }

    /** The digits of a mainland mobile number (11 digits starting with 1), or "" when it is not one. */
    public static String formatMobile(String mobile) {
        String digits = mobile == null ? "" : mobile.replaceAll("[\\s-]", "");
        if (digits.startsWith("+86")) {
            digits = digits.substring(3);
        }
        return digits.matches("1\\d{10}") ? digits : "";
    }

    /** "2026年12月17日 09:30" becomes "2026-12-17 09:30". */
    public static String toStorageFormat(String display) {
        return display.replaceFirst("年", "-").replaceFirst("月", "-").replaceFirst("日 ", " ");
    }

    /** Compares two stored times: above 0 when the first is later. */
    public static int compareTimes(String first, String second) {
        return first.compareTo(second);
    }
}
