package com.quaralia.mobileim.action;

import android.content.Context;
import android.content.Intent;

/**
 * A screen that takes the chat's broadcasts (UIDataReceiver.ACTION).
 */
public interface MessageActionReceiver {
    void receiveMessageAction(Context context, Intent intent);
}
