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
}
