package com.quaralia.frame.utils.resource;

import com.quaralia.frame.core.app.AppUtil;

/**
 * Resource ids looked up by name in the app's package; 0 when there is none.
 */
public class ResourceUtils {
    public static int getResId(String name, String type) {
        return AppUtil.getApplicationContext().getResources()
                .getIdentifier(name, type, AppUtil.getApplicationContext().getPackageName());
    }

    /** A drawable's id by name (the emoji pictures). */
    public static int getResId(String name) {
        return getDrawableId(name);
    }

    public static int getId(String name) {
        return getResId(name, "id");
    }

    public static int getViewId(String name) {
        return getId(name);
    }

    public static int getLayoutId(String name) {
        return getResId(name, "layout");
    }

    public static int getDrawableId(String name) {
        return getResId(name, "drawable");
    }

    public static int getColorId(String name) {
        return getResId(name, "color");
    }

    public static int getStyleId(String name) {
        return getResId(name, "style");
    }
}
