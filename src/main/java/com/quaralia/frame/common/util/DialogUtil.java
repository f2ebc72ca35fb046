/*
 * Builds dialogs on the given context and shows them at once, returning nothing, so callers react
 * only through the listeners they pass. The date-time picker opens a time dialog after the date
 * one, and both share one Calendar.
 */
package com.quaralia.frame.common.util;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Confirm, choice and date-time dialogs.
 */
public class DialogUtil {

    /** Title and message with OK and, when cancelable, Cancel; either listener may be null. */
    public static void showDialog(Context context, String title, String message, boolean cancelable,
                                  DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        AlertDialog.Builder b = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setCancelable(cancelable).setPositiveButton("确定", ok);
        // Without cancelable there is no Cancel button, and back or outside taps don't dismiss the
        // dialog, so OK is the only way out.
        if (cancelable) {
            b.setNegativeButton("取消", cancel);
        }
        b.show();
    }

    public static void showChoiceDialog(Context context, String title, boolean cancelable, String[] items,
                                        DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context).setTitle(title).setCancelable(cancelable).setItems(items, listener).show();
    }

    /**
     * Picks a date, then a time, starting from selDate (now when null), and writes it as
     * "yyyy年MM月dd日 HH:mm" into each of the text views.
     */
    public static void showDatePicker(final Context context, final View[] views, Date selDate) {
        final Calendar c = Calendar.getInstance();
        if (selDate != null) {
            c.setTime(selDate);
        }
        new DatePickerDialog(context, (dp, y, m, d) -> {
            // The picker's month is 0-based, like Calendar.set, so it goes in unchanged.
            c.set(y, m, d);
            // The time dialog opens only after a date is chosen. Cancelling it leaves the views
            // untouched, though c already holds the new date.
            new TimePickerDialog(context, (tp, h, min) -> {
                c.set(Calendar.HOUR_OF_DAY, h);
                c.set(Calendar.MINUTE, min);
                // MM and HH pad to two digits, and HH is 24-hour, matching the picker opened in
                // 24-hour mode.
                String text = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA).format(c.getTime());
                for (View v : views) {
                    ((TextView) v).setText(text);
                }
            }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }
}
