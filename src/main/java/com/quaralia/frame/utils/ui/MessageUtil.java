/*
 * Shows a message to the user as a short toast through ToastUtil.
 */
package com.quaralia.frame.utils.ui;

import android.content.Context;

import com.quaralia.frame.core.controls.ToastUtil;

/**
 * Short messages to the user.
 */
public class MessageUtil {
    public static void showMessage(Context context, String message) {
        ToastUtil.showShort(context, message);
    }
}
