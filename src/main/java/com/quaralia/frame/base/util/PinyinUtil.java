package com.quaralia.frame.base.util;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Pinyin of Chinese names: the initials, in upper case; other characters stay as they are.
 */
public class PinyinUtil {

    public static String toPinyinShort(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] py = PinyinHelper.toHanyuPinyinStringArray(c);
            sb.append(py != null && py.length > 0 ? py[0].charAt(0) : c);
        }
        return sb.toString().toUpperCase();
    }

    public static String getInitials(String text) {
        return toPinyinShort(text);
    }

    /** The whole pinyin, lower case and without tones: "张三" gives "zhangsan". */
    public static String getPinyin(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] py = PinyinHelper.toHanyuPinyinStringArray(c);
            sb.append(py != null && py.length > 0 ? py[0].replaceAll("[0-9]", "") : String.valueOf(c));
        }
        return sb.toString().toLowerCase();
    }

    /** The initials in lower case: "张三" gives "zs". */
    public static String getPinyinInitials(String text) {
        return toPinyinShort(text).toLowerCase();
    }
}
