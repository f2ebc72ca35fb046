package com.quaralia.mobileim.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the chat's broadcasts to the screen that registered it.
 */
public class UIDataReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.quaralia.mobileim.UI_DATA";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context instanceof MessageActionReceiver) {
            ((MessageActionReceiver) context).receiveMessageAction(context, intent);
        }
    }
}
