/*
 * One Robolectric test calls the push receivers' onReceive directly with hand-built Intents.
 * GCMPushBroadCast must post notification 341, whose text is the alert extra and which clears when
 * tapped. CallReceiver must log under its tag only when MOA_KEY_ISLogin is 1. This is checked by
 * switching the value from 0 to 1 around two identical broadcasts.
 */
package com.quaralia.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quaralia.easeim.ChatSession;
import com.quaralia.easeim.receiver.CallReceiver;
import com.quaralia.easeim.receiver.GCMPushBroadCast;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.config.store.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The push receivers (as the system hands them a broadcast): a push shows its notification; an incoming call is
 * logged through the chat SDK only while the user is logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void pushShowsItsNotificationAndACallIsLoggedOnlyWhenLoggedIn() throws Exception {
        StandIns.mainScreen();
        Context app = AppUtil.getApplicationContext();
        new GCMPushBroadCast().onReceive(app, new Intent().putExtra("alert", "您有一条新待办"));
        // Idling the main looper runs any work the receiver posted before the notification is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(341);
        assertEquals("您有一条新待办", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // FLAG_AUTO_CANCEL makes the notification dismiss itself when tapped.
        assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        ChatSession.getInstance().init(app);
        ConfigManager.setConfigValue("MOA_KEY_ISLogin", "0");
        new CallReceiver().onReceive(app, new Intent().putExtra("from", "u-0001"));
        shadowOf(Looper.getMainLooper()).idle();
        // With ISLogin at 0 the CallReceiver tag has no entries at all. That is why the later
        // check can take entry 0 as the incoming-call message.
        assertTrue(ShadowLog.getLogsForTag("CallReceiver").isEmpty());
        ConfigManager.setConfigValue("MOA_KEY_ISLogin", "1");
        new CallReceiver().onReceive(app, new Intent().putExtra("from", "u-0001"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("app received a incoming call", ShadowLog.getLogsForTag("CallReceiver").get(0).msg);
    }
}
