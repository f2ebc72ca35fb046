/*
 * Broadcast receiver for incoming calls that ignores the broadcast unless ChatSession reports a
 * logged-in user, and otherwise only reads the from and type extras and writes a debug log line.
 */
package com.quaralia.easeim.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quaralia.easeim.ChatSession;
import com.hyphenate.util.EMLog;

/**
 * IncomingCallReceiver
 * 来电广播接收
 */
public class CallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        //只有在登录情况下拨打过来的电话才会有效
        if (!ChatSession.getInstance().isLoggedIn()) {
            return;
        }
        String from = intent.getStringExtra("from");
        String type = intent.getStringExtra("type");
        EMLog.d("CallReceiver", "app received a incoming call");
        //暂时不处理
    }
}
