/* Replacement for a swipe-menu ListView library (not served by a registry): only what the app calls. */
package com.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu of one row: its items in order.
 */
public class SwipeMenu {
    private final Context context;
    private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    public SwipeMenu(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    /** Drops the items, so that a creator can build them anew. */
    public void reset() {
        items.clear();
    }

    public List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
