package com.quaralia.frame.app.startup;

/**
 * What the app sets up once at start, the texts of the status views, and the look of the file
 * chooser's bar (names of its picture and filter colour; empty: the default bar).
 */
public class StartupHelper {
    private static final StartupHelper INSTANCE = new StartupHelper();
    public String fileChooseRoot = "";
    public String fileChooseFilter = "";

    public static StartupHelper getInstance() {
        return INSTANCE;
    }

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
