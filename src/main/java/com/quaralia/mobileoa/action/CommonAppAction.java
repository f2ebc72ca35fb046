package com.quaralia.mobileoa.action;

import com.quaralia.mobileoa.utils.MOABaseInfo;

/**
 * Where the list of common apps lies.
 */
public class CommonAppAction {
    public static String getCommonAppUrl() {
        return MOABaseInfo.getSetting("CommonAppUrl");
    }
}
