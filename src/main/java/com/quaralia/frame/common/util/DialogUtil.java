package com.quaralia.frame.common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Confirm and choice dialogs.
 */
public class DialogUtil {

    /** Title and message with OK and, when cancelable, Cancel; either listener may be null. */
    public static void showConfirmDialog(Context context, String title, String message, boolean cancelable,
                                         DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        AlertDialog.Builder b = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setCancelable(cancelable).setPositiveButton("确定", ok);
        if (cancelable) {
            b.setNegativeButton("取消", cancel);
        }
        b.show();
    }

    public static void showChoiceDialog(Context context, String title, boolean cancelable, String[] items,
                                        DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context).setTitle(title).setCancelable(cancelable).setItems(items, listener).show();
    }
}
