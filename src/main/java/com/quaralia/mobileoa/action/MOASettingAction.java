/*
 * Reads and writes the message push switches and turns incoming office messages into system
 * notifications. getMessagePushSetting reads four config keys into a model, and
 * saveMessagePushSetting writes "1" or "0" under whatever key it is given. onMessage reads only
 * the notify switch before it posts anything.
 */
package com.quaralia.mobileoa.action;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.quaralia.frame.R;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.mobileoa.model.MOASetMessagePushModel;
import com.quaralia.suqian.activity.SQ_MainActivity;

/**
 * The message push settings (stored per key, "0" off, on otherwise) and the office messages that
 * arrive over MQTT.
 */
public class MOASettingAction {

    public static MOASetMessagePushModel getMessagePushSetting() {
        MOASetMessagePushModel model = new MOASetMessagePushModel();
        // Any stored value other than "0" counts as on, so a key never saved (null) reads as
        // enabled.
        model.isNotifyEnable = !"0".equals(ConfigManager.getConfigValue("MOAConfigKeys_MESSAGEPUSH_SET_NOTIFY"));
        model.isSoundEnable = !"0".equals(ConfigManager.getConfigValue("MOAConfigKeys_MESSAGEPUSH_SET_SOUND"));
        model.isVibrateEnable = !"0".equals(ConfigManager.getConfigValue("MOAConfigKeys_MESSAGEPUSH_SET_VIBA"));
        model.isMicroBackEnable = !"0".equals(ConfigManager.getConfigValue("MOAConfigKeys_MESSAGEPUSH_SET_MICRONEWRECEIVE"));
        return model;
    }

    /**
     * The key must be one of the four read above for the value to be read back.
     */
    public static void saveMessagePushSetting(String key, boolean enabled) {
        ConfigManager.setConfigValue(key, enabled ? "1" : "0");
    }

    /** An office message (any topic but the chat's client topics) is shown as a notification. */
    public static void onMessage(String topic, String msg) {
        // Client-topic messages return before the settings are read; the sound and vibrate
        // switches are not used here.
        if (topic.endsWith("MsgClientTopic") || !getMessagePushSetting().isNotifyEnable()) {
            return;
        }
        // A tap opens SQ_MainActivity and dismisses the notification. Its id is topic.hashCode(),
        // so a newer message on the same topic replaces the one shown.
        Context context = AppUtil.getApplicationContext();
        Intent intent = new Intent(context, SQ_MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 4, intent, PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(msg)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(topic.hashCode(), notification);
    }
}
