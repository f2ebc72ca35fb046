package com.quaralia.frame.base.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.provider.Settings;

import com.quaralia.frame.core.config.store.ConfigManager;

import java.security.MessageDigest;

/**
 * Facts about the installed app and the device.
 */
public class AppUtils {

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** MD5 of the app's signing certificate, in hex; "" when it can't be read. */
    @SuppressWarnings("deprecation")
    public static String getHashKey(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            Signature signature = info.signatures[0];
            byte[] digest = MessageDigest.getInstance("MD5").digest(signature.toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The device's Android id, which stands for the MAC address the OA service asks for. */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getMacAddress(Context context) {
        return getDeviceId(context);
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** A new user starts with no notifications of the one before. */
    public static void onLoginSuccess(Context context) {
        clearAllNotifications(context);
    }

    /** Whether chat (im) and office (oa) messages came in that the user has not looked at: "1" or "0". */
    public static void markNewMessage(String im, String oa, Context context) {
        ConfigManager.setConfigValue("MOA_NewMessage_IM", im);
        ConfigManager.setConfigValue("MOA_NewMessage_OA", oa);
    }

    /**
     * Removes the notification of one conversation: its id is the peer's (or group's) number plus
     * the chat type, as IMMessageHandler gives it.
     */
    public static void cancelChatNotification(String chatWith, String chatType, Context context) {
        int id = 1;
        try {
            id = Integer.parseInt(chatWith) + Integer.parseInt(chatType);
        } catch (NumberFormatException e) {
            // the handler used 1 for ids that are no numbers
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    public static void clearAllNotifications(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}
