package com.quaralia.mobileoa.utils;

import com.quaralia.mobileoa.model.MOASortModel;

import java.util.Comparator;

/**
 * A-Z by the letter a person is filed under, with "#" (no letter) last.
 */
public class PinyinComparator implements Comparator<MOASortModel> {
    @Override
    public int compare(MOASortModel a, MOASortModel b) {
        boolean aHash = "#".equals(a.getSortLetters());
        boolean bHash = "#".equals(b.getSortLetters());
        if (aHash != bHash) {
            return aHash ? 1 : -1;
        }
        return a.getSortLetters().compareTo(b.getSortLetters());
    }
}
