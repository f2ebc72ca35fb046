/*
 * Checks runtime permissions and asks for missing ones through an Activity. It also opens the
 * system's details page for this app, where a refused permission can be granted by hand.
 */
package com.quaralia.suqian.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

/**
 * Runtime permissions: check, ask, and the app's settings page for granting them by hand.
 */
public class PermissionUtils {
    public static final int PERMISSION_REQUEST_CODE = 100;

    /**
     * Returns true only when every name is granted, stopping at the first one that is not; an
     * empty array yields true.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String p : permissions) {
            if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The context must be an Activity, since the request goes through Activity.requestPermissions.
     */
    public static void requestPermissions(Context context, String[] permissions, int requestCode) {
        ((Activity) context).requestPermissions(permissions, requestCode);
    }

    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
