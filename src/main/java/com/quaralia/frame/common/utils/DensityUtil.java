/*
 * Converts dip to pixels by screen density, rounding half up: 3 dip at density 1.5 gives 5.
 */
package com.quaralia.frame.common.utils;

import android.content.Context;

/**
 * dip to pixels.
 */
public class DensityUtil {
    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
