/*
 * Turns each received push broadcast into a system notification: onReceive takes the alert extra
 * as the text, and showNotification builds a notification titled with the app label that opens the
 * app's launch activity when tapped.
 */
package com.quaralia.easeim.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

/**
 * 接收来自Gcm的广播处理类
 */
public class GCMPushBroadCast extends BroadcastReceiver {

    /**
     * Used both as the notification id and as the PendingIntent request code, so every push
     * replaces the previous notification instead of stacking a new one.
     */
    protected static int notificationId = 341;
    /**
     * Fetched on the first showNotification call and kept for the lifetime of this receiver
     * instance.
     */
    protected NotificationManager notificationManager = null;

    public void showNotification(Context context, String title, boolean isFormName) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        try {
            String appName = (String) context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
            String appPackage = context.getApplicationInfo().packageName;
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder mbuilder = new NotificationCompat.Builder(context);
            mbuilder.setSmallIcon(context.getApplicationInfo().icon);
            mbuilder.setSound(soundUri);
            mbuilder.setWhen(System.currentTimeMillis());
            mbuilder.setAutoCancel(true);
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(appPackage);
            // FLAG_UPDATE_CURRENT keeps one pending intent for the fixed request code and
            // refreshes it with the latest launch intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mbuilder.setContentTitle(appName);
            mbuilder.setContentText(title);
            mbuilder.setTicker(title);
            mbuilder.setContentIntent(pendingIntent);
            Notification notification = mbuilder.build();
            notificationManager.notify(notificationId, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String msg = intent.getStringExtra("alert");
        showNotification(context, msg, true);
    }

}
