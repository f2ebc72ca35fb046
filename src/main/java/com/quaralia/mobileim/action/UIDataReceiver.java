package com.quaralia.mobileim.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the chat's broadcasts to the screen that registered it.
 */
public class UIDataReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.quaralia.mobileim.UI_DATA";
    /** The screen to tell; without one, the context the broadcast arrives in, when it is a screen that listens. */
    private MessageActionReceiver target;

    public UIDataReceiver() {
    }

    public UIDataReceiver(MessageActionReceiver target) {
        this.target = target;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (target != null) {
            target.receiveMessageAction(context, intent);
        } else if (context instanceof MessageActionReceiver) {
            ((MessageActionReceiver) context).receiveMessageAction(context, intent);
        }
    }
}
