/* Replacement for a swipe-menu ListView library (not served by a registry): only what the app calls. */
package com.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's menu.
 */
public class SwipeMenuItem {
    public final Context context;
    public Drawable background;
    public String title;
    public int titleSize;
    public int titleColor;
    public int width;
    public int icon;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleSize(int size) {
        this.titleSize = size;
    }

    public void setTitleColor(int color) {
        this.titleColor = color;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
