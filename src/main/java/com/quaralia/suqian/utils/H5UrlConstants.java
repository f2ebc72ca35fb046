package com.quaralia.suqian.utils;

import com.quaralia.mobileoa.utils.MOABaseInfo;

/**
 * Pages of the OA server that the app shows in its web loader.
 */
public class H5UrlConstants {
    public static String forgetPasswordUrl = MOABaseInfo.getPlatformURL() + "/h5/forgetPassword.html";
}
