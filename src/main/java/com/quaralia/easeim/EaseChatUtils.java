package com.quaralia.easeim;

import android.app.Activity;
import android.content.Intent;

import com.quaralia.mobileim.actys.IMChattingActivity;

/**
 * Opens a one-to-one chat with a user (chat mode 2), on the chat screen.
 */
public class EaseChatUtils {
    public static void openChat(Activity activity, Intent from, String loginId) {
        Intent intent = new Intent(activity, IMChattingActivity.class);
        intent.putExtra("type", "0");
        intent.putExtra("fromSequenceId", loginId);
        intent.putExtra("fromName", from.getStringExtra("DisplayName"));
        activity.startActivity(intent);
    }
}
