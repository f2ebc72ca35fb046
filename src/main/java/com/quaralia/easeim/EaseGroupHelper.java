/*
 * Opens the chat screen for the group at a list position, passing the group id and name as the
 * conversation extras. The position has to be valid in the adapter.
 */
package com.quaralia.easeim;

import android.app.Activity;
import android.content.Intent;

import com.hyphenate.chat.EMGroup;
import com.quaralia.easeim.adapter.EaseGroupAdapter;
import com.quaralia.mobileim.actys.IMChattingActivity;

/**
 * Opens a group's chat (chat mode 2) on the chat screen.
 */
public class EaseGroupHelper {
    public static void openGroupChat(Activity activity, int position, EaseGroupAdapter adapter) {
        EMGroup group = adapter.getItem(position);
        Intent intent = new Intent(activity, IMChattingActivity.class);
        // Type "1" marks a group conversation; the one-to-one opener passes "0".
        intent.putExtra("type", "1");
        intent.putExtra("fromSequenceId", group.getGroupId());
        intent.putExtra("fromName", group.getGroupName());
        activity.startActivity(intent);
    }
}
