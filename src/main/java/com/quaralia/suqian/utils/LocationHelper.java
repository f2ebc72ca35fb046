package com.quaralia.suqian.utils;

import android.content.Context;

/**
 * The app's location service, over the location SDK.
 */
public class LocationHelper {
    private final Context context;

    public LocationHelper(Context context) {
        this.context = context;
    }
}
