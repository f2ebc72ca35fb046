package com.quaralia.frame.core.config.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.quaralia.frame.core.app.AppUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's one settings store: key/value strings in SharedPreferences. A missing key reads as "".
 */
public class ConfigManager {
    private static final String KEYWORD_SEP = "\u0001";

    private static SharedPreferences prefs() {
        return AppUtil.getApplicationContext().getSharedPreferences("frame_config", Context.MODE_PRIVATE);
    }

    public static String getConfigValue(String key) {
        return prefs().getString(key, "");
    }

    public static void setConfigValue(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void deleteConfigValue(String key) {
        prefs().edit().remove(key).apply();
    }

    /** Appends a line to the day's log file, log/yyyy-MM-dd.txt under the storage path. */
    public static void saveLog(String tag, String text) {
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        java.io.File dir = new java.io.File(AppUtil.getStoragePath() + "/log");
        dir.mkdirs();
        try (java.io.FileWriter w = new java.io.FileWriter(new java.io.File(dir, day + ".txt"), true)) {
            w.write(tag + " " + new Date() + "\n" + text + "\n");
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
    }

    /** Search history per owner key: newest first, no duplicates. */
    public static void addKeyWord(String keyWord, String owner) {
        List<String> words = getKeyWords(owner);
        words.remove(keyWord);
        words.add(0, keyWord);
        setConfigValue("KeyWords_" + owner, String.join(KEYWORD_SEP, words));
    }

    public static List<String> getKeyWords(String owner) {
        List<String> words = new ArrayList<String>();
        for (String w : getConfigValue("KeyWords_" + owner).split(KEYWORD_SEP)) {
            if (!w.isEmpty()) {
                words.add(w);
            }
        }
        return words;
    }

    public static void clearKeyWords(String owner) {
        deleteConfigValue("KeyWords_" + owner);
    }
}
