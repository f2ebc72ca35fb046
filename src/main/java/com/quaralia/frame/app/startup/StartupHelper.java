package com.quaralia.frame.app.startup;

import com.quaralia.frame.R;
import com.quaralia.frame.app.theme.ThemeItem;
import com.quaralia.frame.core.config.store.ConfigManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the app sets up once at start, the texts of the status views, and the look of the file
 * chooser's bar (names of its picture and filter colour; empty: the default bar), and the theme.
 */
public class StartupHelper {
    private static final StartupHelper INSTANCE = new StartupHelper();
    public String fileChooseRoot = "";
    public String fileChooseFilter = "";
    /** The chosen theme's background drawable name. */
    public String theme = "moa_theme_red";

    private static final String THEME_KEY = "MOA_KEY_Theme";
    private static final String[] THEMES = {"red", "blue", "green"};

    public static List<ThemeItem> getThemeList() {
        List<ThemeItem> list = new ArrayList<>();
        for (String id : THEMES) {
            list.add(new ThemeItem(id, themeBg(id)));
        }
        return list;
    }

    /** Saves the theme; an unknown id gives the first one. */
    public static void setTheme(String id) {
        ConfigManager.setConfigValue(THEME_KEY, id);
        INSTANCE.theme = themeBg(id);
    }

    public static boolean isThemeSelected(String id) {
        return themeBg(id).equals(INSTANCE.theme);
    }

    private static String themeBg(String id) {
        return "moa_theme_" + (Arrays.asList(THEMES).contains(id) ? id : THEMES[0]);
    }

    public static StartupHelper getInstance() {
        return INSTANCE;
    }

    public static void init() {
        INSTANCE.theme = themeBg(ConfigManager.getConfigValue(THEME_KEY));
    }

    public static String getErrorTitle() {
        return "网络请求失败";
    }

    public static String getErrorMessage() {
        return "请检查网络后重试";
    }

    /** The picture and text of a request that got no answer. */
    public static int getTimeoutImage() {
        return R.drawable.img_error;
    }

    public static String getTimeoutText() {
        return "网络请求超时，点击重试";
    }

    /** The picture of a request the server refused. */
    public static int getServerErrorImage() {
        return R.drawable.img_error;
    }

    public static String getFailureTitle() {
        return "请求失败";
    }
}
