package com.quaralia.frame.core.app;

import android.content.Context;

/**
 * Application-wide context and the app's storage folder.
 */
public class AppUtil {
    private static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return context;
    }

    /** The app's own files folder (external when there is one); attach, update, log, ... lie below it. */
    public static String getStoragePath() {
        java.io.File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }
}
