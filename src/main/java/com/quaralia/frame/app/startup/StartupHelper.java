package com.quaralia.frame.app.startup;

/**
 * What the app sets up once at start, and the texts of the status views.
 */
public class StartupHelper {

    public static void init() {
    }

    public static String getErrorTitle() {
        return "网络请求失败";
    }

    public static String getErrorMessage() {
        return "请检查网络后重试";
    }

    public static String getFailureTitle() {
        return "请求失败";
    }
}
